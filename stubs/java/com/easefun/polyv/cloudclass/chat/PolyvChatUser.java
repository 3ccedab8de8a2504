// Stand-in for the Polyv live SDK class PolyvChatUser (not served by any registry): the sender of a chat message.
package com.easefun.polyv.cloudclass.chat;

public class PolyvChatUser {

    public String userId;
    public String userType;
    public String nick;
    public String pic;
    public String actor;
}
