// Stand-in for the LiteAV SuperPlayer demo module's SuperPlayerGlobalConfig, which no registry
// serves: the settings every player shares (float window, cache, decoding, render mode); the
// stand-in player only keeps them.
package com.tencent.liteav.demo.play;

public class SuperPlayerGlobalConfig {

    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }

    public boolean enableFloatWindow = true;
    public TXRect floatViewRect = new TXRect();
    public int maxCacheItem;
    public boolean enableHWAcceleration = true;
    public int renderMode;

    public static final class TXRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
