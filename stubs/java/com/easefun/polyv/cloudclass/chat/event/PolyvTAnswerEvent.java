// Stand-in for the Polyv live SDK class PolyvTAnswerEvent (not served by any registry): a teacher's answer to a question.
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvTAnswerEvent extends PolyvBaseHolder {

    public PolyvChatUser user;
}
