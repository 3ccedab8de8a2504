/*
 * Plays a material video with ExoPlayer and lets the user share it or download it to the album.
 * `init` registers on the event bus, reads the `MaterialInfo` extra, asks for a short share link
 * and builds the player from the video URL. Network replies arrive as EventBus events, and each is
 * matched against the `Call` stored in `mShortLinkCall` or `mResetPlayCall`. A `DownloadPass`
 * event either opens the share sheet, when the album already has the video, or starts a
 * `DownloadShortVideoManager` whose `DownloadShortListener` callbacks drive the progress text and
 * the completion step. The player is released in `onPause` or `onStop` depending on API level, its
 * position is saved, and it is rebuilt in `onResume`.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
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
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.MaterialTipDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AlbumNotifyHelper
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.manager.DownloadShortListener
import com.pelbefen.century.manager.DownloadShortVideoManager
import com.pelbefen.century.manager.UShareManager
import com.pelbefen.century.model.DownloadPass
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.ClipboardUtil
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.ToolBarEx
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.File
import java.io.FileNotFoundException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Implements `DownloadShortListener` so the download manager created in `createDownloadManager`
 * reports start, progress and completion back to this activity.
 */
class VideoMaterialPlayActivity : BaseActivity(), DownloadShortListener {

    companion object {
        const val KEY_INFO = "info"

        @JvmStatic
        fun open(context: Context, materialInfo: MaterialInfo?): Boolean {
            val intent = Intent(context, VideoMaterialPlayActivity::class.java)
            intent.putExtra(KEY_INFO, materialInfo)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    private lateinit var playerView: PlayerView
    private var startAutoPlay = false
    /**
     * `startPosition` and `startWindow` are written by `releasePlayer` and read by `initPlayer` to
     * seek, so playback resumes where it stopped; both start at 0 for the first build.
     */
    private var startPosition: Long = 0L
    private var startWindow = 0
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private val playbackStateListener = playbackStateListener()
    private var videoUrl: String? = null
    private var videoId: String? = null
    private lateinit var downloadShortVideoManager: DownloadShortVideoManager
    /**
     * Total size from the breakpoint info and the divisor for the percentage in
     * `onProgressWithSpeed`; it stays 0 until `updateDownloadProgress` runs.
     */
    var totalLength: Long = 0
    var readableTotalLength: String? = null


    private lateinit var materialDialog: MaterialDialog
    private lateinit var progressState: TextView
    private lateinit var loadingContainer: FrameLayout
    /**
     * Read by the download dialog's dismiss listener: false means the dismissal counts as a user
     * cancel and shows the cancel toast.
     */
    private var downloadComplete = false
    /**
     * Kept so `handleUrlResult` reacts only to the reply of its own request; cleared once handled.
     */
    private var mResetPlayCall: Call<String>? = null
    private var materialInfo: MaterialInfo? = null

    private lateinit var mShareDialog: MaterialDialog
    private lateinit var shareContainer: LinearLayout
    private lateinit var viewAlumView: FrameLayout
    private lateinit var shareCircleView: FrameLayout
    private lateinit var shareFriendView: FrameLayout

    private lateinit var shareCopy: TextView

    private var shareInfo: ShareInfo? = null

    private lateinit var mMaterialDialog: MaterialShareDialog

    /**
     * Copied from the last `DownloadPass`; when true, the share sheet hides the moments entry and
     * relabels the friend entry.
     */
    private var saveLocal = false
    lateinit var shareManager: UShareManager
    /**
     * Pending short-link request, matched in `handleShortLink` and cleared after use.
     */
    private var mShortLinkCall: Call<String>? = null
    /**
     * Share copy text; empty until `handleShortLink` builds it, and copied to the clipboard by
     * `shareUrl`.
     */
    private var copywriting: String = ""

    private lateinit var clickShareContainer: LinearLayout

    /**
     * Order matters: `initView` fills `materialInfo`, `initData` copies `videoUrl` from it, and
     * `initPlayer` needs that URL.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        initView()
        initData()
        initPlayer()
    }

    private fun initView() {
        // All view lookups go through `mHelper`; if it is null, the rest of view setup is skipped.
        val mHelper = mHelper ?: return
        // This must run before loadShareShortLink, which builds the share URL from materialInfo.
        materialInfo = intent.getSerializableExtra(KEY_INFO) as MaterialInfo?

        val mToolBarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        mToolBarEx.doOnApplyWindowInsets()
        loadShareShortLink()
        findViewById<ToolBarEx>(R.id.toolbar_ex).setBackIconRes(R.drawable.ic_white_back)

        shareManager = UShareManager(this)

        shareCopy = mHelper.getView(R.id.share_text)

        shareCopy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // A non-empty `pathUrl` wins and opens a web page; otherwise the column id is
                // required, and with neither, the click does nothing.
                if (materialInfo == null) return
                if (!TextUtils.isEmpty(materialInfo?.pathUrl)) {
                    FunctionHelper.popSpecialPageByWebUrl(
                        this@VideoMaterialPlayActivity,
                        materialInfo?.pathUrl
                    )
                    return
                }
                if (materialInfo?.resourceColumnFirId == null) return
                FunctionHelper.popSpecialPageByColumnFirId(
                    this@VideoMaterialPlayActivity,
                    materialInfo?.resourceColumnFirId,
                    materialInfo?.resourceId,
                    materialInfo?.activityCenterId
                )
            }
        })


        clickShareContainer = mHelper.getView(R.id.share_container)
        playerView = mHelper.getView(R.id.playView)

        // Hide the share bar while the player controls are shown
        playerView.setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                if (visibility == View.VISIBLE) {
                    clickShareContainer.visibility = View.GONE
                } else {
                    clickShareContainer.visibility = View.VISIBLE
                }
            }
        })
        mHelper.setClick(R.id.one_click_sharing, object : View.OnClickListener {
            override fun onClick(v: View?) {
                shareUrl()
            }
        })
    }

    /**
     * Builds the long share URL and requests its short form. A `pathUrl` containing "http" is used
     * as is; otherwise it is appended to `BASE_URL_H5_NO_SLASH`, so "/a/b" becomes that base plus
     * "/a/b". Without `pathUrl`, the column id picks a route; offline activities use
     * `activityCenterId` and other columns use `resourceId`, and `c` gets the year-month and `u`
     * the stored user id (0 if absent). An unmatched column leaves the route empty, and no request
     * is sent.
     */
    private fun loadShareShortLink() {
        val user_id = AndroidKit.getIntPreference("user_id", 0)
        var shareUrl: String? = ""
        materialInfo?.also {
            if (!TextUtils.isEmpty(it.pathUrl)) {
                shareUrl = if (it.pathUrl!!.contains("http")) {
                    it.pathUrl
                } else {
                    Urls.BASE_URL_H5_NO_SLASH + it.pathUrl
                }
            } else {
                var route = ""
                when (it.resourceColumnFirId) {
                    FunctionHelper.ColumnFirId_Quality_Course -> route = "courD"
                    FunctionHelper.ColumnFirId_Must_Listen_Daily -> route = "newDetails"
                    FunctionHelper.ColumnFirId_Weekly_Listening -> route = "storyDetail"
                    FunctionHelper.ColumnFirId_Case_Study -> route = "CaseBaseDetail"
                    FunctionHelper.ColumnFirId_Free_knowledge -> route = "lookOnlineDetail"
                    FunctionHelper.ColumnFirId_Live -> route = "liveinfo"
                    FunctionHelper.ColumnFirId_With_Running -> route = "withRunning"
                    FunctionHelper.ColumnFirId_Offline_Activities -> route = "granadaDetail"
                }
                if (!TextUtils.isEmpty(route)) {
                    shareUrl =
                        Urls.BASE_URL_H5_SHARE + "?url=/" + route + "/" + (if (it.resourceColumnFirId == FunctionHelper.ColumnFirId_Offline_Activities) it.activityCenterId else it.resourceId
                            .toString()) + "&c=" + TimeUtil.getYearMonth() + "&u=" + user_id
                }
            }
            println("TAG,,    loadShareShortLink   shareUrl: $shareUrl")
            if (!TextUtils.isEmpty(shareUrl))
                shareUrl?.also {
                    val params = HashMap<String, String?>()
                    params["url"] = it
                    // The reply comes back as a `RetTypes.Media.ShortLink` event handled by
                    // `handleShortLink`.
                    mShortLinkCall = Requestor.Media.getShareShortLink("common/url/short", params)
                }
        }
    }

    private fun initData() {
        materialInfo?.let {
            videoUrl = it.videoUrl
            videoId = it.videoId
        }
    }

    /**
     * Does nothing until `handleShortLink` has set `shareInfo`; then it copies the copy text to
     * the clipboard and opens a short-video share dialog.
     */
    private fun shareUrl() {
        if (shareInfo != null) {
            clipboardTip(copywriting)
            mMaterialDialog = MaterialShareDialog.newInstance(
                shareInfo,
                MaterialShareDialog.ShareType.ShortVideo.ordinal
            )
            if (!mMaterialDialog.isShow) {
                mMaterialDialog.show(this)
            }
        }
    }

    /**
     * Creates a fresh player on each call, seeks to the saved window and position, and stores it
     * in `simpleExoPlayer` so the lifecycle methods can release it.
     */
    private fun initPlayer() {
        val player = SimpleExoPlayer.Builder(this).build()
        playerView.player = player
        val mediaItem = MediaItem.fromUri(videoUrl!!)
        player.setMediaItem(mediaItem)
        player.addListener(playbackStateListener)
        player.playWhenReady = true
        player.seekTo(startWindow, startPosition)
        player.prepare()
        player.play()
        simpleExoPlayer = player
    }

    /**
     * One listener instance is created per activity, so `onDestroy` can remove the same object
     * that `initPlayer` added.
     */
    private fun playbackStateListener() = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
        }
    }

