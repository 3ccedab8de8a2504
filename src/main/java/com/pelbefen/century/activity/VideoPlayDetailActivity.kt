/*
 * Runs a course video detail page: it reads the resource id, chapter and with-run id from the
 * launch intent, fetches the media record, fills a horizontal chapter strip or an HTML
 * description, then requests signed play parameters and passes them to SuperPlayerManager for
 * playback. Each request goes out through Requestor, and its reply comes back as an EventBus event
 * on the main thread. A handler acts only when needHandle matches the Call field it stored, then
 * clears that field. The usual order is loadVideoRequest, the MediaModel handler,
 * loadTencentPlayParams, then the VideoModel handler, which starts play and the ten-second
 * play-time log timer.
 */
package com.pelbefen.century.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.flipboard.bottomsheet.BottomSheetLayout
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.adapter.ChapterAdapter
import com.pelbefen.century.adapter.CommentAdapter
import com.pelbefen.century.adapter.RecommendAdapter
import com.pelbefen.century.audio.model.Chapter
import com.pelbefen.century.audio.utils.LogHelper
import com.pelbefen.century.base.BaseMediaActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.CourseBuyTipDialog
import com.pelbefen.century.dialog.FeatureDialog
import com.pelbefen.century.dialog.HomeWorkDialog
import com.pelbefen.century.dialog.HomeworkTipDialog
import com.pelbefen.century.dialog.RunCourseIntroDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.dialog.VideoBuyTipDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.fragment.BottomActionFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.manager.SuperPlayerManager
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.BuyTipParam
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayTimePost
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.TranscodeMedia
import com.pelbefen.century.model.UpdateComment
import com.pelbefen.century.model.UpdateMediaData
import com.pelbefen.century.model.VAMediaInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.utils.PermissionUtil
import com.pelbefen.century.widget.ToolBarEx
import com.tencent.android.tpush.XGPushManager
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.liteav.demo.play.controller.IPlayEventCallback
import com.tencent.rtmp.TXLiveBase

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import permissions.dispatcher.PermissionRequest

/**
 * Besides being the screen, the activity is the chapter-tap listener, the full-screen listener,
 * the comment-like callback and the player event callback, so those events arrive in the overrides
 * further down. Gated actions re-read the login and register flags from preferences right before
 * they check them.
 */
class VideoPlayDetailActivity : BaseMediaActivity(), ChapterAdapter.OnClickListener, SuperPlayerManager.OnVideoFullScreenListener, CommentAdapter.OnCommentLikeCallback, IPlayEventCallback {

    /**
     * Resource id kept as text. Several paths call toInt on it directly, so those paths need a
     * digits-only value or they throw.
     */
    private var videoId: String? = ""
    /**
     * Note visibility sent as the note type, either 1 or 2, and flipped by the lock icon in the
     * note dialog. It lives on the activity, so the last choice carries over into the next dialog
     * that is opened.
     */
    private var privateState = 1
    /**
     * Random UUID attached to every play-time log entry. It is renewed on each intent read and on
     * each chapter switch, so entries from separate viewing runs do not share an id.
     */
    private var playId = ""
    val DEFAULT_APPID = 0
    val DEFAULT_FILEID = "YOUR_DEFAULT_FILE_ID"
    private var mSuperPlayerView: SuperPlayerView? = null
    private var likeCall: Call<String>? = null
    private var cancelLikeCall: Call<String>? = null
    /**
     * Registration flag copied from preferences by getLoginRegisterState. Zero sends gated taps to
     * the phone login screen instead of running the action.
     */
    private var registed = 0
    private var param: ActionParams? = null
    private var mCommentCall: Call<String>? = null
    private var mMediaCall: Call<String>? = null
    private var mContentLayout: LinearLayout? = null
    private var mLoadingLayout: FrameLayout? = null
    private var shareDialog: ShareDialog? = null
    private var shareInfo: ShareInfo? = null
    private var mRecommendCall: Call<String>? = null
    private var mWebView: WebView? = null
    /**
     * Login flag set together with registed. The VideoModel handler starts playback only when it
     * equals 1, and it uses the value left by the most recent getLoginRegisterState call.
     */
    private var loginState = 0
    private var mPunchCall: Call<String>? = null
    private var mSaveNoteCall: Call<String>? = null
    /**
     * True when a nonzero chapter id is present. It selects the chapter endpoints, resource type 2
     * in logs and notes, and auto-advance in playEnd.
     */
    private var hasVideoChapter = false
    private var chapterAdapter: ChapterAdapter? = null
    private var recommendAdapter: RecommendAdapter? = null
    private var commentAdapter: CommentAdapter? = null
    /**
     * True when the current chapter's playPower is 2 or 3. Such a chapter starts playing as soon
     * as play parameters arrive, and needShow stays false for it.
     */
    private var currentIsAudition = false
    private var mBubble: TextView? = null
    private var mExamed = 0
    private var paperId = 0
    private var taskCall: Call<String>? = null
    private var passAudioId = 0
    /**
     * Latest signed play parameters. The play button, the permission callback and the securityLink
     * query string all reuse this value.
     */
    private var videoModel: RetTypes.Media.VideoModel? = null
    private var hadCreate = false
    private var mTencentLinkCall: Call<String>? = null
    private var mWebViewRoot: FrameLayout? = null
    /**
     * Read from the window-switch extra. When true, the VideoModel handler starts playback without
     * waiting for a tap.
     */
    private var switchWindow = false
    private var superManager: SuperPlayerManager? = null
    /**
     * Built from the first transcode entry. While it is null, the download button only shows a
     * toast.
     */
    private var securityLink: String? = null
    private var instituteCall: Call<String>? = null
    /**
     * Built only when the institute status reply arrives after mediaModel is set. Until then the
     * VIP purchase path returns without showing anything.
     */
    private var buyTipParam: BuyTipParam? = null
    private var mediaModel: RetTypes.Media.MediaModel? = null
    private var mColumnFirId = 0
    private var mLeftNumCall: Call<String>? = null
    private var hasVipMenber = false
    private var dataObserver: ChapterAdapterDataObserver? = null
    /**
     * Set when a chapter finishes, so the next VideoModel reply starts playing at once instead of
     * showing the cover.
     */
    private var autoPlay = false
    private var mWithRunningCall: Call<String>? = null
    private var currentPlayId = 0
    private var currentType = 0
    /**
     * Set by an UpdateMediaData event. The next MediaModel reply then refreshes chapter data and
     * the bubble only, and resets this flag.
     */
    private var completeTask = false
    private var mExamQuestionCount = 0
    private var mDuration: Long = 0
    private var totalDuration: Int = 0
    /**
     * True after the audio screen is opened from here. playStart then pauses the video and shows
     * its overlay, and clears the flag.
     */
    private var hasPopAudioVideo = false
    private var mPreLayout: FrameLayout? = null
    private var mPreHolder: ImageView? = null
    private var mPlayback: ImageView? = null
    /**
     * Resume position. Every seek passes it divided by 1000, so 90000 becomes 90; zero means play
     * from the beginning.
     */
    private var mCurrentTime = 0L
    private var currentFileId = ""
    private var transcodeMedia: TranscodeMedia? = null
    private var mBottomSheet: BottomSheetLayout? = null
    protected var runCourseIntroDialog: RunCourseIntroDialog? = null
    private var transcodeCall: Call<String>? = null
    private var mCurrentPlayUrl = ""
    private var mCourseIntro: TextView? = null
    /**
     * Items handed to the audio screen. In chapter mode it follows totalChapterList order; in
     * with-run mode the current item comes first and the others follow.
     */
    private var vaMediaInfoList: ArrayList<VAMediaInfo> = ArrayList()
    /**
     * Once chapters load, this points at the same list object as totalChapterList, so clearing one
     * also clears the other.
     */
    private var chapterList: ArrayList<Chapter>? = null
    /**
     * Flattened child chapters, or the with-run list. Positions here match the positions in the
     * chapter strip and in PlayTimePost events.
     */
    private var totalChapterList: ArrayList<Chapter> = ArrayList()
    /**
     * Index of the current chapter in totalChapterList. It stays -1 until a chapter with a
     * matching id is found, and the data observer scrolls to it.
     */
    private var currentChapterPosition = -1

    /**
     * Dereferences the field with !!, so it throws if the bottom sheet layout was never assigned.
     */
    fun getBottomSheetView() = mBottomSheet!!

    /**
     * Reads the intent before the layout is set, so configView and the chapter adapter already see
     * the chapter id and the with-run flag.
     */
    override fun beforeSetContentView(savedInstanceState: Bundle?) {
        super.beforeSetContentView(savedInstanceState)

        setIntentContent()
    }

    /**
     * The with-run check must come before the video id is read, because in with-run mode the id
     * itself becomes the current chapter. Example: a with-run id of 7 and a mediaId of "42" give
     * withRun true and currentChapterId 42.
     */
    private fun setIntentContent() {
        hadCreate = true
        if (intent.hasExtra(KEY_CURRENT_TIME)) {
            mCurrentTime = intent.getLongExtra(KEY_CURRENT_TIME, 0L)
        }

        println("TAG   Video   setIntentContent  -->>>>  switchWindow :: " + switchWindow)
        if (intent.hasExtra(KEY_CHILD_CHAPTER_ID)) {
            currentChapterId = intent.getIntExtra(KEY_CHILD_CHAPTER_ID, 0)
        }
        if (intent.hasExtra(KEY_WITH_RUN_ID)) {
            withRunChapterId = intent.getIntExtra(KEY_WITH_RUN_ID, 0)
            withRun = withRunChapterId > 0
        }
        println("TAG   Video   setIntentContent  -->>>>  currentTime :: " + mCurrentTime)
        if (intent.hasExtra(KEY_VIDEO_ID)) {
            videoId = intent.getStringExtra(KEY_VIDEO_ID)
            if (withRun) {
                currentChapterId = videoId!!.toInt()
            }
        }
        // finish only schedules teardown, so the rest of this method still runs for a rejected id.
        if (illegalId()) {
            finish()
        }
        if (intent.hasExtra(KEY_WINDOW_SWITCH)) {
            switchWindow = intent.getBooleanExtra(KEY_WINDOW_SWITCH, false)
        }
        playId = UUID.randomUUID().toString()
        // With no chapter extra and no with-run id, currentChapterId stays 0, which means
        // single-video mode.
        hasVideoChapter = if (currentChapterId == 0) false else true
    }

