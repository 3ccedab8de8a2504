// Stand-in for the Polyv live SDK class PolyvApiManager (not served by any registry): the live service's APIs answered locally (no network): the chat history is what the room's chat managers kept, every channel live.
package com.easefun.polyv.cloudclass.net;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.cloudclass.model.PolyvLiveStatusVO;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

public final class PolyvApiManager {

    private static final ChatApi CHAT_API = new ChatApi();
    private static final LiveStatusApi LIVE_STATUS_API = new LiveStatusApi();

    private PolyvApiManager() {
    }

    public static ChatApi getPolyvApichatApi() {
        return CHAT_API;
    }

    public static LiveStatusApi getPolyvLiveStatusApi() {
        return LIVE_STATUS_API;
    }

    public static class ChatApi {
        /** The room's chat history from start to end as a JSON array, newest first. */
        public Observable<ResponseBody> getChatHistory(String roomId, int start, int end, int fullMessage) {
            return Observable.just(ResponseBody.create(MediaType.parse("application/json"), PolyvChatManager.history(roomId, start, end)));
        }
    }

    public static class LiveStatusApi {
        public Observable<PolyvLiveStatusVO<Object>> geLiveStatusJson(String channelId) {
            return Observable.just(new PolyvLiveStatusVO<Object>(false));
        }
    }
}
