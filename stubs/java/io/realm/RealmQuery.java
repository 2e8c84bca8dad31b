// Stand-in for Realm (needs native code, not usable here): equality queries over the in-memory
// store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Adds the condition that the String field named fieldName equals value. Throws
     * IllegalArgumentException when the class has no such String field.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = Realm.findField(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of "
                    + clazz.getName() + " is not a String");
        }
        fields.add(field);
        values.add(value);
        return this;
    }

    /**
     * Returns the first stored object of the class that meets every condition, or null.
     */
    public E findFirst() {
        return realm.findFirst(clazz, fields, values);
    }
}
