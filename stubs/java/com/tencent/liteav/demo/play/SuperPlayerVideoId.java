// Stand-in for the LiteAV SuperPlayer demo module's SuperPlayerVideoId, which no registry serves:
// a VOD file id and its play signature.
package com.tencent.liteav.demo.play;

public class SuperPlayerVideoId {
    public String fileId;
    public String pSign;
}
