/*
 * Shows one live course's detail screen and routes its single action button to enrolling, paying,
 * joining the live stream or opening playback. Each resume fetches the course by the id from the
 * intent. Replies arrive as EventBus events and are matched against the pending Call fields. The
 * course reply fills the views, then starts a verify request whose sign and timestamp feed a
 * kick-out list lookup. The button's visible label, set by getStateText or after enrolling,
 * decides the next click's action, so the labels and the click dispatch must stay in step. Joining
 * runs a Polyv status request and then a class-detail request before handing channel, share and
 * time data to PolyvCloudClassHomeActivity.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.easefun.polyv.businesssdk.model.video.PolyvPlayBackVO
import com.easefun.polyv.businesssdk.service.PolyvLoginManager
import com.easefun.polyv.businesssdk.vodplayer.PolyvVodSDKClient
import com.easefun.polyv.cloudclass.chat.PolyvChatApiRequestHelper
import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO
import com.easefun.polyv.cloudclass.model.PolyvLiveStatusVO
import com.easefun.polyv.cloudclass.net.PolyvApiManager
import com.easefun.polyv.cloudclassdemo.watch.PolyvCloudClassHomeActivity
import com.easefun.polyv.foundationsdk.log.PolyvCommonLog
import com.easefun.polyv.foundationsdk.net.PolyvResponseBean
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback
import com.easefun.polyv.linkmic.PolyvLinkMicClient
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.LiveEnrollInfo
import com.pelbefen.century.model.LiveInfo
import com.pelbefen.century.model.LiveVerifyInfo
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.model.PlaybackInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.ToolBarEx

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.io.IOException

import kotlinx.android.synthetic.main.activity_live_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.adapter.rxjava2.HttpException

class LiveDetailActivity : BaseActivity() {

    /**
     * Read from the intent extra in initView, defaulting to 0 when absent; it builds the detail
     * request path and is passed as a string to the Polyv screens.
     */
    private var liveId: Int = 0

    override fun init(savedInstanceState: Bundle?) {
        // Registration must come before any request is sent, because every reply reaches this
        // screen only through the @Subscribe handlers below.
        register_bus()
        val toolBarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolBarEx.doOnApplyWindowInsets()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume refreshes enrollment and button labels after returning from
        // payment or the player; configLiveInfo then restarts the verify and kick-out chain.
        requestLiveInfo()
    }

    /**
     * Holds the verify reply; its sign and timestamp are required by requestLiveKickOutList, which
     * does nothing while this is null.
     */
    private var verifyInfo: LiveVerifyInfo? = null

    private var shareInfo: ShareInfo? = null

    private var liveInfo: LiveInfo? = null

    /**
     * Set by checkHasPlaybackList; true only when the course has at least one playback entry.
     */
    private var hasPlaybackList = false

    /**
     * Each Call field holds one in-flight request so its handler can recognise its own reply with
     * needHandle; the handler nulls it after a match, so a repeated event is ignored.
     */
    private var enrollCall: Call<String>? = null

    private var verifyCall: Call<String>? = null

    private var kickOutCall: Call<String>? = null

    /**
     * Empty until configLiveInfo runs, so any Polyv request made before the detail reply arrives
     * uses an empty channel.
     */
    private var channelId: String = ""

    private var liveState = 0        //0-未开始，1-直播中，2-录播中 3-已结束

    private fun initView() {
        liveId = this.intent.getIntExtra(KEY_LIVE_ID, 0)
        mHelper?.setClick(R.id.live_invite, inviteClickListener)
        mHelper?.setClick(R.id.live_action, liveActionClickListener)

    }

    private fun handleEnroll() {
        requestLiveEnrollOpt()
    }

    private var userId = "YOUR_POLYV_USER_ID"
    private val appSecret = "YOUR_POLYV_APP_SECRET"
    private val appId = "YOUR_POLYV_APP_ID"
    private var shareDialog: ShareDialog? = null

    private fun toLive() {
        // Credentials are pushed into all three SDK clients on every tap, before any Polyv request
        // below.
        PolyvLinkMicClient.getInstance().setAppIdSecret(appId, appSecret)
        PolyvLiveSDKClient.getInstance().setAppIdSecret(appId, appSecret)
        PolyvVodSDKClient.getInstance().initConfig(appId, appSecret)
        // Only the two "enter" labels act here; the start-time and no-playback labels, which the
        // click listener also routes here, match neither branch and do nothing.
        val stateText = this.findViewById<TextView>(R.id.live_playback_state)?.text?.toString()?.trim()
        if (stateText == "进入直播") {
            requestLiveStatus(userId)
        } else if (stateText == "进入回看") {
            // Both hasPlaybackList and playbackVideoId come from the first playbackList entry,
            // stored during configLiveInfo.
            if (hasPlaybackList) {
                requestPlayBackStatus(userId, playbackVideoId)
            } else {
                ToastEx.show("客官，暂无回放内容哦！")
            }
        }
    }
    /**
     * When true, requestLiveStatus refuses channels whose rtcType is "urtc" or empty.
     */
    internal var isParticipant = false

    internal fun startActivityForLive(userId: String, isAlone: Boolean, rtcType: String?) {
        println("TAG  shareInfo:::: $shareInfo")
        // Passes livePlayPacked (-1 before details load) and the start and end times captured in
        // configLiveInfo.
        PolyvCloudClassHomeActivity.startActivityForLiveWithParticipant(this, channelId.trim(), liveId.toString(), userId, isAlone, isParticipant, rtcType, getPlaybacked(), shareInfo, liveEndTime, liveStartTime)
    }

    private fun startActivityForPlayback(userId: String, isNormalLivePlayBack: Boolean) {
        // Only a non-normal playback combined with list type 1 is refused; getVideoListType
        // returns 0, so every playback goes on to the player.
        if (!isNormalLivePlayBack && getVideoListType() == 1) {
            ToastUtils.showShort("三分屏场景暂不支持使用点播列表播放")
            return
        }
        // 跳转到PolyvCloudClassHomeActivity，开始视频的播放
        PolyvCloudClassHomeActivity.startActivityForPlayBack(this, playbackVideoId, channelId.trim(), liveId.toString(), userId, isNormalLivePlayBack, getPlaybacked(), shareInfo, liveEndTime, liveStartTime)
    }

    /**
     * Copied from model.playPacked in configLiveInfo; stays -1 until the course detail has loaded.
     */
    private var livePlayPacked = -1
    private var liveStartTime: String? = ""
    private var liveEndTime: String? = ""
    private var liveTeacherCover: String? = ""
    private fun getPlaybacked(): Int {
        return livePlayPacked
    }

    private fun getVideoListType(): Int {
        return 0
    }

    /**
     * Strips characters at or below a space from both ends. Example: "  ab " moves start to 2,
     * then end from 4 to 3, and returns "ab".
     */
    private fun getTrim(playbackUserId: EditText): String {
        val s = playbackUserId.text.toString()
        var start = 0
        var end = s.length - 1
        var middle = end
        var startFlag = false
        // The first phase advances start to the first visible character; after that, startFlag
        // switches the loop to walking end backwards until a visible character stops it.
        while (start <= middle) {
            val c = if (startFlag) s[end] else s[start]
            val isBlank = c <= ' '
            if (startFlag) {
                if (isBlank) {
                    end--
                    middle--
                } else {
                    break
                }
            } else {
                if (isBlank) {
                    start++
                } else {
                    startFlag = true
                    middle = end
                }
            }
        }

        // For an empty or all-blank input start passes end, so subSequence gets equal bounds and
        // returns an empty string.
        return s.subSequence(start, end + 1).toString()
    }

    fun failedStatus(message: String?) {
        ToastUtils.showLong(message)
    }

    /**
     * For an HTTP error the raw error body text is shown; if reading that body throws IOException,
     * only the stack trace is printed and no toast appears. Any other error shows its message.
     */
    fun errorStatus(e: Throwable) {
        PolyvCommonLog.exception(e)
        if (e is HttpException) {
            try {
                val body = e.response()!!.errorBody()!!
                ToastUtils.showLong(body.string())
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

        } else {
            ToastUtils.showLong(e.message)
        }
    }

    private var verifyDispose: Disposable? = null
    private var liveDetailDisposable: Disposable? = null
    private fun requestLiveStatus(userId: String) {
        // Order is status request, then detail request, then screen start: the isAlone flag from
        // the status reply is captured and combined with the rtcType from the detail reply.
        verifyDispose = PolyvResponseExcutor.excuteUndefinData(
                PolyvApiManager.getPolyvLiveStatusApi().geLiveStatusJson(channelId),
                object : PolyvrResponseCallback<PolyvLiveStatusVO<Any>>() {
                    override fun onSuccess(polyvLiveStatusVO: PolyvLiveStatusVO<Any>) {
                        val alone = polyvLiveStatusVO.isAlone
                        requestLiveDetail(Consumer {
                            // Example: a participant on a channel whose rtcType is "urtc" gets a
                            // toast and no screen opens; for non-participants any rtcType, even
                            // empty, proceeds.
                            if (isParticipant && ("urtc" == it || TextUtils.isEmpty(it))) {
                                ToastUtils.showShort("暂不支持该频道观看")
                                return@Consumer
                            }
                            startActivityForLive(userId, alone, it)

                        })
                    }

                    override fun onFailure(responseBean: PolyvResponseBean<PolyvLiveStatusVO<Any>>) {
                        super.onFailure(responseBean)
                        failedStatus(responseBean.message)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        errorStatus(e)
                    }
                })
    }

    internal fun requestLiveDetail(onSuccess: Consumer<String>) {
        // Disposing the previous subscription drops a still-pending earlier reply, so only the
        // latest request can invoke its consumer.
        liveDetailDisposable?.dispose()
        liveDetailDisposable = PolyvResponseExcutor.excuteUndefinData(PolyvChatApiRequestHelper.getInstance()
                .requestLiveClassDetailApi(channelId), object : PolyvrResponseCallback<PolyvLiveClassDetailVO>() {
            override fun onSuccess(polyvLiveClassDetailVO: PolyvLiveClassDetailVO) {
                try {
                    // Any exception from the consumer, including one from starting the next screen
                    // or from a missing data object, is printed and swallowed here.
                    onSuccess.accept(polyvLiveClassDetailVO.data.rtcType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errorStatus(e)
            }
        })
    }

    private fun requestPlayBackStatus(userId: String, vid: String) {
        // An empty video id returns silently, with no toast.
        if (TextUtils.isEmpty(vid)) {
            return
        }
        verifyDispose = PolyvLoginManager.getPlayBackType(vid, object : PolyvrResponseCallback<PolyvPlayBackVO>() {
            override fun onSuccess(polyvPlayBackVO: PolyvPlayBackVO) {
                // liveType 0 marks normal live playback; any other value goes through the
                // list-type check in startActivityForPlayback.
                val normalLivePlayBack = polyvPlayBackVO.liveType == 0
                startActivityForPlayback(userId, normalLivePlayBack)
            }

            override fun onFailure(responseBean: PolyvResponseBean<PolyvPlayBackVO>) {
                super.onFailure(responseBean)
                failedStatus(responseBean.message)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                errorStatus(e)
            }

        })

    }

    private val inviteClickListener = View.OnClickListener {
        // Checks run in order: tap debounce, login and binding, then shareInfo, which exists only
        // after the course reply has been applied.
        if (AntiShakeUtil.isInvalidClick(mHelper?.getView<View>(R.id.live_invite)!!)) return@OnClickListener
        if (!FunctorHelper.checkLoginAndBindState(this)) return@OnClickListener
        if (shareInfo == null) return@OnClickListener
        // Stores share_type as 2 in preferences before the dialog is shown.
        AndroidKit.setPreference("share_type", 2)
        shareDialog = ShareDialog.newInstance(shareInfo, null, ShareDialog.ShareType.Live.ordinal)
        shareDialog?.show(this)
    }

    private val liveActionClickListener = View.OnClickListener {
        if (AntiShakeUtil.isInvalidClick(mHelper?.getView<View>(R.id.live_action)!!)) return@OnClickListener
        if (!FunctorHelper.checkLoginAndBindState(this)) return@OnClickListener
        // Becomes true once the kick-out reply lists the current user; until that reply arrives,
        // every user passes this check.
        if (checkUserKickState()) {
            ToastEx.show("你未被授权观看本次直播！")
            return@OnClickListener
        }
        val text = findViewById<TextView>(R.id.live_playback_state).text.toString()
        if (TextUtils.isEmpty(text)) return@OnClickListener
        // Example: an unenrolled paid course not yet started shows "9.9元购买", which matches none of
        // the listed labels and so falls through to toPay.
        if (text == "进入直播" || text == liveInfo?.startTime || text == "进入回看" || text == "暂无回看") {
            //直播
            toLive()
        } else if (text == "免费 进入回看" || text == "立即报名") {
            handleEnroll()
        } else if (text == "已结束") {
            return@OnClickListener
        } else {
            toPay()
        }
    }

    /**
     * Only ever set to true, and never reset during this activity instance.
     */
    private var kickOut = false

    private fun checkUserKickState(): Boolean {
        return kickOut
    }

    private fun toPay() {
        liveInfo?.apply {
            // The course id fills two positions and its price one; every other argument is a fixed
            // constant.
            val param = OrderParam(this.id, 5, this.contResourcePrice, 1, 0, 0, 0, this.id, 0, OrderType.ORDER_TYPE_LIVE_BUY.ordinal)
            PayActivity.open(this@LiveDetailActivity, param)
        }
    }

    private fun requestLiveInfo() {
        val userId = AndroidKit.getIntPreference("user_id", 0)
        // The reply is handled by handleProtocol(LiveInfo) after it is matched against call.
        call = Requestor.Media.getLiveDetailById("live/channel/id/$liveId", userId.toString())
    }

    private fun requestLiveVerifyInfo(channelId: String) {
        verifyCall = Requestor.Media.getLiveVerifyData("live/channel/liveVerifyInfo", channelId)
    }

    private fun requestLiveKickOutList() {
        // Nothing is sent until the verify reply has been stored.
        verifyInfo?.apply {
            val optionMap = HashMap<String, Any>()
            optionMap["appId"] = appId
            optionMap["channelId"] = channelId
            optionMap["sign"] = sign
            optionMap["timestamp"] = timestamp
            kickOutCall = Requestor.Media.getLiveKickOutList("live/channel/liveOutList", optionMap)
        }
    }

    private fun requestLiveEnrollOpt() {
        val userId = AndroidKit.getIntPreference("user_id", 0)
        // Nothing is sent before the course loads; channelId and createTime use !!, so a course
        // missing either of them throws here.
        liveInfo?.apply {
            val optionMap = HashMap<String, Any>()
            optionMap["channelId"] = this.channelId!!
            optionMap["createTime"] = this.createTime!!
            optionMap["userId"] = userId
            enrollCall = Requestor.Media.saveLiveEnroll("live/enrollRecord", optionMap)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: LiveInfo) {
        if (model.needHandle(call)) {
            call = null
            configLiveInfo(model)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: LiveVerifyInfo) {
        // Second link of the chain: the verify reply triggers the kick-out list request.
        if (model.needHandle(verifyCall)) {
            verifyCall = null
            verifyInfo = model
            requestLiveKickOutList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: LiveEnrollInfo) {
        if (model.needHandle(enrollCall)) {
            enrollCall = null
            ToastEx.show("报名成功")

            val stateText = findViewById<TextView>(R.id.live_playback_state)
            // The label is recomputed locally from liveState, mirroring the enrolled branch of
            // getStateText, with no refetch. Example: state 1 becomes the enter-live label.
            stateText.text = when (liveState) {
                0 -> liveInfo?.startTime
                1 -> "进入直播"
                2 -> if (hasPlaybackList) "进入回看" else "暂无回看"
                else -> "已结束"
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RetTypes.Media.LiveKickOutModel) {
        if (model.needHandle(kickOutCall)) {
            kickOutCall = null
            val kickedUsers = model.data
            val userId = AndroidKit.getIntPreference("user_id", 0)
            // Matches compare the stored user id, 0 when absent, as a string against each trimmed
            // entry; a null list leaves kickOut unchanged.
            kickedUsers?.apply {
                for (kick in this) {
                    if (userId.toString() == kick.userId?.trim()) {
                        this@LiveDetailActivity.kickOut = true
                        break
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Only the first matching pending call is cleared; the kick-out call is not among those
        // checked.
        if (error.needHandle(call)) {
            call = null
        } else if (error.needHandle(verifyCall)) {
            verifyCall = null
        } else if (error.needHandle(enrollCall)) {
            enrollCall = null
        }
    }

    private var firstPlaybackInfo: PlaybackInfo? = null
    private var playbackVideoId = ""
    private fun configLiveInfo(model: LiveInfo) {
        liveInfo = model
        // Must run before getStateText, since the labels depend on hasPlaybackList.
        hasPlaybackList = checkHasPlaybackList(model)
        // inviteImg, when present, replaces the cover as the share image and sets inviteType to 1.
        var shareImage = if (!TextUtils.isEmpty(model.coverImg)) model.coverImg else ""
        var inviteType = 0
        if (!TextUtils.isEmpty(model.inviteImg)) {
            shareImage = model.inviteImg
            inviteType = 1
        }
        shareInfo = ShareInfo(model.contResourceName, model.name, shareImage, "", 0, model.id, 0, model.pageView, 0, 0, null, null, null, inviteType)
        liveStartTime = model.startTime
        liveEndTime = model.endTime
        livePlayPacked = model.playPacked
        liveTeacherCover = model.publisherPhoto
        AndroidKit.setPreference("service_image", model.serverQrCode)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(model.name)
        if (!TextUtils.isEmpty(model.coverImg)) {
            ImageUtil.setImage(null, this, null, live_coverimage, model.coverImg?.trim())
        }
        if (!TextUtils.isEmpty(model.contResourceName)) {
            live_title.text = model.contResourceName
        } else {
            live_title.text = model.name
        }
        live_start_date.text = "开课时间:${model.startTime}"
        val playbackSupportText = if (model.playPacked == 1) {
            "支持回放"
        } else {
            "不支持回放"
        }
        live_state_or_nums.text = "${model.enrollNum}人已报名      ${playbackSupportText}"
        // liveState must be set before getStateText reads it.
        liveState = getLiveState(model)
        live_playback_state.text = getStateText(model)
        loadWebViewData(model.description)
        // The channel id is stored here and is used by the later Polyv requests and by the verify
        // request.
        channelId = model.channelId.toString()
        println("TAG      channelId : $channelId")
        requestLiveVerifyInfo(model.channelId.toString())
    }

    private fun checkHasPlaybackList(model: LiveInfo): Boolean {
        // Only the first entry is used; a null videoPoolId becomes an empty id, which
        // requestPlayBackStatus then ignores.
        return if (model.playbackList != null && model.playbackList.size > 0) {
            firstPlaybackInfo = model.playbackList[0]
            firstPlaybackInfo?.let { playbackVideoId = it.videoPoolId ?: "" }
            true
        } else {
            false
        }
    }

    private fun getLiveState(model: LiveInfo): Int {
        if (model.startTime != null && model.endTime != null) {
            // date2long is unwrapped with !!, so a start time it cannot convert throws here.
            val startTime = TimeUtil.date2long(model.startTime)!!
            if (System.currentTimeMillis() >= startTime) {
                // Once the start has passed, compareTime decides between live (1) and the later
                // states; 2 requires both playPackVideoUploaded and playPacked to equal 1,
                // otherwise the state is 3.
                return if (TimeUtil.compareTime(model.startTime, model.endTime)) {
                    //直播中
                    1
                } else {
                    //录播中或已结束
                    if (model.playPackVideoUploaded == 1 && model.playPacked == 1) 2 else 3
                }
            }
        }
        // A missing start or end time, or a start still in the future, both give state 0.
        return 0
    }

    private fun getStateText(model: LiveInfo): String? {
        // Order matters: state 3 shows the ended label even for enrolled users, and enrolled users
        // never see price labels.
        return when {
            liveState == 3 -> "已结束"
            model.enrolled == 1 -> {
                when (liveState) {
                    0 -> model.startTime
                    1 -> "进入直播"
                    else -> if (hasPlaybackList) "进入回看" else "暂无回看"
                }
            }
            else -> {
                val rightsType = model.contResourceRightsType!!
                // Free cases are rights type 1, rights type 2 for a VIP, or a price of exactly
                // 0.0; toInt throws if the rights type is not integer text.
                if (rightsType.trim().toInt() == 1 || (rightsType.trim().toInt() == 2 && isVip()) || model.contResourcePrice == 0.0) {
                    if (liveState == 2) "免费 进入回看" else "立即报名"
                } else {
                    // Example: price 9.9 in state 2 gives "9.9元 进入回看", which the click listener
                    // routes to toPay.
                    if (liveState == 2) "${model.contResourcePrice}元 进入回看" else "${model.contResourcePrice}元购买"
                }
            }
        }
    }

    fun isVip(): Boolean {
        val json = AndroidKit.getStringPreference("member_info", "")
        // Parses the cached member JSON from preferences on every call.
        return Gson().fromJson<RetTypes.Member.MemberStatusInfo>(json, RetTypes.Member.MemberStatusInfo::class.java).isInsideMember
    }

    // 将描述内容插入到 note.html 的 </body> 之前
    private fun loadWebViewData(content: String?) {
        val html = IOUtil.readAssetText("note.html", assets)
        // Without a closing body tag the template is loaded unchanged, and the description is
        // dropped.
        val htmlContent = if (html.contains("</body>")) {
            html.replace("</body>", "$content</body>")
        } else {
            html
        }
        live_webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
        // Posting defers the scroll to a later main-thread message, so the scroll uses the cover
        // image's laid-out top.
        live_webView.post {
            layout_scroll.scrollTo(0, live_coverimage.top)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the Polyv subscriptions keeps their callbacks from opening screens or showing
        // toasts after the activity is gone.
        verifyDispose?.dispose()
        liveDetailDisposable?.dispose()
    }


    companion object {

        const val KEY_LIVE_ID = "live_id"

        @JvmStatic
        fun openLiveDetail(context: Context, liveId: Int): Boolean {
            val intent = Intent(context, LiveDetailActivity::class.java)
            intent.putExtra(KEY_LIVE_ID, liveId)
            // Returns whatever IntentHelper.OpenIntent reports for the launch.
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_live_detail
    }

}
