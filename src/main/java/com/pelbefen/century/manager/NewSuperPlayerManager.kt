/*
 * Wraps the SuperPlayerView held by a WrapperPlayView and relays the player's callbacks to an
 * optional InteractiveCallback. Construction reads the saved nickname and user id, writes the
 * shared SuperPlayerGlobalConfig and registers this object as the player callback, so the config
 * is set before any playVideo call. Float window state is kept in the "float_state" and "float_id"
 * preferences plus AppApplication's view list and map. recordFloatMaps writes that state, and
 * needOpenFloatWindow, playBeforeRemoveSuperView and onClickFloatCloseBtn read or clear it. Play
 * states 1 (playing) and 2 (paused) and play modes 0 to 3 are compared as raw numbers.
 */
package com.pelbefen.century.manager

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.pelbefen.century.app.AppApplication
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.WrapperPlayView
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig
import com.tencent.liteav.demo.play.SuperPlayerModel
import com.tencent.liteav.demo.play.SuperPlayerVideoId
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.rtmp.TXLiveBase

/**
 * videoId stays -1 until updatePlayId sets it; it is the id passed to clickBack and used when the
 * float window is closed.
 */
class NewSuperPlayerManager(val activity: Activity, val wrapperPlayerView: WrapperPlayView, var videoId: Int = -1) : SuperPlayerView.OnSuperPlayerViewCallback, HyPlayer {
    var interactiveCallback: InteractiveCallback? = null
    /**
     * Screen size is read once at construction and only used to place the float window rect.
     */
    private val screenWidth = DeviceUtil.getScreenWidth(activity)
    private val screenHeight = DeviceUtil.getScreenHeight(activity)
    private var mSuperPlayerView = wrapperPlayerView.getSuperPlayerView()

    var nickname = ""
    var userId = 0

    init {
        nickname = AndroidKit.getStringPreference("nick_name", "")
        userId = AndroidKit.getIntPreference("user_id", 0)
        initSuperGlobalConfig()
        mSuperPlayerView.setUserInfo(nickname, userId)
        mSuperPlayerView.setPlayerViewCallback(this)
    }

