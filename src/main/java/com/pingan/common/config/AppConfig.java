/*
 * Holds the service host for each environment; CYYURL picks the one the build uses.
 */
package com.pingan.common.config;

public class AppConfig {

    public static final String DEV_CYYURL = "203.0.113.2";
    public static final String QA_CYYURL = "203.0.113.3";
    public static final String STAG_CYYURL = "203.0.113.4:9090";
    public static final String PROD_CYYURL = "203.0.113.1";
    /**
     * Points at the production host, so the other three hosts are used only if this assignment is
     * changed.
     */
    public static final String CYYURL = PROD_CYYURL;
}
