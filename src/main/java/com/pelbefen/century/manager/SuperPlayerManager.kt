/*
 * Controls a SuperPlayerView on behalf of one activity. It registers itself as the view's callback
 * and forwards lifecycle calls with rules that depend on the play mode. It also starts playback
 * from a VideoModel and writes the shared global player config. Callback events are relayed to an
 * optional OnVideoFullScreenListener. showFloatWindow stores a playing view in AppApplication
 * collections before the activity finishes, which is why pause and destroy leave a float-mode
 * player running.
 */
package com.pelbefen.century.manager

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.pelbefen.century.app.AppApplication
import com.pelbefen.century.net.RetTypes
import com.tencent.liteav.basic.log.TXCLog
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig
import com.tencent.liteav.demo.play.SuperPlayerModel
import com.tencent.liteav.demo.play.SuperPlayerVideoId
import com.tencent.liteav.demo.play.SuperPlayerView

/**
 * resId is the key under which a float-window view is stored; every manager built with the default
 * key shares -1, so a later one overwrites an earlier one.
 */
class SuperPlayerManager(val activity: Activity,
                         val superPlayerView: SuperPlayerView,
                         val resId: Int = -1
): SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Optional and set after construction; while it is null, callbacks that depend on it do
     * nothing, except the float check, which returns true.
     */
    var videoFullScreenListener:OnVideoFullScreenListener? = null
    init {
        superPlayerView.setPlayerViewCallback(this)
    }

    // Play states and modes are the player's int codes: state 1 = playing; mode 1 = window, 2 = fullscreen, 3 = float
    fun onResume(){
        if (superPlayerView.playState == 1) {
            superPlayerView.onResume()
            // Returning to the activity turns a float window back into windowed playback.
            if (superPlayerView.playMode == 3)
                superPlayerView.requestPlayMode(1)
        }
        // Fullscreen system UI flags are applied again on every resume while in fullscreen mode.
        if((superPlayerView.playMode == 2)){
            val decorView = activity.window.decorView
            if (decorView != null) {
                val uiOptions: Int
                // API 12 to 18 hide navigation and status bars, and 19 and up do so in sticky
                // immersive mode. Below 12 nothing is set.
                if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT && Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT) {
                    uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                    decorView.systemUiVisibility = uiOptions
                } else if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    decorView.systemUiVisibility =  uiOptions
                }
            }
        }
    }

    fun onPause(){
        // In float mode the video keeps playing while the activity is paused.
        if ((superPlayerView.playMode != 3)) {
            superPlayerView.onPause()
        }
    }

    fun onDestroy(){
        // The view is always released but only reset outside float mode, so a float player keeps
        // its state.
        superPlayerView.release()
        if ((superPlayerView.playMode != 3)) {
            superPlayerView.resetPlayer()
        }
    }

    fun playVideoModel(videoModel: RetTypes.Media.VideoModel){
        val playerModel = SuperPlayerModel()
        // appId must be numeric, because toInt throws NumberFormatException otherwise.
        playerModel.appId = videoModel.appId.toInt() // 配置 AppId
        val vid = SuperPlayerVideoId() // 配置 FileId
        // Empty fileId or sign values are skipped, leaving the defaults of SuperPlayerVideoId in
        // place.
        if (!TextUtils.isEmpty(videoModel.fileId)) {
            vid.fileId = videoModel.fileId
        }
        if(!TextUtils.isEmpty(videoModel.sign)){
            vid.pSign = videoModel.sign
        }
        playerModel.videoId = vid
        superPlayerView.playWithModel(playerModel)
    }

    /**
     * Writes the process-wide singleton config rather than settings on this view.
     */
    fun initSuperVodGlobalSetting(){
        // 设置 Global 信息
        val playerConfig = SuperPlayerGlobalConfig.getInstance()
        //启用小窗
        playerConfig.enableFloatWindow = true
        //设置小窗位置
        val rect = SuperPlayerGlobalConfig.TXRect()
        rect.x = 0
        rect.y = 0
        rect.width = 810
        rect.height = 540
        playerConfig.floatViewRect = rect
        //设置最大缓存个数
        playerConfig.maxCacheItem = 5
        // 设置硬件加速
        playerConfig.enableHWAcceleration = false
        playerConfig.renderMode = 1
    }

    /**
     * When playback is active and the float check passes, the view is stored and switched to float
     * mode; when the check fails, nothing is stored. When not playing, the player is reset. The
     * activity is finished in every case.
     */
    fun showFloatWindow() {
        if (superPlayerView.playState == 1) {
            if (onCheckFloatWindowOpt()) {
                AppApplication.mSuperPlayerViews.add(superPlayerView)
                AppApplication.mSuperPlayerViewsMaps[resId] = superPlayerView

                superPlayerView.requestPlayMode(3)
            }
        } else{
            superPlayerView.resetPlayer()
        }
        activity.finish()
    }

    override fun onClickSmallReturnBtn() {
        println("TAG " + "  onClickSmallReturnBtn -->>> ")
    }

    /**
     * Always false.
     */
    override fun onStartFloatWindowPlay(): Boolean {
        return false
    }

    override fun onStartFullScreenPlay() {
        videoFullScreenListener?.startFullScreen()

    }

    override fun onStopFullScreenPlay() {
        videoFullScreenListener?.stopFullScreen()
    }

    /**
     * Delegates to the listener's checkFloatOpt when a listener is set.
     */
    override fun onCheckFloatWindowOpt(): Boolean {
        return if (videoFullScreenListener != null) {
            videoFullScreenListener!!.checkFloatOpt()
        } else true
    }

    override fun onVideoPlayStart() {
        videoFullScreenListener?.switchVideoPlayback()
    }

    override fun onClickFloatCloseBtn() {
        superPlayerView.resetPlayer()
        // After the reset, fullscreen mode only leaves fullscreen and keeps the activity, while
        // any other mode finishes it.
        if (superPlayerView.playMode == 2) {
            onStopFullScreenPlay()
        } else {
            activity.finish()
        }
    }

    override fun onAudioPlayStart() {
        videoFullScreenListener?.startAudioPlayback()
    }

    override fun onBeforeRemoveFloatWindow() {
        println("TAG   ----->>>> onBeforeRemoveFloatWindow  <<<------ ")
    }

    /**
     * Calls AppOpsManager's checkOp(int, int, String) through reflection with the calling uid and
     * this package. It returns true only for MODE_ALLOWED; below API 19, or when reflection fails,
     * it logs the error and returns true.
     */
    fun checkOp(context: Context, op: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 19) {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                val method =
                    AppOpsManager::class.java.getDeclaredMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                val result = method.invoke(manager, op, Binder.getCallingUid(), context.packageName) as Int
                return result == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                TXCLog.e("SuperPlayerManager", Log.getStackTraceString(e))
            }
        }
        return true
    }

    /**
     * Each method is reached from the player callback of the matching name.
     */
    interface OnVideoFullScreenListener {
        fun startFullScreen()
        fun stopFullScreen()
        fun checkFloatOpt(): Boolean
        fun switchVideoPlayback()
        fun startAudioPlayback()
    }
}
