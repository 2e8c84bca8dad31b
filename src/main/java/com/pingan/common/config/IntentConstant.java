/*
 * Holds the key strings used to pass values between screens in Intent extras.
 */
package com.pingan.common.config;

public class IntentConstant {

    /**
     * Sender and receiver must use the same constant so that an extra written under one key is
     * read back under the same key.
     */
    public static final String REQUEST_RECORD = "requestRecord";


    //查询账单时间选择
    public static final String ORDER_DAY_SELECT_POS = "order_day_select_pos";
    //资产
    public static final String ORDER_ASSETS = "order_assets";
    //资产选项
    public static final String ORDER_ASSETS_POS = "order_assets_pos";
    //账单状态选择
    public static final String ORDER_STATUS_SELECT_POS = "order_status_select_pos";
    //当前账单id
    public static final String ORDER_ID = "order_id";

    //选择标签
    public static final String LABEL_DATETIME = "label_datetime";
    //选择优惠券
    public static final String COUPON_INFO = "coupon_info";
    //账单确认优惠券返回结果
    public static final String CONFIRM_COUPON_RESPONSE = "confirm_coupon_response";

    /**
     * Key for the update information extra.
     */
    public static final String UPDATE_INFO = "update_info";

}
