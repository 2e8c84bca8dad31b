/*
 * Serializable holder of five account amount totals, each a boxed Double that starts at zero
 * rather than null.
 */
package com.pingan.order.dto;

import java.io.Serializable;

public class AccountDto implements Serializable {

    public Double unsettleAmount = 0d;
    public Double settleAmount = 0d;
    public Double accumulationAmount = 0d;
    public Double pendingOrderAmount = 0d;
    public Double cancelledOrderAmount = 0d;

}
