/*
 * Models a coupon redeemed by code, with its list of redeemable gifts, and carries it between
 * screens as a Parcelable. The outer Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. The gift list is nested through Gift.CREATOR, so each Gift flattens
 * and rebuilds itself the same way. Gift also implements MultiItemEntity so a list adapter can
 * pick a row type from its selected flag. Fields marked @Expose are the ones a Gson instance
 * configured to require that annotation reads and writes.
 */
package com.pingan.order.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 优惠劵
 */
public class VasPahczDto implements Parcelable {

    /**
     * 兑换码
     */
    @Expose
    public String verificationCode;
    /**
     * 车主手机号
     */
    @Expose
    public String cellphone;
    /**
     * 车牌号
     */
    @Expose
    public String plateNumber = "";
    public final static String TYPE_V1 = "V_1";
    public final static String TYPE_V2 = "V_2";
    public final static String TYPE_V3 = "V_3";

    /**
     * 卷类别
     */
    @Expose
    public String type;

    /**
     * 卷剩余总消费次数
     */
    public int totalCount;
    public String duplicate;
    /**
     * 礼品
     */
    @Expose
    public List<Gift> gifts;

    public VasPahczDto() {
    }

    /**
     * Reads values in the same order writeToParcel writes them: four strings, an int, a string,
     * then the gift list. Changing one side without the other shifts every later field.
     * createTypedArrayList gives back null when a null list was written.
     */
    protected VasPahczDto(Parcel in) {
        verificationCode = in.readString();
        cellphone = in.readString();
        plateNumber = in.readString();
        type = in.readString();
        totalCount = in.readInt();
        duplicate = in.readString();
        gifts = in.createTypedArrayList(Gift.CREATOR);
    }

    public static final Creator<VasPahczDto> CREATOR = new Creator<VasPahczDto>() {
        @Override
        public VasPahczDto createFromParcel(Parcel in) {
            return new VasPahczDto(in);
        }

        @Override
        public VasPahczDto[] newArray(int size) {
            return new VasPahczDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(verificationCode);
        dest.writeString(cellphone);
        dest.writeString(plateNumber);
        dest.writeString(type);
        dest.writeInt(totalCount);
        dest.writeString(duplicate);
        // writeTypedList calls each Gift's writeToParcel; a null list is written as a marker that
        // the reader turns back into null.
        dest.writeTypedList(gifts);
    }

    @Override
    public String toString() {
        return "VasPahczDto{" +
                "verificationCode='" + verificationCode + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", plateNumber='" + plateNumber + '\'' +
                ", type='" + type + '\'' +
                ", totalCount=" + totalCount +
                ", duplicate='" + duplicate + '\'' +
                ", gifts=" + gifts +
                '}';
    }

    public static class Gift implements Parcelable, MultiItemEntity {
        /**
         * 礼品名称
         */
        @Expose
        public String name;
        /**
         * 礼品数量
         */
        @Expose
        public int count;
        /**
         * 选中状态
         */
        public static final String GIFT_SELECTED = "selected";
        public static final String GIFT_SELECT = "select";
        public String selected;
        @Expose
        public String giftCode;
        /**
         * 礼品结算价
         */
        @Expose
        public double settlementPrice;
        /**
         * 礼品流水号
         */
        @Expose
        public String couponOrderId;

        @Override
        public int getItemType() {
            // Maps the selection flag to a row type: exactly GIFT_SELECTED gives DISABLE (2), and
            // any other value such as GIFT_SELECT gives NORMAL (1). equals is called on selected,
            // so it needs a value first.
            return selected.equals(GIFT_SELECTED) ? Gift.DISABLE : Gift.NORMAL;
        }

        public static final int NORMAL = 1;
        public static final int DISABLE = 2;

        /**
         * 实物券分组号
         */
        @Expose
        public String couponProdGroupId;

        /**
         * 实物券产品编号
         */
        @Expose
        public String productId;

        /**
         * 实物券物料号
         */
        @Expose
        public String orderItemId;

        /**
         * 礼包名称
         */
        @Expose
        public String packageName;

        public Gift() {
        }

        /**
         * Mirrors writeToParcel field by field; count is the only int and settlementPrice the only
         * double, so their slots must stay second and fifth.
         */
        protected Gift(Parcel in) {
            name = in.readString();
            count = in.readInt();
            selected = in.readString();
            giftCode = in.readString();
            settlementPrice = in.readDouble();
            couponOrderId = in.readString();
            couponProdGroupId = in.readString();
            productId = in.readString();
            orderItemId = in.readString();
            packageName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public String toString() {
            return "Gift{" +
                    "name='" + name + '\'' +
                    ", count=" + count +
                    ", selected='" + selected + '\'' +
                    ", giftCode='" + giftCode + '\'' +
                    ", settlementPrice=" + settlementPrice +
                    ", couponOrderId='" + couponOrderId + '\'' +
                    ", couponProdGroupId='" + couponProdGroupId + '\'' +
                    ", productId='" + productId + '\'' +
                    ", orderItemId='" + orderItemId + '\'' +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }

        public static final Creator<Gift> CREATOR = new Creator<Gift>() {
            @Override
            public Gift createFromParcel(Parcel in) {
                return new Gift(in);
            }

            @Override
            public Gift[] newArray(int size) {
                return new Gift[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(count);
            dest.writeString(selected);
            dest.writeString(giftCode);
            dest.writeDouble(settlementPrice);
            dest.writeString(couponOrderId);
            dest.writeString(couponProdGroupId);
            dest.writeString(productId);
            dest.writeString(orderItemId);
            dest.writeString(packageName);
        }
    }
}
