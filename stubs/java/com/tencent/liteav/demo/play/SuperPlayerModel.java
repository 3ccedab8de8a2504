// Stand-in for the LiteAV SuperPlayer demo module's SuperPlayerModel, which no registry serves:
// what to play (a VOD app id and file id).
package com.tencent.liteav.demo.play;

public class SuperPlayerModel {
    public int appId;
    public SuperPlayerVideoId videoId;
}
