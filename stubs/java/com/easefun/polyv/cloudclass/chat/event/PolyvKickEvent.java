// Stand-in for the Polyv live SDK class PolyvKickEvent (not served by any registry): a user was kicked out (KICK).
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvKickEvent {

    public PolyvChatUser user;
}
