/*
 * Parcelable comment record with user name, text, creation date string and a float score; OrderDto
 * embeds one per order and writes it as a nested Parcelable inside its own parcel.
 */
package com.pingan.order.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentDto implements Parcelable {

    public String userName = "";
    public String comment = "";

    public String createDt = "";
    public float score = 0f;

    public CommentDto(){}

    /**
     * Field order here must mirror writeToParcel: three strings first, then the float score; a
     * mismatch shifts every read after it.
     */
    protected CommentDto(Parcel in) {
        userName = in.readString();
        comment = in.readString();
        createDt = in.readString();
        score = in.readFloat();
    }

    public static final Creator<CommentDto> CREATOR = new Creator<CommentDto>() {
        @Override
        public CommentDto createFromParcel(Parcel in) {
            return new CommentDto(in);
        }

        @Override
        public CommentDto[] newArray(int size) {
            return new CommentDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userName);
        parcel.writeString(comment);
        parcel.writeString(createDt);
        parcel.writeFloat(score);
    }
}
