// Stand-in for the Polyv live SDK class PolyvChatQuestionEvent (not served by any registry): a question message (S_QUESTION).
package com.easefun.polyv.commonui.modle;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvChatQuestionEvent extends PolyvBaseHolder {

    public PolyvChatUser user;
}
