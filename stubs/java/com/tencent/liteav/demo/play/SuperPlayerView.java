// Stand-in for the LiteAV SuperPlayer demo module's SuperPlayerView, which no registry serves: a
// player view that takes a SuperPlayerModel and runs a clock instead of a video. It reports play,
// pause, progress and mode changes to its callbacks and draws nothing; in float mode it puts an
// empty float view (getControlFloatView) on the window manager, which the app removes again.
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.liteav.demo.play.controller.IPlayEventCallback;

public class SuperPlayerView extends FrameLayout {

    /** Play states: not started, playing, paused (the stand-in's clock never ends). */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;
    /** Play modes: in the page, full screen, floating window. */
    private static final int MODE_WINDOW = 1;
    private static final int MODE_FULLSCREEN = 2;
    private static final int MODE_FLOAT = 3;

    private static final long TICK_MS = 1000;

    public interface OnSuperPlayerViewCallback {
        void onStartFullScreenPlay();

        void onStopFullScreenPlay();

        void onClickFloatCloseBtn();

        void onClickSmallReturnBtn();

        /** Called when the player goes into a floating window. */
        boolean onStartFloatWindowPlay();

        /** Whether a floating window may be shown (the overlay permission). */
        boolean onCheckFloatWindowOpt();

        void onVideoPlayStart();

        void onAudioPlayStart();

        void onBeforeRemoveFloatWindow();

        default void onAfterAddFloatWindow() {
        }

        default void onVideoCastScreen() {
        }

        default void onVideoPlayError(int errorCode) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            positionMs += TICK_MS;
            if (playCallback != null) {
                playCallback.playProgressState((int) positionMs);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };
    private final FrameLayout controlFloatView;

    private SuperPlayerModel model;
    private IPlayEventCallback playCallback;
    private OnSuperPlayerViewCallback viewCallback;
    private int playState = STATE_IDLE;
    private int playMode = MODE_WINDOW;
    private long positionMs;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controlFloatView = new FrameLayout(context);
    }

    public void setPlayStartCallback(IPlayEventCallback callback) {
        playCallback = callback;
    }

    public void removePlayCallback() {
        playCallback = null;
    }

    public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
        viewCallback = callback;
    }

    public void playWithModel(SuperPlayerModel model) {
        playWithModel(model, true);
    }

    /** Loads the model from the start; it plays at once when autoPlay, else on onResume. */
    public void playWithModel(SuperPlayerModel model, boolean autoPlay) {
        stopClock();
        this.model = model;
        playState = STATE_IDLE;
        positionMs = 0;
        if (playCallback != null) {
            playCallback.playBegin();
            playCallback.playPrepared();
        }
        if (autoPlay) {
            start();
        }
    }

    /** Used by the list players; the same as playWithModel. */
    public void playWithModel2(SuperPlayerModel model, boolean autoPlay) {
        playWithModel(model, autoPlay);
    }

    private void start() {
        playState = STATE_PLAYING;
        if (playCallback != null) {
            playCallback.playStart();
            playCallback.playFirstFrame((int) positionMs);
        }
        startClock();
    }

    /** Resumes a paused video, or starts a loaded one. */
    public void onResume() {
        if (model == null || playState == STATE_PLAYING) {
            return;
        }
        if (playState == STATE_IDLE) {
            start();
            return;
        }
        playState = STATE_PLAYING;
        if (playCallback != null) {
            playCallback.replay(false);
        }
        startClock();
    }

    public void onPause() {
        if (playState != STATE_PLAYING) {
            return;
        }
        stopClock();
        playState = STATE_PAUSE;
        if (playCallback != null) {
            playCallback.playPause();
        }
    }

    /** Stops playing and forgets the video; the play mode and float view stay as they are. */
    public void resetPlayer() {
        stopClock();
        playState = STATE_IDLE;
        positionMs = 0;
        model = null;
    }

    /** Used by the list players; the same as resetPlayer. */
    public void resetPlayer2() {
        resetPlayer();
    }

    public void release() {
        stopClock();
    }

    /** Stops the progress reports. */
    public void stopTimeUpdate() {
        handler.removeCallbacks(tick);
    }

    /** Seeks to the given second. */
    public void skipPlayVideoProgress(long seconds) {
        positionMs = Math.max(0, seconds) * 1000;
    }

    public void skipPlayVideoProgress(int seconds) {
        skipPlayVideoProgress((long) seconds);
    }

    /** 0 not started, 1 playing, 2 paused. */
    public int getPlayState() {
        return playState;
    }

    /** Sets the play/pause state the controls show; the stand-in shows no controls. */
    public void updatePlayState(int state) {
    }

    /** 1 in the page, 2 full screen, 3 floating window. */
    public int getPlayMode() {
        return playMode;
    }

    public void requestPlayMode(int mode) {
        if (mode == playMode) {
            return;
        }
        int old = playMode;
        if (mode == MODE_FLOAT) {
            if (viewCallback != null && !viewCallback.onCheckFloatWindowOpt()) {
                return;
            }
            playMode = MODE_FLOAT;
            if (viewCallback != null) {
                viewCallback.onStartFloatWindowPlay();
            }
            addFloatView();
            if (viewCallback != null) {
                viewCallback.onAfterAddFloatWindow();
            }
            return;
        }
        if (old == MODE_FLOAT) {
            if (viewCallback != null) {
                viewCallback.onBeforeRemoveFloatWindow();
            }
            removeFloatView();
        }
        playMode = mode;
        if (viewCallback == null) {
            return;
        }
        if (mode == MODE_FULLSCREEN) {
            viewCallback.onStartFullScreenPlay();
        } else if (old == MODE_FULLSCREEN) {
            viewCallback.onStopFullScreenPlay();
        }
    }

    /** The floating window's view while in float mode. */
    public View getControlFloatView() {
        return controlFloatView;
    }

    /** Played time in seconds. */
    public float getCurrentPlayTime() {
        return positionMs / 1000f;
    }

    /** Played time in whole seconds. */
    public long getCurrentPlayTime2() {
        return positionMs / 1000;
    }

    /** Shows or hides the cover over the video; the stand-in draws no cover. */
    public void showVideoOverlay(boolean show) {
    }

    /** Shows the "continue from last time" tip; the stand-in draws no tip. */
    public void showSkipPlayTip(boolean show, int chapterCount) {
    }

    /** Shows the back button of the in-page controls; the stand-in draws no controls. */
    public void setControllerWindowBackVisible(boolean visible) {
    }

    /** Shows the switch-to-audio button of the controls; the stand-in draws no controls. */
    public void setAudioIconVisible() {
    }

    /** The viewer shown as a watermark; the stand-in draws no watermark. */
    public void setUserInfo(String nickname, int userId) {
    }

    /** The course, chapter and run the video belongs to; the stand-in only plays its model. */
    public void setPlayInfo(String videoId, int chapterId, int runId) {
    }

    public void setPlayInfo(String videoId, int chapterId) {
        setPlayInfo(videoId, chapterId, 0);
    }

    private void startClock() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    private void stopClock() {
        handler.removeCallbacks(tick);
    }

    private void addFloatView() {
        if (controlFloatView.getParent() != null) {
            return;
        }
        SuperPlayerGlobalConfig.TXRect rect = SuperPlayerGlobalConfig.getInstance().floatViewRect;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(rect.width, rect.height,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = rect.x;
        params.y = rect.y;
        windowManager().addView(controlFloatView, params);
    }

    private void removeFloatView() {
        if (controlFloatView.getParent() != null) {
            windowManager().removeView(controlFloatView);
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