    override fun playVideo(videoModel: RetTypes.Media.VideoModel, autoPlay: Boolean) {
        try {
            // Any exception while building or starting the model is caught and only printed.
            if (videoModel.appId.toInt() > 0) {
                TXLiveBase.setAppID(videoModel.appId.toString())
            }
            val playerModel = SuperPlayerModel()
            playerModel.appId = videoModel.appId.toInt()
            val playerVideoId = SuperPlayerVideoId()
            // An empty fileId or sign is left unset on the SuperPlayerVideoId instead of being
            // copied.
            if (!TextUtils.isEmpty(videoModel.fileId)) {
                playerVideoId.fileId = videoModel.fileId
            }
            if (!TextUtils.isEmpty(videoModel.sign)) {
                playerVideoId.pSign = videoModel.sign
            }
            playerModel.videoId = playerVideoId
            mSuperPlayerView.playWithModel(playerModel, autoPlay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onVideoResume() {
        // Only a playing player is resumed, and a resumed player in mode 3 is switched to mode 1.
        if (mSuperPlayerView.playState == 1) {
            mSuperPlayerView.onResume()
            if (mSuperPlayerView.playMode == 3) {
                mSuperPlayerView.requestPlayMode(1)
            }
        }
        // In mode 2 the system bars are hidden on resume: API 12 to 18 hides navigation and status
        // bar, API 19 and later adds immersive sticky, and below 12 nothing is changed.
        if (mSuperPlayerView.playMode == 2) {
            val window = activity.window
            val decorView = window.decorView
            if (decorView != null) {
                val uiOptions: Int
                if (12 <= Build.VERSION.SDK_INT && 18 >= Build.VERSION.SDK_INT) {
                    uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                    decorView.systemUiVisibility = uiOptions
                } else if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    decorView.systemUiVisibility = uiOptions
                }
            }
        }
    }

    override fun onVideoPause() {
        // Mode 3 is not paused, so playback continues there when the host pauses.
        if (mSuperPlayerView.playMode != 3) {
            mSuperPlayerView.onPause()
        }
    }

    override fun onVideoDestroy() {
        // The player is always released, but the reset is skipped in mode 3.
        mSuperPlayerView.release()
        if (mSuperPlayerView.playMode != 3) {
            mSuperPlayerView.resetPlayer()
        }
    }

    /**
     * 切换播放/暂停状态
     */
    fun switchPlayState() {
        // Example: state 2 resumes and reports 1, state 1 pauses and reports 2, and any other
        // value is reported as 2 without pausing.
        if (mSuperPlayerView.playMode != 3) {
            var state = mSuperPlayerView.playState
            if (state == 2) {
                mSuperPlayerView.onResume()
                state = 1
            } else if (state == 1) {
                onVideoPause()
                state = 2
            } else {
                //兜底
                state = 2
            }
            mSuperPlayerView.updatePlayState(state)
        }
    }

    /**
     * Only 1 resumes; every other value pauses through onVideoPause, so mode 3 is still not
     * paused. The given state is passed on unchanged, even if it is not 1 or 2.
     */
    fun switchState(state: Int) {
        when (state) {
            1 -> mSuperPlayerView.onResume()
            2 -> onVideoPause()
            else -> onVideoPause()
        }
        mSuperPlayerView.updatePlayState(state)
    }

    //点播播放器全局配置(SuperPlayerGlobalConfig)，主要有以下几个配置：
    //悬浮窗
    //最大缓存
    //硬件加速
    //渲染模式
    override fun initSuperGlobalConfig() {
        val prefs: SuperPlayerGlobalConfig = SuperPlayerGlobalConfig.getInstance()
        prefs.enableFloatWindow = true
        //悬浮窗的初始位置和宽高
        val rect = SuperPlayerGlobalConfig.TXRect()
        // Example: on a 1080x1920 screen the float window starts at x 270, y 1380 with size
        // 810x540, its bottom-right corner on the screen corner. A screen narrower than 810 gives
        // a negative x.
        rect.x = screenWidth - 810
        rect.y = screenHeight - 540
        rect.width = 810
        rect.height = 540
        prefs.floatViewRect = rect
        prefs.maxCacheItem = 5
        prefs.enableHWAcceleration = false
        prefs.renderMode = 1
    }

    override fun resetPlayer() {
        mSuperPlayerView.resetPlayer()
    }

    override fun updatePlayId(playId: Int) {
        videoId = playId
    }

    override fun showVideoOverlay(show: Boolean) {
        mSuperPlayerView.showVideoOverlay(show)
    }

    /**
     * 获取当前视频播放的时间
     * */
    override fun getCurrentPlayTime(): Float {
        return mSuperPlayerView.currentPlayTime
    }

    override fun needOpenFloatWindow(hasVideoChapter: Boolean, chapterId: Int) {
        val isFloatShowing = AndroidKit.getBoolPreference("float_state", false)
        val floatId = AndroidKit.getIntPreference("float_id", 0)

        // The chosen id is compared as a string with the saved float_id.
        val videoID = if (hasVideoChapter) {
            "$chapterId"
        } else {
            "$videoId"
        }

        // Example: float_state true, float_id 12 and chapter 12 match. A non-zero mode then
        // requests mode 3. Mode 0 resets the player, removes the float views, clears both
        // preferences and finishes the activity. Any mismatch only resets the player.
        if (isFloatShowing && videoID == floatId.toString()) {
            mSuperPlayerView?.let {
                if (mSuperPlayerView.playMode != 0) {
                    mSuperPlayerView.requestPlayMode(3)
                } else {
                    mSuperPlayerView.resetPlayer()
                    FunctorHelper.removeAllHasSuperView(activity, floatId)
                    AndroidKit.setPreference("float_state", false)
                    AndroidKit.setPreference("float_id", 0)
                    activity.finish()
                }
            }
        } else {
            resetPlayer()
        }
    }

    override fun skipLastPlayTime(playTime: Long) {
        // playTime is divided by 1000 with integer division, so 65500 seeks to 65. Zero or
        // negative values do nothing.
        if (playTime > 0) {
            mSuperPlayerView.onResume()
            showVideoOverlay(false)
            mSuperPlayerView.skipPlayVideoProgress(playTime / 1000)
        }
    }

    override fun requestPlayMode(playMode: Int) {
        mSuperPlayerView.requestPlayMode(playMode)
    }

    override fun recordFloatMaps(recordId: Int) {
        // Mode 2 is left for mode 1 before the view is stored.
        if (mSuperPlayerView.playMode == 2) {
            mSuperPlayerView.requestPlayMode(1)
        }
        // The view goes into both the list and the map keyed by recordId. Only float_id is written
        // here; float_state is not set.
        AppApplication.mSuperPlayerViews.add(mSuperPlayerView)
        AppApplication.mSuperPlayerViewsMaps[recordId] = mSuperPlayerView
        AndroidKit.setPreference("float_id", recordId)
    }

    override fun updatePlayInfo(videoId: String, chapterId: Int, runId: Int) {
        mSuperPlayerView.setPlayInfo(videoId, chapterId, runId)
    }

    /**
     * 播放之前清除悬浮窗
     * */
    fun playBeforeRemoveSuperView(videoId: Int, chapterId: Int, hasChapter: Boolean) {
        // A float_id of 0 means no float window is recorded, and nothing is done.
        val floatId = AndroidKit.getIntPreference("float_id", 0)
        if (floatId > 0) {
            val playVideoId = if (hasChapter) {
                chapterId
            } else {
                videoId
            }
            // Example: float_id 7 while chapter 9 plays clears both preferences; chapter 7 keeps
            // them. In either case, if any view is recorded, views are removed using the id being
            // played.
            if (playVideoId != floatId) {
                AndroidKit.setPreference("float_state", false)
                AndroidKit.setPreference("float_id", 0)
            }
            if (AppApplication.mSuperPlayerViewsMaps.size > 0) {
                //先关闭所有的悬浮窗
                val removeFloatId = if (hasChapter) {
                    chapterId
                } else {
                    videoId
                }
                FunctorHelper.removeAllHasSuperView(activity, removeFloatId)
            }
        }
    }

    override fun onClickSmallReturnBtn() {
        interactiveCallback?.clickBack(videoId)
    }

    override fun onVideoPlayError(event: Int) {
        interactiveCallback?.onPlayError(event)
    }

    override fun onVideoCastScreen() {
        interactiveCallback?.startCastScreen()
    }

    override fun onStartFullScreenPlay() {
        interactiveCallback?.startFullScreen()
    }

    override fun onStopFullScreenPlay() {
        interactiveCallback?.stopFullScreen()
    }

    /**
     * With no callback set, the float window check passes with true.
     */
    override fun onCheckFloatWindowOpt(): Boolean {
        interactiveCallback?.let {
            return interactiveCallback!!.checkFloatPermission()
        }
        return true
    }

    override fun onVideoPlayStart() {
        interactiveCallback?.switchPlaybackVideo()
    }

    /**
     * Closing the float window resets the player, removes views using videoId, clears both float
     * preferences and finishes the activity.
     */
    override fun onClickFloatCloseBtn() {
        mSuperPlayerView.resetPlayer()
        FunctorHelper.removeAllHasSuperView(activity, videoId)
        AndroidKit.setPreference("float_state", false)
        AndroidKit.setPreference("float_id", 0)
        activity.finish()
    }

    /**
     * With no callback set, float window play is refused with false.
     */
    override fun onStartFloatWindowPlay(): Boolean {
        interactiveCallback?.let {
            return interactiveCallback!!.startFloatWindowPlay()
        }
        return false
    }

    override fun onAudioPlayStart() {
        interactiveCallback?.startPlaybackAudio()
    }

    override fun onBeforeRemoveFloatWindow() {
        // Views are removed using -1 rather than a video id.
        FunctorHelper.removeAllHasSuperView(activity, -1)
    }

    override fun onAfterAddFloatWindow() {
        activity.finish()
    }

}
