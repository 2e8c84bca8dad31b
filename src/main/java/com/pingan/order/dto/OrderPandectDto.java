/*
 * Parcelable per-service order summary: service id and name with committed, cancelled and pending
 * counts. The boxed fields go through writeValue and readValue, which tag each value with its
 * type, so a null field survives the round trip instead of failing.
 */
package com.pingan.order.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPandectDto implements Parcelable {

    public Long serviceId = 0l;
    public String serviceName = "";

    public Integer committedCount = 0;
    public Integer cancelledCount = 0;
    public Integer pendingCount = 0;

    public OrderPandectDto() {}

    protected OrderPandectDto(Parcel in) {
        // readValue returns Object, hence the casts; the order of values must match writeToParcel,
        // where a shift would cast a Long slot to Integer or the reverse.
        serviceId = (Long) in.readValue(Long.class.getClassLoader());
        serviceName = in.readString();
        committedCount = (Integer) in.readValue(Integer.class.getClassLoader());
        cancelledCount = (Integer) in.readValue(Integer.class.getClassLoader());
        pendingCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<OrderPandectDto> CREATOR = new Creator<OrderPandectDto>() {
        @Override
        public OrderPandectDto createFromParcel(Parcel in) {
            return new OrderPandectDto(in);
        }

        @Override
        public OrderPandectDto[] newArray(int size) {
            return new OrderPandectDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(serviceId);
        parcel.writeString(serviceName);
        parcel.writeValue(committedCount);
        parcel.writeValue(cancelledCount);
        parcel.writeValue(pendingCount);
    }
}
