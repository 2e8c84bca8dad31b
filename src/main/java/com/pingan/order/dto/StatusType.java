/*
 * Approval states of an order, each with a Chinese label; getTypes lists the labels in ordinal
 * order, the same ordinals OrderDto writes when it parcels status.
 */
package com.pingan.order.dto;

public enum StatusType {
    TO_APPROVED("待审核"), INNER_APPROVED("审核通过"), INNER_FALED("审核不通过");

    private String value = "";

    StatusType(String value) {
        this.value = value;
    }

    public static String[] getTypes() {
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