    /**
     * Requests a new mp4 URL for `videoId`; the answer is handled by `handleUrlResult`, which
     * rebuilds the player.
     */
    fun resetPlayUrl() {
        mResetPlayCall = Requestor.Tweets.getTweetVideoUrlRequest("tweet/getVideoMp4Url", videoId)
    }

    /**
     * Passes this activity as the listener, so every download callback lands in the overrides
     * below.
     */
    fun createDownloadManager() {
        downloadShortVideoManager = DownloadShortVideoManager(
            this,
            videoUrl!!,
            videoId,
            this
        )
    }

    /**
     * Shows the download sheet and starts the download. Dismissing the sheet before
     * `downloadComplete` is set stops the download and shows a cancel toast. `progressState` and
     * `loadingContainer` are looked up from the custom layout after `start()`.
     */
    private fun showMaterialDownloadView(behavior: DialogBehavior = ModalDialog) {
        materialDialog = MaterialDialog(this, behavior).show {
            customView(
                R.layout.fragment_download_operation,
                scrollable = true,
                noVerticalPadding = true
            )
            // Also fires when `cancelTask` dismisses the sheet itself, so the completion path must
            // set `downloadComplete` first to avoid the cancel toast.
            setOnDismissListener {
                if (!downloadComplete) {
                    cancelTask()
                    val drawable = resources.getDrawable(R.drawable.shape_bg_cancel_alpha_80)
                    ToastEx.showCustomTextView(
                        context,
                        "已取消下载",
                        drawable,
                        R.color.white
                    )
                }
            }
        }
        val customView = materialDialog.getCustomView()
        downloadShortVideoManager.start()
        progressState = customView.findViewById(R.id.loading_state)
        loadingContainer = customView.findViewById(R.id.download_container)
    }


