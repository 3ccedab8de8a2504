/*
 * Drives a video detail screen: it requests media details, builds the chapter list, starts the
 * embedded player, logs viewing progress, shows ads and buy or share dialogs, and can hand
 * playback over to an audio service. Each network request is kept in its own Call field, and the
 * matching EventBus subscriber acts only when the response's needHandle accepts that field, then
 * clears it. The main path is initPlayInfo, then loadMediaResource, then
 * handleProtocol(MediaModel), which configures chapters and requests the mp3 URL and the player
 * sign, then handleProtocol(VideoModel), which starts the video. Player callbacks then drive the
 * 10-second log timer, ad popups and chapter auto-advance. The AudioPlayHelper callbacks take over
 * when the user leaves for audio, and release must be called to unregister from EventBus and stop
 * the timers.
 */
package com.pelbefen.century.manager

import android.app.Activity
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.activity.VideoAudioPlayDetailActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.audio.model.Chapter
import com.pelbefen.century.audio.model.ChapterList
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.CourseBuyTipDialog
import com.pelbefen.century.dialog.HomeWorkDialog
import com.pelbefen.century.dialog.HomeworkTipDialog
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.dialog.ProgressDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.dialog.VideoBuyTipDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.AudioPlayHelper
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.AppletEvent
import com.pelbefen.century.model.BuyTipParam
import com.pelbefen.century.model.CacheEvent
import com.pelbefen.century.model.EventID
import com.pelbefen.century.model.OnlineAdvertisingVO
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.model.PlayEvent
import com.pelbefen.century.model.PlayTimePost
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.UpdateComment
import com.pelbefen.century.model.UpdateMediaData
import com.pelbefen.century.model.VAMediaInfo
import com.pelbefen.century.model.VideoEvent
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.net.RetTypes.Home.InstituteData
import com.pelbefen.century.net.RetTypes.Media.HomeWorkModel
import com.pelbefen.century.net.RetTypes.Media.LogRecord
import com.pelbefen.century.net.RetTypes.Media.MediaModel
import com.pelbefen.century.net.RetTypes.Media.Mp3Model
import com.pelbefen.century.net.RetTypes.Media.ShareModel
import com.pelbefen.century.net.RetTypes.Media.VideoModel
import com.pelbefen.century.net.RetTypes.Tweets.VideoUrlModel
import com.pelbefen.century.utils.DoubleUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.WrapperPlayView
import com.tencent.android.tpush.XGPushManager
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.liteav.demo.play.controller.IPlayEventCallback
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin

import java.io.IOException
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * 视频详情管理类
 */
