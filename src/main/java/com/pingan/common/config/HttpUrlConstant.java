/*
 * Builds every service URL by appending a path to WEBROOTURL.
 */
package com.pingan.common.config;

/**
 * 定义所有接口URL常量
 */

public class HttpUrlConstant {


    // 可用 JVM 属性 tspa.webroot 指向其他服务器（如本机的替身服务器）
    public static String WEBROOTURL = System.getProperty("tspa.webroot", "https://203.0.113.1/app");
    /**
     * These fields are joined once when the class is initialised, so reassigning WEBROOTURL
     * afterwards does not change them.
     */
    public static String QINIU_TOKEN_URL = WEBROOTURL + "/qiniu/gentoken";

    /******************************账号相关开始************************************/
    //用户登录
    public static String USER_LOGIN_URL = WEBROOTURL + "/login";


    /******************************账号相关结束************************************/


    //获取未确认账单条数和未确认账单合计金额
    public static String ORDER_BILL_AMOUNT_URL = WEBROOTURL + "/v2/bills/unapproved/overviews";


    /******************************账单相关开始************************************/
    //获取账单
    public static String ORDER_BILL_URL = WEBROOTURL + "/v2/bills";

    //获取账单列表合计
    public static String ORDER_BILL_OVERVIEW_URL = WEBROOTURL + "/v2/bills/paymentTerm/overviews";

    /******************************账单相关结束************************************/

    public static String GET_COUPON_URL = WEBROOTURL + "/v2/coupons/";
/******************************发票相关开始************************************/
    //上传发票图片
    public static String ADD_IMG_URL = WEBROOTURL + "/v2/bills/addimg";

    public static String UPDATE_APP_URL = WEBROOTURL + "/checkversion";
}
