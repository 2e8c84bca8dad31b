/*
 * The result of a coupon confirmation, which can be passed between components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them: four strings,
 * then the typed asset list, then the order id list. Adding a field means adding it at the same
 * position in both.
 */
package com.pingan.order.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pingan.order.dto.AssetDto;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认消费返回数据。Parcel 构造函数和 writeToParcel 必须保持相同的字段顺序。
 */
public class ConfirmCouponResponse implements Parcelable {
    private String name;
    private String plateNumber;
    private String verificationTime;
    private String verificationCode;
    private List<AssetDto> assets;
    private List<Long> orderIds;

    public ConfirmCouponResponse() {
    }

    protected ConfirmCouponResponse(Parcel in) {
        name = in.readString();
        plateNumber = in.readString();
        verificationTime = in.readString();
        verificationCode = in.readString();
        // 读回 ArrayList，AssetAdapter 会强转为 ArrayList
        assets = in.createTypedArrayList(AssetDto.CREATOR);
        // orderIds is always a new list after unparceling, even when nothing was written into it.
        orderIds = new ArrayList<>();
        // Long's class loader is passed so that readList can rebuild the boxed values.
        in.readList(orderIds, Long.class.getClassLoader());
    }

    public static final Creator<ConfirmCouponResponse> CREATOR = new Creator<ConfirmCouponResponse>() {
        @Override
        public ConfirmCouponResponse createFromParcel(Parcel in) {
            return new ConfirmCouponResponse(in);
        }

        @Override
        public ConfirmCouponResponse[] newArray(int size) {
            return new ConfirmCouponResponse[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getVerificationTime() {
        return verificationTime;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public List<AssetDto> getAssets() {
        return assets;
    }

    public List<Long> getOrderIds() {
        return orderIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(plateNumber);
        parcel.writeString(verificationTime);
        parcel.writeString(verificationCode);
        parcel.writeTypedList(assets);
        parcel.writeList(orderIds);
    }
}
