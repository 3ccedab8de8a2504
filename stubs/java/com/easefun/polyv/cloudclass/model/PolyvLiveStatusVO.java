// Stand-in for the Polyv live SDK class PolyvLiveStatusVO (not served by any registry): a channel's live status.
package com.easefun.polyv.cloudclass.model;

public class PolyvLiveStatusVO<T> {

    /** true: a plain live channel without the cloud class (three-screen) features. */
    private final boolean alone;

    public PolyvLiveStatusVO(boolean alone) {
        this.alone = alone;
    }

    public boolean isAlone() {
        return alone;
    }
}
