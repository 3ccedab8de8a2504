package com.pelbefen.century.net;

import java.util.HashMap;

/**
 * Tag of a request or of an in-app event (InnerPoster). Server requests use NONE_NONE; the WeChat
 * OAuth requests use WX_ACESSTOKEN / WX_USERINFO to pick their endpoint.
 */
public enum ProtocolType {
    NONE_NONE,
    WX_ACESSTOKEN,
    WX_USERINFO,
    UI_WXLOGINRESULT,
    UI_WXPAYRESULT,
    H5_WXPAY_CALL_BACK,
    RECOMMEND_GO_LIVE,
    RECOMMEND_GO_MEMBER,
    RECOMMEND_GO_OFFLINE,
    RECOMMEND_GO_GRANADA,
    RECOMMEND_GO_SCHOLAR;

    /**
     * A new, empty parameter map for a request of this type.
     */
    public HashMap<String, String> params() {
        return new HashMap<>();
    }
}
