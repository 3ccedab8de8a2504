// Stand-in for the Polyv live SDK class PolyvChatImgEvent (not served by any registry): a chat image message (CHAT_IMG).
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

import java.util.List;

public class PolyvChatImgEvent extends PolyvBaseHolder {

    public String id;
    public long time;
    public PolyvChatUser user;
    public List<ValueBean> values;

    public static class ValueBean {
        public String uploadImgUrl;
    }
}
