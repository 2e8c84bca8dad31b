// Stand-in for Realm (needs native code, not usable here): marker for classes the store can hold.
package io.realm;

public interface RealmModel {
}
