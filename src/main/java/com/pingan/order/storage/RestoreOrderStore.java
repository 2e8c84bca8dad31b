/*
 * Stores coupon drafts in the default Realm. save inserts or overwrites by primary key, findByCode
 * returns the first draft whose code matches, and deleteByCode removes that draft inside a
 * transaction. The Realm opens when the store is created and stays open until close is called.
 */
package com.pingan.order.storage;

import com.pingan.order.entity.RestoreOrder;

import io.realm.Realm;

/**
 * Restore order store
 */
public class RestoreOrderStore {

    private Realm realm = Realm.getDefaultInstance();

    public void close() {
        if (realm != null) {
            realm.close();
        }
    }

    public void save(final RestoreOrder order) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(order);
            }
        });
    }

    public RestoreOrder findByCode(String code) {

        return realm.where(RestoreOrder.class).equalTo("code", code).findFirst();
    }

    public void deleteByCode(String code) {

        final RestoreOrder order = findByCode(code);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A missing draft still runs an empty transaction.
                if (order != null) {
                    order.deleteFromRealm();
                }
            }
        });
    }
}
