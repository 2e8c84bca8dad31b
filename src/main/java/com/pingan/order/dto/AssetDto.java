/*
 * Parcelable record of one asset, holding an id, a picture URL and a command type; OrderDto
 * carries a list of these and parcels them with AssetDto.CREATOR.
 */
package com.pingan.order.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class AssetDto implements Parcelable {

    public long id = 0L;
    public String picUrl = "";
    public String commandType = "";

    public AssetDto(){}

    /**
     * Reads the fields in exactly the order writeToParcel writes them (long, string, string);
     * changing one method without the other misreads every later field.
     */
    protected AssetDto(Parcel in) {
        id = in.readLong();
        picUrl = in.readString();
        commandType = in.readString();
    }

    public static final Creator<AssetDto> CREATOR = new Creator<AssetDto>() {
        @Override
        public AssetDto createFromParcel(Parcel in) {
            return new AssetDto(in);
        }

        @Override
        public AssetDto[] newArray(int size) {
            return new AssetDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(picUrl);
        parcel.writeString(commandType);
    }
}
