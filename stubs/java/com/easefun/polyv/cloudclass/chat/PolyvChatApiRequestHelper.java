// Stand-in for the Polyv live SDK class PolyvChatApiRequestHelper (not served by any registry): answers a channel's detail locally (no network).
package com.easefun.polyv.cloudclass.chat;

import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;

import io.reactivex.Observable;

public class PolyvChatApiRequestHelper {

    private static final PolyvChatApiRequestHelper INSTANCE = new PolyvChatApiRequestHelper();

    public static PolyvChatApiRequestHelper getInstance() {
        return INSTANCE;
    }

    /** The detail of any channel: no RTC (mic link) type. */
    public Observable<PolyvLiveClassDetailVO> requestLiveClassDetailApi(String channelId) {
        PolyvLiveClassDetailVO detail = new PolyvLiveClassDetailVO();
        detail.data.rtcType = "";
        return Observable.just(detail);
    }
}
