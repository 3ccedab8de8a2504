// Stand-in for the Polyv live SDK class OpenDiscussionEvent (not served by any registry): asks the live room to open or close its discussion panel.
package com.easefun.polyv.cloudclassdemo.watch.chat.event;

public class OpenDiscussionEvent {

    public final boolean isOpen;

    public OpenDiscussionEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
