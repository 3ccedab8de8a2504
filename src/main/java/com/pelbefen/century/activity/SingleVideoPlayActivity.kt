/*
 * Plays one video whose id comes from the launching intent. The id goes to
 * Requestor.Media.getTencentParam, and the reply comes back as EventBus events handled on the main
 * thread. Each request handle is kept in call or tencentCall. An event is acted on only when
 * needHandle accepts the stored handle, which is then cleared. Player lifecycle calls are
 * forwarded to SuperPlayerManager.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.manager.SuperPlayerManager
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.rtmp.TXLiveBase

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class SingleVideoPlayActivity : BaseActivity() {
    override fun getContentId(): Int {
        return R.layout.activity_single_video_play
    }

    private var videoId: String? = null
    private var superManager: SuperPlayerManager? = null
    private var mSuperPlayerView: SuperPlayerView? = null
    val DEFAULT_APPID = 0
    val DEFAULT_FILEID = "4564972819220421305"
    private var mProgressBar: ProgressBar? = null
    private var tencentCall: Call<String>? = null
    /**
     * The bus is registered before the request is sent, so the reply event cannot be posted before
     * this activity subscribes.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        initView()
        loadSingleCourseRequest()
    }

    private fun loadSingleCourseRequest() {
        // No request is made when the intent carried no id, and the id itself is passed as the
        // videoUrl argument.
        if (videoId != null) {
            loadTencentPlayParams(videoId!!)
        }
    }

    private fun initView() {
        videoId = intent.getStringExtra(KEY_VIDEO_ID)
        // The spinner stays visible until a reply arrives, and handleProtocol hides it on success
        // or error.
        mProgressBar = mHelper?.getView(R.id.progress_bar) as ProgressBar?
        mProgressBar?.setVisibility(View.VISIBLE)
        mHelper?.setClick(R.id.video_root, object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        mSuperPlayerView = mHelper?.getView(R.id.superVodPlayerView) as SuperPlayerView?

        superManager = SuperPlayerManager(this, mSuperPlayerView!!)
        // The manager needs the SuperPlayerView from the layout, and global player setup runs
        // before any video is played.
        superManager!!.initSuperVodGlobalSetting()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {//切换为横屏配置

            }
            Configuration.ORIENTATION_PORTRAIT -> {//切换为竖屏配置

            }
        }
    }


    /**
     * 媒体信息返回后加载腾讯云播放参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        // Handles the reply to the request kept in call and chains to the Tencent parameter
        // request with the returned videoUrl.
        if (ret.needHandle(call)) {
            call = null
            loadTencentPlayParams(ret.videoUrl)
        }
    }

    /**
     * 加载腾讯云配置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RetTypes.Media.VideoModel) {
        if (model.needHandle(tencentCall)) {
            tencentCall = null
            // appId arrives as text, and only a positive value is registered with TXLiveBase, so
            // "0" leaves the SDK setting untouched.
            var appId: Int = Integer.parseInt(model.appId)
            if (appId > 0) {//大于0表示有效
                TXLiveBase.setAppID(model.appId.toString())
            }
            superManager?.playVideoModel(model);
            // The spinner is hidden 1000 ms after playVideoModel is called rather than at once.
            mProgressBar?.postDelayed(object : Runnable {
                override fun run() {
                    mProgressBar?.visibility = View.GONE;
                }
            }, 1000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // Either pending request may fail, and each check clears its own handle and hides the
        // spinner.
        if (ret.needHandle(call)) {
            mProgressBar?.visibility = View.GONE;
            call = null
            ToastEx.show(ret.errorMsg);
        }
        if (ret.needHandle(tencentCall)) {
            tencentCall = null
            mProgressBar?.visibility = View.GONE;
            // The toast is shown only for an Error event that matches a pending call.
            ToastEx.show(ret.errorMsg);
        }
    }

    private fun loadTencentPlayParams(videoUrl: String?) {
        if (!TextUtils.isEmpty(videoUrl)) {
            // A stored user_id is required: a missing one reads as 0 and nothing is sent, and the
            // same holds for an empty videoUrl.
            var current_user_id = AndroidKit.getIntPreference("user_id", 0)
            if (current_user_id != 0) {
                // The handle is kept so that handleProtocol can match its VideoModel or Error
                // reply.
                tencentCall = Requestor.Media.getTencentParam("bl/tencent/vodSign", videoUrl, current_user_id.toString())
            }
        }
    }


    override fun onResume() {
        // Resume, pause and destroy reach superManager before the base-class callback.
        superManager?.onResume()
        super.onResume()

    }

    override fun onPause() {
        superManager?.onPause()


        super.onPause()
    }


    override fun onDestroy() {
        superManager?.onDestroy()
        super.onDestroy()
    }

    companion object {
        const val KEY_VIDEO_ID = "videoId"
        @JvmStatic
        public fun open(context: Context, id: String): Boolean {
            var intent = Intent(context, SingleVideoPlayActivity::class.java);
            intent.putExtra(KEY_VIDEO_ID, id);
            // The result is whatever IntentHelper.OpenIntent reports, and FLAG_ACTIVITY_NEW_TASK
            // lets context be a non-activity one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return IntentHelper.OpenIntent(context, intent);
        }
    }
}
