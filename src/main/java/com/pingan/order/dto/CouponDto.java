/*
 * Scanned-coupon payload whose source string tells which nested record is meant: VAS_CYY goes with
 * vasCYY and VAS_PAHCZ with vasPAHCZ. CouponScanPresenter branches on source and passes the whole
 * object on as a Parcelable extra.
 */
package com.pingan.order.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponDto implements Parcelable {

    public static final String VAS_CYY = "VAS_CYY";
    public static final String VAS_PAHCZ = "VAS_PAHCZ";

    public String source;
    public VasCyyDto vasCYY;
    public VasPahczDto vasPAHCZ;

    public CouponDto() {

    }

    /**
     * Each nested record is read with its own class loader so its CREATOR can be found; a record
     * written as null comes back as null.
     */
    protected CouponDto(Parcel in) {
        source = in.readString();
        vasCYY = in.readParcelable(VasCyyDto.class.getClassLoader());
        vasPAHCZ = in.readParcelable(VasPahczDto.class.getClassLoader());
    }

    public static final Creator<CouponDto> CREATOR = new Creator<CouponDto>() {
        @Override
        public CouponDto createFromParcel(Parcel in) {
            return new CouponDto(in);
        }

        @Override
        public CouponDto[] newArray(int size) {
            return new CouponDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(source);
        parcel.writeParcelable(vasCYY, i);
        parcel.writeParcelable(vasPAHCZ, i);
    }

    /**
     * CouponScanPresenter sends this text in crash reports, so it prints the source and both
     * nested records.
     */
    @Override
    public String toString() {
        return "CouponDto{" +
                "source='" + source + '\'' +
                ", vasCYY=" + vasCYY +
                ", vasPAHCZ=" + vasPAHCZ +
                '}';
    }
}
