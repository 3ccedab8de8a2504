// Stand-in for the LiteAV SuperPlayer demo module's controller.IPlayEventCallback, which no registry
// serves: playback events of a SuperPlayerView (progress in milliseconds).
package com.tencent.liteav.demo.play.controller;

public interface IPlayEventCallback {
    void playBegin();

    void playPrepared();

    void playStart();

    void playPause();

    void playEnd();

    default void playFirstFrame(int progress) {
    }

    default void playProgressState(int progress) {
    }

    /** Playback started again after a pause or the end; seek tells whether a seek caused it. */
    default void replay(boolean seek) {
        replay();
    }

    default void replay() {
    }
}
