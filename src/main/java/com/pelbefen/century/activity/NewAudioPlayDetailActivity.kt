/*
 * Shows the detail page for one audio item, identified by an integer media id. The id comes from
 * the launching intent, a later intent or a push payload. The id is read before the layout is
 * inflated. init then wires the playback controls, toolbar, WebView and recommendation list, and
 * creates an AudioPlayManager that loads the data and calls back through the AudioView overrides
 * to fill the page. The helper connects in onStart and disconnects in onStop, and the manager is
 * released in onDestroy. onStart, onResume and the event handlers depend on init having assigned
 * the lateinit fields, or they throw.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.adapter.RecommendAdapter
import com.pelbefen.century.audio.utils.LogHelper
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.fragment.BottomActionFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.AudioPlayHelper
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.manager.AudioPlayManager
import com.pelbefen.century.manager.AudioView
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayEvent
import com.pelbefen.century.model.UpdateComment
import com.pelbefen.century.model.UpdateMediaData
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.PlaySeekBar
import com.pelbefen.century.widget.ToolBarEx
import com.tencent.android.tpush.XGPushManager

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Is the AudioView handed to AudioPlayManager, so the manager drives the screen through the
 * overrides below.
 */
class NewAudioPlayDetailActivity : BaseActivity(), AudioView {

    /**
     * Zero means no id yet; illegalId treats any value of 0 or below as invalid. The value can
     * change later in onNewIntent or in clickedXgHandle.
     */
    private var mAudioId = 0

    private lateinit var mAudioPlayManager: AudioPlayManager
    private lateinit var mAudioPlayHelper: AudioPlayHelper

    private var mWebView: WebView? = null

    private var recommendAdapter: RecommendAdapter? = null

    /**
     * Starts from the KEY_RECORD_TIME extra, is read back by getSkipRecordTime and is overwritten
     * by setRecordTime.
     */
    private var mRecordTime: Long = 0L

    private var playState = 0



    /**
     * Each field changes only when its extra is present, so a later intent without an extra keeps
     * the previous value.
     */
    private fun setIntentContent() {
        if (intent.hasExtra(KEY_AUDIO_ID))
            mAudioId = intent.getIntExtra(KEY_AUDIO_ID, 0)

        if (intent.hasExtra(KEY_RECORD_TIME))
            mRecordTime = intent.getLongExtra(KEY_RECORD_TIME, 0)

        // finish() only asks for the activity to close, so the lines below still run with the
        // rejected id.
        if (illegalId())
            finish()

        if (intent.hasExtra(KEY_PLAY_STATE)) {
            playState = intent.getIntExtra(KEY_PLAY_STATE, 0)
        }
        println("TAG         setIntentContent mediaId ---> $mAudioId")
        // Refreshes the "play_info" preference on every call, including the repeat call from
        // onNewIntent.
        setRemoteNeedPlayInfo()
    }


    /**
     * Runs before the content view exists, so mAudioId is already set when init builds the manager
     * with it.
     */
    override fun beforeSetContentView(savedInstanceState: Bundle?) {
        super.beforeSetContentView(savedInstanceState)
        setIntentContent()
        finishIfOpenedFromPush()
    }

    /**
     * When XGPushManager returns a result and this activity is its task's root, the page stays
     * open; with a result and other activities below it, the page finishes. Without a result,
     * nothing happens.
     */
    private fun finishIfOpenedFromPush() {
        val startedResult = XGPushManager.onActivityStarted(this)
        if (startedResult != null) {
            if (isTaskRoot) {
                return
            }
            finish()
        }
    }

    /**
     * Stores a Gson-serialised PlayEvent for the current id under "play_info", with the other two
     * arguments always fixed at 0 and true.
     */
    override fun setRemoteNeedPlayInfo() {
        val playInfo = PlayEvent(mAudioId,0,true)
        AndroidKit.setPreference("play_info", Gson().toJson(playInfo))
    }

    /**
     * Returns true only when the cached "audio_id" is nonzero and equals mAudioId. Otherwise it
     * caches mAudioId and returns false. For example, with cached 7 and current 9, it stores 9 and
     * returns false, and the next call returns true.
     */
    override fun audioPlay(): Boolean {
        var playFlag = false
        val cachedId = AndroidKit.getIntPreferenceCatch("audio_id", 0)
        if (cachedId != 0) {
            if (cachedId == mAudioId) {
                playFlag = true
            }
        }
        if (!playFlag) {
            AndroidKit.setPreference("audio_id", mAudioId)
        }
        return playFlag
    }

