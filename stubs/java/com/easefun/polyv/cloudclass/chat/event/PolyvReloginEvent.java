// Stand-in for the Polyv live SDK class PolyvReloginEvent (not served by any registry): the same account logged in elsewhere (RELOGIN).
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvReloginEvent {

    public PolyvChatUser user;
    public String channelId;
}
