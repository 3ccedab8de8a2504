// Stand-in for the Polyv live SDK class PolyvChatImgHistory (not served by any registry): an image message from the chat history.
package com.easefun.polyv.cloudclass.chat.history;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvChatImgHistory extends PolyvBaseHolder {

    public String id;
    public long time;
    public PolyvChatUser user;
    public ContentBean content;

    public static class ContentBean {
        public String uploadImgUrl;
    }
}