    /**
     * Clearing after super drops everything super saved, including view state, so nothing is
     * restored on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    override fun afterSetContentView(savedInstanceState: Bundle?) {
        super.afterSetContentView(savedInstanceState)
        register_bus()
    }

    private fun illegalId() = mAudioId <= 0

    override fun getContentId() = R.layout.activity_new_audio_play_detail

    override fun init(savedInstanceState: Bundle?) {

        configToolBar()
        // bubbleView returns this cached reference, while setBubbleComment looks the same view up
        // again by id.
        mBubble = mHelper?.getView(R.id.bubble_comment) as TextView?
        mWebView = mHelper?.getView(R.id.bridge_webview) as WebView?

        mWebView?.let {
            it.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            // enable scroll zoom
            val webSettings: WebSettings = it.settings
            // Overview mode plus a wide viewport fit the page to the screen width, and the zoom
            // controls allow pinch zoom.
            webSettings.apply {
                loadWithOverviewMode = true
                useWideViewPort = true
                builtInZoomControls = true
            }
            //关联 BridgeWebView
            mHelper?.configWebView(it)
            // Assigned after configWebView, so this client replaces any client set earlier on the
            // WebView.
            it.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }

                // Always returns true, so the WebView never navigates by itself. A URL containing
                // "index/index-home" opens MainActivity, any other non-null URL goes to
                // FunctionHelper, and a null URL is ignored.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null) {
                        if (url.contains("index/index-home")) {
                            MainActivity.open(this@NewAudioPlayDetailActivity)
                        } else {
                            FunctionHelper.popSpecialPageByWebUrl(this@NewAudioPlayDetailActivity, url)
                        }
                    }
                    return true
                }
            }
        }

        findViewById<ImageView>(R.id.playback)?.setOnClickListener{ mAudioPlayManager.startPlayback() }

        findViewById<ImageView>(R.id.half_back)?.setOnClickListener{ mAudioPlayManager.goBackSeconds() }

        findViewById<ImageView>(R.id.half_go_forward)?.setOnClickListener{ mAudioPlayManager.fastForwardSeconds() }

        // Every progress change is forwarded whether or not the user caused it. Seekbar updates
        // pause on touch only when checkLoginOrBind passes, but stopSeekTouch runs on every
        // release.
        findViewById<PlaySeekBar>(R.id.play_seekbar)?.setMIndicatorSeekBarChangeListener(object : PlaySeekBar.OnIndicatorSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromuser: Boolean) { mAudioPlayManager.progressChanged(progress) }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                println("TAG   onStartTrackingTouch -> <-- ")
                if (checkLoginOrBind())
                    mAudioPlayManager.stopSeekbarUpdate()
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                println("TAG   onStopTrackingTouch -> <-- ")
                mAudioPlayManager.stopSeekTouch()
            }
        })

        // Share, comment and harvest run without the login check, while the handlers after them
        // are gated by checkLoginOrBind.
        mHelper?.setClick(R.id.btn_share, View.OnClickListener { mAudioPlayManager.shareOpt() })
        mHelper?.setClick(R.id.btn_comment, View.OnClickListener { mAudioPlayManager.popComment() })
        mHelper?.setClick(R.id.write_harvest, View.OnClickListener { mAudioPlayManager.writeCommend() })
        mHelper?.setClick(R.id.to_read_write_notes, View.OnClickListener {
            if (checkLoginOrBind())
                mAudioPlayManager.writeNote()
        })
        mHelper?.setClick(R.id.options_play, View.OnClickListener {
            if (checkLoginOrBind())
                mAudioPlayManager.selectSpeed()
        })
        mHelper?.setClick(R.id.homework, View.OnClickListener {
            if (checkLoginOrBind())
                mAudioPlayManager.popHomework()
        })
        mHelper?.setClick(R.id.tv_collect, View.OnClickListener {
            if (checkLoginOrBind())
                mAudioPlayManager.collect()
        })


        // Only when the list view is found is the adapter created; otherwise recommendAdapter
        // stays null and updateRecommendInfo's adapter calls do nothing.
        findViewById<RecyclerView>(R.id.related_recyclerview)?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recommendAdapter = RecommendAdapter(this)
            it.adapter = recommendAdapter
        }

        // The helper must exist before the manager, because the manager's constructor receives it
        // together with the current mAudioId.
        mAudioPlayHelper = AudioPlayHelper(this)

        mAudioPlayManager = AudioPlayManager(mAudioId,this,mAudioPlayHelper)

        mAudioPlayManager.loadModelData()
    }

    /**
     * A true "pay_state" triggers one reload, then the flag is reset so the reload does not repeat
     * on the next resume. "res_reward_to_pay" is cleared on every resume.
     */
    override fun onResume() {
        super.onResume()
        clickedXgHandle()
        AndroidKit.setPreference("res_reward_to_pay", false)
        if (AndroidKit.getBoolPreference("pay_state", false)) {
            mAudioPlayManager.loadModelData()
            AndroidKit.setPreference("pay_state", false)
        }
    }

