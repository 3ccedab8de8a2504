// Stand-in for the Polyv live SDK class PolyvBaseHolder (not served by any registry): base of chat items; holds the display objects (spans) made for an item.
package com.easefun.polyv.cloudclass.chat;

public class PolyvBaseHolder {

    /** Display objects made from the item, e.g. the text span at index 0; not part of the JSON. */
    public transient Object[] objects;

    public Object[] getObjects() {
        return objects;
    }

    public void setObjects(Object... objects) {
        this.objects = objects;
    }
}
