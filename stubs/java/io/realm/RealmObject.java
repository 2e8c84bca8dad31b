// Stand-in for Realm (needs native code, not usable here): base class of stored objects.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this object from the in-memory store. Throws IllegalStateException when this exact
     * instance is not stored (for example an object that was never saved, or was deleted already).
     */
    public final void deleteFromRealm() {
        // Unlike Realm, this stub needs no write transaction here.
        Realm.delete(this);
    }
}
