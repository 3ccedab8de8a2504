// Stand-in for the Polyv live SDK class PolyvCloseRoomEvent (not served by any registry): the room was closed or opened (CLOSEROOM).
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;

public class PolyvCloseRoomEvent extends PolyvBaseHolder {

    public ValueBean value;

    public static class ValueBean {
        public boolean isClosed;
    }
}
