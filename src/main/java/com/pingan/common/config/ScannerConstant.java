/*
 * Holds key names for the scanner's selected formats, camera id, flash state and auto-focus state.
 */
package com.pingan.common.config;

public class ScannerConstant {
    public static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    public static final String CAMERA_ID = "CAMERA_ID";
    public static final String FLASH_STATE = "FLASH_STATE";
    public static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
}
