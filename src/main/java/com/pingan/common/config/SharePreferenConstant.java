package com.pingan.common.config;

/**
 * description:当使用到 share preference常量
 */
public class SharePreferenConstant {

    //share preference中保存token的键
    public static final String SHAREPREFEREN_TOKEN = "token";
    //share preference中保存regPhone的键
    public static final String SHAREPREFEREN_REGPHONE = "regPhone";


}
