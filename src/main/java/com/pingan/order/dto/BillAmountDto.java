/*
 * Two counters with amounts: one group for items awaiting approval and one for items whose
 * approval failed, each kept as a count plus an amount string.
 */
package com.pingan.order.dto;

public class BillAmountDto {

    public ToApproveBean toApprove;
    public ApproveFailedBean approveFailed;

    public static class ToApproveBean {

        public int count;
        public String amount;
    }

    public static class ApproveFailedBean {

        public int count;
        public String amount;
    }
}
