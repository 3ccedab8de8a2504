// Stand-in for the Polyv live SDK class PolyvLoginEvent (not served by any registry): a user logged in to the room (LOGIN).
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvLoginEvent {

    public PolyvChatUser user;
}
