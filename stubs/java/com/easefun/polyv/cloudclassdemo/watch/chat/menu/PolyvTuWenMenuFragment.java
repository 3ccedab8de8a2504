// Stand-in for the Polyv live SDK class PolyvTuWenMenuFragment (not served by any registry): only its bus event is used.
package com.easefun.polyv.cloudclassdemo.watch.chat.menu;

public final class PolyvTuWenMenuFragment {

    private PolyvTuWenMenuFragment() {
    }

    /** Posted on PolyvRxBus to the picture-and-text menu, e.g. 1 after the chat reconnected. */
    public static class BUS_EVENT {
        public final int type;

        public BUS_EVENT(int type) {
            this.type = type;
        }
    }
}