    private fun audioPlaying(): Boolean {
        return samePlayingAudio
    }

    /**
     * A null id counts as legal here; an empty or non-digit id does not. For example, "" and "12a"
     * return true, and "345" returns false.
     */
    private fun illegalId(): Boolean {
        return if (videoId != null && (TextUtils.isEmpty(videoId) || !TextUtils.isDigitsOnly(videoId))) true else false
    }

    /**
     * register_bus runs before configView, and configView sends the first request as its last
     * step.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        val toolbar = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolbar.doOnApplyWindowInsets()
        configView()
    }


    /**
     * Re-reads the extras into the fields. No detail request is sent from here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntentContent()
    }

    /**
     * Binds the views, wires every button, sets up the player and three lists, then calls
     * loadVideoRequest as the last step. Content stays hidden behind the loading animation until a
     * comment reply or an error handler shows it.
     */
    private fun configView() {

        configToolbar()

        hasVipMenber = AndroidKit.getBoolPreference("has_vip_menber", false)
        println("TAG  Video hasVipMenber -->> " + hasVipMenber)
        mBubble = getMHelper()?.getView(R.id.bubble) as TextView?
        mWebView = getMHelper()?.getView(R.id.bridge_webview) as WebView?
        mContentLayout = getMHelper()?.getView(R.id.content_root) as LinearLayout?
        mLoadingLayout = getMHelper()?.getView(R.id.loading_layout) as FrameLayout?
        mPreLayout = getMHelper()?.getView(R.id.pre_layout) as FrameLayout?
        mPlayback = getMHelper()?.getView(R.id.playback) as ImageView?
        mPreHolder = getMHelper()?.getView(R.id.pre_holder) as ImageView?
        mCourseIntro = getMHelper()?.getView(R.id.course_intro) as TextView?
        mCourseIntro?.visibility = if (withRun) View.VISIBLE else View.GONE
        // Course intro link, visible only in with-run mode. It shows the media content in a dialog
        // once mediaModel has loaded, and does not open a second dialog while one is already
        // showing.
        getMHelper()
                ?.setClick(R.id.course_intro, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Every tap handler in this method passes the root_task view to
                        // AntiShakeUtil, whichever button was actually tapped.
                        if (AntiShakeUtil.isInvalidClick(getMHelper()!!.getView(R.id.root_task))) {
                            return
                        }
                        if (mediaModel == null) {
                            return
                        }
                        runCourseIntroDialog = RunCourseIntroDialog.newInstance(mediaModel?.content!!)

                        if (runCourseIntroDialog?.isShow() == null) {
                            throw NullPointerException()
                        } else if (!runCourseIntroDialog?.isShow()!!) {
                            runCourseIntroDialog?.show(this@VideoPlayDetailActivity)
                        }
                    }
                })
        // Play button over the cover. After the login and registration checks, owners (isRights 1)
        // start playing the stored videoModel and the log timer; anyone else gets a purchase tip
        // dialog.
        getMHelper()
            ?.setClick(R.id.playback, object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (AntiShakeUtil.isInvalidClick(getMHelper()!!.getView(R.id.root_task))) {
                        return
                    }
                    getLoginRegisterState()
                    if (loginState == 0) {
                        AccountActivity.open(this@VideoPlayDetailActivity)
                        return
                    }
                    if (registed == 0) {
                        AccountActivity.openToType(this@VideoPlayDetailActivity, "account_login_phone")
                        return
                    }
                    if (mediaModel == null) {
                        return
                    }
                    if (mediaModel?.isRights == 1) {
                        // currentFileId is the file id that getTranscodeMedia later sends.
                        currentFileId = videoModel?.fileId.toString()
                        mPreLayout?.visibility = View.GONE
                        mSuperPlayerView?.visibility = View.VISIBLE

                        FunctorHelper.removeAllHasSuperView(this@VideoPlayDetailActivity)

                        startTimer()
                        findViewById<FrameLayout>(R.id.loading_layout).visibility = View.VISIBLE
                        playbackVideo(videoModel)
                        return
                    }

                    // needShow chooses the VIP tip, which needs buyTipParam from the institute
                    // status reply. Otherwise the course tip uses param from the MediaModel reply.
                    // Whichever one is still null makes the tap do nothing.
                    if (needShow()) {
                        if (buyTipParam == null) {
                            return
                        }
                        VideoBuyTipDialog
                            .newInstance(buyTipParam)
                            .show(this@VideoPlayDetailActivity)
                    } else {
                        if (param == null) {
                            return
                        }
                        CourseBuyTipDialog.newInstance(param)
                            .show(this@VideoPlayDetailActivity)
                    }
                }
            })
        // Loading animation on and content hidden. Only the comment reply or the Error handler
        // reverses both.
        loadGifVisible(View.VISIBLE)
        mContentLayout?.visibility = View.GONE
        val playerView = getMHelper()?.getView(R.id.superVodPlayerView) as SuperPlayerView?
        mSuperPlayerView = playerView
        if (playerView != null) {
            // Gives the manager -1 when the id is empty or contains non-digits, such as "" or
            // "v12".
            var parsedId = -1
            if (!TextUtils.isEmpty(videoId) && TextUtils.isDigitsOnly(videoId)) {
                parsedId = videoId!!.toInt()
            }
            superManager = SuperPlayerManager(this@VideoPlayDetailActivity, playerView, parsedId)
            superManager?.videoFullScreenListener = this
            superManager?.initSuperVodGlobalSetting()
            playerView.setPlayInfo(videoId, currentChapterId)
            playerView.setPlayStartCallback(this)
        }
        // Check-in button. It needs login, registration and rights; isRights 0 shows a tip dialog.
        // A null mediaModel does not equal 0, so that case reaches punchTask.
        getMHelper()
                ?.setClick(R.id.btn_punch, object : View.OnClickListener {
                    override fun onClick(v: View) {

                        if (AntiShakeUtil.isInvalidClick(getMHelper()!!.getView(R.id.root_task))) {
                            return
                        }

                        getLoginRegisterState()
                        if (loginState == 0) {
                            AccountActivity.open(this@VideoPlayDetailActivity)
                            return
                        }
                        if (registed == 0) {
                            AccountActivity.openToType(this@VideoPlayDetailActivity, "account_login_phone")
                            return
                        }

                        if (mediaModel?.isRights == 0) {
                            if (needShow()) {
                                if (buyTipParam == null) {
                                    return
                                }
                                VideoBuyTipDialog
                                    .newInstance(buyTipParam)
                                    .show(this@VideoPlayDetailActivity)
                            } else {
                                if (param == null) {
                                    return
                                }
                                CourseBuyTipDialog.newInstance(param)
                                    .show(this@VideoPlayDetailActivity)
                            }
                            return
                        }
                        punchTask()
                    }
                })

        // Note button. It uses the same gates as check-in, then opens the note editor as a
        // wrap-content bottom sheet.
        getMHelper()
                ?.setClick(R.id.btn_note, object : View.OnClickListener {
                    override fun onClick(v: View) {

                        if (AntiShakeUtil.isInvalidClick(getMHelper()!!.getView(R.id.root_task))) {
                            return
                        }

                        getLoginRegisterState()
                        if (loginState == 0) {
                            AccountActivity.open(this@VideoPlayDetailActivity)
                            return
                        }
                        if (registed == 0) {
                            AccountActivity.openToType(this@VideoPlayDetailActivity, "account_login_phone")
                            return
                        }
                        if (mediaModel?.isRights == 0) {
                            if (needShow()) {
                                if (buyTipParam == null) {
                                    return
                                }
                                VideoBuyTipDialog
                                    .newInstance(buyTipParam)
                                    .show(this@VideoPlayDetailActivity)
                            } else {
                                if (param == null) {
                                    return
                                }
                                CourseBuyTipDialog.newInstance(param)
                                    .show(this@VideoPlayDetailActivity)
                            }
                            return
                        }

                        showMaterialNoteView(BottomSheet(LayoutMode.WRAP_CONTENT))
                    }
                })

        // Homework entry. It uses the same gates, then asks for the question list of paperId; the
        // HomeWorkModel reply decides which dialog appears.
        getMHelper()
                ?.setClick(R.id.root_task, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (AntiShakeUtil.isInvalidClick(getMHelper()!!.getView(R.id.root_task))) {
                            return
                        }
                        getLoginRegisterState()
                        if (loginState == 0) {
                            AccountActivity.open(this@VideoPlayDetailActivity)
                            return
                        }
                        if (registed == 0) {
                            AccountActivity.openToType(this@VideoPlayDetailActivity, "account_login_phone")
                            return
                        }

                        if (mediaModel?.isRights == 0) {
                            if (needShow()) {
                                if (buyTipParam == null) {
                                    return
                                }
                                VideoBuyTipDialog
                                    .newInstance(buyTipParam)
                                    .show(this@VideoPlayDetailActivity)
                            } else {
                                if (param == null) {
                                    return
                                }
                                CourseBuyTipDialog.newInstance(param)
                                    .show(this@VideoPlayDetailActivity)
                            }
                            return
                        }
                        homeWorkTask()
                    }
                })

        // Service button. It only needs login, then opens the service web page.
        getMHelper()
                ?.setClick(R.id.btn_service, object : View.OnClickListener {
                    override fun onClick(v: View) {

                        if (AntiShakeUtil.isInvalidClick(getMHelper()!!.getView(R.id.root_task))) {
                            return
                        }
                        getLoginRegisterState()
                        if (loginState == 0) {
                            AccountActivity.open(this@VideoPlayDetailActivity)
                            return
                        }
                        WebActivity.open(this@VideoPlayDetailActivity, Urls.URL_FIND_SERVICE)
                    }
                })

        // Download button. It needs login, and with no securityLink it shows the unsupported
        // toast.
        getMHelper()
                ?.setClick(R.id.btn_download, object : View.OnClickListener {
                    override fun onClick(v: View) {

                        if (AntiShakeUtil.isInvalidClick(getMHelper()!!.getView(R.id.root_task))) {
                            return
                        }

                        getLoginRegisterState()
                        if (loginState == 0) {
                            AccountActivity.open(this@VideoPlayDetailActivity)
                            return
                        }
                        if (securityLink == null) {
                            ToastEx.show("此视频不支持下载！")
                            return
                        }
                    }
                })

        // Horizontal chapter strip. The dp_7 gap goes to SpaceItemDecoration under the
        // left_decoration key.
        var recyclerView = findViewById<RecyclerView>(R.id.chapter_recyclerview)
        var mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        recyclerView.layoutManager = mLayoutManager
        var decorationParams = HashMap<String, Any>() // 分割线
        decorationParams["left_decoration"] = resources.getDimension(R.dimen.dp_7).toInt()
        recyclerView.addItemDecoration(SpaceItemDecoration(decorationParams))

        // The adapter is seeded with the chapter id from the intent, so the matching item can
        // start out selected.
        chapterAdapter = ChapterAdapter(this, currentChapterId)
        chapterAdapter?.listener = this
        recyclerView.adapter = chapterAdapter
        // The observer is created once and removed in onDestroy. It keeps the strip scrolled to
        // currentChapterPosition as the data changes.
        if (dataObserver == null) {
            dataObserver = ChapterAdapterDataObserver(recyclerView)
        }
        chapterAdapter?.registerAdapterDataObserver(dataObserver!!)

        // Vertical list of related items, filled by the recommendation reply.
        recyclerView = findViewById<RecyclerView>(R.id.related_recyclerview)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        recommendAdapter = RecommendAdapter(this@VideoPlayDetailActivity)
        recyclerView.adapter = recommendAdapter

        // Vertical list of comments. Like taps on it come back through clickLike.
        recyclerView = findViewById<RecyclerView>(R.id.featured_recyclerview)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        commentAdapter = CommentAdapter(this)
        commentAdapter?.likeCallback = this
        recyclerView.adapter = commentAdapter
        // Starts the detail request chain after every view and adapter exists, so reply handlers
        // can fill them.
        loadVideoRequest()
    }

    /**
     * True only for a VIP member in chapter mode on a chapter that is not an audition. For
     * example, VIP, chapter mode and playPower 1 give true; playPower 2 gives false.
     */
    private fun needShow() = hasVipMenber && hasVideoChapter && !currentIsAudition

    /**
     * Share menu. Being logged out or unregistered both open AccountActivity. A fresh share dialog
     * is built only when shareInfo exists; otherwise an earlier dialog, if any, is shown again.
     */
    private fun configToolbar() {
        findViewById<ToolBarEx>(R.id.toolbar_ex).setActionMenuVisible(true)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setActionMenuListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getLoginRegisterState()
                if (loginState == 0) {
                    AccountActivity.open(this@VideoPlayDetailActivity)
                    return
                }
                if (registed == 0) {
                    AccountActivity.open(this@VideoPlayDetailActivity)
                    return
                }
                if (shareInfo != null) {
                    AndroidKit.setPreference("share_type", 0)
                    shareDialog = ShareDialog.newInstance(shareInfo, shareType = ShareDialog.ShareType.Share.ordinal)
                }
                shareDialog?.show(this@VideoPlayDetailActivity)
            }
        })
    }

    /**
     * Divides the progress by 1000 and seeks through the session's transport controls, so 5000f
     * seeks to 5. A null progress sends nothing.
     */
    private fun controlSeekTo(progress: Float?) {
        val controller = MediaControllerCompat.getMediaController(this)
        if (progress != null) {
            controller.transportControls.seekTo((progress / 1000).toLong())
        }
    }

    /**
     * Note editor inside a MaterialDialog built from custom_note_view. Save sends the current
     * title and text together with privateState, and the featured-note link opens the list of
     * featured notes.
     */
    private fun showMaterialNoteView(behavior: DialogBehavior = ModalDialog) {
        val dialog = MaterialDialog(this, behavior)
        dialog.customView(R.layout.custom_note_view,
            scrollable = true,
            horizontalPadding = true
        )
        dialog.show()
        val mCustomView = dialog.getCustomView()
        val save = mCustomView.findViewById<TextView>(R.id.save)
        val noteTitle = mCustomView.findViewById<EditText>(R.id.note_title)
        val noteContent = mCustomView.findViewById<EditText>(R.id.note_content)
        val numTip = mCustomView.findViewById<TextView>(R.id.num_tip)
        val seeFeatureNote = mCustomView.findViewById<TextView>(R.id.see_featured_note)

        val ivPrivate = mCustomView.findViewById<ImageView>(R.id.iv_private)
        ivPrivate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Flips between 1 and 2 and swaps the icon to match the new value.
                if (privateState == 1) {
                    ivPrivate.setImageDrawable(resources!!.getDrawable(R.drawable.ic_public));
                    privateState = 2
                } else {
                    ivPrivate.setImageDrawable(resources!!.getDrawable(R.drawable.ic_private));
                    privateState = 1
                }

            }
        })

        // Keeps the character counter under the content field up to date.
        noteContent.addTextChangedListener(CountTextWatcher(numTip))
        seeFeatureNote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showFeatureNoteList(BottomSheet(LayoutMode.WRAP_CONTENT))
            }
        })
        save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val title = noteTitle.text.toString()
                val note = noteContent.text.toString()
                saveNoteTask(title, note)
            }
        })
    }

    /**
     * 精选笔记
     */
    private fun showFeatureNoteList(behavior: DialogBehavior = ModalDialog) {
        // Needs a non-empty, digits-only videoId, because the featured dialog is keyed by that id
        // together with the current chapter id.
        if (TextUtils.isEmpty(videoId)) {
            return
        }
        if (!TextUtils.isDigitsOnly(videoId)) {
            return
        }
        FeatureDialog.newInstance(videoId!!,currentChapterId).show(this)
    }

    /**
     * 写笔记
     */
    private fun showMaterialView(behavior: DialogBehavior = ModalDialog) {
        // The same editor as showMaterialNoteView, except that its featured-note link has an empty
        // listener.
        val dialog = MaterialDialog(this, behavior)
        dialog.customView(R.layout.custom_note_view,
            scrollable = true,
            horizontalPadding = true
        )
        dialog.show()
        val mCustomView = dialog.getCustomView()
        val save = mCustomView.findViewById<TextView>(R.id.save)
        val noteTitle = mCustomView.findViewById<EditText>(R.id.note_title)
        val noteContent = mCustomView.findViewById<EditText>(R.id.note_content)
        val numTip = mCustomView.findViewById<TextView>(R.id.num_tip)
        val seeFeatureNote = mCustomView.findViewById<TextView>(R.id.see_featured_note)

        val ivPrivate = mCustomView.findViewById<ImageView>(R.id.iv_private)
        ivPrivate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (privateState == 1) {
                    ivPrivate.setImageDrawable(resources!!.getDrawable(R.drawable.ic_public));
                    privateState = 2
                } else {
                    ivPrivate.setImageDrawable(resources!!.getDrawable(R.drawable.ic_private));
                    privateState = 1
                }

            }
        })

        noteContent.addTextChangedListener(CountTextWatcher(numTip))
        seeFeatureNote.setOnClickListener { }
        save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val title = noteTitle.text.toString()
                val note = noteContent.text.toString()
                saveNoteTask(title, note)
            }
        })
    }

    /**
     * Rewrites the tip label on every change as the current length over 300; 42 characters show
     * 42/300. It changes only the label and does not limit what can be typed.
     */
    class CountTextWatcher(tip: TextView) : TextWatcher {
        val mTip = tip
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val noteNum = s.toString().length
            mTip.text = noteNum.toString() + "/300"
        }
    }

    /**
     * 保存笔记
     */
    private fun saveNoteTask(title: String, noteContent: String) {
        // Chapter mode files the note under resource type 2 with the chapter id. Otherwise it uses
        // type 1 with videoId as an Int, which throws for a non-digit id.
        val params = HashMap<String, Any>()
        if (hasVideoChapter) {
            params["resourceType"] = 2
            params["resourceId"] = currentChapterId
        } else {
            params["resourceType"] = 1
            params["resourceId"] = videoId!!.toInt()
        }
        params["type"] = privateState
        params["note"] = noteContent
        params["title"] = title

        // The stored call lets the NoteSaveModel and Error handlers recognise this reply.
        mSaveNoteCall = Requestor.Media.saveNoteAction("cont/note/add", params)
    }

    /**
     * The no-argument Handler binds to the thread that builds the activity, so timer-thread
     * messages run on the main thread. Message 1 logs play time; any other code is ignored.
     */
    private val taskHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> recordPlayTimeLog()
                else -> {
                }
            }
        }
    }


    /**
     * Sends one play-time entry. playDuration is fixed at 10 to match the ten-second timer period.
     * The player time is read with !!, so a missing player view or time throws.
     */
    private fun recordPlayTimeLog() {
        val nickName = AndroidKit.getStringPreference("nick_name", "")
        val viewerId = AndroidKit.getIntPreference("user_id", -1)
        val params = HashMap<String, Any>()
        params["chapterId"] = currentChapterId
        params["currentTimes"] = mSuperPlayerView?.currentPlayTime?.toLong()!!
        params["playDuration"] = 10
        // Resource type: 2 in chapter mode, 3 when the column id equals the with-running constant,
        // otherwise 1.
        var resourceType = 0
        if (hasVideoChapter) {
            resourceType = 2
        } else {
            if (mColumnFirId == FunctionHelper.ColumnFirId_With_Running) {
                resourceType = 3
            } else {
                resourceType = 1
            }
        }
        params["resourceType"] = resourceType//视频(1:普通课程或课程;2课程章节)
        params["playId"] = playId
        // resourceId is added only for a digits-only videoId; otherwise the key is left out.
        if (!TextUtils.isEmpty(videoId) && TextUtils.isDigitsOnly(videoId)) {
            params["resourceId"] = videoId!!.toInt()
        }
        params["type"] = 2
        // The videoId key carries the current play URL, not the resource id.
        params["videoId"] = mCurrentPlayUrl
        params["viewerId"] = viewerId
        params["viewerName"] = nickName
        Requestor.Media.vodPlayTimeLogRecord("cont/resource/view/log/vod/add", params)
    }

    private fun homeWorkTask() {
        // The handler checks only that taskCall is non-null, so this field works as the "request
        // pending" flag.
        taskCall = Requestor.Media.homeWorkAction("univ/exam/paper/questionList", paperId.toString())
    }

    private fun instituteStatusTask() {
        instituteCall = Requestor.Media.instituteStatusAction("institute/getDetailStatus")
    }

    private fun punchTask() {
        // Checks in the current chapter with its type. The reply opens a share dialog of the Punch
        // type.
        mPunchCall = Requestor.Media.punchAction("sys/checkin/add", currentChapterId.toString(), currentType)
    }

    /**
     * Set when the with-run extra is positive. It hides recommendations, builds the chapter strip
     * from the accompany list, and reloads details for each chapter played.
     */
    private var withRun = false
    private var withRunChapterId = 0
    /**
     * Id of the chapter being played. It starts from the intent, or from videoId in with-run mode,
     * and changes in playConfig.
     */
    private var currentChapterId = 0

    /**
     * Chapter mode outside with-run calls the v2 endpoint with every query flag set to 1; all
     * other cases fetch the single resource by videoId. Either way only the reply to the latest
     * mMediaCall is handled. The method runs again after payment and on UpdateMediaData.
     */
    private fun loadVideoRequest() {
        getLoginRegisterState()
        if (hasVideoChapter && !withRun) {
            val params = HashMap<String, Any>()
            params["chapterPlayPowerQ"] = 1
            params["chapterProgressQ"] = 1
            params["chapterQ"] = 1
            params["collectCountQ"] = 1
            params["commentCountQ"] = 1
            params["id"] = videoId!!
            params["productProgressQ"] = 1
            params["rightsQ"] = 1
            params["viewCountQ"] = 1
            mMediaCall = Requestor.Media.getCourseVideoDetails("cont/resource/get/v2", params)
        } else {
            mMediaCall = Requestor.Media.getSingleCourseVideoDetails("cont/resource/get", videoId!!)
        }
        findViewById<LinearLayout>(R.id.recommend_root).visibility = if (withRun) View.GONE else View.VISIBLE
        // Recommendations are requested only outside with-run, matching the section's visibility
        // set just above.
        if (!withRun) {
            val params = HashMap<String, Any>()
            params["resourceId"] = videoId!!
            mRecommendCall =
                    Requestor.Found
                        .CommonRecord("cont/recommen/page", params, 0, 0, "", "")
        }
    }

    /**
     * Re-reads both flags from preferences, so a login finished on another screen counts on the
     * next check.
     */
    private fun getLoginRegisterState() {
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)
    }


    /**
     * Requests page 1 of 10 comments for resource type 1, newest createTime first. videoId must be
     * digits.
     */
    private fun loadCommentRequest() {
        val params = HashMap<String, Any>()
        params["resourceType"] = 1
        params["resourceId"] = videoId!!.toInt()
        mCommentCall = Requestor.Found.CommonRecord("cont/comment/page", params, 10, 1, "createTime", "desc")
    }

    /**
     * Handles the detail reply. It picks chapter or single layout, updates the exam bubble, and,
     * unless this is a completeTask refresh, builds the purchase parameters and bottom bar, then
     * requests play parameters, comments and institute status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        if (!ret.needHandle(mMediaCall)) {
            return
        }
        mMediaCall = null
        mediaModel = ret

        mColumnFirId = ret.columnFirId
        // Single-video layout only when the count is 0 and the list is null. A count of 0 with an
        // empty list still goes to configChapterInfo.
        if (ret.chapterCount == 0 && ret.chapterList == null) {
            //无课程章节类型
            configNoChapterInfo(ret)
        } else {
            configChapterInfo(ret)
        }

        setBubbleInfo()
        if (!completeTask) {
            // Fills the cover shown before playback with the resource cover. mPreHolder must
            // already be bound.
            ImageUtil.setImage(null, this@VideoPlayDetailActivity, null, mPreHolder!!, ret.cover)
            param = ActionParams(
                ret.isRights,
                ret.isSuperRights,
                ret.price,
                ret.memberPrice,
                ret.rightsType,
                ret.id,
                ret.id,
                4,
                hasVideoChapter,
                ret.leftNum,
                ret.isCollect,
                ret.commentCount,
                ret.productProgress
            )
            // mCurrentPlayUrl was set by configChapterInfo or configNoChapterInfo just above, so
            // the signature request uses the current chapter's URL.
            addBottomFragment(param, shareInfo)
            loadTencentPlayParams(mCurrentPlayUrl)
            loadCommentRequest()
            instituteStatusTask()
        } else {
            // A refresh reload consumes the flag here, so the next detail reply goes through the
            // full path again.
            completeTask = false
        }
    }

    /**
     * Shows the chapter layout, flattens the child chapters, builds one VAMediaInfo per child in
     * the same order, sums durations, and copies the current chapter's exam, audition, URL, title
     * and share data into the fields.
     */
    private fun configChapterInfo(ret: RetTypes.Media.MediaModel) {
        findViewById<LinearLayout>(R.id.has_chapter_ll).visibility = View.VISIBLE
        mWebView?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.no_chapter_ll).visibility = View.GONE

        if (vaMediaInfoList.size > 0) {
            vaMediaInfoList.clear()
        }

        if (totalChapterList.size > 0) {
            totalChapterList.clear()
        }
        // Parents contribute their children in order. For example, parents with 3 and 2 children
        // give five entries, positions 0 to 4.
        for (chapter in ret.chapterList) {
            var childChapters = chapter.childChapterList
            if (childChapters != null && childChapters.size > 0) {
                totalChapterList.addAll(childChapters)
            }

        }

        if (totalChapterList.size > 0) {
            chapterList = totalChapterList
            // Reset before summing, so a reloaded reply does not add to the previous total.
            totalDuration = 0
            for (i in 0 until totalChapterList.size) {
                val chapter = totalChapterList[i]
                val vaMediaInfo = VAMediaInfo(
                    ret.id,
                    chapter.id,
                    ret.columnFirId,
                    ret.columnSecName,
                    ret.title,
                    chapter.title,
                    ret.cover,
                    ret.coverVertical,
                    ret.bgImage,
                    ret.shareImage,
                    ret.rightsType,
                    ret.price,
                    ret.memberPrice,
                    ret.isRights,
                    ret.isSuperRights,
                    ret.leftNum,
                    ret.viewCount,
                    chapter.videoUrl,
                    chapter.audioUrl,
                    chapter.preVideoUrl,
                    chapter.preAudioUrl,
                    chapter.examPaperId,
                    chapter.examed,
                    chapter.examQuestionCount,
                    chapter.duration,
                    chapter.progress,
                    chapter.playPower
                )
                // Added at the same index as the chapter, so an index into totalChapterList also
                // indexes vaMediaInfoList here.
                vaMediaInfoList.add(vaMediaInfo)
                if (null != chapter) {
                    totalDuration += chapter.duration
                    // When no child has currentChapterId, currentChapterPosition, shareInfo and
                    // the title keep their earlier values.
                    if (chapter.id == currentChapterId) {
                        paperId = chapter.examPaperId
                        mExamed = chapter.examed
                        passAudioId = currentChapterId
                        currentChapterPosition = i
                        mExamQuestionCount = chapter.examQuestionCount
                        currentIsAudition = if (chapter.playPower == 2 || chapter.playPower == 3) true else false
                        mCurrentPlayUrl = chapter.videoUrl
                        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(chapter.title)
                        shareInfo = ShareInfo(
                            chapter.title,
                            chapter.subtitle,
                            ret.cover,
                            chapter.title,
                            chapter.id,
                            ret.id,
                            resourceType = 0,
                            leftNum = ret.leftNum,
                            columnFirId = ret.columnFirId,
                            shareImage = ret.shareImage ?: ""
                        )
                    }
                }
            }
            // Handing the list to the adapter lets the observer scroll to the current position.
            chapterAdapter?.swapData(totalChapterList)
        }
        setChapterInfo(ret)
    }

    /**
     * Outside with-run it shows the web description; in with-run it shows the chapter strip, which
     * the accompany list fills later. It then copies the exam, URL, share and duration fields from
     * the resource itself.
     */
    private fun configNoChapterInfo(ret: RetTypes.Media.MediaModel) {
        if (!withRun) {
            findViewById<LinearLayout>(R.id.has_chapter_ll).visibility = View.GONE
            mWebView?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.no_chapter_ll).visibility = View.VISIBLE
            loadWebViewData(ret.content)
        } else {
            findViewById<LinearLayout>(R.id.has_chapter_ll).visibility = View.VISIBLE
            mWebView?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.no_chapter_ll).visibility = View.GONE
        }
        paperId = ret.examPaperId
        mExamed = ret.examed
        mExamQuestionCount = ret.examQuestionCount
        mCurrentPlayUrl = ret.videoUrl
        passAudioId = ret.id
        shareInfo = ShareInfo(
            ret.title,
            ret.subtitle,
            ret.cover,
            "",
            0,
            ret.id,
            leftNum = ret.leftNum,
            resourceType = 0,
            columnFirId = ret.columnFirId,
            shareImage = ret.shareImage ?: ""
        )
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(ret.title)
        totalDuration = ret.duration
        if (vaMediaInfoList.size > 0) {
            vaMediaInfoList.clear()
        }
        // In with-run mode the resource is treated as a chapter, so its id goes in the second slot
        // and the first is 0; otherwise the order is reversed. The trailing 0, 0, -1 are duration,
        // progress and playPower.
        val vaMediaInfo = VAMediaInfo(
            if (withRun) 0 else ret.id,
            if (withRun) ret.id else 0,
            ret.columnFirId, ret.columnSecName,
            ret.title, ret.subtitle, ret.cover, ret.coverVertical,
            ret.bgImage, ret.shareImage, ret.rightsType, ret.price, ret.memberPrice, ret.isRights,
            ret.isSuperRights, ret.leftNum, ret.viewCount, ret.videoUrl, ret.audioUrl,
            ret.preVideoUrl, ret.preAudioUrl, ret.examPaperId,
            ret.examed, ret.examQuestionCount,0,0,-1
        )
        vaMediaInfoList.add(vaMediaInfo)
        // Asks for the chapter list that goes with withRunChapterId. handleWithRunning rebuilds
        // the strip from it.
        if (withRun) {
            mWithRunningCall =
                    Requestor.Media.getWithRunningList("institute/accompany/num/resource", withRunChapterId.toString())
        }
    }

    /**
     * Prepares a MediaPlayer synchronously on the transcode download URL and returns its duration,
     * which MediaPlayer reports in milliseconds. The player is released in finally even if
     * setDataSource or prepare throws, and the exception then reaches the caller.
     */
    private fun getAudioTotalTime(transcodeMedia: TranscodeMedia?): Int {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setDataSource(transcodeMedia?.downloadUrl)
            mediaPlayer.prepare()
            return mediaPlayer.duration
        } finally {
            mediaPlayer.release()
        }
    }

    /**
     * If nothing has been examined and there are zero questions, the bubble is hidden. If there
     * are unexamined questions, it shows the count on a red shape. Once examined, it shows the
     * complete icon with no text or background.
     */
    private fun setBubbleInfo() {
        mBubble?.visibility = View.VISIBLE
        if (mExamed == 0) {
            if (mExamQuestionCount == 0) {
                mBubble?.visibility = View.GONE
            } else {
                mBubble?.text = mExamQuestionCount.toString()
                val bubble = getResources().getDrawable(R.drawable.shape_bubble_red)

                mBubble?.setCompoundDrawables(null, null, null, null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBubble?.background = bubble
                } else {
                    mBubble?.setBackgroundDrawable(bubble)
                }
            }
        } else {
            mBubble?.text = ""
            var drawable = getResources().getDrawable(R.drawable.icon_complete)
            // setCompoundDrawables draws with the drawable's current bounds, so bounds of dp_17 by
            // dp_12 are set first.
            drawable.setBounds(0, 0, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_12).toInt())
            mBubble?.setCompoundDrawables(drawable, null, null, null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBubble?.background = null
            } else {
                mBubble?.setBackgroundDrawable(null)
            }
        }
    }

    /**
     * Only positive chapter ids are sent. The reply updates leftNum on shareInfo and param.
     */
    private fun getChapterLeftNum() {
        if (currentChapterId > 0) {
            mLeftNumCall = Requestor.Media.getVideoChapterLeftNum(
                    "cont/resource/chapter/getLeftNum",
                    currentChapterId.toString()
            )
        }
    }

    /**
     * Skipped for an empty URL or when the stored user id is 0. Without the request, no VideoModel
     * reply comes and nothing plays automatically.
     */
    private fun loadTencentPlayParams(videoUrl: String?) {
        if (!TextUtils.isEmpty(videoUrl)) {
            val userId = AndroidKit.getIntPreference("user_id", 0)
            if (userId != 0)
                mTencentLinkCall = Requestor.Media.getTencentParam(
                        "bl/tencent/vodSign",
                        videoUrl,
                        userId.toString()
                )
        }
    }

    /**
     * Finds the bar by the class-name tag that addBottomFragment uses; nothing happens before the
     * bar has been added.
     */
    private fun updateCommentCount(commentCount: Int) {
        val bottomFragment = supportFragmentManager.findFragmentByTag(BottomActionFragment::class.java.simpleName)
        if (bottomFragment != null) {
            (bottomFragment as BottomActionFragment).updateCommentCount(commentCount)
        }
    }

    /**
     * Pushes the updated purchase and share data to the bottom bar when it exists.
     */
    private fun updateActionInfo(param: ActionParams?, shareInfo: ShareInfo?) {
        val bottomFragment = supportFragmentManager.findFragmentByTag(BottomActionFragment::class.java.simpleName)
        if (bottomFragment != null) {
            (bottomFragment as BottomActionFragment).UpdateBottomData(param, shareInfo)
        }
    }

    /**
     * Inserts the content before the template's closing body tag. A template without that tag
     * loads unchanged.
     */
    private fun loadWebViewData(data: String) {
        var html = IOUtil.readAssetText("note.html", assets)
        if (html.contains("</body>")) {
            html = html.replace("</body>", data + "</body>")
        }
        mWebView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        // Posted so the scroll runs after the new content is laid out; it brings the header back
        // to the top of the scroll view.
        mWebView?.post(object : Runnable {
            override fun run() {
                val scrollView = findViewById<NestedScrollView>(R.id.layout_scroll)
                val relativeLayout = findViewById<RelativeLayout>(R.id.content_header)
                scrollView.scrollTo(0, relativeLayout.top)
            }
        })
    }

    /**
     * Comment and recommendation replies share this type, and needHandle sorts out which call each
     * one answers. Only the comment branch ends the loading state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (ret.needHandle(mCommentCall)) {
            mCommentCall = null
            if (ret.list != null && ret.list.size > 0) {
                findViewById<TextView>(R.id.featured_title).visibility = View.VISIBLE
                commentAdapter?.clearData()
                commentAdapter?.swapData(ret.list)
            } else {
                findViewById<TextView>(R.id.featured_title).visibility = View.GONE
            }

            updateCommentCount(ret.total)

            loadGifVisible(View.GONE)
            mContentLayout?.visibility = View.VISIBLE
        } else if (ret.needHandle(mRecommendCall)) {
            mRecommendCall = null
            if (ret.list != null && ret.list.size > 0) {
                recommendAdapter?.clearData()
                recommendAdapter?.swapData(ret.list)
                findViewById<TextView>(R.id.related_title).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.related_title).visibility = View.GONE
            }
        }

    }

    /**
     * totalDuration / 60 fills the first unit and the remainder the second, and a zero part is
     * left out. For example, 135 gives 2 and 15; 60 gives 1 with an empty second part.
     */
    private fun setChapterInfo(ret: RetTypes.Media.MediaModel) {
        getMHelper()?.setText(R.id.title, ret.title.trim().toString() + " 视频全集")

        val hour = totalDuration / 60
        val minute = totalDuration % 60
        val hourString = if (hour > 0) "" + hour + "小时" else ""
        val minuteString = if (minute > 0) "" + minute + "分钟" else ""
        getMHelper()?.setText(
                R.id.course_chapter_time,
                "共" + (ret.chapterCount) + "节，已更新" + (ret.chapterCount) + "    总时长:" + hourString + minuteString
        )
    }


    /**
     * Reloads the comment list when a comment change is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUpdateComment(post: UpdateComment) {
        loadCommentRequest()
    }


    /**
     * Applies the accompany list only when the result is 1; other results only clear the call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleWithRunning(ret: RetTypes.Media.WithRunningModel) {
        if (!ret.needHandle(mWithRunningCall)) return
        mWithRunningCall = null
        if (ret.result == 1) {
            setWithRunningData(ret.data)
        }
    }

    /**
     * Replaces the strip with the accompany list and marks the current chapter. Then, in with-run
     * mode, it appends a bare VAMediaInfo for every other chapter after the entry made in
     * configNoChapterInfo.
     */
    private fun setWithRunningData(data: ArrayList<Chapter>?) {
        if (totalChapterList.size > 0) {
            totalChapterList.clear()
        }
        if (data != null && data.size > 0) {
            totalChapterList.addAll(data)
            if (totalChapterList.size > 0) {
                chapterList = totalChapterList
                for (i in 0 until totalChapterList.size) {
                    val chapter = totalChapterList[i]
                    if (null != chapter) {
                        // totalDuration is not reset here, so chapter durations add to the
                        // resource duration set in configNoChapterInfo.
                        totalDuration += chapter.duration
                        if (chapter.id == currentChapterId) {
                            currentChapterPosition = i
                            currentIsAudition = if (chapter.playPower == 2 || chapter.playPower == 3) true else false
                            findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(chapter.title)
                            getMHelper()?.setText(R.id.course_chapter_time, "" + chapter.viewCount + "人已学习")
                            getMHelper()?.setText(R.id.title, chapter.title.toString())
                        }
                    }
                }
                chapterAdapter?.swapData(totalChapterList)
            }
            if (withRun) {

                for (chapter in totalChapterList) {
                    if (chapter.id == currentChapterId) {
                        continue
                    }
                    val vaMediaInfo = VAMediaInfo(
                        0, chapter.id, -1, "",
                        chapter.title, chapter.subtitle, chapter.cover, "",
                        "", "", -1, 0.0, 0.0, -1, -1,
                        0, 0, "", "", "", "", -1,
                        -1, -1, 0,0,-1)
                    vaMediaInfoList.add(vaMediaInfo)
                }
            }
        }
    }

    /**
     * Stores the play parameters. A logged-in, registered user gets automatic playback for an
     * audition, a window switch, auto-advance or with-run; otherwise the cover with its play
     * button stays.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RetTypes.Media.VideoModel) {
        if (!model.needHandle(mTencentLinkCall)) {
            return
        }
        mTencentLinkCall = null
        videoModel = model

        if (loginState == 1) {

            // Unregistered users are sent to phone login before anything can play.
            if (registed == 0) {
                AccountActivity.openToType(this, "account_login_phone")
                return
            }

            if (mediaModel != null) {
                currentFileId = model.fileId.toString()
                if (currentIsAudition || switchWindow || autoPlay || withRun) {
                    mPreLayout?.visibility = View.GONE
                    mSuperPlayerView?.visibility = View.VISIBLE

                    FunctorHelper.removeAllHasSuperView(this)

                    startTimer()
                    getChapterLeftNum()
                    findViewById<FrameLayout>(R.id.loading_layout).visibility = View.VISIBLE
                    playbackVideo(videoModel!!)
                }
            }
        } else {
            // When not logged in, the cover layout is shown so the play button leads to login.
            mPreLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the SDK app id only when it parses to a positive number; a non-numeric appId throws
     * from toInt.
     */
    private fun playbackVideo(videoModel: RetTypes.Media.VideoModel?) {
        if (videoModel != null) {
            if (videoModel.appId.toInt() > 0) {
                TXLiveBase.setAppID(videoModel.appId.toString())
            }
            superManager?.playVideoModel(videoModel)
        }
    }

    /**
     * Reached through the dispatcher once phone state may be read. Without auto the model is only
     * kept, so playback waits for the play button.
     */
    fun permissionForPhoneState(model: RetTypes.Media.VideoModel, auto: Boolean) {
        videoModel = model
        if (auto) playbackVideo(model)
    }

    /**
     * Shown when phone-state permission is refused, since playback needs it.
     */
    fun showDeniedForPhoneState() {
        ToastEx.show("手机网络状态授权许可被拒绝，请考虑授予它才可以播放视频")
    }

    /**
     * The rationale dialog is handed the request with !!, so a null request throws.
     */
    fun showRationalForPhoneState(request: PermissionRequest?) {
        PermissionUtil.showRationaleDialog(this, "播放需要能获取手机网络状态权限", request!!)
    }

    /**
     * Shown when permission prompts are blocked for good.
     */
    fun showNeverAskAgain() {
        PermissionUtil.showNeverAsk(this)
    }

    /**
     * Asks for the transcode set of currentFileId with the stored user id.
     */
    private fun getTranscodeMedia() {
        val userId = AndroidKit.getIntPreference("user_id", 0)
        transcodeCall = Requestor.Media.getTranscodingMediaInfo("bl/tencent/mediaInfo", currentFileId, userId.toString())
    }

    /**
     * Handles every transcode reply without matching the call, and uses only the first entry. A
     * result other than 1 shows the server message.
     */
    @Throws(IOException::class)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(transcodeModel: RetTypes.Media.TranscodingVideoModel) {
        transcodeCall = null
        if (transcodeModel.result == 1) {
            val array = transcodeModel.transcodeSet
            if (array != null && array.size > 0) {
                transcodeMedia = array[0]
                if (transcodeMedia != null) {
                    // Appends the signature fields from the last videoModel; string concatenation
                    // turns any missing value into the text null.
                    securityLink = transcodeMedia?.url + "?t=" + videoModel?.t + "&exper=" + videoModel?.exper + "&rlimit=" +
                            videoModel?.rlimit + "&us=" + videoModel?.us + "&sign=" + videoModel?.sign

                    // The duration is found by preparing the media on this thread and is stored in
                    // preferences for other screens.
                    mDuration = getAudioTotalTime(transcodeMedia).toLong()
                    AndroidKit.setPreference("current_media_duration", mDuration)
                }
            }
        } else {
            ToastEx.show(transcodeModel.message)
        }
    }

    /**
     * After a successful check-in, it opens a Punch-type share dialog with the current shareInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.PunchModel) {
        if (!ret.needHandle(mPunchCall)) {
            return
        }
        mPunchCall = null
        ToastEx.show("打卡成功")
        AndroidKit.setPreference("share_type", 0)
        shareDialog = ShareDialog.newInstance(shareInfo, shareType = ShareDialog.ShareType.Punch.ordinal)
        shareDialog?.show(this)
    }

    /**
     * Combines the media prices and ids with graduationStatus to build buyTipParam. A null
     * mediaModel leaves it as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.InstituteStatusModel) {
        if (!ret.needHandle(instituteCall)) {
            return
        }
        instituteCall = null
        if (mediaModel != null) {
            buyTipParam = BuyTipParam(
                mediaModel!!.price, mediaModel!!.memberPrice, mediaModel!!.id,
                mediaModel!!.activityCenterId, mediaModel!!.productProgress, ret.graduationStatus
            )
        }
    }

    /**
     * Play-time log replies are received and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.LogRecord) {

    }

    /**
     * Confirms a saved note when the reply matches mSaveNoteCall.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        if (!ret.needHandle(mSaveNoteCall)) {
            return
        }
        mSaveNoteCall = null
        ToastEx.show("保存成功")
    }

    /**
     * Acts on any LeftNumModel event, with no call match. A result of 1 copies the remaining count
     * into shareInfo and param and refreshes the bottom bar; otherwise it shows the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.LeftNumModel) {
        if (ret.result == 1) {
            mLeftNumCall = null
            if (shareInfo != null) {
                shareInfo?.leftNum = ret.data
            }
            if (param != null) {
                param?.leftNum = ret.data
            }
            updateActionInfo(param, shareInfo)
        } else {
            ToastEx.show(ret.message)
        }
    }

    /**
     * Result 3 shows the server message as a tip. Result 1 opens the homework dialog for paperId
     * with the exam flag. Other results do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.HomeWorkModel) {
        if (taskCall == null) {
            return
        }
        taskCall = null
        if (ret.result == 3) {
            HomeworkTipDialog.newInstance(ret.message)
                .show(this)
        } else if (ret.result == 1) {
            HomeWorkDialog.newInstance(paperId.toString(), mExamed).show(this)
        }
    }

    /**
     * RecyclerView.VISIBLE is View.VISIBLE inherited from View, so this branch runs for the
     * visible state. Hiding also stops a running GIF.
     */
    private fun loadGifVisible(visible: Int) {

        mLoadingLayout?.visibility = visible
        if (visible == RecyclerView.VISIBLE) {
            ImageUtil.setNormalGifImage(
                null,
                this,
                null,
                findViewById<ImageView>(R.id.progress),
                R.drawable.open_book,
                -1
            )

        } else {
            if (findViewById<ImageView>(R.id.progress).drawable is GifDrawable) {
                val gifDrawable = findViewById<ImageView>(R.id.progress).drawable as GifDrawable
                if (gifDrawable.isRunning) {
                    gifDrawable.stop()
                }
            }
        }
    }

    /**
     * Clears whichever stored call the error answers; taskCall is cleared on any error. It always
     * hides the related title and the loading animation and shows the content, so the page never
     * stays stuck loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(mRecommendCall)) {
            mRecommendCall = null
        }
        findViewById<TextView>(R.id.related_title).visibility = View.GONE

        if (ret.needHandle(mCommentCall)) {
            mCommentCall = null
        }
        if (ret.needHandle(mSaveNoteCall)) {
            mSaveNoteCall = null
        }
        if (ret.needHandle(mPunchCall)) {
            mPunchCall = null
        }
        if (taskCall != null) {
            taskCall = null
        }
        loadGifVisible(View.GONE)
        mContentLayout?.visibility = View.VISIBLE
    }

    /**
     * Adds the bar once under its class-name tag, and later updates and shows the same instance.
     * commitAllowingStateLoss lets a reply that arrives after state is saved still commit.
     */
    private fun addBottomFragment(param: ActionParams?, shareInfo: ShareInfo?) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val bottomActionFragment = fragmentManager.findFragmentByTag(BottomActionFragment::class.java.simpleName)
        if (bottomActionFragment == null) {
            fragmentTransaction
                .add(
                    R.id.bottom_container, BottomActionFragment.newInstance(param, shareInfo),
                    BottomActionFragment::class.java.simpleName
                )
                    .commitAllowingStateLoss()
        } else {
            (bottomActionFragment as BottomActionFragment).UpdateBottomData(param, shareInfo)
            fragmentTransaction.show(bottomActionFragment).commitAllowingStateLoss()
        }
    }

    /**
     * Called when a locked section is reached. Clearing the audition flag first lets needShow pick
     * the VIP tip for members in chapter mode.
     */
    override fun onLock() {
        currentIsAudition = false
        if (needShow()) {
            if (buyTipParam == null) {
                return
            }
            VideoBuyTipDialog
                    .newInstance(buyTipParam)
                    .show(this@VideoPlayDetailActivity)
        } else {
            if (param == null) {
                return
            }
            CourseBuyTipDialog.newInstance(param)
                    .show(this@VideoPlayDetailActivity)
        }
    }

    /**
     * Chapter tap from the strip. After the login and registration gates, the resume position is
     * reset so the new chapter starts from the beginning.
     */
    override fun onPlay(chapter: Chapter, position: Int) {
        getLoginRegisterState()
        if (loginState == 0) {
            AccountActivity.open(this)
            return
        }
        if (registed == 0) {
            AccountActivity.openToType(this@VideoPlayDetailActivity, "account_login_phone")
            return
        }
        mCurrentTime = 0L
        playConfig(chapter, position)
    }

    /**
     * Stops the log timer, marks the chapter as current and starts a new playId. With-run reloads
     * the chapter's details, and the MediaModel reply requests play parameters; otherwise the exam
     * data is copied from the chapter and play parameters are requested directly.
     */
    private fun playConfig(chapter: Chapter, position: Int) {
        mSuperPlayerView?.showVideoOverlay(false)
        currentIsAudition = if (chapter.playPower == 2 || chapter.playPower == 3) true else false
        stopTimer()
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(chapter.title)
        findViewById<FrameLayout>(R.id.loading_layout).visibility = View.VISIBLE
        currentChapterPosition = position
        currentChapterId = chapter.id
        passAudioId = currentChapterId
        playId = UUID.randomUUID().toString()

        if (withRun) {
            mMediaCall = Requestor.Media.getSingleCourseVideoDetails("cont/resource/get", currentChapterId.toString())
        } else {
            paperId = chapter.examPaperId
            mExamed = chapter.examed
            mExamQuestionCount = chapter.examQuestionCount
            currentType = chapter.type
            mCurrentPlayUrl = chapter.videoUrl
            setBubbleInfo()
            loadTencentPlayParams(mCurrentPlayUrl)
        }
    }

    /**
     * One Timer and one TimerTask at a time. stopTimer nulls both, and startTimer recreates them.
     */
    private var timer: Timer? = null
    private var task: TimerTask? = null

    /**
     * Cancels any earlier task before scheduling a new one, so repeated starts do not stack
     * several log tasks on the same timer.
     */
    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
        if (task != null) {
            task!!.cancel()
            task = null
        }
        if (task == null) {
            task = object : TimerTask() {
                override fun run() {
                    taskHandler.obtainMessage(1).sendToTarget()
                }

            }
        }
        if (timer != null && task != null) {
            // First run after 1000 ms, then every 10000 ms, each posting message 1 to taskHandler.
            timer?.schedule(task, 1000, 10000) //10秒
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is nulled for startTimer to build a fresh
     * one.
     */
    private fun stopTimer() {
        if (task != null) {
            task!!.cancel()
            task = null
        }
        if (timer != null) {
            timer!!.cancel()
            timer?.purge()
            timer = null
        }
    }


    override fun onRestart() {
        super.onRestart()
        println("TAG   Video  --->> onRestart <<----")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("TAG   Video  --->> onCreate <<----")
    }

    override fun onStart() {
        super.onStart()
        println("TAG   Video  --->> onStart <<----")
    }

    /**
     * Checks for a push click first. When the pay_state flag is set, it reloads the details so new
     * rights take effect, then clears the flag.
     */
    override fun onResume() {
        handleXGMessage()
        superManager?.onResume()

        AndroidKit.setPreference("res_reward_to_pay", false)
        super.onResume()
        val isPaid = AndroidKit.getBoolPreference("pay_state", false)
        if (isPaid) {
            loadVideoRequest()
            hadCreate = true
            AndroidKit.setPreference("pay_state", false)
        }
        println("TAG   Video  --->> onResume <<----")
    }

    /**
     * Pauses the player and logs one play-time entry each time the screen leaves the foreground.
     */
    override fun onPause() {

        superManager?.onPause()

        XGPushManager.onActivityStoped(this)
        recordPlayTimeLog()
        super.onPause()

        println("TAG   Video  --->> onPause <<----")
    }

    override fun onStop() {
        super.onStop()
        println("TAG   Video  --->> onStop <<----")
    }

    /**
     * Detaches the chapter observer, stops the log timer and resets the VIP flag in preferences,
     * so the next screen reads it fresh.
     */
    override fun onDestroy() {
        superManager?.onDestroy()
        if (dataObserver != null) {
            chapterAdapter?.unregisterAdapterDataObserver(dataObserver!!)
        }
        AndroidKit.setPreference("has_vip_menber",false)

        stopTimer()
        super.onDestroy()
        println("TAG   Video  --->> onDestroy <<----")
    }

    /**
     * Parses the clicked push's custom JSON as a string map and copies the mediaId value into
     * videoId. No request is sent from here.
     */
    private fun handleXGMessage() {
        val click = XGPushManager.onActivityStarted(this)
        if (null != click) {
            val customContent = click.customContent
            if (!TextUtils.isEmpty(customContent)) {
                val maps = GsonUtil.fromJson<HashMap<String, String>>(customContent, object : TypeToken<HashMap<String, String>>() {}.type)
                for ((key, value) in maps.entries) {
                    if (key == KEY_VIDEO_ID) {
                        videoId = value
                    }
                }
            }
        }

    }

    /**
     * Hides everything except the player while in full screen.
     */
    override fun startFullScreen() {
        hideShowLayoutInsideFullScreen(View.GONE)
    }

    /**
     * Restores the page, then hides recommendations again in with-run mode and scrolls back to the
     * header. Chapter or web sections are chosen by hasVideoChapter.
     */
    override fun stopFullScreen() {
        hideShowLayoutInsideFullScreen(View.VISIBLE)
        findViewById<LinearLayout>(R.id.recommend_root).visibility = if (withRun) View.GONE else View.VISIBLE
        mWebView?.post(object : Runnable {
            override fun run() {
                val scrollView = findViewById<NestedScrollView>(R.id.layout_scroll)
                val relativeLayout = findViewById<RelativeLayout>(R.id.content_header)
                scrollView.scrollTo(0, relativeLayout.top)
            }
        })
        if (!hasVideoChapter) {
            findViewById<LinearLayout>(R.id.has_chapter_ll).visibility = View.GONE
            mWebView?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.no_chapter_ll).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.has_chapter_ll).visibility = View.VISIBLE
            mWebView?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.no_chapter_ll).visibility = View.GONE
        }
    }


    /**
     * Intent extra keys, and request codes for the overlay settings screen and the audio screen.
     */
    companion object {
        const val KEY_VIDEO_ID = "mediaId"
        const val KEY_CHILD_CHAPTER_ID = "childChapterId"
        const val KEY_CURRENT_TIME = "currentTime"
        const val KEY_WINDOW_SWITCH = "windowSwitch"
        const val KEY_PLAY_TIME = "playtime"
        const val KEY_WITH_RUN_ID = "with_run_id"
        /**
         * Puts the id, chapter and with-run extras on the intent. newTask adds
         * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity.
         * IntentHelper decides the returned value.
         */
        @JvmStatic
        fun open(context: Context, id: String, childChapterId: Int, withRunId: Int = 0, newTask: Boolean = false, fromH5: Boolean = false): Boolean {
            val intent = Intent(context, VideoPlayDetailActivity::class.java)
            if (newTask)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(KEY_VIDEO_ID, id)
            intent.putExtra(KEY_CHILD_CHAPTER_ID, childChapterId)
            intent.putExtra(KEY_WITH_RUN_ID, withRunId)
            return IntentHelper.OpenIntent(context, intent)
        }
        const val REQUEST_CODE = 1002
        const val REQUEST_TRANSFORM_AUDIO_CODE = 2002
    }

    /**
     * On Android 6.0 and later, a missing overlay permission opens the settings screen for this
     * package and returns false; onActivityResult then retries. Older versions ask superManager
     * and throw if it is null.
     */
    override fun checkFloatOpt(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0+
            if (!Settings.canDrawOverlays(this)) {
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                intent.data = Uri.parse("package:" + packageName)
                startActivityForResult(intent, REQUEST_CODE)
                return false
            }
        } else {
            val canDraw = superManager?.checkOp(this, 24) ?: throw NullPointerException()
            if (!canDraw) {
                return false
            }
        }
        return true
    }

    /**
     * The overlay request shows the floating window once permission has been granted, and on older
     * versions finishes the activity. A result from the audio screen carries the play time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, except for the overlay settings request.
        if (resultCode != Activity.RESULT_OK && requestCode != REQUEST_CODE) return
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0+
                if (Settings.canDrawOverlays(this)) {
                    superManager?.showFloatWindow()
                }
            } else {
                finish()
            }
        } else if (requestCode == REQUEST_TRANSFORM_AUDIO_CODE && data != null) {
            // The time comes back as an Int and the seek divides it by 1000; 65000 resumes at 65.
            mCurrentTime = data.getIntExtra(KEY_PLAY_TIME, 0).toLong()
            println("TAG   onActivityResult  -->> mCurrentTime <<-- " + mCurrentTime + " ")
            if (mCurrentTime > 0L) {
                mSuperPlayerView?.onResume()
                mSuperPlayerView?.showVideoOverlay(false)
                mSuperPlayerView?.skipPlayVideoProgress(mCurrentTime / 1000)
            }
        }
    }


    /**
     * Sent when audio playback hands back. The same chapter resumes at the posted time; a
     * different position starts that chapter and selects it in the strip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleVideoResume(post: PlayTimePost) {
        mCurrentTime = post.time.toLong()
        hasPopAudioVideo = false
        if (post.playPos == currentChapterPosition) {
            println("TAG   onActivityResult  -->> mCurrentTime <<-- " + mCurrentTime + " ")

            mSuperPlayerView?.onResume()
            mSuperPlayerView?.showVideoOverlay(false)
            mSuperPlayerView?.skipPlayVideoProgress(mCurrentTime / 1000)
        } else {
            if (totalChapterList.size > 0) {
                // playPos indexes totalChapterList directly, so a position outside the list
                // throws.
                val chapter = totalChapterList[post.playPos]
                playConfig(chapter, post.playPos)
                chapterAdapter?.updateSelectedState(chapter.id)
            }
        }
    }

    /**
     * Applies one visibility to every section around the player, including the bottom bar.
     */
    private fun hideShowLayoutInsideFullScreen(visibility: Int) {
        findViewById<ToolBarEx>(R.id.toolbar_ex).visibility = visibility
        findViewById<LinearLayout>(R.id.function_root).visibility = visibility
        findViewById<LinearLayout>(R.id.no_chapter_ll).visibility = visibility
        mWebView?.visibility = visibility
        findViewById<LinearLayout>(R.id.has_chapter_ll).visibility = visibility
        findViewById<LinearLayout>(R.id.recommend_root).visibility = visibility
        findViewById<LinearLayout>(R.id.comment_root).visibility = visibility
        findViewById<FrameLayout>(R.id.bottom_container).visibility = visibility
    }

    /**
     * A liked item is removed through its id in the path; any other state adds a like with type 3.
     */
    override fun clickLike(pageInfo: PageInfo, position: Int) {
        if (pageInfo.isLike == 1) {
            cancelLikeCall = Requestor.Found.cancelLikeAction("cont/like/delete/3/" + pageInfo.id)
        } else {
            likeCall = Requestor.Found.likeAction("cont/like/add", pageInfo.id, 3)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CancelLikeModel) {
        if (!ret.needHandle(cancelLikeCall)) {
            return
        }
        ToastEx.show("取消点赞！")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.LikeModel) {
        if (!ret.needHandle(likeCall)) {
            return
        }
        ToastEx.show("点赞成功！")
    }

    /**
     * Reloads the details in refresh mode, so only chapter data and the bubble update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdateMediaData) {
        completeTask = true
        loadVideoRequest()
    }

    override fun playPrepared() {
        println("TAG    ------- playPrepared -------")
    }

    /**
     * The first frame is playing, so the loading overlay comes down.
     */
    override fun playBegin() {
        println("TAG    ------- playBegin -------")
        findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
    }

    /**
     * Runs when playback starts. Returning from the audio screen pauses the video behind its
     * overlay, and a saved position is sought, so 90000 skips to 90.
     */
    override fun playStart() {
        if (mSuperPlayerView != null) {
            println("TAG VIDEO -->>> onPlayEvent -->>>  hasPopAudioVideo ：" + hasPopAudioVideo)
            if (hasPopAudioVideo) {
                mSuperPlayerView?.onPause()
                mSuperPlayerView?.showVideoOverlay(true)
                hasPopAudioVideo = false
            }

            println("TAG VIDEO -->>> onPlayEvent -->>>  mCurrentTime ：" + mCurrentTime)
            if (mCurrentTime > 0L) {
                mSuperPlayerView?.skipPlayVideoProgress(mCurrentTime / 1000)
            }

        }
    }

    /**
     * Pausing stops the play-time log; replay starts it again.
     */
    override fun playPause() {
        stopTimer()
    }

    /**
     * In chapter mode it only advances to position current + 1, and only when that chapter's
     * playPower is 2 or 3. For example, with current 1 of 4 and position 2 at playPower 3, chapter
     * 2 starts. The last chapter stops the loop, and autoPlay makes the next reply play at once.
     */
    override fun playEnd() {

        if (hasVideoChapter) { //章节
            autoPlay = true
            mCurrentTime = 0L
            val chapterList = this.chapterList
            if (null == chapterList) return
            var position = 0
            for (chapter in chapterList) {
                if (currentChapterPosition == chapterList.size - 1)
                    return
                if (chapter.playPower == 2 || chapter.playPower == 3)
                    if (position > currentChapterPosition && position == currentChapterPosition + 1) {
                        playConfig(chapter, position)
                        chapterAdapter?.updateSelectedState(currentChapterId)
                        break
                    }
                position++
            }
        }
    }

    override fun updatePlayState(state: PlaybackStateCompat) {
        super.updatePlayState(state)
    }

    private var firstClickPlay = false


    /**
     * Plays the first loaded media item through the controller once; firstClickPlay blocks repeats
     * after success.
     */
    private fun playOpt() {
        if (!firstClickPlay) {
            val controller = MediaControllerCompat.getMediaController(this)
            val controls = controller.transportControls
            if (mAudioLists.size > 0) {
                val item = mAudioLists[0]
                if (item.isPlayable) {
                    val mediaId = item.mediaId
                    controls.playFromMediaId(mediaId, null)
                    firstClickPlay = true
                }
            }
        }
    }

    /**
     * Filled by mSubscriptionCallback and used by playOpt.
     */
    private var mAudioLists: ArrayList<MediaBrowserCompat.MediaItem> = ArrayList<MediaBrowserCompat.MediaItem>()


    /**
     * Replaces mAudioLists with each loaded child list. Errors are logged and shown as a toast.
     */
    private val mSubscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            try {
                LogHelper.d(TAG, "fragment onChildrenLoaded, parentId=" + parentId + "  count=" + children.size)

                if (mAudioLists.size > 0) {
                    mAudioLists.clear()
                }
                mAudioLists.addAll(children)
            } catch (t: Throwable) {
                LogHelper.e(TAG, "Error on childrenloaded", t)
            }

        }

        override fun onError(id: String) {
            LogHelper.e(TAG, "browse fragment subscription onError, id=" + id)
            ToastEx.show("加载数据错误！")
        }
    }

    /**
     * Layout used as this activity's content.
     */
    override fun getContentId(): Int {
        return R.layout.activity_video_play_detail
    }

    override fun switchVideoPlayback() {

    }

    override fun replay() {
        startTimer()
    }

    /**
     * Hands playback to the audio screen. It saves the current time times 1000, marks
     * hasPopAudioVideo, and opens the screen for result with vaMediaInfoList and passAudioId.
     * Chapter mode skips the rights check; single mode needs isRights 1 or shows a tip dialog. A
     * null mediaModel does nothing.
     */
    override fun startAudioPlayback() {
        getLoginRegisterState()
        if (loginState == 0) {
            AccountActivity.open(this)
            return
        }
        if (registed == 0) {
            AccountActivity.openToType(this@VideoPlayDetailActivity, "account_login_phone")
            return
        }
        val hasClose = AndroidKit.getBoolPreference("has_close", false)
        val hasOpenMedia = AndroidKit.getBoolPreference("has_open_media", false)
        if (mediaModel != null) {
            if (hasVideoChapter) {
                val currentPlayTime = mSuperPlayerView?.currentPlayTime
                if (currentPlayTime != null)
                    AndroidKit.setPreference("current_play_progress", currentPlayTime * 1000)
                println("TAG    VideoAudio    currentPlayTime -->> " + currentPlayTime)

                hasPopAudioVideo = true

                VideoAudioPlayDetailActivity.open(
                    context = this,
                    id = passAudioId,
                    mediaList = vaMediaInfoList,
                    requestCode = REQUEST_TRANSFORM_AUDIO_CODE,
                    isRun = withRun
                )
            } else
                if (mediaModel != null && mediaModel?.isRights == 1) {
                    val currentPlayTime = mSuperPlayerView?.currentPlayTime
                    if (currentPlayTime != null)
                        AndroidKit.setPreference("current_play_progress", currentPlayTime * 1000)
                    println("TAG    VideoAudio    currentPlayTime -->> " + currentPlayTime)

                    hasPopAudioVideo = true

                    VideoAudioPlayDetailActivity.open(
                        context = this,
                        id = passAudioId,
                        mediaList = vaMediaInfoList,
                        requestCode = REQUEST_TRANSFORM_AUDIO_CODE,
                        isRun = withRun
                    )
                } else {
                    if (needShow()) {
                        if (buyTipParam == null) {
                            return
                        }
                        VideoBuyTipDialog
                            .newInstance(buyTipParam)
                            .show(this@VideoPlayDetailActivity)
                    } else {
                        if (param == null) {
                            return
                        }
                        CourseBuyTipDialog.newInstance(param)
                            .show(this@VideoPlayDetailActivity)
                    }
                }
        }
    }

    override fun onMediaControllerConnected() {

    }

    /**
     * Keeps the chapter strip positioned on the current chapter as the adapter reports changes.
     */
    inner class ChapterAdapterDataObserver(val recyclerView: RecyclerView) : RecyclerView.AdapterDataObserver() {

        /**
         * @param positionStart 更新的起始位置
         * @param itemCount     更新项数量
         */
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            // Smooth scroll for partial updates, such as a selection change.
            recyclerView.smoothScrollToPosition(currentChapterPosition)
        }

        override fun onChanged() {
            super.onChanged()
            recyclerView.scrollToPosition(currentChapterPosition)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            // Newly inserted items bring the strip back to the start.
            recyclerView.scrollToPosition(0)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            // Scrolls to the removed count, so removing 3 items scrolls to position 3.
            recyclerView.smoothScrollToPosition(itemCount)
        }
    }
}
