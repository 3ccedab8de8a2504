// Stand-in for the Polyv live SDK class PolyvSpeakHistory (not served by any registry): a text message from the chat history.
package com.easefun.polyv.cloudclass.chat.history;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatQuote;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvSpeakHistory extends PolyvBaseHolder {

    public String id;
    public long time;
    public String content;
    public PolyvChatUser user;
    public PolyvChatQuote quote;
}
