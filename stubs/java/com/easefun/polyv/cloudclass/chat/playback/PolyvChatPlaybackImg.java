// Stand-in for the Polyv live SDK class PolyvChatPlaybackImg (not served by any registry): an image message replayed with a playback.
package com.easefun.polyv.cloudclass.chat.playback;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvChatPlaybackImg extends PolyvBaseHolder {

    public PolyvChatUser user;
    public ContentBean content;

    public static class ContentBean {
        public String uploadImgUrl;
        public SizeBean size;
    }

    public static class SizeBean {
        public int width;
        public int height;
    }
}
