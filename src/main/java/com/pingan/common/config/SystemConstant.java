/*
 * Holds app-wide constants: a debug flag, download and image folder names, preference and extra
 * keys, a notification id and value strings.
 */
package com.pingan.common.config;

public class SystemConstant {

    //是否是开发中
    public static final boolean isDebug = true;

    // 下载文件的存放的文件夹的名字
    public static final String DOWNLOAD_DIR = "cyy/download";
    // 图片存放的文件夹的名字
    public static final String IMAGE_DIR = "cyy";


    //下载当前下载文件名
    public static final String CURRENT_FILE_NAME = "currentFileName";


    //百度地图获取的经纬度
    public static final String BD_LAT = "bd_lat";
    /**
     * Key paired with BD_LAT for the stored longitude.
     */
    public static final String BD_LNG = "bd_lng";
    public static final String BD_ADDRESS = "bdAddress";

    //下载通知ID
    public static final int NOTIFY_DOWNLOADING = 2002;

    //文件保存类型
    public static final String FILE_SAVE_TYPE_AUDIO = "audio";
    /**
     * Paired with FILE_SAVE_TYPE_AUDIO to choose how a file is saved.
     */
    public static final String FILE_SAVE_TYPE_IMAGE = "image";

    /**
     * ALL and SPECIFIED are the two range values.
     */
    public static final String RANGE_ALL = "ALL";
    public static final String RANGE_SPECIFIED = "SPECIFIED";
}
