/*
 * Abstract fragment base that plays short videos, shares them and saves them to the album.
 * Subclasses set playerView, materialInfo, videoId and videoUrl. Each request goes out through
 * Requestor, and its answer comes back as an EventBus event. Each answer is checked against the
 * stored Call and then clears it, so only one event per request is handled. Share flow:
 * loadShareShortLink builds a page URL, handleShortLink turns the short link into ShareInfo, and
 * shareUrl copies the text and shows the dialog. Save flow: a DownloadPass event either shows the
 * share sheet for a video already in the album or starts DownloadShortVideoManager, whose listener
 * callbacks below drive the download dialog.
 */
package com.pelbefen.century.fragment.material

import android.Manifest
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.MaterialTipDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AlbumNotifyHelper
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.manager.DownloadShortListener
import com.pelbefen.century.manager.DownloadShortVideoManager
import com.pelbefen.century.model.DownloadPass
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.ClipboardUtil
import com.pelbefen.century.utils.PermissionUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.tencent.liteav.demo.play.SuperPlayerModel
import com.tencent.liteav.demo.play.SuperPlayerVideoId
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.rtmp.TXLiveBase
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import retrofit2.Call

/**
 * PermissionsDispatcher generates permissionForPhoneStateWithPermissionCheck and the two-argument
 * onRequestPermissionsResult used below from the annotated methods of this class.
 */
@RuntimePermissions
abstract class LabelTypeFragment : BaseFragment(), DownloadShortListener {

    /**
     * Owned here: only initPlayer creates it, and only releasePlayer releases it and sets it back
     * to null.
     */
    protected var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Set by subclasses; initPlayer builds an ExoPlayer only while this is non-null.
     */
    protected var playerView: PlayerView? = null
    protected var type: String = ""
    protected var materialInfo: MaterialInfo? = null
    /**
     * Overwritten by handleUrlResult and handleShortLink; createDownloadManager requires it to be
     * non-null.
     */
    protected var videoUrl: String? = null
    /**
     * Sent as the request parameter for resetPlayUrl and used to name the saved file
     * video_<videoId>.mp4.
     */
    protected var videoId: String? = null
    /**
     * Built in handleShortLink; shareUrl does nothing while it is null.
     */
    protected var shareInfo: ShareInfo? = null
    protected var copywriting: String? = ""
    /**
     * Refreshed from getCurrentPlayView each time a model is played, so it always refers to the
     * view that last received a model.
     */
    protected var currentSuperPlayerView: SuperPlayerView? = null

    protected var oldPlayerView: PlayerView? = null
    /**
     * This field and the next two are a snapshot that releasePlayer takes of the player's window,
     * position and playWhenReady just before releasing it.
     */
    protected var startAutoPlay = false
    protected var startWindow: Int = 0
    protected var startPosition: Long = 0

    /**
     * The download dialog; it must have been created by showMaterialDownloadView before cancelTask
     * dismisses it.
     */
    private lateinit var materialDialog: MaterialDialog

    private lateinit var shareContainer: LinearLayout

    private lateinit var viewAlumView: FrameLayout
    private lateinit var shareCircleView: FrameLayout
    private lateinit var shareFriendView: FrameLayout

    /**
     * The share sheet; its own click handlers dismiss it through this field.
     */
    protected lateinit var mShareDialog: MaterialDialog
    protected lateinit var mMaterialDialog: MaterialShareDialog
    private lateinit var progressState: TextView
    /**
     * This call and the other Call fields are kept only so that the matching EventBus result can
     * be recognised with needHandle.
     */
    protected var mShortLinkCall: Call<String>? = null
    protected var mTencentLinkCall: Call<String>? = null
    private lateinit var downloadShortVideoManager: DownloadShortVideoManager
    private var loadingContainer: FrameLayout? = null
    /**
     * Decides whether closing the download dialog counts as a user cancellation.
     */
    private var downloadComplete: Boolean = false
    /**
     * Byte total reported by updateDownloadProgress and used as the percentage denominator in
     * onProgressWithSpeed.
     */
    var totalLength: Long = 0
    var readableTotalLength: String? = null
    /**
     * Copied from DownloadPass.isLocal; when true, the share sheet hides share_circle and relabels
     * wx_tv.
     */
    private var saveLocal: Boolean = false
    protected var mResetPlayCall: Call<String>? = null

