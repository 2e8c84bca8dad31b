/*
 * Billing-period summary with count, amount and a settlement status code.
 */
package com.pingan.order.dto;

public class PaymentTermDto {

    public static final String SETTLED = "SETTLED";
    public static final String UN_SETTLED = "UN_SETTLED";

    public String paymentTerm;
    public int count;
    public String amount;
    public String status;// SETTLED：已出账单; UN_SETTLED：未出账单;

    /**
     * Maps SETTLED and UN_SETTLED to their Chinese labels; any other status string yields an empty
     * string.
     */
    public String getStatusValue(){
        String temp = "";
        switch (status) {
            case SETTLED:
                temp = "已出账单";
                break;
            case UN_SETTLED:
                temp = "未出账单";
                break;
        }
        return temp;
    }

}
