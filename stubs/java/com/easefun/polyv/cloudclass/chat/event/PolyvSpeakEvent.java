// Stand-in for the Polyv live SDK class PolyvSpeakEvent (not served by any registry): a chat text message (SPEAK).
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatQuote;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

import java.util.List;

public class PolyvSpeakEvent extends PolyvBaseHolder {

    public String id;
    /** values[0] is the message text. */
    public List<String> values;
    public PolyvChatUser user;
    public PolyvChatQuote quote;
}
