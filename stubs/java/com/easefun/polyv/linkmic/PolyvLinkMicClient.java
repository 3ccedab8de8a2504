// Stand-in for the Polyv live SDK class PolyvLinkMicClient (not served by any registry): keeps the mic-link account settings.
package com.easefun.polyv.linkmic;

public class PolyvLinkMicClient {

    private static final PolyvLinkMicClient INSTANCE = new PolyvLinkMicClient();

    private String appId;
    private String appSecret;

    public static PolyvLinkMicClient getInstance() {
        return INSTANCE;
    }

    public void setAppIdSecret(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }
}
