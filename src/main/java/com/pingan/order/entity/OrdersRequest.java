/*
 * Carries the query for a page of orders (verification date range, status, payment term, page
 * number and size, token) and passes it between components as a Parcelable. The Parcel constructor
 * must read in the order writeToParcel writes, and the enum status travels as an int.
 */
package com.pingan.order.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pingan.order.dto.StatusType;

/**
 * 订单查询入参
 */

public class OrdersRequest implements Parcelable {
    /**
     * 核销开始日期
     */
    public String verifyStartDt;
    /**
     * 核销结束日期
     */
    public String verifyEndDt;
    /**
     * 状态
     */
    public StatusType status;
    public String paymentTerm;
    /**
     * 当前页数
     */
    public int pageNo;
    /**
     * 每页条数
     */

    public int pageSize;

    public String token;

    public OrdersRequest() {
    }

    protected OrdersRequest(Parcel in) {
        verifyStartDt = in.readString();
        verifyEndDt = in.readString();
        // Status arrives as its ordinal, with -1 meaning null; for example 2 picks the third
        // StatusType constant, so both sides rely on the same constant order.
        int tmpStatus = in.readInt();
        status = tmpStatus == -1 ? null : StatusType.values()[tmpStatus];
        paymentTerm = in.readString();
        pageNo = in.readInt();
        pageSize = in.readInt();
        token = in.readString();
    }

    public static final Creator<OrdersRequest> CREATOR = new Creator<OrdersRequest>() {
        @Override
        public OrdersRequest createFromParcel(Parcel in) {
            return new OrdersRequest(in);
        }

        @Override
        public OrdersRequest[] newArray(int size) {
            return new OrdersRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(verifyStartDt);
        dest.writeString(verifyEndDt);
        dest.writeInt(status == null ? -1 : status.ordinal());
        dest.writeString(paymentTerm);
        dest.writeInt(pageNo);
        dest.writeInt(pageSize);
        dest.writeString(token);
    }
}
