/*
 * Plays a video course and shows its detail pages in tabs, wiring a player view, a player manager,
 * an audio helper and a detail manager around this activity. initParam copies the launch extras
 * into fields, initView builds the managers (each needs videoId to parse as an integer), and
 * initData asks the detail manager to load media, so the three must run in that order. The
 * managers read and change shared state through this activity's overrides: current chapter, skip
 * time, random play id, auto-play and the float-window mark. Lifecycle callbacks connect and
 * disconnect the audio helper, record progress on pause and reload data once after a stored pay
 * flag.
 */
package com.pelbefen.century.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.VideoDetailPageAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.PermissionTipDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.AudioPlayHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.manager.InteractiveCallback
import com.pelbefen.century.manager.NewSuperPlayerManager
import com.pelbefen.century.manager.SuperPlayer
import com.pelbefen.century.manager.VideoDetailManager
import com.pelbefen.century.model.VideoPost
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.WrapperPlayView
import com.tencent.android.tpush.XGPushManager

import java.util.UUID

/**
 * 视频详情
 */
class NewVideoDetailActivity : BaseActivity(), SuperPlayer, WrapperPlayView.OnSuperPlayListener,
    PermissionTipDialog.OnPermissionListener, InteractiveCallback,
    TabLayout.OnTabSelectedListener {
    /**
     * Watch position: filled from the launch extra, overwritten by setSkipTime or an audio-page
     * result, and handed back through getCurrentTime.
     */
    private var mCurrentTime: Long = 0 //当前的观看进度
    private var autoPlay: Boolean = false //自动播放
    private var floatWindow: Boolean = false //是否点击了悬浮窗播放
    private var hasVipMember: Boolean = false //是否是会员
    private var currentIsAudition: Boolean = false //当前播放章节是否可以试听
    /**
     * Read from the same extra as floatWindow, but only floatWindow can change later
     * (setFloatWindowMark); this copy only feeds nowPlay.
     */
    private var switchWindow: Boolean = false
    private var currentChapterId: Int = 0 //当前播放的章节id
    private var withRunChapterId: Int = 0 //随行跑id
    /**
     * Parsed with !!.toInt() in initParam, initView and startFloatWindowPlay, so a missing or
     * non-numeric id throws there.
     */
    private var videoId: String? = ""
    private var needFloat: Boolean = true
    /**
     * A fresh UUID per launch, which the managers may replace through setRandomId.
     */
    private var playRandomId: String = ""
    private var permissionTipDialog: PermissionTipDialog? = null
    /**
     * Assigned only inside mHelper?.apply in initView; if mHelper is null they stay unset and any
     * later read throws UninitializedPropertyAccessException.
     */
    private lateinit var mWrapperPlayerView: WrapperPlayView
    private lateinit var mCoursePager: ViewPager
    private lateinit var mTabLayout: TabLayout
    private lateinit var mBuyView: TextView
    private lateinit var mAudioHelper: AudioPlayHelper
    private lateinit var mVideoDetailManager: VideoDetailManager
    private lateinit var mSuperPlayerManager: NewSuperPlayerManager
    private lateinit var videoDetailAdapter: VideoDetailPageAdapter

    companion object {
        const val REQUEST_CODE = 1002
        const val REQUEST_TRANSFORM_AUDIO_CODE = 2002
        const val KEY_VIDEO_ID = "mediaId"//视频id
        const val KEY_CURRENT_TIME = "currentTime"
        const val KEY_WINDOW_SWITCH = "floatSwitch"
        const val KEY_CHILD_CHAPTER_ID = "childChapterId"
        const val KEY_NEED_FLOAT = "need_float" //开始播放是否需要打开悬浮窗
        const val KEY_WITH_RUN_ID = "with_run_id" //随行跑id
        const val TAG = "VideoPlayDetailActivity"
        /**
         * Stores preference play_audio = 2 before launching and passes only id, chapter and run
         * id, so time, float and need_float fall back to their field defaults; returns whatever
         * IntentHelper.OpenIntent reports.
         */
        @JvmStatic
        fun open(
            context: Context,
            id: String,
            childChapterId: Int,
            withRunId: Int = 0,
            newTask: Boolean = false
        ): Boolean {
            val intent = Intent(context, NewVideoDetailActivity::class.java)
            // Needed when the caller's context is not an Activity; assigning flags replaces any
            // flags already on the intent.
            if (newTask) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            AndroidKit.setPreference("play_audio", 2)
            intent.putExtra(KEY_VIDEO_ID, id)
            intent.putExtra(KEY_CHILD_CHAPTER_ID, childChapterId)
            intent.putExtra(KEY_WITH_RUN_ID, withRunId)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_new_video_detail
    }

    override fun init(savedInstanceState: Bundle?) {
        initParam()
        initView()
        initData()
    }

    /**
     * 参数处理
     */
    private fun initParam() {
        // 防止锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Blocks screenshots and screen recording of this window.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        if (intent.hasExtra(KEY_CURRENT_TIME)) {
            mCurrentTime = intent.getLongExtra(KEY_CURRENT_TIME, 0)
        }
        if (intent.hasExtra(KEY_WINDOW_SWITCH)) {
            floatWindow = intent.getBooleanExtra(KEY_WINDOW_SWITCH, false)
        }
        if (intent.hasExtra(KEY_CHILD_CHAPTER_ID)) {
            currentChapterId = intent.getIntExtra(KEY_CHILD_CHAPTER_ID, 0)
        }
        if (intent.hasExtra(KEY_NEED_FLOAT)) {
            needFloat = intent.getBooleanExtra(KEY_NEED_FLOAT, true)
        }
        if (intent.hasExtra(KEY_WITH_RUN_ID)) {
            withRunChapterId = intent.getIntExtra(KEY_WITH_RUN_ID, 0)
        }
        // Read after withRunChapterId so withRun() already knows the run id; e.g. run id 5 and
        // videoId "37" make currentChapterId 37, replacing any chapter extra.
        if (intent.hasExtra(KEY_VIDEO_ID)) {
            videoId = intent.getStringExtra(KEY_VIDEO_ID)
            if (withRun()) {
                currentChapterId = videoId!!.toInt()
            }
        }
        if (intent.hasExtra(KEY_WINDOW_SWITCH)) {
            switchWindow = intent.getBooleanExtra(KEY_WINDOW_SWITCH, false)
        }
        playRandomId = UUID.randomUUID().toString()
        // Membership flag comes from the stored preference, spelled as the key is stored, and
        // feeds needShow.
        hasVipMember = AndroidKit.getBoolPreference("has_vip_menber", false)
    }

    private fun initView() {
        mHelper?.apply {
            val container = findViewById<RelativeLayout>(R.id.real_container)
            // Default inset handling for the normal layout; startFullScreen calls it with false
            // and stopFullScreen restores the default.
            container.doOnApplyWindowInsets()
            mWrapperPlayerView = getView<WrapperPlayView>(R.id.wrapper_player)
            mCoursePager = getView<ViewPager>(R.id.video_pager)
            mTabLayout = getView<TabLayout>(R.id.tab_layout)
            mBuyView = getView<TextView>(R.id.buy_money)
            // The lambda only runs on a click, by which time mVideoDetailManager has been assigned
            // further down this block.
            mBuyView.setOnClickListener {
                mVideoDetailManager.goBuy()
            }
            /**
             * Manager
             */
            mWrapperPlayerView.playListener = this@NewVideoDetailActivity
            mSuperPlayerManager = NewSuperPlayerManager(
                this@NewVideoDetailActivity,
                mWrapperPlayerView,
                videoId!!.toInt()
            )
            // 添加互动回调
            mSuperPlayerManager.interactiveCallback = this@NewVideoDetailActivity
            mAudioHelper = AudioPlayHelper(this@NewVideoDetailActivity)
            // Built after the player manager and audio helper because it receives both, with this
            // activity passed for its callbacks.
            mVideoDetailManager = VideoDetailManager(
                this@NewVideoDetailActivity,
                mSuperPlayerManager,
                this@NewVideoDetailActivity,
                mAudioHelper
            )
            // 初始化数据
            mVideoDetailManager.initPlayInfo(videoId!!.toInt(), currentChapterId, withRunChapterId)
            /**
             * Table Layout
             */
            val tabNames = resources.getStringArray(R.array.video_names)
            tabNames.forEach {
                mTabLayout.addTab(mTabLayout.newTab().setText(it))
            }
            /**
             * 底部框
             */
            videoDetailAdapter = VideoDetailPageAdapter(supportFragmentManager)
            mCoursePager.adapter = videoDetailAdapter
            mCoursePager.currentItem = 0
            // The selection listener is attached before the pager is linked, so tab changes from
            // the pager also reach it.
            mTabLayout.addOnTabSelectedListener(this@NewVideoDetailActivity)
            mTabLayout.setupWithViewPager(mCoursePager)
        }
    }

    private fun initData() {
        // 加载视频资源
        mVideoDetailManager.loadMediaResource(hasChapter(), withRun(), videoId)
    }

    override fun onStart() {
        super.onStart()
        mAudioHelper.connect()
    }

    override fun onResume() {
        // Runs before super.onResume.
        mVideoDetailManager.handleXGMessage()
        super.onResume()
        paySuccessUpdate()
    }

    private fun paySuccessUpdate() {
        // 支付成功后清除标记并重新加载数据
        val payState = AndroidKit.getBoolPreference("pay_state", false)
        // The flag is cleared before reloading, so one payment triggers exactly one reload.
        if (payState) {
            AndroidKit.setPreference("pay_state", false)
            initData()
        }
    }

    override fun onPause() {
        XGPushManager.onActivityStoped(this)
        if (mSuperPlayerManager != null) {
            mSuperPlayerManager.switchState(2)
        }
        // Progress for whichever chapter is current is saved on every pause, followed by the
        // play-time log.
        mVideoDetailManager.updateListPlayState(currentChapterId)
        mVideoDetailManager.recordPlayTimeLog()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with connect in onStart, so the audio helper is only connected while the activity
        // is visible.
        mAudioHelper.disconnect(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoDetailManager.release()
    }


    override fun hasChapter(): Boolean {
        // Any non-zero id counts, including negative ones.
        return currentChapterId != 0
    }

    override fun withRun(): Boolean {
        // Only positive run ids count, unlike hasChapter's non-zero test.
        return withRunChapterId > 0
    }

    override fun getRandomId(): String {
        return playRandomId
    }

    override fun getNeedFloat(): Boolean {
        return needFloat
    }

    override fun setRandomId(randomId: String) {
        playRandomId = randomId
    }

    override fun setIsAudio(isAudio: Boolean) {
        currentIsAudition = isAudio
    }

    /**
     * 设置当前播放视频章节
     */
    override fun setCurrentChapter(chapterId: Int) {
        currentChapterId = chapterId
    }

    override fun setSkipTime(time: Long) {
        mCurrentTime = time
    }

    override fun getCurrentTime(): Long {
        return mCurrentTime
    }

    /**
     * 是否现在立即播放
     */
    override fun nowPlay(): Boolean {
        // Any one flag is enough; e.g. not audition, no float switch, no auto-play but run id 3
        // still returns true.
        return currentIsAudition || switchWindow || autoPlay || withRun()
    }

    override fun needShow(): Boolean {
        // True only for a member on a specific chapter that is not an audition; e.g. member on
        // chapter 12 with audition true gives false.
        return hasVipMember && hasChapter() && !currentIsAudition
    }

    override fun setAutoPlay(auto: Boolean) {
        autoPlay = auto
    }

    override fun finishActivity() {
        finish()
    }


    override fun getDetailAdapter(): VideoDetailPageAdapter {
        return videoDetailAdapter
    }


    override fun getFloatWindowMark(): Boolean {
        return floatWindow
    }


    override fun setFloatWindowMark(floatWindow: Boolean) {
        this.floatWindow = floatWindow
    }


    override fun getBuyView(): TextView {
        return mBuyView
    }


    override fun startPlaybackAudio() {
        mVideoDetailManager.popAudioPage()
    }

    override fun startFullScreen() {
        DeviceUtil.setImmersiveFullScreen(this)
        val container = findViewById<RelativeLayout>(R.id.real_container)
        container.doOnApplyWindowInsets(false)
    }

    override fun stopFullScreen() {
        val container = findViewById<RelativeLayout>(R.id.real_container)
        container.doOnApplyWindowInsets()
    }

    override fun checkFloatPermission(): Boolean {
        // On API 23 and up the overlay grant is read from Settings; below that it falls back to
        // ViewUtil.checkOp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true
            }
        } else {
            // 24: 悬浮窗的 AppOps 操作码
            if (ViewUtil.checkOp(this, 24)) {
                return true
            }
        }
        return false
    }

    override fun startFloatWindowPlay(): Boolean {
        // When the manager's float check fails, a tip dialog of type 0 is shown, which
        // goPermission maps to the overlay settings screen.
        if (!mSuperPlayerManager.onCheckFloatWindowOpt()) {
            permissionTipDialog = PermissionTipDialog.newInstance(
                resources.getString(R.string.permission_tip_content), 0
            )
            permissionTipDialog?.permissionListener = this
            // The dialog is a new instance on each call, so isShow is checked on that fresh
            // object.
            if (!permissionTipDialog!!.isShow) {
                permissionTipDialog?.show(this)
            }
            return false
        }
        // On success the float entry is recorded, a VideoPost event is posted and float_state is
        // stored as true.
        mSuperPlayerManager.recordFloatMaps(videoId!!.toInt())
        EventBusUtil.post(VideoPost())
        AndroidKit.setPreference("float_state", true)
        return true
    }


    override fun onPlayError(event: Int) {
        // Only prints the event code; no recovery happens here.
        println("TAG   configChapterInfo -->>  event -->>. $event")
    }

    override fun playVideo(model: RetTypes.Media.VideoModel, auto: Boolean) {

    }

    override fun startCastScreen() {

    }

    override fun switchPlaybackVideo() {

    }

    override fun updateErrorState() {

    }

    override fun playVideo() {
        // Rapid repeat taps on the playback view are dropped first, then login or binding is
        // required before the manager handles the tap.
        if (!AntiShakeUtil.isInvalidClick(mWrapperPlayerView.getPlaybackView())) {
            if (checkLoginOrBind()) {
                // 点击 现在去试听
                mVideoDetailManager.clickPlayback()
            }
        }
    }

    override fun closeAdView() {
        mVideoDetailManager.closeAdContainer()
    }

    override fun popAdDetail() {
        mVideoDetailManager.advertisePopDetail()
    }


    /**
     * The videoId argument is ignored; this takes the same path as the back key.
     */
    override fun clickBack(videoId: Int) {
        mVideoDetailManager.clickBackFloat()
    }

    /**
     * super is not called, so the default finishing is skipped and the detail manager decides what
     * back does.
     */
    override fun onBackPressed() {
        mVideoDetailManager.clickBackFloat()
    }

    override fun goPermission(permissionType: Int) {
        when (permissionType) {
            0 -> {
                // 悬浮窗权限
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                // The result comes back to onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE)
            }
            1 -> {
                // 修改系统设置权限
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    data = Uri.parse("package:$packageName")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // onActivityResult has no branch for 2111, so its result is not acted on.
                startActivityForResult(intent, 2111)
            }
            else -> {
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both branches run only for RESULT_CANCELED; other result codes are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE) {
                // On API 23 and up, a granted overlay permission switches the manager to play mode
                // 3; below that the activity finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        mVideoDetailManager.requestPlayMode(3)
                    }
                } else {
                    finish()
                }
            } else if (requestCode == REQUEST_TRANSFORM_AUDIO_CODE && data != null) {
                // The returned play time is divided by 1000 before skipping; e.g. 90000 becomes
                // 90.
                mCurrentTime = data.getIntExtra("playtime", 0).toLong()
                mVideoDetailManager.skipLastPlayTime(mCurrentTime / 1000)
            }
        }
    }

    /**
     * Tab callbacks do nothing; paging follows from setupWithViewPager.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

}