    protected var playerList:ArrayList<PlayerView> = ArrayList();


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the ExoPlayer before the base teardown so its resources do not outlive the
        // fragment.
        releasePlayer()
        super.onDestroy()
    }


    protected fun initPlayer() {
        // Releasing first means a repeated call never leaves an earlier player alive, and it saves
        // that player's position.
        releasePlayer()
        if (playerView != null) {
            simpleExoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
            playerView?.player = simpleExoPlayer
        }
    }

    protected fun setPlayState(playView: PlayerView, loop: Boolean = false) {
        playView.player?.isPlaying
    }

    protected fun loopPause() {
        // With a single registered player there is nothing else to act on, so the loop only runs
        // for two or more players.
        if(playerList.size>1){
            for (player in playerList) {
                if(playerView != player){
                    setPlayState(player)
                }
            }
        }
    }

    private fun releasePlayer() {
        // run executes only when a player exists; the snapshot is read before release because the
        // player's state can't be queried afterwards.
        simpleExoPlayer?.run {
            startPosition = currentPosition
            startWindow = currentWindowIndex
            startAutoPlay = playWhenReady
            this.release()
            simpleExoPlayer = null
        }
    }

    fun resetPlayUrl() {
        // The answer arrives as a VideoUrlModel event and is accepted by handleUrlResult only
        // while this Call is still stored.
        mResetPlayCall = Requestor.Tweets.getTweetVideoUrlRequest("tweet/getVideoMp4Url", videoId);
    }

    /**
     * 加载腾讯视频数据
     */
    protected fun loadTencentPlayParams(videoUrl: String?) {

        println("TAG      Playback      actionPlay -->>  loadTencentPlayParams ->")
        // A null or empty URL sends no request.
        if (!TextUtils.isEmpty(videoUrl)) {
            val user_id = AndroidKit.getIntPreference("user_id", 0)
            println("TAG      Playback      actionPlay -->>  videoUrl -> $videoUrl")
            // A stored user_id of 0, the default when none is saved, also sends no request.
            if (user_id != 0)
                mTencentLinkCall = Requestor.Media.getTencentParam("bl/tencent/vodSign", videoUrl, user_id.toString())
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RetTypes.Media.VideoModel) {
        // Events answering other requests are ignored; clearing the call makes a duplicate event
        // for the same request ignored too.
        if (!model.needHandle(mTencentLinkCall)) return
        mTencentLinkCall = null
        playbackVideo(model)

    }

    /**
     * 播放视频
     *
     * @param videoModel
     */
    private fun playbackVideo(videoModel: RetTypes.Media.VideoModel?) {
        var v3Model: SuperPlayerModel? = null
        try {
            if (null != videoModel) {
                // The global app id is set only when it is positive. Any exception while reading
                // it or building the model is printed, and v3Model then stays null.
                if (videoModel.appId.toInt() > 0) {
                    TXLiveBase.setAppID(videoModel.appId.toString())
                }
                v3Model = getSuperPlayerV3(videoModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // v3Player
        v3Model.run {
            playVideo(v3Model)
        }

    }

    /**
     * fileId and pSign are copied only when non-empty, so an empty value leaves the
     * SuperPlayerVideoId default in place.
     */
    private fun getSuperPlayerV3(videoModel: RetTypes.Media.VideoModel): SuperPlayerModel {
        val model = SuperPlayerModel()
        model.appId = videoModel.appId.toInt()
        val videoId = SuperPlayerVideoId()
        //fileId ,Sign形式播放
        if (!TextUtils.isEmpty(videoModel.fileId)) {
            videoId.fileId = videoModel.fileId
        }
        if (!TextUtils.isEmpty(videoModel.getSign())) {
            videoId.pSign = videoModel.getSign()
        }
        model.videoId = videoId
        return model
    }

    protected fun playVideo(superPlayerModelV3: SuperPlayerModel?) {
        // SDK_INT above 29, which is API 30 and later, goes through the generated permission
        // check, and permissionForPhoneState then plays the model; older versions play at once.
        if (Build.VERSION.SDK_INT > 29) {
            permissionForPhoneStateWithPermissionCheck(superPlayerModelV3)
        } else {
            currentSuperPlayerView = getCurrentPlayView()
            currentSuperPlayerView?.playWithModel2(superPlayerModelV3, true)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated code, which then calls permissionForPhoneState or one
        // of the denied or never-ask handlers below.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun permissionForPhoneState(playerModel: SuperPlayerModel?) {
        // Playback step reached through the permission path; it is the same as the direct branch
        // in playVideo.
        currentSuperPlayerView = getCurrentPlayView()
        currentSuperPlayerView?.playWithModel2(playerModel, true)
    }

    /**
     * Default hook returns null, and because playback uses a null-safe call, nothing plays until a
     * subclass overrides this.
     */
    open fun getCurrentPlayView(): SuperPlayerView? {
        return null
    }

    /**
     * 权限被拒绝
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_NETWORK_STATE)
    fun showDeniedForPhoneState() {
        ToastEx.show("手机网络状态授权许可被拒绝，请考虑授予它才可以播放视频")
    }

    /**
     * 向用户说明需要该权限的原因
     */
    @OnShowRationale(Manifest.permission.ACCESS_NETWORK_STATE)
    fun showRationalForPhoneState(request: PermissionRequest?) {
        // The PermissionRequest is handed to the rationale dialog so the user's choice there can
        // continue or cancel the request.
        PermissionUtil.showRationaleDialog(requireContext(), "播放需要能获取手机网络状态权限", request!!)
    }

    /**
     * 用户选择了不再询问
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_NETWORK_STATE)
    fun showNeverAskAgain() {
        PermissionUtil.showNeverAsk(requireContext())
    }


    /**
     * OK HTTP 请求重置 URL
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUrlResult(result: RetTypes.Tweets.VideoUrlModel) {
        if (result.needHandle(mResetPlayCall)) {
            mResetPlayCall = null
            videoUrl = result.getDownloadUrl()
            // Rebuilds the ExoPlayer for the new URL. If playerView is null no player is created,
            // and the null-safe calls below do nothing.
            this.initPlayer()
            videoUrl?.let { url ->
                simpleExoPlayer?.setMediaItem(MediaItem.fromUri(url))
                simpleExoPlayer?.prepare()
                simpleExoPlayer?.playWhenReady = true
            }
        }
    }


    /**
     * OK HTTP 处理短链结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShortLink(result: RetTypes.Media.ShortLink) {
        // Only the ShortLink event for this fragment's pending request is accepted. The call is
        // cleared first, so a second event is ignored.
        if (!result.needHandle(mShortLinkCall)) {
            return
        }
        mShortLinkCall = null
        // Without materialInfo no share data is built and no dialog appears.
        materialInfo?.let {
            var shortLink = result.data
            if (!TextUtils.isEmpty(it.description)) {
                // The copy text is the description, a fixed prompt, the short link and trailing
                // spaces; with an empty description it starts at the prompt and ends with three
                // spaces.
                copywriting = it.description + ", 点击了解详情" + shortLink + "  "
            } else {
                copywriting = "点击了解详情" + shortLink + "   "
            }

            // The elvis applies only to the else branch, so the title is used when forwardTitle is
            // empty, and an empty string when the title is also null.
            var forwardTitle = if (!TextUtils.isEmpty(it.forwardTitle)) it.forwardTitle else it.title ?: ""
            var forwardContent = if (!TextUtils.isEmpty(it.forwardContent)) it.forwardContent else it.description
                    ?: ""
            // This line checks for null rather than emptiness, so an empty forwardImage is still
            // used in preference to resourceCover.
            var forwardImage = it.forwardImage ?: it.resourceCover ?: ""


            shareInfo = ShareInfo(
                forwardTitle,
                forwardContent,
                forwardImage,
                copywriting,
                id = it.id,
                advertisingImage = it.advertisingImage,
                subtitle = it.subtitle ?: it.description ?: ""
            )

            // The item's id and URL are copied so that a later DownloadPass saves the video that
            // was just shared.
            videoId = it.videoId
            videoUrl = it.videoUrl
            shareUrl()
        }

    }

    protected fun shareUrl() {
        shareInfo?.let {

            // The text is on the clipboard before the dialog opens, and the toast in clipboardTip
            // says so.
            clipboardTip(copywriting)

            mMaterialDialog = MaterialShareDialog.newInstance(it, MaterialShareDialog.ShareType.ShortVideo.ordinal)
            if (!mMaterialDialog.isShow()) {
                mMaterialDialog.show(this)
            }

        }
    }

    private fun clipboardTip(copyText: String?) {
        // A null copy text becomes an empty string.
        ClipboardUtil.copy(copyText ?: "")
        val drawable = resources?.getDrawable(R.drawable.shape_bg_white_alpha_85)
        ToastEx.showCustomTextView(activity, "分享文案已自动复制", drawable, -1)
    }


    protected fun loadShareShortLink(materialInfo: MaterialInfo) {

        // The default of 0 is placed in the u parameter as it stands.
        val user_id = AndroidKit.getIntPreference("user_id", 0)
        var share_url: String? = ""
        if (!TextUtils.isEmpty(materialInfo.pathUrl)) {
            var scriptUrl = materialInfo.pathUrl.orEmpty()
            // Example: a pathUrl without "http" gets BASE_URL_H5_NO_SLASH prepended. A full URL
            // containing site/#/p has every "#" replaced, giving site/?url=/p, and then
            // &c=<year-month>&u=<user id> is appended.
            share_url = if (!scriptUrl.contains("http")) {
                Urls.BASE_URL_H5_NO_SLASH + materialInfo.pathUrl
            } else if (scriptUrl.contains("site/#")) {
                scriptUrl.replace("#", "?url=") + "&c=" + TimeUtil.getYearMonth() + "&u=$user_id"
            } else {
                materialInfo.pathUrl
            }
        } else {
            // Used only when pathUrl is empty; a non-empty luoPage is shared directly.
            val luoPage = ViewUtil.getLuoPage(materialInfo)
            if (TextUtils.isEmpty(luoPage)) {
                // Maps the column id to a page name; an unlisted column gives an empty name and
                // therefore no URL.
                val entrance = when (materialInfo.resourceColumnFirId) {
                    FunctionHelper.ColumnFirId_Must_Listen_Daily -> "newDetails" //新闻
                    FunctionHelper.ColumnFirId_Weekly_Listening -> "storyDetail"
                    FunctionHelper.ColumnFirId_Case_Study -> "CaseBaseDetail" //案例库详情页
                    FunctionHelper.ColumnFirId_Free_knowledge -> "lookOnlineDetail"   //线上看-详情页
                    FunctionHelper.ColumnFirId_Quality_Course -> "courD" //直播详情页
                    FunctionHelper.ColumnFirId_Live -> "liveinfo" //直播详情页 预告
                    FunctionHelper.ColumnFirId_With_Running -> "withRunning" //随跑看详情页
                    FunctionHelper.ColumnFirId_Offline_Activities -> "granadaDetail" //排行榜详情页
                    else -> ""
                }
                // Example: a column mapped to "storyDetail" with resourceId 7 gives
                // BASE_URL_H5_SHARE?url=/storyDetail/7&c=<year-month>&u=<user id>. Offline
                // activities use activityCenterId instead of resourceId.
                share_url = if (!TextUtils.isEmpty(entrance)) {
                    "${Urls.BASE_URL_H5_SHARE}?url=/$entrance/${if (materialInfo.resourceColumnFirId != FunctionHelper.ColumnFirId_Offline_Activities) materialInfo.resourceId else materialInfo.activityCenterId}&c=${TimeUtil.getYearMonth()}&u=$user_id"
                } else ""
            } else {
                share_url = luoPage
            }
        }
        println("TAG,,    loadShareShortLink   shareUrl: $share_url")

        //发起网络请求,生成短链接
        if (!TextUtils.isEmpty(share_url)) {
            val hashMap = HashMap<String, String>().apply {
                put("url", share_url!!)
            }

            mShortLinkCall = Requestor.Media.getShareShortLink("common/url/short", hashMap)
        }
    }

    /**
     * ModalDialog is the default, but both callers pass a wrap-content bottom sheet.
     */
    private fun showMaterialShareView(dialogBehavior: DialogBehavior = ModalDialog) {
        val materialDialog = MaterialDialog(requireContext(), dialogBehavior).show {
            customView(R.layout.fragment_share_operation, scrollable = true, noVerticalPadding = true)
        }
        mShareDialog = materialDialog
        val customView = materialDialog.getCustomView()
        shareContainer = customView.findViewById(R.id.share_operator_container)
        viewAlumView = customView.findViewById(R.id.view_album_container)
        shareCircleView = customView.findViewById(R.id.share_circle)
        shareFriendView = customView.findViewById(R.id.share_friend)

        val wxTextView = customView.findViewById<TextView>(R.id.wx_tv)
        if (saveLocal) {
            shareCircleView.visibility = View.GONE
            wxTextView.text = resources.getString(R.string.share_friend_circle_or_wx)
        }

        // Opens the album and closes the sheet.
        viewAlumView.setOnClickListener {
            ViewUtil.openAlum(requireContext())
            mShareDialog.dismiss()
        }
        shareCircleView.setOnClickListener {
            // Both share buttons act only when ViewUtil.installWx returns true; otherwise the
            // sheet stays open.
            if (ViewUtil.installWx(requireContext())) {
                ViewUtil.launchWechat(requireContext())
                mShareDialog.dismiss()
            }
        }
        shareFriendView.setOnClickListener {
            if (ViewUtil.installWx(requireContext())) {
                ViewUtil.launchWechat(requireContext())
                mShareDialog.dismiss()
            }
        }
    }

    /**
     *  处理保存短视频回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(pass: DownloadPass) {
        // This overload is told apart from the VideoModel handler by its event type. For videoId
        // "42" the album is searched for video_42.mp4, and a null videoId gives video_null.mp4.
        saveLocal = pass.isLocal

        val displayName = "video_" + videoId + ".mp4"
        if (AlbumNotifyHelper.albumHasVideo(arrayOf(displayName))) {

            showMaterialShareView(BottomSheet(LayoutMode.WRAP_CONTENT))
            MaterialTipDialog.newInstance(true).show(this)
        } else {
            // Reset before each new download so that closing the dialog is treated as a
            // cancellation until onTaskComplete sets it.
            downloadComplete = false
            createDownloadManager()
            showMaterialDownloadView(BottomSheet(LayoutMode.WRAP_CONTENT))
        }
    }

    fun createDownloadManager() {
        // A new manager is created for every download, with this fragment as its listener.
        downloadShortVideoManager = DownloadShortVideoManager(requireContext(), videoUrl!!, videoId, this)
    }


    private fun showMaterialDownloadView(dialogBehavior: DialogBehavior = ModalDialog) {
        val materialDialog = MaterialDialog(requireContext(), dialogBehavior).show {
            customView(R.layout.fragment_download_operation, scrollable = true, noVerticalPadding = true)
            // Closing the dialog before completion stops the manager and shows a toast saying the
            // download was cancelled.
            this.setOnDismissListener {
                //如果没有下载完成, 取消下载(销毁 task)
                if (!downloadComplete) {

                    cancelTask()
                    val toastBackground = resources.getDrawable(R.drawable.shape_bg_cancel_alpha_80)
                    ToastEx.showCustomTextView(context, "已取消下载", toastBackground, R.color.white)

                }
            }
        }
        this.materialDialog = materialDialog

        val customView = materialDialog.getCustomView()
        // The download starts only after the dialog is shown, and the progress views are looked up
        // afterwards.
        downloadShortVideoManager.start()

        progressState = customView.findViewById(R.id.loading_state)
        loadingContainer = customView.findViewById(R.id.download_container)

    }

    private fun cancelTask(dismiss: Boolean = true) {
        // Dismissing also runs the listener set in showMaterialDownloadView, which stops the
        // manager again and shows the cancel toast whenever downloadComplete is false.
        downloadShortVideoManager.stop()
        if (dismiss) {
            materialDialog.dismiss()
        }
    }

    override fun onTaskStart() {

    }

    override fun updateDownloadProgress(info: BreakpointInfo?) {
        // info must be non-null. With si set to true, units of 1000 are used, so 2500000 bytes
        // reads as 2.5 MB.
        totalLength = info?.totalLength!!
        println("TAG,  updateDownloadProgress   totalLength: $totalLength")
        //将最大值重新赋予给readable
        readableTotalLength = Util.humanReadableBytes(totalLength, true)
    }


    override fun onTaskComplete(task: DownloadTask, cause: EndCause, realCause: Exception?, taskSpeed: SpeedCalculator) {

        println("TAG,  onTaskComplete   cause.toString(): $cause")
        // On COMPLETED the file is added to the album and the flag is set before cancelTask, so
        // closing the dialog does not show the cancel toast.
        if (cause == EndCause.COMPLETED) {
            val absolutePath = task.file!!.path
            println("TAG,  onTaskComplete   absolutePath: $absolutePath")
            println("TAG,  onTaskComplete   task.filename: ${task.filename}")
            //下载完成,插入相册
            AlbumNotifyHelper.insertVideoToAlum(requireContext(), absolutePath, task.filename)
            downloadComplete = true
            showMaterialShareView(BottomSheet(LayoutMode.WRAP_CONTENT))
            MaterialTipDialog.newInstance(true).show(this)

        }
        // Any reported error clears the flag, so the dismissal below is treated as a cancellation.
        if (realCause != null) {
            println("TAG,  download error : $realCause")
            downloadComplete = false
        }
        // Runs for every end cause: it stops the manager and closes the download dialog.
        cancelTask()
    }

    override fun onProgressWithSpeed(task: DownloadTask, currentOffset: Long, taskSpeed: SpeedCalculator) {
        //当前
        val currentStr = Util.humanReadableBytes(currentOffset, true)
        println("TAG,  onProgressWithSpeed   currentOffset: $currentOffset")

        // Example: totalLength 2500000 and currentOffset 1250000 give 1250000 / 2500000f * 100 =
        // 50, so the text shows 2.5 MB/50%.
        progressState.text = "下载中  $readableTotalLength/${(currentOffset / (totalLength * 1f) * 100).toInt()}%"
    }

}
