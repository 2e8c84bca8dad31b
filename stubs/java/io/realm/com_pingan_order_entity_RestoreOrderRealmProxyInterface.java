// Stand-in for Realm (needs native code, not usable here): the accessor interface Realm generates
// for com.pingan.order.entity.RestoreOrder.
package io.realm;

public interface com_pingan_order_entity_RestoreOrderRealmProxyInterface {

    String realmGet$code();

    String realmGet$imgListJson();

    String realmGet$remark();

    void realmSet$code(String code);

    void realmSet$imgListJson(String imgListJson);

    void realmSet$remark(String remark);
}
