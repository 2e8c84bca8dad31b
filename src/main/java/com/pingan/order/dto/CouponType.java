/*
 * Coupon kinds, each carrying a Chinese display label; getCoupons returns those labels in
 * declaration order, so index i matches values()[i].
 */
package com.pingan.order.dto;

public enum CouponType {
    free("免费券"), quota("定额优惠券"), money("代金券");

    private String value;

    private CouponType(String value) {
        this.value = value;
    }

    public static String[] getCoupons() {
        String[] result = new String[values().length];

        for (int i = 0; i < values().length; i++) {
            result[i] = values()[i].getValue();
        }

        return result;
    }

    public String getValue() {
        return value;
    }
}
