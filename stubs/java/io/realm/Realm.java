// Stand-in for Realm (needs native code, not usable here): one process-wide in-memory store in
// place of the default database file.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Every instance works on the same store: one list of objects per class, in insertion order,
 * guarded by one lock. Nothing survives the process.
 */
public class Realm {
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmModel>> STORE = new HashMap<>();

    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /**
     * The in-memory store needs no setup; the context is only checked.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }

    /**
     * Realm hands out a reference-counted instance per thread and throws IllegalStateException
     * when Realm.init has not been called; this stub returns a new instance on every call and
     * needs no init.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Closes this instance only; the stored data stays. Later calls on it throw
     * IllegalStateException.
     */
    public void close() {
        closed = true;
    }

    /**
     * Runs the transaction while holding the store lock. If it throws, the store goes back to
     * what it held before and the exception is rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        synchronized (LOCK) {
            Map<Class<?>, List<RealmModel>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> entry : STORE.entrySet()) {
                before.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                // Only the set of stored objects is restored here, so field changes made to stored
                // objects during the transaction survive the rollback, whereas Realm discards
                // every change when a transaction is cancelled.
                STORE.clear();
                STORE.putAll(before);
                throw e;
            }
        }
    }

    /**
     * Stores a copy of object, replacing the stored object of the same class whose @PrimaryKey
     * field has the same value, and returns the stored copy. Later changes to the argument are
     * not seen by the store.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        // Realm throws IllegalStateException outside a write transaction, but this stub accepts
        // the call anywhere. The returned copy is the stored object itself, so later changes to it
        // reach the store at once without a transaction, where Realm would throw.
        checkOpen();
        Class<?> clazz = object.getClass();
        Field key = primaryKeyField(clazz);
        E copy = copyOf(object);
        Object keyValue = read(key, copy);
        synchronized (LOCK) {
            List<RealmModel> rows = STORE.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                STORE.put(clazz, rows);
            }
            for (int i = 0; i < rows.size(); i++) {
                if (Objects.equals(read(key, rows.get(i)), keyValue)) {
                    rows.set(i, copy);
                    return copy;
                }
            }
            rows.add(copy);
        }
        return copy;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    <E extends RealmModel> E findFirst(Class<E> clazz, List<Field> fields, List<Object> values) {
        checkOpen();
        synchronized (LOCK) {
            List<RealmModel> rows = STORE.get(clazz);
            if (rows == null) {
                return null;
            }
            for (RealmModel row : rows) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    match = Objects.equals(read(fields.get(i), row), values.get(i));
                }
                if (match) {
                    return clazz.cast(row);
                }
            }
            return null;
        }
    }

    static void delete(RealmModel object) {
        synchronized (LOCK) {
            List<RealmModel> rows = STORE.get(object.getClass());
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                        return;
                    }
                }
            }
        }
        throw new IllegalStateException("Object is not stored in the Realm.");
    }

    static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in "
                + clazz.getName());
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                + clazz.getName());
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E copyOf(E object) {
        Class<?> clazz = object.getClass();
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + clazz.getName()
                    + "; it needs a no-argument constructor", e);
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
