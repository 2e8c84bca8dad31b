/*
 * The request body for confirming a coupon: a token, the verification data and the device
 * location, with VerifyData and Point as nested objects for Gson. The setters only store values,
 * and nothing here validates them.
 */
package com.pingan.order.entity;

import com.google.gson.annotations.Expose;
import com.pingan.order.dto.VasCyyDto;
import com.pingan.order.dto.VasPahczDto;

/**
 * 确认消费请求体。只序列化 @Expose 字段，空字段以 null 发送。
 */
public class ConfirmCouponReq {

    @Expose
    private String token;
    @Expose
    private VerifyData verifyData;
    @Expose
    private Point point;

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerifyData(VerifyData verifyData) {
        this.verifyData = verifyData;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    /**
     * 核销数据，vasCYY 和 vasPAHCZ 按券来源只设置其一
     */
    public static class VerifyData {
        @Expose
        private String source;
        @Expose
        private VasCyyDto vasCYY;
        @Expose
        private VasPahczDto vasPAHCZ;
        /**
         * submitReq carries its own fields plus those it inherits from AppInfo.
         */
        @Expose
        private SubmitReq submitReq;

        public void setSource(String source) {
            this.source = source;
        }

        public void setVasCYY(VasCyyDto vasCYY) {
            this.vasCYY = vasCYY;
        }

        public void setVasPAHCZ(VasPahczDto vasPAHCZ) {
            this.vasPAHCZ = vasPAHCZ;
        }

        public void setSubmitReq(SubmitReq submitReq) {
            this.submitReq = submitReq;
        }
    }

    /**
     * 定位坐标
     */
    public static class Point {
        /**
         * 纬度
         */
        @Expose
        private double lat;
        /**
         * 经度
         */
        @Expose
        private double lng;

        /**
         * lat and lng are primitives, so an unset coordinate is serialised as 0.0 rather than left
         * out.
         */
        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