    private fun clipboardTip(copyText: String?) {
        // A null text is copied as an empty string.
        ClipboardUtil.copy(copyText ?: "")
        val drawable = resources?.getDrawable(R.drawable.shape_bg_white_alpha_85)
        ToastEx.showCustomTextView(this, "分享文案已自动复制", drawable, Color.WHITE)
    }


    /**
     * Builds the post-download share sheet. The album entry opens the album, and both WeChat
     * entries launch WeChat only if `installWx` reports it installed; each successful action
     * dismisses the sheet.
     */
    private fun showMaterialShareView(behavior: DialogBehavior = ModalDialog) {
        mShareDialog = MaterialDialog(this, behavior).show {
            customView(
                R.layout.fragment_share_operation,
                scrollable = true,
                noVerticalPadding = true
            )
        }
        val customView = mShareDialog.getCustomView()

        shareContainer = customView.findViewById(R.id.share_operator_container)
        viewAlumView = customView.findViewById(R.id.view_album_container)
        shareCircleView = customView.findViewById(R.id.share_circle)
        shareFriendView = customView.findViewById(R.id.share_friend)
        val tv_wx = customView.findViewById<TextView>(R.id.wx_tv)
        if (saveLocal) {
            shareCircleView.visibility = View.GONE
            tv_wx.text = resources.getString(R.string.share_friend_circle_or_wx)
        }

        viewAlumView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ViewUtil.openAlum(this@VideoMaterialPlayActivity)
                mShareDialog.dismiss()
            }

        })


        shareCircleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ViewUtil.installWx(this@VideoMaterialPlayActivity)) return
                ViewUtil.launchWechat(this@VideoMaterialPlayActivity)
                mShareDialog.dismiss()
            }
        })

        shareFriendView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ViewUtil.installWx(this@VideoMaterialPlayActivity)) return
                ViewUtil.launchWechat(this@VideoMaterialPlayActivity)
                mShareDialog.dismiss()
            }
        })
    }

    override fun onTaskStart() {

    }

    override fun updateDownloadProgress(info: BreakpointInfo?) {
        // Takes the total length from the breakpoint info, and keeps a human-readable form for the
        // progress text.
        totalLength = info?.totalLength!!
        println("TAG,  updateDownloadProgress   totalLength: $totalLength")
        readableTotalLength = Util.humanReadableBytes(totalLength, true)
    }

    /**
     * On `COMPLETED`, the file is added to the album, the share sheet and a tip dialog are shown,
     * and `downloadComplete` is set. Any non-null `realCause` clears that flag again. Every path
     * ends in `cancelTask`, which stops the manager and dismisses the download sheet.
     */
    override fun onTaskComplete(
        task: DownloadTask,
        cause: EndCause,
        realCause: Exception?,
        taskSpeed: SpeedCalculator
    ) {
        println("TAG,  onTaskComplete   cause.toString(): $cause")
        when (cause) {
            EndCause.COMPLETED -> {

                val absolutePath = task.file!!.path
                println("TAG,  onTaskComplete   absolutePath: $absolutePath")
                println("TAG,  onTaskComplete   task.filename: ${task.filename}")
                AlbumNotifyHelper.insertVideoToAlum(this, absolutePath, task.filename)
                // Set before `cancelTask` below dismisses the sheet, so its dismiss listener does
                // not treat a finished download as a cancel.
                downloadComplete = true

                /*显示可以分享的状态*/

                this@VideoMaterialPlayActivity.showMaterialShareView(BottomSheet(LayoutMode.WRAP_CONTENT))
                MaterialTipDialog.newInstance(true).show(this)
            }
            else -> {
            }
        }
        // With an error cause, the flag is false, so the dismissal in `cancelTask` shows the
        // cancel toast.
        realCause?.let { it ->
            println("TAG,  download error : $realCause")
            downloadComplete = false
        }
        cancelTask()
    }

    /**
     * Wraps a fixed video URL through `shareManager` and sends it to the chosen platform, with
     * `shareManager`'s listener receiving the result.
     */
    private fun shareVideo(platform: SHARE_MEDIA) {
        ShareAction(this@VideoMaterialPlayActivity)
            .withMedia(shareManager.setShareUVideo("https://stream7.iqilu.com/10339/upload_transcode/202002/09/20200209104902N3v5Vpxuvb.mp4"))
            .setPlatform(platform)
            .setCallback(shareManager?.shareListener)
            .share()
    }


    override fun onProgressWithSpeed(
        task: DownloadTask,
        currentOffset: Long,
        taskSpeed: SpeedCalculator
    ) {
        val readableOffset = Util.humanReadableBytes(currentOffset, true)
        println("TAG,  onProgressWithSpeed   currentOffset: $currentOffset")
        // Percentage of bytes received: for example, 5,000,000 of 20,000,000 gives 0.25 × 100 =
        // 25, shown as "25%" after `toInt` truncation.
        val progress = currentOffset / (totalLength * 1f) * 100
        progressState.text = "下载中  ${readableTotalLength}/${progress.toInt()}%"
    }

    /**
     * Stops the manager and, unless `dismiss` is false, closes the download sheet, which runs its
     * dismiss listener.
     */
    private fun cancelTask(dismiss: Boolean = true) {
        downloadShortVideoManager.stop()
        if (dismiss) materialDialog.dismiss()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(pass: DownloadPass) {
        saveLocal = pass.isLocal
        val name = "video_${videoId}.mp4"
        val isVideoFileExists =
            AlbumNotifyHelper.albumHasVideo(arrayOf(name))
        if (isVideoFileExists) {
            this@VideoMaterialPlayActivity.showMaterialShareView(BottomSheet(LayoutMode.WRAP_CONTENT))
            MaterialTipDialog.newInstance(true).show(this)
        } else {
            downloadComplete = false
            createDownloadManager()
            this@VideoMaterialPlayActivity.showMaterialDownloadView(
                BottomSheet(
                    LayoutMode.WRAP_CONTENT
                )
            )
        }
        return
    }


    /**
     * Checks for "video_<videoId>.mp4" in the directory from `IOUtil.getParentFile`, and returns
     * false if that lookup throws `FileNotFoundException`.
     */
    fun isVideoFileExists(): Boolean {
        return try {

            val parentFile = IOUtil.getParentFile(this)
            val name = "video_${videoId}.mp4"
            val file = File(parentFile.absolutePath, name)
            file.exists()
        } catch (fe: FileNotFoundException) {
            false
        }
    }


    override fun onResume() {
        super.onResume()
        // Below API 24 the player is released in onPause, from API 24 in onStop. Either way it is
        // rebuilt only when null, so the player created in init is not duplicated.
        if (simpleExoPlayer == null) {
            initPlayer()
            playerView.onResume()
        }
    }

    /**
     * Below API 24, the player is released here; `releasePlayer` saves the position for the next
     * `onResume`.
     */
    override fun onPause() {
        super.onPause()
        if (com.google.android.exoplayer2.util.Util.SDK_INT < 24) {
            simpleExoPlayer?.pause()
            releasePlayer()
        }
    }

    /**
     * From API 24 on, the player is released in `onStop` instead, so playback can continue while
     * the activity is paused but still visible.
     */
    override fun onStop() {
        super.onStop()
        if (com.google.android.exoplayer2.util.Util.SDK_INT >= 24) {
            simpleExoPlayer?.pause()
            releasePlayer()
        }
    }

    /**
     * Saves the position, window and play-when-ready state before releasing, then nulls the field,
     * which is what lets `onResume` rebuild the player.
     */
    private fun releasePlayer() {

        simpleExoPlayer?.let {
            startPosition = it.currentPosition
            startWindow = it.currentWindowIndex
            startAutoPlay = it.playWhenReady
            it.release()
        }
        simpleExoPlayer = null
    }

    /**
     * Releases the share manager, and the player if a lifecycle release has not already nulled it.
     */
    override fun onDestroy() {
        super.onDestroy()
        shareManager.release()
        simpleExoPlayer?.removeListener(playbackStateListener)
        simpleExoPlayer?.release()
        simpleExoPlayer = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShortLink(ret: RetTypes.Media.ShortLink) {
        if (!ret.needHandle(this.mShortLinkCall)) return
        mShortLinkCall = null
        materialInfo?.apply {
            // Both branches end in trailing spaces, so the copy text is never empty and its last
            // character is a space for the icon span below.
            copywriting = if (!TextUtils.isEmpty(materialInfo?.description))
                "${materialInfo?.description}, 点击了解详情${ret.data}  "
            else
                "点击了解详情${ret.data}   "

            val forwardTitle =
                if (!TextUtils.isEmpty(materialInfo?.forwardTitle)) materialInfo?.forwardTitle
                else materialInfo?.title ?: ""
            val description =
                if (!TextUtils.isEmpty(materialInfo?.forwardContent)) materialInfo?.forwardContent
                else materialInfo?.description ?: ""

            val forwardImage =
                materialInfo?.forwardImage ?: materialInfo?.resourceCover

            val imagePath = forwardImage ?: ""

            val resourceId = materialInfo?.id
            val advertisingImage = materialInfo?.advertisingImage

            val summary = materialInfo?.subtitle ?: materialInfo?.description ?: ""

            val resourceTitle = materialInfo?.title

            shareInfo = ShareInfo(
                forwardTitle,
                description,
                imagePath,
                copywriting,
                null,
                resourceId,
                null,
                null,
                0,
                0,
                advertisingImage,
                null,
                null,
                0,
                false,
                summary,
                resourceTitle,
                null,
                null,
                null,
                null,
                null
            )

            // Put the link icon over the last character of the copy text
            val string = SpannableString(copywriting)
            val drawable = resources.getDrawable(R.drawable.ic_link_detail)
            drawable.setBounds(
                0,
                0,
                resources.getDimension(R.dimen.dp_40).toInt(),
                resources.getDimension(R.dimen.dp_16).toInt()
            )
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            // Covers the last character only: for a 30-character copy text the span runs from 29
            // to 30, replacing the final space with the link icon.
            string.setSpan(imageSpan, copywriting.length - 1, copywriting.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            shareCopy.text = string
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUrlResult(ret: RetTypes.Tweets.VideoUrlModel) {
        if (!ret.needHandle(this.mResetPlayCall)) return
        mResetPlayCall = null
        videoUrl = ret.downloadUrl
        initPlayer()
    }

    /**
     * Layout inflated by `BaseActivity` for this screen.
     */
    override fun getContentId() = R.layout.activity_video_material_play
}
