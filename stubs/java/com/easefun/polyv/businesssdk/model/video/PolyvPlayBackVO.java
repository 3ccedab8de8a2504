// Stand-in for the Polyv live SDK class PolyvPlayBackVO (not served by any registry): the kind of a playback video.
package com.easefun.polyv.businesssdk.model.video;

public class PolyvPlayBackVO {

    /** 0: a normal live playback; other values: a three-screen (cloud class) playback. */
    private final int liveType;

    public PolyvPlayBackVO(int liveType) {
        this.liveType = liveType;
    }

    public int getLiveType() {
        return liveType;
    }
}
