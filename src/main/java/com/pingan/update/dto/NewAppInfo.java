/*
 * Holds the details of a newer app version (version string, whether the update is enforced,
 * release notes, range, status and download address) and lets Android pass them between components
 * as a Parcelable. writeToParcel writes the eight fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR is the entry point the platform uses to
 * rebuild instances, single or as arrays, from that stream.
 */
package com.pingan.update.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Describe <-- 新版本信息 -->
 */
public class NewAppInfo implements Parcelable {
    public String id;
    /** 新版本号 */
    public String version;
    /** 是否强制更新 */
    public Boolean isEnforced;
    /** APP 更新说明 */
    public String description;
    /** 发布范围 */
    public String range;
    /** 发布状态 */
    public String status;
    public String tellPhones;
    /** 更新包地址 */
    public String downloadUrl;

    public NewAppInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Adding or reordering a field on one side
     * only would shift every later value into the wrong field.
     */
    protected NewAppInfo(Parcel in) {
        id = in.readString();
        version = in.readString();
        // isEnforced is a nullable Boolean, so it goes through readValue and writeValue, which
        // store a type tag and keep null, rather than a primitive boolean read.
        isEnforced = (Boolean) in.readValue(Boolean.class.getClassLoader());
        description = in.readString();
        range = in.readString();
        status = in.readString();
        tellPhones = in.readString();
        downloadUrl = in.readString();
    }

    public static final Creator<NewAppInfo> CREATOR = new Creator<NewAppInfo>() {
        @Override
        public NewAppInfo createFromParcel(Parcel in) {
            return new NewAppInfo(in);
        }

        @Override
        public NewAppInfo[] newArray(int size) {
            return new NewAppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(version);
        dest.writeValue(isEnforced);
        dest.writeString(description);
        dest.writeString(range);
        dest.writeString(status);
        dest.writeString(tellPhones);
        dest.writeString(downloadUrl);
    }

    @Override
    public String toString() {
        return "NewAppInfo{" +
                "id='" + id + '\'' +
                ", version='" + version + '\'' +
                ", isEnforced=" + isEnforced +
                ", description='" + description + '\'' +
                ", range='" + range + '\'' +
                ", status='" + status + '\'' +
                ", tellPhones='" + tellPhones + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
