/*
 * Parcelable order record combining ids, display strings, an approval status, attached assets and
 * one comment. The parcel constructor and writeToParcel form a single layout and must stay in step
 * field for field. VoucherPresenter reads verificationCode from the loaded order before it allows
 * a voucher upload.
 */
package com.pingan.order.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderDto implements Parcelable {
    public long id = 0L;
    public long serviceId = 0L;
    public String createDt = "";
    public String price = "";
    public String thumbnailUrl = "";
    public String plateNumber = "";
    public String serviceName = "";
    public String verificationCode = "";
    public String approvedDt = "";
    public String approvedComment = "";
    public String paymentTerm = "";
    /**
     * Defaults to TO_APPROVED for new instances; a parceled -1 restores it as null.
     */
    public StatusType status = StatusType.TO_APPROVED;
    public List<AssetDto> assets = new ArrayList<>();
    public CommentDto comment = new CommentDto();

    public OrderDto() {
    }

    protected OrderDto(Parcel in) {
        id = in.readLong();
        serviceId = in.readLong();
        createDt = in.readString();
        price = in.readString();
        thumbnailUrl = in.readString();
        plateNumber = in.readString();
        serviceName = in.readString();
        verificationCode = in.readString();
        approvedDt = in.readString();
        approvedComment = in.readString();
        paymentTerm = in.readString();
        // Status travels as its ordinal with -1 for null; INNER_APPROVED, for example, is written
        // as 1 and read back as values()[1]. Reordering the StatusType constants changes what
        // parceled ordinals mean.
        int tmpStatus = in.readInt();
        status = tmpStatus == -1 ? null : StatusType.values()[tmpStatus];
        // Builds a new list using AssetDto.CREATOR, matching writeTypedList below.
        assets = in.createTypedArrayList(AssetDto.CREATOR);
        comment = in.readParcelable(CommentDto.class.getClassLoader());
    }

    public static final Creator<OrderDto> CREATOR = new Creator<OrderDto>() {
        @Override
        public OrderDto createFromParcel(Parcel in) {
            return new OrderDto(in);
        }

        @Override
        public OrderDto[] newArray(int size) {
            return new OrderDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(serviceId);
        parcel.writeString(createDt);
        parcel.writeString(price);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(plateNumber);
        parcel.writeString(serviceName);
        parcel.writeString(verificationCode);
        parcel.writeString(approvedDt);
        parcel.writeString(approvedComment);
        parcel.writeString(paymentTerm);
        parcel.writeInt(status == null ? -1 : status.ordinal());
        // The reader rebuilds every element with AssetDto.CREATOR, so each entry has to be an
        // AssetDto.
        parcel.writeTypedList(assets);
        parcel.writeParcelable(comment, i);
    }
}
