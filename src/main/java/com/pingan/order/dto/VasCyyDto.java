/*
 * Parcelable coupon record for the VAS_CYY source inside CouponDto, holding id, name, summary,
 * coupon type, remark, status, verification code and plate number. Each field carries Gson's
 * @Expose, so a Gson instance set to honour that annotation includes all of them.
 */
package com.pingan.order.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class VasCyyDto implements Parcelable {
    @Expose
    public Long id = 0l;
    @Expose
    public String name = "";
    @Expose
    public String summary = "";
    @Expose
    public CouponType type;
    @Expose
    public String remark = "";
    @Expose
    public String status;
    @Expose
    public String verificationCode = "";
    @Expose
    public String plateNumber = "";

    public VasCyyDto() {
    }

    /**
     * The parcel order differs from the declaration order: id, five strings, then type, then
     * status. Only agreement with writeToParcel matters; moving a read in one method alone shifts
     * every later read.
     */
    protected VasCyyDto(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        summary = in.readString();
        remark = in.readString();
        verificationCode = in.readString();
        plateNumber = in.readString();
        // Type is carried as its ordinal with -1 for null; quota, for example, travels as 1 and is
        // read back as values()[1].
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : CouponType.values()[tmpType];
        status = in.readString();
    }

    public static final Creator<VasCyyDto> CREATOR = new Creator<VasCyyDto>() {
        @Override
        public VasCyyDto createFromParcel(Parcel in) {
            return new VasCyyDto(in);
        }

        @Override
        public VasCyyDto[] newArray(int size) {
            return new VasCyyDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(id);
        parcel.writeString(name);
        parcel.writeString(summary);
        parcel.writeString(remark);
        parcel.writeString(verificationCode);
        parcel.writeString(plateNumber);
        parcel.writeInt(type == null ? -1 : type.ordinal());
        parcel.writeString(status);
    }
}
