/*
 * A verification submission with a coupon id, a remark and image URLs, extending AppInfo. id is a
 * Long, so leaving it unset keeps it null rather than 0.
 */
package com.pingan.order.entity;

import com.google.gson.annotations.Expose;

/**
 * 核销提交信息，连同 AppInfo 中的设备信息一起发送
 */
public class SubmitReq extends AppInfo {
    /**
     * 券 id，仅线上券设置
     */
    @Expose
    private Long id;
    /**
     * 备注
     */
    @Expose
    private String remark;
    /**
     * 凭证图片地址
     */
    @Expose
    private String[] images;

    public void setId(Long id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setImages(String[] images) {
        this.images = images;
    }
}
