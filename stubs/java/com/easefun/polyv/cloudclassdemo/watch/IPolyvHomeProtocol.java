// Stand-in for the Polyv live SDK class IPolyvHomeProtocol (not served by any registry): what the live room screen offers its chat parts.
package com.easefun.polyv.cloudclassdemo.watch;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;

public interface IPolyvHomeProtocol {

    PolyvChatManager getChatManager();

    String getSessionId();

    void sendDanmu(CharSequence content);

    boolean isSelectedChat();

    void addUnreadChat(int unreadCount);
}