    /**
     * Parses the push custom content as a JSON string map and takes the "mediaId" value as the new
     * id. A non-numeric value makes toInt throw NumberFormatException. Play info is saved and the
     * model is reloaded even when the map has no "mediaId" key.
     */
    private fun clickedXgHandle() {
        //处理推送消息.
        val clickedResult = XGPushManager.onActivityStarted(this)
        if (clickedResult != null) { //判断是否来自信鸽的推送.
            val customContent = clickedResult.customContent
            if (!TextUtils.isEmpty(customContent)) {
                val map = GsonUtil.fromJson(customContent, object : TypeToken<HashMap<String, String>>() {}.type) as HashMap<String, String>
                for ((key, value) in map) { //获取推送的消息.
                    if (key == "mediaId") {
                        mAudioId = value.toInt()
                    }
                }
                setRemoteNeedPlayInfo()
                mAudioPlayManager.loadModelData()
            }
        }
    }

    /**
     * Reports the stop to the push SDK, matching the onActivityStarted calls made when the page
     * starts and resumes.
     */
    override fun onPause() {
        super.onPause()
        XGPushManager.onActivityStoped(this)
    }

    /**
     * Re-reads the extras, then forwards any media description the new intent carries.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        println("TAG   onNewIntent  setIntentContent mediaId --->")
        setIntentContent()
        updateFromParams(intent)
    }

    /**
     * Does nothing unless the extra is present and unparcels to a non-null description.
     */
    private fun updateFromParams(intent: Intent?) {
        if (intent != null && intent.hasExtra(EXTRA_CURRENT_MEDIA_DESCRIPTION)) {
            val description = intent.getParcelableExtra<MediaDescriptionCompat>(EXTRA_CURRENT_MEDIA_DESCRIPTION)
            description?.let { mAudioPlayManager.updateMediaDescription(it) }
        }
    }

    /**
     * The same toolbar is looked up by id for each setting. The insets call comes first so the
     * toolbar adjusts to the system bars.
     */
    private fun configToolBar() {
        doOnApplyWindowInsets(findViewById<ToolBarEx>(R.id.toolbar_ex))
        findViewById<ToolBarEx>(R.id.toolbar_ex).setColorFilter(resources.getColor(R.color.black_03))
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitleSize(17)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setActionMenuVisible(false)
    }

    /**
     * Fills the header from the loaded model. Because of the not-null assertion, a layout without
     * the WebView throws here.
     */
    override fun loadHtmlText(ret: RetTypes.Media.MediaModel) {

        ImageUtil.setImage(null, this, null, findViewById(R.id.play_bg), ret.bgImage, 0.03125f, R.drawable.ic_default_audio)

        findViewById<TextView>(R.id.listen_book_total_time)?.text = "共" + ret.viewCount + "次访问"

        findViewById<TextView>(R.id.listen_book_name)?.text = ret.title
        findViewById<TextView>(R.id.listen_book_desc)?.text = ret.subtitle

        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(ret.title)

        ViewUtil.loadWebViewData(this, mWebView!!, ret.content)

        // Posting defers the scroll until after the pending layout, so audio_header's top is
        // measured and the page opens with the header at the top.
        if(mWebView != null){
            mWebView?.post {
                val nestedScrollView: NestedScrollView = findViewById(R.id.layout_scroll)
                val rlHead: RelativeLayout = findViewById(R.id.audio_header)
                nestedScrollView.scrollTo(0, rlHead.top)
            }
        }
    }

    override val bubbleView: TextView? get() = mBubble

    override val playbackView: ImageView get() = findViewById(R.id.playback)

    override val playSeekbar:PlaySeekBar get() = findViewById(R.id.play_seekbar)

    /**
     * Takes a View visibility constant. VISIBLE loads the loading GIF, and any other value stops
     * the GIF only if it is a running GifDrawable.
     */
    override fun loadGifVisible(visible: Int) {
        findViewById<FrameLayout>(R.id.layout_loading)?.visibility = visible
        if (visible == View.VISIBLE) {
            ImageUtil.setNormalGifImage(null, this, null, findViewById(R.id.progress), R.drawable.open_book, -1)
        } else {
            if (findViewById<ImageView>(R.id.progress).drawable is GifDrawable &&
                    (findViewById<ImageView>(R.id.progress).drawable as GifDrawable).isRunning)
                (findViewById<ImageView>(R.id.progress).drawable as GifDrawable).stop()
        }
    }

