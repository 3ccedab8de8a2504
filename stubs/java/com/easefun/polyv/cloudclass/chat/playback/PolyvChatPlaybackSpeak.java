// Stand-in for the Polyv live SDK class PolyvChatPlaybackSpeak (not served by any registry): a text message replayed with a playback.
package com.easefun.polyv.cloudclass.chat.playback;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvChatPlaybackSpeak extends PolyvBaseHolder {

    /** Seconds into the playback. */
    public int time;
    public PolyvChatUser user;
}
