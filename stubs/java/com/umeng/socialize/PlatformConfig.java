// Small working replacement for Umeng share's PlatformConfig, which no registry serves: keeps the
// WeChat app id that WXCallbackActivity hands WeChat's replies to.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
    }

    /** Read by WXCallbackActivity. */
    public static String getWeixinAppId() {
        return weixinAppId;
    }
}