    override fun setBubbleComment(commentCount: Int) {
        // Counts above 99 are capped, so 150 shows "99+" while 42 shows "42".
        findViewById<TextView>(R.id.bubble_comment)?.text = if (commentCount > 99) "99+" else commentCount.toString()
    }

    override fun getSkipRecordTime(): Long = mRecordTime

    override fun setRecordTime(time: Long) {
        mRecordTime = time
    }

    /**
     * Returns the base context rather than the activity itself.
     */
    override fun context(): Context  = baseContext

    override val baseActivity: BaseActivity get() = this

    override fun setCollectState(collect: Boolean) {
        mHelper?.setSelect(collect, R.id.tv_collect)
    }

    override fun switchBuyViewByRights(params: ActionParams) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(playbackState: PlaybackStateCompat) {
    }

    /**
     * Any UpdateMediaData event reloads the whole model on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun handleProtocol(ret: UpdateMediaData) {
        mAudioPlayManager.loadModelData()
    }

    /**
     * Refreshes the comment record through the manager whenever an UpdateComment event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun handleUpdateComment(post: UpdateComment) {
        mAudioPlayManager.getCommentRecord()
    }

    /**
     * A non-empty list replaces the adapter contents and shows the title. A null or empty list
     * only hides the title and leaves earlier items in the adapter.
     */
    override fun updateRecommendInfo(list: ArrayList<PageInfo>?) {
        if (list != null && list.size > 0) {
            recommendAdapter?.clearData()
            recommendAdapter?.swapData(list)
            findViewById<TextView>(R.id.related_title)?.visibility = View.VISIBLE
        } else findViewById<TextView>(R.id.related_title)?.visibility = View.GONE

    }

    /**
     * Connects on each start and disconnects with the current id on each stop, so the helper is
     * attached only while the page is visible.
     */
    override fun onStart() {
        super.onStart()
        System.out.println("TAG  --Audio--   updateProgress ---> onStart()")
        mAudioPlayHelper.connect()
    }

    override fun onStop() {
        super.onStop()
        System.out.println("TAG  --Audio--   updateProgress ---> onStop()")
        mAudioPlayHelper.disconnect(mAudioId)
    }

    /**
     * The manager is released after super.onDestroy, as the final step of teardown.
     */
    override fun onDestroy() {
        System.out.println("TAG  --Audio--   updateProgress ---> onDestroy()")
        super.onDestroy()
        mAudioPlayManager.release()
    }


    private fun updateCommentCount(commentCount: Int) {
        val bottomActionFragment = supportFragmentManager.findFragmentByTag(BottomActionFragment::class.java.simpleName)
        if (bottomActionFragment != null) {
            (bottomActionFragment as BottomActionFragment).updateCommentCount(commentCount)
        }
    }
    private var mBubble: TextView? = null

    companion object {

        /**
         * NEW_TASK is always set. With upTop, SINGLE_TOP is added, so an instance already on top
         * receives onNewIntent instead of a new one. The "play_audio" preference is set to 1
         * before launching, and the result of IntentHelper.OpenIntent is returned.
         */
        @JvmStatic fun open(context:Context,audioId: Int,upTop: Boolean = false) : Boolean {
            var intent = Intent(context,NewAudioPlayDetailActivity::class.java)
            intent.putExtra(KEY_AUDIO_ID,audioId)
            if (upTop) {
                intent.flags =  Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            else
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AndroidKit.setPreference("play_audio", 1)
            return IntentHelper.OpenIntent(context,intent)
        }

        val TAG: String = LogHelper.makeLogTag(NewAudioPlayDetailActivity::class.java)
        const val EXTRA_START_FULLSCREEN = "com.pelbefen.century.audio.EXTRA_START_FULLSCREEN"

        /**
         * Carries a MediaDescription to the [NewAudioPlayDetailActivity].
         */
        const val EXTRA_CURRENT_MEDIA_DESCRIPTION = "com.pelbefen.century.audio.CURRENT_MEDIA_DESCRIPTION"

        const val PROGRESS_UPDATE_INTERNAL: Long = 1000

        const val PROGRESS_UPDATE_INITIAL_INTERVAL: Long = 100

        /**
         * The push payload in clickedXgHandle uses this same "mediaId" key.
         */
        const val KEY_AUDIO_ID = "mediaId"

        const val KEY_RECORD_TIME = "record_time"

        const val KEY_PLAY_STATE = "play_state"

    }

}
