// Stand-in for the Polyv live SDK class PolyvRemoveContentEvent (not served by any registry): one message was withdrawn (REMOVE_CONTENT).
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvRemoveContentEvent {

    /** Id of the removed message. */
    public String id;
}