class VideoDetailManager(val context: BaseActivity, var superPlayerManager: NewSuperPlayerManager,
                         var splayer: SuperPlayer, var helper: AudioPlayHelper) :
        IVideoManagerListener, AudioPlayHelper.Callback, IPlayEventCallback {
    /**
     * Paper id that HomeWorkDialog opens when the homework check returns result 1. It is set from
     * the current chapter or media, and by makeHomework.
     */
    private var clickPaperId: Int = 0
    /**
     * Exam paper id of the current chapter, or of the media when it has no chapters.
     */
    private var paperId: Int = 0
    /**
     * Column id from the last accepted details. For media without chapters, recordPlayTimeLog
     * compares it with ColumnFirId_With_Running to choose resourceType 3 or 1.
     */
    private var mColumnFirId: Int = 0
    /**
     * Examed flag passed to HomeWorkDialog. It is filled from chapter or media data and
     * overwritten by a type 2 VideoEvent.
     */
    private var mExamed: Int = 0
    private var currentType: Int = 0
    /**
     * Ids set by initPlayInfo. chapterId -1 means the chapter is still unknown; configChapterInfo
     * resolves it to the latest or the first chapter.
     */
    private var videoId = 0
    private var chapterId = 0
    private var runId = 0
    /**
     * True when initPlayInfo received a positive chapter id or -1, so a chapter id of 0 marks
     * single media.
     */
    private var hasChapter = false

    /**
     * Pending detail request. loadMediaResource, getWithRunResource and selectPlayChapterConfig
     * all assign it, so only the response to the latest of these requests reaches
     * handleProtocol(MediaModel).
     */
    private var mMediaCall: Call<String>? = null
    /**
     * Details from the last accepted response. Most actions do nothing while this is null.
     */
    private var mMediaModel: MediaModel? = null
    private var mRecordLogCall: Call<String>? = null
    private var mMp4PlayCall: Call<String>? = null
    private var mGetMp3UrlCall: Call<String>? = null
    /**
     * Play URL of the current chapter or media. It feeds the mp3 lookup, the player sign request,
     * and the "videoId" field of the progress log.
     */
    private var mCurrentPlayUrl: String? = ""
    private var mCurrentMp4Url: String? = null
    private var tencentLinkCall: Call<String>? = null
    private var mInstituteCall: Call<String>? = null
    private var taskCall: Call<String>? = null
    private var shareRecordCall: Call<String>? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * ShareDialog is rebuilt on every shareNormal call, while the multiple-card dialog below is
     * created once and reused.
     */
    private var shareDialog: ShareDialog? = null
    private var multipleCardDialog: MultipleCardsShareDialog? = null
    /**
     * Rights and price data built from each accepted MediaModel. It drives the buy button, goBuy
     * and CourseBuyTipDialog.
     */
    private var param: ActionParams? = null
    /**
     * Built only when the institute status response arrives. Until then VideoBuyTipDialog is
     * skipped, because the let block sees null.
     */
    private var buyTipParam: BuyTipParam? = null
    /**
     * Chapter last watched, as reported by the details. It is used only when chapterId is -1.
     */
    private var latelyChapterId: Int = -1
    /**
     * Index of the current chapter in totalChapterList. playEnd reads it to pick the next chapter.
     */
    private var currentChapterPosition: Int = -1
    private var mWithRunningCall: Call<String>? = null
    /**
     * Makes setWithRunningData post the list play state only on its first run.
     */
    private var runFirstPlay = false
    /**
     * Second stage of the audio handoff: once set, the next PLAYING state closes this screen.
     */
    private var hasSeekTo = false
    /**
     * First stage of the audio handoff: set when audio playback is requested, and consumed by the
     * first PLAYING state.
     */
    private var hasSwitchPlay = false
    /**
     * Media or chapter id handed to the audio detail page.
     */
    private var passAudioId = 0
    /**
     * Set by playFirstFrame and consumed by clickBackFloat, so a back press starts the audio
     * handoff at most once per first frame.
     */
    private var hasPlayFirstFrame = false
    /**
     * Keeps the skip-to-last-position tip to a single showing per manager.
     */
    private var hasTipLastlyPlay = false
    /**
     * Set when the audio page opens. The next first frame then pauses the video and shows the
     * overlay instead of playing.
     */
    private var hasPopAudioVideo = false

    private var mWrapperPlayView: WrapperPlayView = superPlayerManager.wrapperPlayerView
    private var mSuperPlayView: SuperPlayerView = mWrapperPlayView.getSuperPlayerView()
    /**
     * Read once at construction and sent with every progress log. userId defaults to -1 when no
     * preference is stored.
     */
    private var nickname: String = AndroidKit.getStringPreference("nick_name", "")
    private var userId: Int = AndroidKit.getIntPreference("user_id", -1)
    /**
     * Entries handed to the audio detail page: one per chapter, or a single entry for media
     * without chapters.
     */
    private var vaMediaInfoList: ArrayList<VAMediaInfo> = ArrayList()
    /**
     * Flat list of every child chapter. Chapter lookup, auto-advance and the episode number all
     * index into it.
     */
    private var totalChapterList: ArrayList<Chapter> = ArrayList()
    /**
     * Holds the single ChapterList wrapper that setWithRunningData installs as the model's
     * chapterList.
     */
    private var withRunChapterList: ArrayList<ChapterList> = ArrayList()
    /**
     * Timer and task that post a progress log every 10 seconds while video plays.
     */
    private var timer: Timer? = null
    private var task: TimerTask? = null
    private var shareInfo: ShareInfo? = null
    private var shareManager: UShareManager? = null
    /**
     * Ad countdown. It is built by createTimer and started only from playProgressState.
     */
    private var countDownTimer: CountDownTimer? = null
    private var onlineAdvertisingVO: OnlineAdvertisingVO? = null
    /**
     * Assigned in onChildrenLoaded before it is read there; reading it earlier throws.
     */
    private lateinit var mCurrentMediaItem: MediaBrowserCompat.MediaItem
    /**
     * Last video position saved when switching to audio, restored from the "video_cache"
     * preference. A media id that matches lets the player resume from playTime.
     */
    private var cacheEvent: CacheEvent? = null
    /**
     * Web page link used as the fallback for mini program shares. It is built when the share
     * record response arrives.
     */
    private var compatUrl = ""
    /**
     * Forward id returned by the share record request and placed in the mini program path.
     */
    private var forwardId = 0

    init {
        // Registers every @Subscribe method below. release must unregister it.
        EventBusUtil.register(this)
        mSuperPlayView.setPlayStartCallback(this)
        mSuperPlayView.setControllerWindowBackVisible(true)
        helper.setCallback(this)
        shareManager = UShareManager(context)
        val strPreference = AndroidKit.getStringPreference("video_cache", "")
        if (!TextUtils.isEmpty(strPreference)) {
            // Restores the position saved by onChildrenLoaded on a previous screen, so
            // configChapterInfo or configNoChapterInfo can seek to it.
            cacheEvent = Gson().fromJson(strPreference, CacheEvent::class.java)
        }
    }

    // 初始化当前播放 ID
    override fun initPlayInfo(vId: Int, cId: Int, rId: Int) {
        videoId = vId
        chapterId = cId
        runId = rId
        // Examples: cId 12 gives true, cId -1 gives true (chapter to be resolved later), cId 0
        // gives false.
        hasChapter = cId > 0 || cId == -1
        // For the accompanying-run mode the player gets chapter 0, because there the video id
        // itself is switched per chapter.
        mSuperPlayView.setPlayInfo(videoId.toString(), if (splayer.withRun()) 0 else chapterId, runId)
        setPlayEventInfo()
    }

    /**
     * 设置当前播放媒体信息
     */
    fun setPlayEventInfo() {
        val playEvent = PlayEvent(videoId, chapterId, fromAudio = false)
        // Stores the current video and chapter as JSON under "play_info", marked as not coming
        // from audio.
        AndroidKit.setPreference("play_info", Gson().toJson(playEvent))
    }

    // 获取媒体资源
    override fun loadMediaResource(hasChapter: Boolean, withRun: Boolean, videoId: String?) {
        // Chaptered media, outside the accompanying-run mode, use the v2 endpoint with each query
        // flag set to 1. Everything else uses the single-resource endpoint. Both responses arrive
        // at handleProtocol(MediaModel).
        mMediaCall = if (hasChapter && !withRun) {
            val paramsMap: HashMap<String, Any> = HashMap()
            paramsMap["chapterPlayPowerQ"] = 1
            paramsMap["chapterProgressQ"] = 1
            paramsMap["chapterQ"] = 1
            paramsMap["collectCountQ"] = 1
            paramsMap["commentCountQ"] = 1
            // videoId must be non-null here, or the !! throws.
            paramsMap["id"] = videoId!!
            paramsMap["productProgressQ"] = 1
            paramsMap["rightsQ"] = 1
            paramsMap["viewCountQ"] = 1
            paramsMap["currentTimesQ"] = 1
            Requestor.Media.getCourseVideoDetails("cont/resource/get/v2", paramsMap)
        } else {
            Requestor.Media.getSingleCourseVideoDetails("cont/resource/get", videoId!!)
        }
    }

    // 家长之道状态
    override fun instituteStatusTask() {
        mInstituteCall = Requestor.Media.instituteStatusAction("institute/getHomeProgress")
    }

    // 作业是否提交
    override fun getHomeworkTask(id: Int) {
        // The answer arrives at handleProtocol(HomeWorkModel), which checks only that taskCall is
        // non-null.
        taskCall = Requestor.Media.homeWorkAction("univ/exam/paper/questionList", id.toString())
    }

    // 播放进度日志记录
    override fun recordPlayTimeLog() {
        // Called every 10 seconds from taskHandler, which matches the fixed playDuration of 10.
        val messageMap: HashMap<String, Any> = HashMap()
        messageMap["chapterId"] = if (splayer.withRun()) 0 else chapterId
        messageMap["currentTimes"] = mSuperPlayView.currentPlayTime.toLong()
        messageMap["playDuration"] = 10
        // resourceType: chaptered in run mode gives 3, chaptered otherwise gives 2, unchaptered in
        // the With_Running column gives 3, anything else gives 1.
        messageMap["resourceType"] = if (splayer.hasChapter()) {
            if (splayer.withRun()) 3 else 2
        } else {
            if (mColumnFirId == FunctionHelper.ColumnFirId_With_Running) 3 else 1
        }
        // Needs the random play id that selectPlayChapterConfig sets on each chapter switch; a
        // null value throws.
        messageMap["playId"] = splayer.getRandomId()!!
        messageMap["resourceId"] = videoId
        messageMap["type"] = 2
        messageMap["videoId"] = mCurrentPlayUrl!!
        messageMap["viewerId"] = userId
        messageMap["viewerName"] = nickname
        // Punch-activity fields default to 0 when no details are loaded.
        messageMap["punchActivityUserId"] = mMediaModel?.punchActivityUserId ?: 0
        messageMap["punchActivity"] = mMediaModel?.isPunchActivity ?: 0
        mRecordLogCall = Requestor.Media.vodPlayTimeLogRecord("cont/resource/view/log/vod/add", messageMap)
    }

    // 获取 mp4 播放地址
    override fun getMediaMp4Url(playUrl: String?) {
        println("TAG     VideoDetailManager ---getMediaMp4Url >>>   $playUrl ")
        // The response only updates mCurrentMp4Url in handleProtocol(VideoUrlModel).
        mMp4PlayCall = Requestor.Tweets.getTweetVideoUrlRequest("tweet/getVideoMp4Url", playUrl)
    }

    // 获取家长之道视频详情
    override fun getWithRunResource(runId: Int) {
        // Reuses mMediaCall, so the run resource is processed by the same MediaModel handler as
        // normal details.
        mMediaCall = Requestor.Media.getSingleCourseVideoDetails("cont/resource/get", runId.toString())
    }

    /**
     * 获取视频播放地址参数
     */
    override fun getPlayInfoParam(playUrl: String?) {
        // An empty URL sends no request. The VideoModel response is what actually starts playback.
        if (!TextUtils.isEmpty(playUrl)) {
            println("TAG     VideoDetailManager ---getPlayInfoParam >>>   $playUrl ")
            tencentLinkCall = Requestor.Media.getTencentParam("bl/tencent/vodSign", playUrl, userId.toString())
        }
    }

    /**
     * 点击播放
     */
    override fun clickPlayback() {
        // Does nothing until details have loaded.
        if (mMediaModel != null) {
            // With rights (isRights 1): mark the chapter in the list, hide loading, prepare the
            // view, start progress logging and resume. Without rights, a buy dialog is chosen by
            // splayer.needShow.
            if (mMediaModel?.isRights == 1) {
                if (hasChapter) {
                    updateListPlayState(chapterId)
                }
                mWrapperPlayView.setLoadingLayoutVisible(false)
                superPlayerManager.playBeforeRemoveSuperView(videoId, chapterId, hasChapter)
                startTimer()
                mSuperPlayView.onResume()
            } else {
                if (splayer.needShow()) {
                    buyTipParam?.let { VideoBuyTipDialog.newInstance(it).show(context) }
                } else {
                    param?.let { CourseBuyTipDialog.newInstance(it).show(context) }
                }
            }
        }
    }

    /**
     * 音频播放详情
     */
    fun popAudioPage() {
        // Requires login or binding, and loaded details.
        if (ViewUtil.checkLoginOrBind(context)) {
            println("TAG     change audio    ----->>>> startAudioPlayback  <<<------ ")
            if (mMediaModel != null) {
                // Chaptered media open the audio page without a rights check; single media need
                // rights, otherwise the buy dialog appears.
                if (splayer.hasChapter()) {
                    val currentPlayTime = mSuperPlayView.currentPlayTime
                    // Saves the current position scaled by 1000 for the audio page, for example 75
                    // becomes 75000.
                    AndroidKit.setPreference("current_play_progress", 1000 * currentPlayTime)
                    println("TAG    VideoAudio    currentPlayTime -->> $currentPlayTime")
                    // Makes the next playFirstFrame pause the video, because audio now owns
                    // playback.
                    hasPopAudioVideo = true
                    VideoAudioPlayDetailActivity.open(context, passAudioId, vaMediaInfoList, 2002, splayer.withRun())
                    context.overridePendingTransition(R.anim.activity_open, 0)
                } else {
                    if (mMediaModel != null && mMediaModel?.isRights == 1) {
                        val currentPlayTime = mSuperPlayView.currentPlayTime
                        AndroidKit.setPreference("current_play_progress", 1000 * currentPlayTime)
                        println("TAG    VideoAudio    currentPlayTime -->> $currentPlayTime")
                        hasPopAudioVideo = true
                        VideoAudioPlayDetailActivity.open(context, passAudioId, vaMediaInfoList, 2002, splayer.withRun())
                        context.overridePendingTransition(R.anim.activity_open, 0)
                    } else {
                        buyOpt()
                    }
                }
            }
        }
    }

    /**
     * 请求播放模式 悬浮窗 or 正常播放
     */
    fun requestPlayMode(playmode: Int) {
        mSuperPlayView.requestPlayMode(playmode)
    }

    /**
     * 是否跳转播放时间设置
     */
    fun skipLastPlayTime(time: Long) {
        mSuperPlayView.skipPlayVideoProgress(time)
    }

    /**
     * 释放资源
     */
    override fun release() {
        // Clears the shared preferences this screen sets, then unregisters, stops all timers and
        // destroys the player.
        AndroidKit.setPreference("has_vip_menber", false)
        AndroidKit.setPreference("record_need_free", -1)
        AndroidKit.setPreference("covert_page", false)
        EventBusUtil.unregister(this)
        stopTimer()
        superPlayerManager.onVideoDestroy()
        mSuperPlayView.stopTimeUpdate()
    }

    /**
     * 信鸽通知消息
     */
    fun handleXGMessage() {
        // Reads the push message that opened this activity. Its custom content is parsed as a
        // string map.
        val orientActivityStart = XGPushManager.onActivityStarted(context)
        if (orientActivityStart != null) {
            val customContent = orientActivityStart.customContent
            if (!TextUtils.isEmpty(customContent)) {
                val map = GsonUtil.fromJson<HashMap<String, String>>(customContent,
                        object : TypeToken<HashMap<String, String>>() {}.type)
                for ((key, value) in map) {
                    // Only the "mediaId" key is used. A non-numeric value makes toInt throw
                    // NumberFormatException.
                    if (key == "mediaId") {
                        videoId = value.toInt()
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's looper. TimerTask runs on the
     * Timer thread and hands off through message 1, so recordPlayTimeLog runs on the handler's
     * thread.
     */
    private val taskHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                recordPlayTimeLog()
            }
        }
    }

    /**
     *　开始定时任务，记录播放日志
     */
    private fun startTimer() {
        // Reuses one Timer. A cancelled TimerTask cannot be scheduled again, so a fresh task
        // replaces any old one.
        if (timer == null) {
            timer = Timer()
        }
        if (task != null) {
            task?.cancel()
            task = null
        }
        if (task == null) {
            task = object : TimerTask() {
                override fun run() {
                    val message = taskHandler.obtainMessage(1)
                    message.sendToTarget()
                }
            }
        }
        if (timer != null && task != null) {
            // The first log fires after 1 second, then every 10 seconds: at 1 s, 11 s, 21 s and so
            // on.
            timer?.schedule(task, 1000, 10 * 1000)
        }
    }

    /**
     *　停止定时任务
     */
    private fun stopTimer() {
        // Nulls timer and task so the next startTimer builds new ones, since a cancelled Timer
        // rejects new schedules. It also stops the ad countdown.
        if (task != null) {
            task?.cancel()
            task = null
        }
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 关闭广告页面隐藏
     */
    fun closeAdContainer() {
        // Cancels the countdown but keeps the instance, so createTimer's null check leaves it in
        // place for a later start.
        countDownTimer?.cancel()
        mSuperPlayView.onResume()
    }

    /**
     * 分享
     */
    fun sharePost() {
        shareNormal()
    }

    /**
     * 正常分享
     */
    fun shareNormal() {
        // Nothing is shown before details have built shareInfo. A background image selects the
        // card dialog.
        if (shareInfo != null) {
            AndroidKit.setPreference("share_type", 0)
            if (!TextUtils.isEmpty(shareInfo?.resBackgroundImage)) {
                if (multipleCardDialog == null) {
                    multipleCardDialog = MultipleCardsShareDialog.newInstance(shareInfo,
                            MultipleCardsShareDialog.ShareType.Share.ordinal)
                }
                // The isShow check prevents opening the same dialog twice.
                if (!multipleCardDialog?.isShow!!) {
                    multipleCardDialog?.show(context)
                }
            } else {
                shareDialog = ShareDialog.newInstance(shareInfo, null,
                        ShareDialog.ShareType.Share.ordinal)
                if (!shareDialog?.isShow!!) {
                    shareDialog?.show(context)
                }
            }
        }
    }

    /**
     * 处理媒体请求返回的媒体对象
     * @param ret 媒体模型对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: MediaModel) {
        // The response is accepted only for the current mMediaCall, so a reply to a superseded
        // chapter switch is dropped.
        if (ret.needHandle(mMediaCall)) {
            mMediaCall = null
            mMediaModel = ret
            // Requests institute status, whose reply builds buyTipParam from this model.
            instituteStatusTask()
            mColumnFirId = ret.columnFirId
            onlineAdvertisingVO = ret.onlineAdvertisingVO
            setAdvertiseInfo()
            // Media count as unchaptered only when the chapter count is 0 and the chapter list is
            // null.
            if (ret.chapterCount == 0 && ret.chapterList == null) {
                configNoChapterInfo()
            } else {
                configChapterInfo()
                getForwardId()
            }
            // Runs after chapter configuration because that step sets mCurrentPlayUrl.
            fetchMp3Url(mCurrentPlayUrl)
            param = ActionParams(ret.isRights, ret.isSuperRights, ret.price, ret.memberPrice, ret.rightsType, ret.id,
                    ret.id, 4, splayer.hasChapter(), ret.leftNum, ret.isCollect, ret.commentCount, ret.productProgress)
            // Must follow the ActionParams assignment, since the buy view reads param.
            switchBuyViewByRights(splayer.getBuyView())
            mWrapperPlayView.setHolderBackground(ret.cover)
            // The player sign reply in handleProtocol(VideoModel) starts the video.
            getPlayInfoParam(mCurrentPlayUrl)
        }
    }

    /**
     * 获取音频资源
     */
    fun fetchMp3Url(videoUrl: String?) {
        mGetMp3UrlCall = Requestor.Media.getMp3Url("cont/resource/getMp3Url", videoUrl)
    }

    private fun setAdvertiseInfo() {
        // Sets the ad image and builds the countdown without starting it; playProgressState starts
        // it at the popup time.
        if (onlineAdvertisingVO != null) {
            println("TAG    <<--setAdvertiseInfo-->>   onlineAdvertisingVO?.advertisingImage -->>${onlineAdvertisingVO?.advertisingImage}")
            mWrapperPlayView.setAdViewBackground(onlineAdvertisingVO?.advertisingImage)
            createTimer()
        }
    }

    /**
     * 广告计时器
     */
    fun createTimer() {
        // Builds at most one countdown, and only for a positive duration given in seconds: a
        // duration of 5 gives 5000 ms with a tick each second.
        if (countDownTimer == null && onlineAdvertisingVO?.duration != null && onlineAdvertisingVO?.duration ?: 0 > 0) {
            countDownTimer = object : CountDownTimer(((onlineAdvertisingVO?.duration ?: 0) * 1000).toLong(), 1000) {
                override fun onFinish() {
                    // When the ad ends: hide it, toggle the player state back, and refresh the
                    // chapter list state.
                    mWrapperPlayView.setAdContainerVisible(false)
                    superPlayerManager.switchPlayState()
                    if (splayer.hasChapter()) {
                        updateListPlayState(chapterId)
                    }
                    cancel()
                }

                override fun onTick(millisUntilFinished: Long) {
                    mWrapperPlayView.showAdCountDown(millisUntilFinished)
                }
            }
        }
    }

    // 更新所有数据以及适配器
    private fun setUpdatePage() {
        // 更新名称和副标题
        if (mMediaModel != null) {
            // Run mode and chaptered media use the video_names array; unchaptered media use
            // video_no_names.
            val nameList: Array<String> = if (splayer.withRun()) {
                context.resources.getStringArray(R.array.video_names)
            } else {
                if ((mMediaModel?.chapterCount == 0) && (mMediaModel?.chapterList == null)) {
                    context.resources.getStringArray(R.array.video_no_names)
                } else {
                    context.resources.getStringArray(R.array.video_names)
                }
            }
            // The adapter receives videoId for plain single media, and chapterId otherwise.
            splayer.getDetailAdapter().updatePage(nameList, mMediaModel, if (!hasChapter && !splayer.withRun()) videoId else chapterId, splayer.withRun())
        }
    }

    /**
     * 购买
     */
    fun goBuy() {
        if (ViewUtil.checkLoginOrBind(context)) {
            param?.let {
                // Orders only when details supplied a non-zero media id, as a resource-type order.
                if (it.mediaId != 0) {
                    val orderParam = OrderParam(it.mediaId, 3, 0.0, 1, 0, 0, 0, 0, 0,
                            OrderType.ORDER_TYPE_RESOURCE.ordinal)
                    PayActivity.open(context, orderParam)
                }
            }
        }
    }

    /**
     * 通过章节 Id 获取章节对象
     * @param mChapterId 章节 Id
     * @return 返回当前 Id 的章节对象
     */
    private fun getChapterById(mChapterId: Int): Chapter? {
        // Linear search returning the first match. It also moves currentChapterPosition; a miss
        // returns null and leaves the position unchanged.
        totalChapterList.forEachIndexed { index, chapter ->
            if (chapter.id == mChapterId) {
                currentChapterPosition = index
                return chapter
            }
        }
        return null
    }

    // 根据购买权限更新视图
    private fun switchBuyViewByRights(buyView: TextView) {
        val memberInfo = FunctionHelper.getObjectMemberInfo()
        // Nothing changes without member info. The button shows only when param reports no rights
        // (isRights 0).
        if (memberInfo != null) {
            if ((param != null) && (param?.isRights == 0)) {
                buyView.visibility = View.VISIBLE
                // Inside members see the formatted member price. Other users see the price only
                // for rightsType 2 or 3, and an empty price otherwise.
                if (memberInfo.isInsideMember) {
                    buyView.text = "${DoubleUtil.format2(param?.memberPrice!!)}元 购买"
                } else {
                    val price: String = when (param?.rightsType) {
                        2, 3 -> {
                            DoubleUtil.format2(param?.price!!)
                        }
                        else -> ""
                    }
                    val format = context.resources.getString(R.string.amount_buy_now)
                    val result = String.format(format, price)
                    val style = SpannableStringBuilder(result)
                    // Enlarges and colours the first price.length + 1 characters of the formatted
                    // text: a 5-character price styles indices 0 to 6.
                    style.setSpan(RelativeSizeSpan(1.5f), 0, price.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    style.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.F2270C)), 0, price.length + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    buyView.text = style
                }
            } else {
                buyView.visibility = View.GONE
            }
            // The "has_vip_menber" preference hides the button whatever the rights.
            if (AndroidKit.getBoolPreference("has_vip_menber", false)) {
                buyView.visibility = View.GONE
            }
        }
    }

    fun advertisePopDetail() {
        if (onlineAdvertisingVO != null) {
            // An activity center link wins. Otherwise the ad's column id chooses between the video
            // detail page and the course web page; other ids do nothing.
            when {
                onlineAdvertisingVO?.activityCenter != null -> {
                    WebActivity.open(context, Urls.URL_GRANADA_DETAIL + "/" + onlineAdvertisingVO?.activityCenter?.id)
                }
                else -> {
                    when (onlineAdvertisingVO?.advertisingResourceColumnFirId) {
                        FunctionHelper.ColumnFirId_Case_Study, FunctionHelper.ColumnFirId_Free_knowledge -> {
                            VideoPlayDetailActivity.open(context, onlineAdvertisingVO?.advertisingResourceId.toString(), 0)
                        }
                        FunctionHelper.ColumnFirId_Quality_Course, 60, FunctionHelper.ColumnFirId_With_Running -> {
                            WebActivity.open(context, Urls.URL_COURSE_DETAIL + "/" + onlineAdvertisingVO?.advertisingResourceId)
                        }
                        else -> {
                        }
                    }
                }
            }

        }
    }

    /**
     * 通过 ID 切换播放章节
     * @param mChapterId 章节 ID
     */
    private fun selectPlayChapterConfig(mChapterId: Int) {
        // Unknown ids are ignored. Otherwise logging stops, and the player gets a fresh random
        // play id and a zero skip time for the new chapter.
        val mChapter = getChapterById(mChapterId)
        if (mChapter != null) {
            superPlayerManager.showVideoOverlay(false)
            mWrapperPlayView.setLoadingLayoutVisible(true, true)
            // A chapter with playPower 2 or 3 is flagged as audio for the player.
            splayer.setIsAudio(mChapter.playPower == 2 || mChapter.playPower == 3)
            stopTimer()
            chapterId = mChapter.id
            splayer.setCurrentChapter(chapterId)
            // In run mode each chapter is its own resource, so the chapter id becomes the video
            // id.
            if (splayer.withRun()) {
                videoId = chapterId
            }
            passAudioId = chapterId
            splayer.setRandomId(UUID.randomUUID().toString())
            splayer.setSkipTime(0L)
            superPlayerManager.updatePlayId(chapterId)
            mSuperPlayView.setPlayInfo(videoId.toString(), if (splayer.withRun()) 0 else chapterId, runId)
            shareInfo?.title = mMediaModel?.title
            shareInfo?.subTitle = mMediaModel?.subtitle
            shareInfo?.childChapterTitle = mChapter.title
            shareInfo?.childChapterId = mChapter.id
            shareInfo?.mainTitle = mMediaModel?.title
            setPlayEventInfo()
            // Tells comment views that the chapter changed.
            EventBusUtil.post(UpdateComment())
            // Run mode fetches the chapter's details, and the URL comes from that reply. Other
            // modes take the URL from the chapter and request the mp3 and the player sign
            // directly.
            if (splayer.withRun()) {
                mMediaCall = Requestor.Media.getSingleCourseVideoDetails("cont/resource/get", chapterId.toString())
            } else {
                currentType = mChapter.type
                mCurrentPlayUrl = mChapter.videoUrl
                paperId = mChapter.examPaperId
                clickPaperId = paperId
                mExamed = mChapter.examed
                fetchMp3Url(mCurrentPlayUrl)
                getPlayInfoParam(mCurrentPlayUrl)
            }
        }
    }

    /**
     * 制作作业
     * @param mPaperId 作业试卷 Id
     */
    private fun makeHomework(mPaperId: Int) {
        // Without rights, the buy dialog opens instead. When details are missing the check passes
        // and the request is still sent.
        if (mMediaModel != null && mMediaModel?.isRights == 0) {
            buyOpt()
            return
        }
        clickPaperId = mPaperId
        getHomeworkTask(mPaperId)
    }

    /**
     * 设置有章节的课程信息
     */
    private fun configChapterInfo() {
        // Rebuilds both lists from the model's chapter groups, keeping only child chapters.
        val mediaModel = mMediaModel
        if (mediaModel != null) {
            latelyChapterId = mediaModel.latelyChapterId
            println("TAG   configChapterInfo -->>  latelyChapterId -->>. $latelyChapterId")
            if (vaMediaInfoList.size > 0) {
                vaMediaInfoList.clear()
            }
            if (totalChapterList.size > 0) {
                totalChapterList.clear()
            }
            mediaModel.chapterList!!.forEach {
                if (it.childChapterList != null && it.childChapterList?.size ?: 0 > 0) {
                    totalChapterList.addAll(it.childChapterList ?: listOf())
                }
            }
            // Example: chapterId -1 with latelyChapterId 42 picks 42; with latelyChapterId 0 it
            // picks the first child chapter.
            if (chapterId == -1) {
                chapterId = if (latelyChapterId > 0) latelyChapterId else totalChapterList[0].id
            }
            println("TAG   configChapterInfo -->>  chapterId -->>. $chapterId")
            if (cacheEvent != null) {
                // Resumes from the saved position only if the cache belongs to this chapter.
                if (cacheEvent?.mediaId == chapterId) {
                    splayer.setSkipTime(cacheEvent?.playTime ?: 0L)
                }
            }
            splayer.setCurrentChapter(chapterId)
            if (totalChapterList.size > 0) {
                totalChapterList.forEachIndexed { index, mChapter ->
                    val vaInfo = VAMediaInfo(mediaModel.id, mChapter.id, mediaModel.columnFirId,
                            mediaModel.columnSecName, mediaModel.title, mChapter.title,
                            mediaModel.cover, mediaModel.coverVertical, mediaModel.bgImage,
                            mediaModel.shareImage, mediaModel.rightsType, mediaModel.price,
                            mediaModel.memberPrice, mediaModel.isRights,
                            mediaModel.isSuperRights,
                            mediaModel.leftNum, mediaModel.viewCount, mChapter.videoUrl,
                            mChapter.audioUrl, mChapter.preVideoUrl, mChapter.preAudioUrl,
                            mChapter.examPaperId, mChapter.examed, mChapter.examQuestionCount, mChapter.duration,
                            mChapter.progress, mChapter.playPower)
                    vaMediaInfoList.add(vaInfo)
                    // Only the current chapter sets the play URL, paper fields, audio flag and
                    // shareInfo. If the id matches no chapter, these keep their earlier values.
                    if (mChapter.id == chapterId) {
                        passAudioId = chapterId
                        paperId = mChapter.examPaperId
                        mExamed = mChapter.examed
                        clickPaperId = paperId
                        currentChapterPosition = index
                        splayer.setIsAudio(mChapter.playPower == 2 || mChapter.playPower == 3)
                        updateListPlayState(chapterId)
                        mCurrentPlayUrl = mChapter.videoUrl
                        shareInfo = ShareInfo(mediaModel.title, mediaModel.subtitle,
                                mediaModel.cover, mChapter.title, mChapter.id, mediaModel.id,
                                0, mediaModel.leftNum, mediaModel.columnFirId, 0,
                                mediaModel.shareImage ?: "", mainTitle = mediaModel.title)
                    }
                }
            }
        }
        // Runs even when details are null; setUpdatePage checks that itself.
        setUpdatePage()
    }

    /**
     * 设置没有章节的课程信息
     */
    private fun configNoChapterInfo() {
        val mediaModel = mMediaModel
        if (mediaModel != null) {
            mCurrentPlayUrl = mediaModel.videoUrl
            passAudioId = mediaModel.id
            paperId = mediaModel.examPaperId
            clickPaperId = paperId
            mExamed = mediaModel.examed
            if (vaMediaInfoList.size > 0) {
                vaMediaInfoList.clear()
            }
            if (cacheEvent != null) {
                // In run mode the cache is matched against the chapter id, otherwise against the
                // video id.
                if (cacheEvent?.mediaId == if (splayer.withRun()) chapterId else videoId) {
                    splayer.setSkipTime(cacheEvent?.playTime ?: 0L)
                }
            }

            shareInfo = ShareInfo(mediaModel.title, mediaModel.subtitle,
                    mediaModel.cover, "", 0, mediaModel.id,
                    0, mediaModel.leftNum, mediaModel.columnFirId, 0,
                    mediaModel.shareImage ?: "", mainTitle = mediaModel.title)

            // In run mode the media id goes into the chapter slot, with 0 as the parent.
            val vaMediaInfo = VAMediaInfo(if (splayer.withRun()) 0 else mediaModel.id,
                    if (splayer.withRun()) mediaModel.id else 0,
                    mediaModel.columnFirId, mediaModel.columnSecName,
                    mediaModel.title, mediaModel.subtitle, mediaModel.cover,
                    mediaModel.coverVertical, mediaModel.bgImage,
                    mediaModel.shareImage, mediaModel.rightsType,
                    mediaModel.price, mediaModel.memberPrice,
                    mediaModel.isRights, mediaModel.isSuperRights,
                    mediaModel.leftNum, mediaModel.viewCount, mediaModel.videoUrl,
                    mediaModel.audioUrl, mediaModel.preVideoUrl, mediaModel.preAudioUrl,
                    mediaModel.examPaperId, mediaModel.examed,
                    mediaModel.examQuestionCount, 0, 0, -1)
            vaMediaInfoList.add(vaMediaInfo)
            // Run mode waits for the run list, and setWithRunningData updates the page. Other
            // media update it now.
            if (splayer.withRun()) {
                mWithRunningCall = Requestor.Media.getWithRunningList("institute/accompany/num/resource", runId.toString())
            } else {
                setUpdatePage()
            }
        }
    }

    /**
     * 设置家长之道数据
     * @param data 章节列表
     */
    private fun setWithRunningData(data: ArrayList<Chapter>?) {
        if (withRunChapterList.size > 0) {
            withRunChapterList.clear()
        }
        // Wraps the run chapters in one ChapterList built from the current details and installs it
        // as the model's chapter list.
        val chapterList = ChapterList(data ?: ArrayList(), mMediaModel!!.id, mMediaModel!!.audioUrl,
                mMediaModel!!.duration, mMediaModel!!.examPaperId, mMediaModel!!.examed, mMediaModel!!.examQuestionCount,
                mMediaModel!!.homeworkAnswer, mMediaModel!!.note, mMediaModel!!.preVideoUrl, 0, mMediaModel!!.id,
                mMediaModel!!.subtitle, mMediaModel!!.title, 0, mMediaModel!!.videoUrl)
        withRunChapterList.add(chapterList)
        mMediaModel?.chapterList = withRunChapterList
        if (totalChapterList.size > 0) {
            totalChapterList.clear()
        }
        data?.let {
            if (it.size > 0) {
                totalChapterList.addAll(it)
                if (totalChapterList.size > 0) {
                    // Finds the current chapter's index and audio flag. The list play state is
                    // posted only on the first run.
                    totalChapterList.forEachIndexed { index, withChapter ->
                        if (withChapter.id == chapterId) {
                            currentChapterPosition = index
                            splayer.setIsAudio(withChapter.playPower == 2 || withChapter.playPower == 3)
                            if (!runFirstPlay) {
                                runFirstPlay = true
                                updateListPlayState(chapterId)
                            }
                        }
                    }
                }
                // Adds placeholder entries for the other run chapters. The current chapter's full
                // entry was already added by configNoChapterInfo.
                if (splayer.withRun()) {
                    totalChapterList.forEach { withChapter ->
                        if (withChapter.id != chapterId) {
                            val vaInfo = VAMediaInfo(0, withChapter.id, -1,
                                    "", withChapter.title, withChapter.subtitle,
                                    withChapter.cover, "", "", "", -1, 0.0, 0.0, -1, -1,
                                    0, 0, "", "", "", "", -1, -1, -1, 0, 0, -1)
                            vaMediaInfoList.add(vaInfo)
                        }
                    }
                }
            }
        }
        setUpdatePage()
    }

    /**
     * 处理腾讯 MP4 播放地址数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: VideoUrlModel) {
        if (ret.needHandle(mMp4PlayCall)) {
            mMp4PlayCall = null
            mCurrentMp4Url = ret.downloadUrl
        }
    }

    /**
     * 处理腾讯播放视频参数模型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: VideoModel) {
        if (model.needHandle(tencentLinkCall)) {
            tencentLinkCall = null
            println("TAG     VideoModel -- >   model.currentTimes 》》》 ${model.currentTimes}")
            // A server-reported position is used only when no resume time is pending (current time
            // 0).
            if (splayer.getCurrentTime() == 0L) {
                splayer.setSkipTime(model.currentTimes)
            }
            // Without WeChat binding only the loading layout shows. Registered users also start
            // logging, and the second playVideo argument is true only for them.
            if (ViewUtil.hasWxBind()) {
                superPlayerManager.playBeforeRemoveSuperView(videoId, chapterId, hasChapter || splayer.withRun())
                if (ViewUtil.hasRegister()) {
                    startTimer()
                    mWrapperPlayView.setLoadingLayoutVisible(true, true)
                    splayer.playVideo(model, true)
                } else {
                    mWrapperPlayView.setLoadingLayoutVisible(true, true)
                    splayer.playVideo(model, false)
                }
            } else {
                mWrapperPlayView.setLoadingLayoutVisible(true)
            }
        }
    }

    /**
     * 获取音频总时长
     * @param audioUrl 音频播放地址
     */
    @Throws(IOException::class)
    private fun getAudioTotalTime(audioUrl: String?): Int {
        // prepare() blocks while loading the URL, so this runs on a background thread. The player
        // is released even when prepare throws. An empty URL gives 0.
        var duration = 0
        if (!TextUtils.isEmpty(audioUrl)) {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer.setDataSource(audioUrl)
                mediaPlayer.prepare()
                duration = mediaPlayer.duration
            } finally {
                mediaPlayer.release()
            }
        }
        return duration
    }

    /**
     * 处理返回的 mp3 数据
     */
    @Throws(IOException::class)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(mp3Model: Mp3Model?) {
        // The duration is written to "current_media_duration" off the main thread. Any exception
        // is swallowed, so the preference keeps its old value.
        if (mp3Model?.needHandle(mGetMp3UrlCall)!!) {
            mGetMp3UrlCall = null
            if (mp3Model != null && !TextUtils.isEmpty(mp3Model.downloadUrl)) {
                val audioUrl = mp3Model.downloadUrl
                Thread {
                    try {
                        AndroidKit.setPreference("current_media_duration", getAudioTotalTime(audioUrl).toLong())
                    } catch (e: Exception) {
                    }
                }.start()
            }
        }
    }

    /**
     * 处理家长之道返回的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleWithRunning(ret: RetTypes.Media.WithRunningModel) {
        // The response is acted on only when needHandle accepts it for mWithRunningCall. Only
        // result 1 updates the data.
        if (ret.needHandle(mWithRunningCall)) {
            mWithRunningCall = null
            // Only result 1 updates the run data.
            if (ret.result == 1) {
                setWithRunningData(ret.data)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: InstituteData) {
        // Builds the video buy tip from the current price data and the graduation status; without
        // details nothing is built.
        if (ret.needHandle(mInstituteCall)) {
            mInstituteCall = null
            if (mMediaModel != null) {
                buyTipParam = BuyTipParam(mMediaModel?.price ?: 0.0, mMediaModel?.memberPrice ?: 0.0,
                        mMediaModel?.id ?: 0, mMediaModel?.activityCenterId ?: 0, mMediaModel?.productProgress
                        ?: 0, ret.graduationStatus)
            }
        }
    }

    /**
     * 处理是否提交了作业
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: HomeWorkModel) {
        // Accepts any HomeWorkModel while a request is pending. Result 3 shows the server message,
        // result 1 opens the homework for clickPaperId, and other results show nothing.
        if (taskCall != null) {
            taskCall = null
            if (ret.result == 3) {
                val message = ret.message
                HomeworkTipDialog.newInstance(message).show(context)
            } else if (ret.result == 1) {
                HomeWorkDialog.newInstance(clickPaperId.toString(), mExamed).show(context)
            }
        }
    }

    /**
     * 更新提交作业后数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(data: UpdateMediaData) {
        // Marks the first entry with the submitted paper as examed, so the audio page sees the new
        // state.
        for (info in vaMediaInfoList) {
            if (info.examPaperId == data.paperId) {
                info.examed = 1
                break
            }
        }
    }

    /**
     * 记录播放日志
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: LogRecord) {
        if (ret.needHandle(mRecordLogCall)) {
            mRecordLogCall = null
        }
    }

    /**
     * 处理分享详情返回值
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: ShareModel) {
        if (ret.needHandle(shareRecordCall)) {
            shareRecordCall = null
            forwardId = ret.forwardId
            // Example: media 15 with chapter 7 gives .../courD/15/7; chapter 0 uses the fixed
            // segment 99999 instead.
            compatUrl = "${Urls.host_url()}/site/videoPage.html?url=/courD/${mMediaModel?.id}/${if (chapterId == 0) "99999" else chapterId}&c=${TimeUtil.getYearMonth()}&u=$userId"
        }
    }

    /**
     * 处理其它事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoEvent) {
        // Type 0 shares; type 1 toggles or switches chapters; type 2 opens homework, passing the
        // event's chapterId as the paper id; type 3 buys; type 5 acts as back. Any other type is
        // ignored.
        when (event.type) {
            0 -> {
                sharePost()
            }
            1 -> {
                // Clicking the playing chapter, with a non-zero play state, toggles play and
                // pause; any other chapter is switched to.
                if (chapterId == event.chapterId && mSuperPlayView.playState != 0) {
                    superPlayerManager.switchPlayState()
                } else {
                    selectPlayChapterConfig(event.chapterId)
                }
            }
            2 -> {
                mExamed = event.exam
                makeHomework(event.chapterId)
            }
            3 -> {
                // Clears the audio flag before showing the buy dialog.
                splayer.setIsAudio(false)
                buyOpt()
            }
            5 -> {
                clickBackFloat()
            }
            else -> {
            }
        }
    }

    /**
     * 小程序分享回调事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppletEvent) {
        shareMiniProgram(SHARE_MEDIA.WEIXIN)
    }

    /*视频播放*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleVideoResume(post: PlayTimePost) {
        // The posted time is divided by 1000, for example 83000 becomes 83.
        splayer.setSkipTime(post.time.toLong() / 1000)
        hasPopAudioVideo = false
        // Chaptered and run media may come back on a different chapter, so audioCallback compares
        // ids; single media just resume and seek.
        if (splayer.hasChapter()) {
            audioCallback(post)
        } else if (splayer.withRun()) {
            audioCallback(post)
        } else {
            mSuperPlayView.onResume()
            mSuperPlayView.showVideoOverlay(false)
            skipLastPlayTime(post.time.toLong() / 1000)
        }
    }

    private fun audioCallback(post: PlayTimePost) {
        // Same chapter: resume, refresh the list and seek. Otherwise: switch to the chapter the
        // audio page ended on.
        if (chapterId == post.currentPlayId) {
            mSuperPlayView.onResume()
            mSuperPlayView.showVideoOverlay(false)
            updateListPlayState(chapterId)
            skipLastPlayTime(post.time.toLong() / 1000)
        } else {
            chapterId = post.currentPlayId
            splayer.setCurrentChapter(chapterId)
            setPlayEventInfo()
            selectPlayChapterConfig(chapterId)
            updateListPlayState(chapterId)
        }
    }

    /**
     * 获取分享地址
     */
    fun getForwardId() {
        // Called only for chaptered media, and needs loaded details for the path. The reply
        // arrives at handleProtocol(ShareModel).
        val paramsMap: HashMap<String, Any> = HashMap()
        paramsMap["resourceType"] = 2
        paramsMap["contentId"] = chapterId
        paramsMap["url"] = "/courD/${mMediaModel?.id!!}/$chapterId"
        paramsMap["type"] = "2"
        shareRecordCall = Requestor.Media.shareAction("cont/forward/add/v2", paramsMap)
    }

    /**
     * 视频页点击返回
     */
    fun clickBackFloat() {
        // When floating is allowed and the user is registered, back hands off to audio once per
        // first frame; later presses do nothing until the next first frame. Otherwise the activity
        // finishes.
        if (splayer.getNeedFloat()) {
            AndroidKit.setPreference("app_video", true)
            if (ViewUtil.hasRegister()) {
                if (hasPlayFirstFrame) {
                    hasPlayFirstFrame = false
                    showAudioLoading()
                    // closeAudio reads this flag on the next pause or replay.
                    AndroidKit.setPreference("has_video_page", true)
                    startPlayback()
                }
            } else {
                splayer.finishActivity()
            }
        } else {
            splayer.finishActivity()
        }
    }

    /*购买*/
    private fun buyOpt() {
        // needShow selects the video buy tip; otherwise the course buy tip is shown. Either is
        // skipped while its parameters are null.
        if (splayer.needShow()) {
            buyTipParam?.let { VideoBuyTipDialog.newInstance(it).show(context) }
        } else {
            param?.let { CourseBuyTipDialog.newInstance(it).show(context) }
        }
    }

    override fun playBegin() {}

    override fun playStart() {}

    override fun playEnd() {
        // Auto-advances only within chaptered media, from a zero position.
        if (splayer.hasChapter()) {
            splayer.setAutoPlay(true)
            splayer.setSkipTime(0)
            // The returns exit playEnd itself, since forEachIndexed is inline. Example: at index 2
            // of 5, only index 3 is considered, and only if its playPower is 2 or 3.
            totalChapterList.forEachIndexed { index, chapter ->
                if (currentChapterPosition == totalChapterList.size - 1) {
                    return
                }
                if (chapter.playPower == 2 || chapter.playPower == 3) {
                    if (index > currentChapterPosition && index == currentChapterPosition + 1) {
                        updateListPlayState(chapter.id)
                        selectPlayChapterConfig(chapter.id)
                        return
                    }
                }
            }
        }
    }

    override fun playPause() {
        // Stops progress logging while paused.
        stopTimer()
        if (!closeAudio()) {
            updateListPlayState(chapterId)
        }
    }

    override fun playPrepared() {}

    override fun replay(seek: Boolean) {
        // Restarts from zero with logging back on.
        splayer.setSkipTime(0)
        startTimer()
        if (!closeAudio()) {
            updateListPlayState(chapterId)
        }
    }

    // 关闭音频逻辑
    fun closeAudio(): Boolean {
        // Consumes the flag set by clickBackFloat and posts the list state itself, so callers skip
        // their own post when it returns true.
        if (AndroidKit.getBoolPreference("has_video_page", false)) {
            AndroidKit.setPreference("has_video_page", false)
            updateListPlayState(chapterId)
            return true
        }
        return false
    }

    fun closeAudioLoading() {
    }

    // 更新列表播放状态
    fun updateListPlayState(chapterId: Int) {
        // Broadcasts the chapter id so list views outside this class can mark the playing item.
        EventBusUtil.post(EventID(chapterId))
    }

    override fun playProgressState(progress: Int) {
        // Runs only when the ad has a popup time, which is converted to seconds.
        if (onlineAdvertisingVO != null && !TextUtils.isEmpty(onlineAdvertisingVO?.popupTime)) {
            val popupTime: Long? = TimeUtil.offsetToSeconds(onlineAdvertisingVO?.popupTime ?: "")
            val mplayTime: Long
            mplayTime = when {
                // In float-window mode the current time is in milliseconds and is scaled to
                // seconds.
                splayer.getFloatWindowMark() -> {
                    splayer.getCurrentTime() / 1000
                }
                else -> {
                    splayer.getCurrentTime()
                }
            }
            // Example, popup at 30: a played time past 30 hides the ad; progress 30000 to 30999
            // gives 30, which pauses the video and starts the countdown; anything earlier keeps
            // the ad hidden.
            if (mplayTime > popupTime ?: 0) {
                mWrapperPlayView.setAdContainerVisible(false)
            } else if (popupTime == (progress / 1000).toLong()) {
                createTimer()
                superPlayerManager.switchPlayState()
                updateListPlayState(chapterId)
                countDownTimer?.start()
                mWrapperPlayView.setAdContainerVisible(true)
            } else {
                mWrapperPlayView.setAdContainerVisible(false)
            }
        }
    }

    /**
     * The first frame clears loading. It pauses right away when the audio page is open, then seeks
     * to any pending position.
     */
    override fun playFirstFrame(progress: Int) {
        mWrapperPlayView.setLoadingLayoutVisible(false)
        hasPlayFirstFrame = true
        if (hasPopAudioVideo) {
            mSuperPlayView.onPause()
            mSuperPlayView.showVideoOverlay(true)
            hasPopAudioVideo = false
        }
        if (splayer.getCurrentTime() > 0L) {
            val time: Long
            // The float-window mark is consumed here, and its millisecond time becomes seconds.
            time = if (splayer.getFloatWindowMark()) {
                splayer.setFloatWindowMark(false)
                splayer.getCurrentTime() / 1000
            } else {
                splayer.getCurrentTime()
            }
            mSuperPlayView.skipPlayVideoProgress(time)
        }
        // Shows the skip tip once, with the 1-based episode number.
        if ((chapterId > 0) && !hasTipLastlyPlay) {
            hasTipLastlyPlay = true
            mSuperPlayView.showSkipPlayTip(true, getChapterCount())
        }
    }

    /**
     * 获取章节集数
     * @return 当前播放章节集数
     */
    fun getChapterCount(): Int {
        // Returns the 1-based position of chapterId in totalChapterList, or 0 when absent or not
        // positive.
        if (chapterId > 0) {
            totalChapterList.forEachIndexed { index, chapter ->
                if (chapter.id == chapterId) {
                    return index + 1
                }
            }
        }
        return 0
    }

    private fun startPlayback() {
        setPlayEventInfo()
        // Subscribes the audio helper to the same id rule used elsewhere; its children arrive in
        // onChildrenLoaded.
        helper.startSubscribe(if (!hasChapter && !splayer.withRun()) videoId else chapterId)
    }

    override fun buildTransportControls(mediaController: MediaControllerCompat) {
    }

    override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
        // Only the first child is played.
        mCurrentMediaItem = children[0]
        val transportControls = helper.transportControls
        println("TAG    onChildrenLoaded  -->>.  children _> ${children.size}")
        println("TAG    onChildrenLoaded  -->>.  mSuperPlayView.currentPlayTime2.toInt() _> ${mSuperPlayView.currentPlayTime2.toInt()}")
        // Saves the video position for the audio side and as the resume cache for the next screen,
        // then plays the item.
        if (mCurrentMediaItem.isPlayable) {
            hasSwitchPlay = true
            AndroidKit.setPreference("audio_init_play", true)
            AndroidKit.setPreference("covert_page", true)
            // currentPlayTime2 is scaled by 1000 here, as it is for seekTo below.
            AndroidKit.setPreference("play_time", mSuperPlayView.currentPlayTime2.toInt() * 1000)
            AndroidKit.setPreference("audio_id", mCurrentMediaItem.mediaId)
            val event = CacheEvent(if (!hasChapter && !splayer.withRun()) videoId else chapterId, hasChapter || splayer.withRun(), mSuperPlayView.currentPlayTime2)
            AndroidKit.setPreference("video_cache", Gson().toJson(event))
            transportControls?.playFromMediaId(mCurrentMediaItem.mediaId, null)
        }
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        println("TAG    onChildrenLoaded  -->>.  hasSwitchPlay _> $hasSwitchPlay")
        println("TAG    Huayee  VideoDetailManager  state?.state _> ${state?.state}")
        // The first PLAYING state after the switch resets the speed to 1 and seeks to the video
        // position; the next PLAYING state closes the page. An error also closes it, and other
        // states are ignored.
        when (state?.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                if (hasSwitchPlay) {
                    hasSwitchPlay = false
                    helper.transportControls?.setPlaybackSpeed(1f)
                    AndroidKit.setPreference("speed", 1f)
                    helper.transportControls?.seekTo(mSuperPlayView.currentPlayTime2 * 1000)
                    hasSeekTo = true
                } else if (hasSeekTo) {
                    closeAudioLoading()
                    splayer.finishActivity()
                }
            }
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> {
            }
            PlaybackStateCompat.STATE_ERROR -> {
                closeAudioLoading()
                splayer.finishActivity()
            }
            else -> {
            }
        }
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
    }

    private fun shareMiniProgram(platform: SHARE_MEDIA?) {
        // Needs shareInfo. The path carries the media id and the forward id from the share record;
        // compatUrl is the web fallback.
        if (shareInfo != null) {
            val path = "/pages/courseDetail/courseDetail?data=${mMediaModel?.id}&f=$forwardId"
            val umMin = UMMin(compatUrl)//兼容低版本的网页链接
            umMin.setTitle(shareInfo?.title ?: "")
            // 小程序描述
            umMin.setDescription(shareInfo?.subTitle ?: "")
            // 小程序消息封面图片
            umMin.setThumb(UMImage(context, shareInfo?.cover ?: ""))
            umMin.setPath(path)
            // 小程序的原始ID
            umMin.setUserName("gh_000000000000")
            // Results are reported to UShareManager's listener.
            ShareAction(context).withMedia(umMin)
                    .setPlatform(platform)
                    .setCallback(shareManager?.shareListener)
                    .share()
        }
    }


    /**
     * 记录播放进度写入 map
     */
    fun recordFloatMaps() {
        // Saves the float position under videoId for plain single media, and chapterId otherwise.
        superPlayerManager.recordFloatMaps(if (!hasChapter && !splayer.withRun()) videoId else chapterId)
    }

    fun showAudioLoading() {
    }

    /**
     * Errors reaching this subscriber are ignored, so pending Call fields stay set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
    }
}
