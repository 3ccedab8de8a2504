/*
 * Shows a paged, vertically scrolling list of video items and plays one of them at a time inline.
 * RefreshController callbacks start page requests, each pending request is kept in a Call field,
 * and EventBus handlers on the main thread apply a reply only when needHandle matches the stored
 * call, then clear that call. When the adapter reports a play action, the activity records the row
 * position, releases the players in the adapter's playViewMap, and requests view-count and signed
 * play parameters. The play-parameter reply builds a SuperPlayerModel and plays it in the view
 * found under playPosition. Playback events start or stop a 10-second timer that posts a view-log
 * upload to the main thread, and full-screen events move the player into a landscape container.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlayerListAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.connectivity.base.ConnectivityProvider
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayFullEvent
import com.pelbefen.century.model.PlaybackEvent
import com.pelbefen.century.model.PlayerIntentExtra
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.PermissionUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.LoadMoreRecycleView
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import com.tencent.liteav.demo.play.SuperPlayerModel
import com.tencent.liteav.demo.play.SuperPlayerVideoId
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.rtmp.TXLiveBase

import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permissions.dispatcher.PermissionRequest

import retrofit2.Call

class PlaybackListActivity : BaseActivity(),
    PlayerListAdapter.OnPlayActionListener {
    private lateinit var mListLayout: LoadMoreRecycleView
    private lateinit var mStatusLayout: StatusFrameLayout
    private lateinit var playerRecyclerList: GoogleStyleRefreshRecycleView
    private lateinit var playLandContainer: FrameLayout
    /**
     * Holds the pending page request; the CommonInfo and Error handlers act only on a reply
     * matching this call and then set it to null, so a stale reply is ignored. The other Call
     * fields follow the same pattern for their own replies.
     */
    private var mCall: Call<String>? = null
    private var mMediaCall: Call<String>? = null
    private var mCollectedCall: Call<String>? = null
    private var mCancelCollectedCall: Call<String>? = null
    private var mTencentLinkCall: Call<String>? = null
    private var playerListAdapter: PlayerListAdapter? = null
    private var mRefreshController: RefreshController? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Adapter position most recently passed to the smooth scroller.
     */
    private var mToPosition: Int = 0
    private var currentPageInfo: PageInfo? = null
    private var currentSuperPlayerView: SuperPlayerView? = null
    /**
     * -1 means no label filter; any other value, including null, adds a labelId parameter in
     * loadResourceRequest.
     */
    var mLabelId: Int? = -1
    var columnFirId: Int = 0
    var sortName: String = "sort"
    /**
     * Adapter position of the row that is playing; every getCurrent* lookup uses it as the map
     * key. It starts with the value from the intent extra.
     */
    var playPosition = -1
    /**
     * -1 until the first scroll larger than 10 px; then 0 for dy > 0 and 1 for dy < 0. autoPlay
     * passes it to wantsToPlay.
     */
    private var scrollDirection = -1
    private var currentPages = 1
    private var mRecordLogCall: Call<String>? = null
    private var shareDialog: ShareDialog? = null
    private var multipleCardDialog: MultipleCardsShareDialog? = null
    var rightType: Int = 0
    private var shareInfo: ShareInfo? = null
    /**
     * Only produces timer ticks on its own thread; each tick posts mRecordTimeTask to mHandler, so
     * the log request itself is built on the main thread.
     */
    private var mExecutorService: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor()
    private var mScheduleFuture: ScheduledFuture<Any>? = null
    private val mHandler: Handler = Handler()
    private val mRecordTimeTask = object : Runnable {
        override fun run() {
            println("TAG  AudioPlayService -->>> 2222  mSavePlayTimeTask  -->>>>>  ")
            recordPlayTimeLog()
        }
    }

    /**
     * Row position of the item last liked or unliked; the collect replies use it to replace that
     * row's PageInfo in the adapter.
     */
    private var currentPosition: Int = -1

    override fun getContentId(): Int {
        return R.layout.activity_play_back_list
    }

    /**
     * The bus is registered before any request is sent, so no reply can arrive before this
     * activity is subscribed.
     */
    override fun init(savedInstanceState: Bundle?) {
        this.register_bus()
        this.initIntentExtra()
        val container = findViewById<FrameLayout>(R.id.container)
        doOnApplyWindowInsets(container)
        getMHelper()?.run {
            this.setClick(R.id.close) {
                // Releases every player before the activity closes.
                pauseRestPlayView(true)
                finish()
            }
            playLandContainer = this.getView(R.id.play_land_container)
            mStatusLayout = this.getView(R.id.status_layout)
            playerRecyclerList = this.getView(R.id.play_recycler)
            mListLayout = playerRecyclerList.getListLayout()
            mRefreshController = RefreshController(playerRecyclerList)
            mRefreshController?.setRefreshListener(object :
                RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    // A pull-to-refresh starts again from page 1; the page size is fixed at 100.
                    currentPages = 1
                    loadResourceRequest(currentPages, 100)
                }

                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    // A load-more uses the page number supplied by the controller.
                    currentPages = page
                    loadResourceRequest(currentPages, 100)
                }
            })
            playerListAdapter = PlayerListAdapter(this@PlaybackListActivity, playPosition)
            playerListAdapter?.playActionListener = this@PlaybackListActivity
            linearLayoutManager = LinearLayoutManager(this@PlaybackListActivity)
            mListLayout.setLayoutManager(linearLayoutManager)
            mListLayout.adapter = playerListAdapter
            mListLayout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = recyclerView.layoutManager
                    val childCount = if (null == layoutManager) 0 else layoutManager.childCount
                    // Acts only when scrolling has stopped and rows are attached, so the auto-play
                    // choice runs once at the end of each scroll or fling.
                    if (childCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        println("TAG      Playback   ->> onScrollStateChanged -->>    scrollDirection  >> $scrollDirection")
                        if (scrollDirection >= -1) {
                            autoPlay(childCount, layoutManager, recyclerView, newState)
                        } else {
                            mToPosition = playPosition + 1
                            scrollToPositionByScroller(mToPosition)
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    println("TAG      Playback   ->> onScrolled -->>   dy -- >> : $dy")
                    // Movements of 10 px or less leave the last direction unchanged. For example,
                    // dy = 25 sets 0, dy = -40 sets 1, and dy = -4 keeps the previous value.
                    if (Math.abs(dy) > 10) {
                        scrollDirection = if (dy > 0) {
                            0
                        } else {
                            1
                        }
                    }
                }
            })
            // The first page is requested only after the adapter and scroll listener are in place.
            loadFirstPageResource()
        }
    }

    /**
     * Walks the attached children from top to bottom and picks the first PlayerHolder whose
     * wantsToPlay accepts the current scroll direction. It smooth-scrolls that row to the top and
     * starts its playback. The break makes sure only one row starts, and holders of other types
     * are skipped.
     */
    private fun autoPlay(
        childCount: Int,
        layoutManager: RecyclerView.LayoutManager?,
        recyclerView: RecyclerView,
        newState: Int
    ) {
        println("TAG      Playback   ->> onScrollStateChanged -->>  childCount -- >> $childCount")
        for (i in 0 until childCount) {
            // getChildAt indexes attached views, not adapter positions, so the adapter position is
            // read separately below.
            val childView = layoutManager?.getChildAt(i)!!
            val viewHolder = recyclerView.getChildViewHolder(childView)
            if (viewHolder is PlayerListAdapter.PlayerHolder) {
                val childPosition = recyclerView.getChildAdapterPosition(childView)
                println("TAG      Playback   ->> onScrollStateChanged -->>  childPosition -- >> $childPosition")
                val wantsToPlay = viewHolder.wantsToPlay(scrollDirection)
                if (wantsToPlay) {
                    mToPosition = childPosition
                    scrollToPositionByScroller(childPosition)
                    println("TAG      Playback   ->> onScrollStateChanged -->>  mToPosition -- >> $mToPosition")

                    viewHolder.startClickPlay()
                    break
                }
            }
        }
    }

    /**
     * Snaps the target item to the start edge, so a scrolled-to row lines up with the top of the
     * list.
     */
    inner class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    /**
     * Sends the detail request only for its side effect; the MediaModel handler just clears
     * mMediaCall.
     */
    fun addSeeCount(videoId: String) {
        mMediaCall = Requestor.Media.getSingleCourseVideoDetails("cont/resource/get", videoId)
    }

    /**
     * If the extra is absent, every field keeps its default, such as playPosition -1 and sortName
     * "sort".
     */
    private fun initIntentExtra() {
        val playerExtra = intent.getParcelableExtra<PlayerIntentExtra>(KEY_PLAY_EXTRA)
        playerExtra?.run {
            mLabelId = labelId
            this@PlaybackListActivity.sortName = this.sortName ?: "sort"
            this@PlaybackListActivity.rightType = this.rightType
            this@PlaybackListActivity.playPosition = this.playPosition
            this@PlaybackListActivity.columnFirId = this.columnFirId
        }
    }

    /**
     * Builds only the filters that are set. For example, mLabelId = 5, columnFirId = 0 and
     * rightType = 2 give {labelId: "5", rightsType: 2}; labelId is sent as a string and the other
     * two as ints. Results are sorted by sortName in descending order.
     */
    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        val params = HashMap<String, Any>()
        if (mLabelId == null || mLabelId != -1) {
            params["labelId"] = mLabelId.toString()
        }
        if (columnFirId != 0) {
            params["columnFirId"] = columnFirId
        }
        if (rightType != 0) {
            params["rightsType"] = rightType
        }
        mCall =
            Requestor.Found.CommonRecord("cont/resource/page",
                params,
                pageSize,
                pageNum,
                sortName,
                "desc")
    }

    /**
     * The click_pop flag is consumed here, since it is reset to false before use, and the player
     * resumes only if the adapter's time state for playPosition is -1 or 1. The pop_detail flag is
     * read but not reset here, so it resumes the player on every onResume while it stays true.
     */
    override fun onResume() {
        super.onResume()
        if (AndroidKit.getBoolPreference("click_pop", false)) {
            AndroidKit.setPreference("click_pop", false)
            if (playerListAdapter?.containTimeStateKey(playPosition)!!) {
                val timeState = playerListAdapter?.getTimeStateMap()?.get(playPosition)
                if (timeState == -1 || timeState == 1) {
                    currentSuperPlayerView = getCurrentPlayView()
                    currentSuperPlayerView?.onResume()
                }
            }
        }
        if (AndroidKit.getBoolPreference("pop_detail", false)) {
            currentSuperPlayerView = getCurrentPlayView()
            currentSuperPlayerView?.onResume()
        }
    }

    /**
     * The adapter's play listener is removed first. Shutting down the executor stops new ticks,
     * and removeCallbacks drops a log task that is already queued on the handler.
     */
    override fun onDestroy() {
        playerListAdapter?.let {
            it.removePlayEventListener()
            playerListAdapter = null
        }
        super.onDestroy()
        mExecutorService.shutdown()
        mHandler.removeCallbacks(mRecordTimeTask)
        linearLayoutManager = null
        currentSuperPlayerView = null
        multipleCardDialog = null
        shareDialog = null
    }

    /**
     * Passes the result to the two-argument overload, which continues the phone-state permission
     * flow through the callbacks below.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(
            requestCode,
            grantResults)
    }

    /**
     * Runs once the permission check passes and plays the model in the view under playPosition.
     */
    fun permissionForPhoneState(playerModel: SuperPlayerModel?) {
        currentSuperPlayerView = getCurrentPlayView()
        currentSuperPlayerView?.playWithModel2(playerModel, true)
    }

    fun showDeniedForPhoneState() {
        ToastEx.show("手机网络状态授权许可被拒绝，请考虑授予它才可以播放视频")
    }

    fun showRationalForPhoneState(request: PermissionRequest?) {
        PermissionUtil.showRationaleDialog(this, "播放需要能获取手机网络状态权限", request!!)
    }

    fun showNeverAskAgain() {
        PermissionUtil.showNeverAsk(this)
    }

    /**
     * The reply needs no handling beyond clearing the matching call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        if (!ret.needHandle(mMediaCall)) {
            return
        }
        mMediaCall = null
    }

    /**
     * Rows are cleared only for a pull refresh, so a load-more appends through swapData. After the
     * swap, the list jumps so that position playPosition + 1 sits at the top; for example,
     * playPosition 3 shows row 4 at offset 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        if (ret.pages == 1) {
            mRefreshController?.setNeedBottomBlank(true)
        }
        mRefreshController?.onRefreshComplete(ret.pages)
        if (mRefreshController?.isPullRefresh!!) {
            playerListAdapter?.clearData()
        }
        if (mRefreshController?.noMore!!) {
            mRefreshController?.setNeedBottomBlank(true)
        }
        playerListAdapter?.swapData(ret.list)
        linearLayoutManager?.scrollToPositionWithOffset(playPosition + 1, 0)
    }


    /**
     * Stores the reported current time in the adapter as an int before playback starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RetTypes.Media.VideoModel) {
        if (!model.needHandle(mTencentLinkCall)) {
            return
        }
        mTencentLinkCall = null
        playerListAdapter?.currentTime = model.currentTimes.toInt()
        println("TAG      Playback   ->>    getCurrentPlayView -- >>  VideoModel")
        playbackVideo(model)
    }


    /**
     * Marks the item as collected (1) and replaces that row at currentPosition, so the row redraws
     * with its new state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.CollectModel) {
        if (!ret.needHandle(mCollectedCall)) {
            return
        }
        mCollectedCall = null
        currentPageInfo?.setCollect(1)
        currentPageInfo?.let {
            playerListAdapter?.replacePageInfo(it, currentPosition)
        }
        ToastEx.show(resources?.getString(R.string.collect_success))
    }

    /**
     * Same as the collect reply, but sets the flag to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.DeleteCollectModel) {
        if (!ret.needHandle(mCancelCollectedCall)) {
            return
        }
        mCancelCollectedCall = null
        currentPageInfo?.setCollect(0)
        currentPageInfo?.let {
            playerListAdapter?.replacePageInfo(it, currentPosition)
        }
        ToastEx.show(resources?.getString(R.string.collect_cancel))
    }

    /**
     * Clears the pending log call without a needHandle check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.LogRecord) {
        mRecordLogCall = null
    }

    /**
     * Each pending call is checked on its own. Only a failed page request switches to the error
     * state and hides the list. The toast appears for any error that has a message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(mCall)) {
            mCall = null
            mRefreshController?.onRefreshComplete(-1)
            mStatusLayout.visibility = View.VISIBLE
            mStatusLayout.switchStatus(StatusFrameLayout.Status.ERROR)
            playerRecyclerList.visibility = View.GONE
        }
        if (ret.needHandle(mTencentLinkCall)) {
            mTencentLinkCall = null
        }
        if (ret.needHandle(mRecordLogCall)) {
            mRecordLogCall = null
        }
        if (!TextUtils.isEmpty(ret.errorMsg)) {
            ToastEx.show(ret.errorMsg)
        }

    }

    /**
     * In landscape, the player and its ad view are taken out of their row and added centered to
     * playLandContainer, and the video rate is switched. In portrait, screen brightness and window
     * insets are restored and the container is hidden. removeAllViews runs first in both cases, so
     * the container never keeps views from a previous switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFullEvent(event: PlayFullEvent) {
        val superPlayerView = getCurrentPlayView()
        val adContainerView = playerListAdapter?.getAdContainerViewByPosition(playPosition)
        println("TAG      Playback   ->> handleFullEvent -- >> superPlayerView:: $superPlayerView")
        playLandContainer.removeAllViews()
        if (event.isLand) {
            DeviceUtil.setImmersiveFullScreen(this)
            val container = findViewById<FrameLayout>(R.id.container)
            doOnApplyWindowInsets(container, false)
            playLandContainer.visibility = View.VISIBLE
            superPlayerView?.run {
                // The views are detached from their row parent first, because a View with a parent
                // cannot be added to another ViewGroup.
                this.parent?.let {
                    (it as ViewGroup).run {
                        removeView(superPlayerView)
                        removeView(adContainerView)
                    }

                }
            }
            val playerParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
            playLandContainer.addView(superPlayerView, playerParams)
            val adParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            playLandContainer.addView(adContainerView, adParams)
            ViewUtil.switchVideoRate(this, true, superPlayerView)
        } else {
            resetScreenBrightness()
            val container = findViewById<FrameLayout>(R.id.container)
            doOnApplyWindowInsets(container)
            playLandContainer.visibility = View.GONE
        }
    }

    private fun resetScreenBrightness() {
        // 退出全屏后恢复跟随系统的屏幕亮度
        val params = window.attributes
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = params
    }

    /**
     * Play states 0 and 3 start the periodic log timer; states 1 and 2 stop it. Any other value
     * leaves the timer unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleFullEvent(event: PlaybackEvent) {
        when (event.playstate) {
            0, 3 -> scheduleTimeUpdate()
            1, 2 -> stopTimeUpdate()
        }
    }

    /**
     * Resets the refresh controller and requests page 1 with 100 items.
     */
    private fun loadFirstPageResource() {
        mRefreshController?.initRefresh()
        currentPages = 1
        loadResourceRequest(currentPages, 100)
    }

    /**
     * Sends the sign request only when the URL is non-empty and a user id other than 0 is stored.
     * Otherwise no VideoModel reply comes, so nothing starts playing.
     */
    private fun loadTencentPlayParams(videoUrl: String?) {
        println("TAG      Playback      actionPlay -->>  loadTencentPlayParams ->")
        if (!TextUtils.isEmpty(videoUrl)) {
            val id = AndroidKit.getIntPreference("user_id", 0)
            println("TAG      Playback      actionPlay -->>  videoUrl -> $videoUrl")
            if (id != 0) {
                mTencentLinkCall =
                    Requestor.Media.getTencentParam("bl/tencent/vodSign", videoUrl, id.toString())
            }
        }
    }

    /**
     * Each tick sends one record with a fresh random playId. playDuration is fixed at 10, matching
     * the 10000 ms timer period. resourceType is 3 when the current item's column equals
     * FunctionHelper.ColumnFirId_With_Running and 1 otherwise.
     */
    private fun recordPlayTimeLog() {
        var playId = UUID.randomUUID().toString()
        var nickName = AndroidKit.getStringPreference("nick_name", "")
        var userId = AndroidKit.getIntPreference("user_id", -1)
        println("TAG      Playback   --- recordPlayTimeLog -- currentTimes -->>> ${currentSuperPlayerView?.currentPlayTime?.toFloat()}")
        var record: HashMap<String, Any> = HashMap()
        record["currentTimes"] = currentSuperPlayerView?.currentPlayTime?.toLong()!!
        record["playDuration"] = 10
        record["resourceType"] = if (currentPageInfo?.columnFirId == FunctionHelper.ColumnFirId_With_Running) 3 else 1
        record["playId"] = playId
        record["resourceId"] = currentPageInfo?.id!!
        record["type"] = 2
        record["videoId"] = currentPageInfo?.videoUrl!!
        record["viewerId"] = userId
        record["viewerName"] = nickName
        record["chapterId"] = 0
        mRecordLogCall = Requestor.Media.vodPlayTimeLogRecord("cont/resource/view/log/vod/add", record)
    }

    /**
     * Cancels any earlier schedule first, so at most one timer is active. The isShutdown check
     * avoids scheduling on an executor that onDestroy has already shut down. The initial delay of
     * 0 sends the first log immediately.
     */
    private fun scheduleTimeUpdate() {
        stopTimeUpdate()
        if (mExecutorService.isShutdown) {
            return
        }
        mScheduleFuture = mExecutorService.scheduleAtFixedRate(object : Runnable {
            override fun run() {
                mHandler.post(mRecordTimeTask)
            }
        },
            0,
            10000,
            TimeUnit.MILLISECONDS) as ScheduledFuture<Any>
    }

    /**
     * cancel(false) lets a tick that is already running finish; it only stops later ones.
     */
    private fun stopTimeUpdate() {
        mScheduleFuture?.run {
            cancel(false)
        }
    }

    /**
     * Records the item, position and view; scrolls when the adapter's getFirstGo is false; and
     * after 100 ms releases the players and refreshes the list. With a connection, it hides any
     * visible retry text and requests the view count and the signed play parameters, whose reply
     * leads to playbackVideo. Without a connection, it shows the no-network state instead.
     */
    override fun actionPlay(
        pageInfo: PageInfo?,
        playView: SuperPlayerView?,
        autoScrollClick: Boolean,
        position: Int
    ) {
        currentPageInfo = pageInfo
        this.playPosition = position
        currentSuperPlayerView = playView
        println("TAG      Playback      actionPlay -->>  playPosition -> $playPosition  SuperPlayerView -->> $playView")
        // Targets position playPosition + 1, the same offset used after a page load.
        if (null != playerListAdapter && !playerListAdapter?.getFirstGo()!!) {
            scrollToPositionByScroller(playPosition + 1)
        }
        playerRecyclerList.postDelayed(object : Runnable {
            override fun run() {
                println("TAG      Playback      actionPlay -->>  notifyDataSetChanged")

                pauseRestPlayView()
                if (null != playerListAdapter && !playerListAdapter?.getFirstGo()!!) playerListAdapter?.notifyDataSetChanged()
            }
        },
            100)

        if (hasInternet) {
            getCurrentStateView()?.run {
                if (visibility == View.VISIBLE) {
                    // 网络恢复
                    visibility = View.GONE
                }
            }
            addSeeCount(pageInfo?.id.toString())
            loadTencentPlayParams(pageInfo?.videoUrl)
        } else {
            showNoInternetState()
        }
    }

    /**
     * selected means the item is already collected, so the call deletes the collection; otherwise
     * it adds one. The reply handlers update the row at currentPosition.
     */
    override fun actionLike(pageInfo: PageInfo?, selected: Boolean, position: Int) {
        currentPosition = position
        currentPageInfo = pageInfo

        if (selected) {
            mCancelCollectedCall =
                Requestor.Media.cancelCollectAction("cont/collect/delete/1/" + pageInfo?.id)
        } else {
            mCollectedCall =
                Requestor.Media.collectAction("cont/collect/add", pageInfo?.id!!, 1)
        }
    }

    /**
     * Reuses a single ShareInfo and overwrites its fields for each item. The multi-card dialog is
     * used when a background image is present, and the plain share dialog otherwise. Each dialog
     * is shown only if its isShow is false.
     */
    override fun actionShare(pageInfo: PageInfo?) {
        pageInfo?.run {
            if (null == shareInfo) {
                shareInfo = ShareInfo(
                    this.title,
                    this.subtitle,
                    this.cover,
                    "",
                    0,
                    this.id,
                    0,
                    0,
                    this.columnFirId,
                    resBackgroundImage = this.shareImage ?: ""
                )
            } else {
                shareInfo?.run {
                    this.title = pageInfo.title
                    this.subTitle = pageInfo.subtitle
                    this.cover = pageInfo.cover
                    this.resourceId = pageInfo.id
                    this.columnFirId = pageInfo.columnFirId
                    this.resBackgroundImage = pageInfo.shareImage ?: ""
                }
            }
            shareInfo?.run {
                // The share_type preference is set to 0 before either dialog opens.
                AndroidKit.setPreference("share_type", 0)
                if (!TextUtils.isEmpty(this.resBackgroundImage)) {
                    multipleCardDialog =
                        MultipleCardsShareDialog.newInstance(shareInfo,
                            ShareDialog.ShareType.Share.ordinal)
                    if (multipleCardDialog?.isShow!!) {
                        return@run
                    }
                    multipleCardDialog?.show(this@PlaybackListActivity)
                } else {
                    shareDialog = ShareDialog.newInstance(shareInfo,
                        shareType = ShareDialog.ShareType.Share.ordinal)
                    if (shareDialog?.isShow!!) {
                        return@run
                    }
                    shareDialog?.show(this@PlaybackListActivity)
                }
            }
        }
    }

    /**
     * Opens the detail web page only when the item has an activityCenter; otherwise nothing
     * happens.
     */
    override fun actionReservation(pageInfo: PageInfo?) {
        pageInfo?.onlineAdvertisingVO?.activityCenter?.run {
            WebActivity.open(
                this@PlaybackListActivity,
                "${Urls.URL_GRANADA_DETAIL}/${this.id}"
            )
        }
    }

    /**
     * The app id is registered only when it parses to a value above 0. A parse failure from toInt
     * is caught and printed, and playVideo is still posted after 150 ms with a null model.
     */
    private  fun playbackVideo(model: RetTypes.Media.VideoModel?) {
        var superPlayerModelV3: SuperPlayerModel? = null
        try {
            model?.run {
                if (this.appId.toInt() > 0) {
                    TXLiveBase.setAppID(this.appId)
                }
                superPlayerModelV3 = getSuperPlayerV3(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        playerRecyclerList.postDelayed(object : Runnable {
            override fun run() {
                playVideo(superPlayerModelV3)
            }
        },
            150)
    }

    /**
     * On API levels above Q, playback goes through the phone-state permission check, which ends in
     * permissionForPhoneState. Lower levels play directly.
     */
    private  fun playVideo(superPlayerModelV3: SuperPlayerModel?) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permissionForPhoneStateWithPermissionCheck(
                superPlayerModelV3)
        } else {
            currentSuperPlayerView = getCurrentPlayView()
            currentSuperPlayerView?.playWithModel2(superPlayerModelV3, true)
        }
    }


    /**
     * Calls release and then resetPlayer2 on every player view in the adapter's map, whatever its
     * position.
     */
    private  fun pauseRestPlayView(isRest: Boolean = false) {
        playerListAdapter?.let {
            var playViews: Map<Int, SuperPlayerView> = it.playViewMap
            if (playViews.size > 0) {
                for (entry in playViews.entries) {
                    entry.value.run {
                        release()
                        resetPlayer2()
                    }
                }
            }
        }
    }

    /**
     * Returns the map entry whose key equals playPosition, or null if there is no adapter or no
     * such key.
     */
    private fun getCurrentPlayView(): SuperPlayerView? {
        var superPlayerView: SuperPlayerView? = null
        playerListAdapter?.let {
            var playViews = it.playViewMap
            for (entry in playViews.entries) {
                if (playPosition == entry.key) {
                    superPlayerView = entry.value
                    break
                }
            }
        }
        return superPlayerView
    }

    /**
     * Same lookup as getCurrentPlayView, over the loading bar map.
     */
    private fun getCurrentLoadingBar(): ProgressBar? {
        var currentBar: ProgressBar? = null
        playerListAdapter?.let {
            var loadingBars = it.loadBarViewMap
            for (entry in loadingBars.entries) {
                if (playPosition == entry.key) {
                    currentBar = entry.value
                    break
                }
            }
        }
        return currentBar
    }

    /**
     * Same lookup as getCurrentPlayView, over the play-state text map.
     */
    private fun getCurrentStateView(): TextView? {
        var curretView: TextView? = null
        playerListAdapter?.let {
            var stateViews = it.playStateViewMap
            for (entry in stateViews.entries) {
                if (playPosition == entry.key) {
                    curretView = entry.value
                    break
                }
            }
        }
        return curretView
    }

    /**
     * Same lookup as getCurrentPlayView, over the placeholder image map.
     */
    private fun getCurrentPlaceHolderView(): ImageView? {
        var currentImageView: ImageView? = null
        playerListAdapter?.let {
            var placeholders = it.placeHolderViewMap
            for (entry in placeholders.entries) {
                if (playPosition == entry.key) {
                    currentImageView = entry.value
                    break
                }
            }
        }
        return currentImageView
    }

    /**
     * Posts the scroll with a 150 ms delay and builds a new TopSmoothScroller on each call, so the
     * target row lands at the top of the list.
     */
    fun scrollToPositionByScroller(position: Int) {
        println("TAG      Playback   ->> scrollToPositionByScroller -->>    position  >> $position")
        mListLayout.postDelayed(object : Runnable {
            override fun run() {
                val scroller = TopSmoothScroller(this@PlaybackListActivity)
                scroller.targetPosition = position
                val lm: LinearLayoutManager? = mListLayout.layoutManager as LinearLayoutManager
                lm?.startSmoothScroll(scroller)
            }
        },
            150)
    }

    /**
     * fileId and pSign are copied only when they are non-empty; the app id is parsed with toInt,
     * which throws on non-numeric text.
     */
    private fun getSuperPlayerV3(videoModel: RetTypes.Media.VideoModel): SuperPlayerModel {
        val superPlayerModelV3 = SuperPlayerModel()
        superPlayerModelV3.appId = videoModel.appId.toInt()
        val superPlayerVideoId = SuperPlayerVideoId()
        if (!TextUtils.isEmpty(videoModel.fileId)) {
            superPlayerVideoId.fileId = videoModel.fileId
        }
        if (!TextUtils.isEmpty(videoModel.sign)) {
            superPlayerVideoId.pSign = videoModel.sign
        }
        superPlayerModelV3.videoId = superPlayerVideoId
        return superPlayerModelV3
    }

    /**
     * When connectivity returns, any visible retry text on the current row is hidden. When it
     * drops, the no-network state is shown.
     */
    override fun stateChangeCallback(state: ConnectivityProvider.NetworkState) {
        if (hasInternet(state)) {
            getCurrentStateView()?.run {
                if (visibility == View.VISIBLE) {
                    // 网络恢复
                    visibility = View.GONE
                }
            }
        } else {
            showNoInternetState()
        }
    }

    /**
     * After 800 ms, hides the current row's loading bar and placeholder and shows a tappable retry
     * message in its state view.
     */
    private fun showNoInternetState() {
        // 无网络播放视频设置
        mListLayout.postDelayed({
            getCurrentLoadingBar()?.visibility = View.GONE
            getCurrentPlaceHolderView()?.visibility = View.GONE
            getCurrentStateView()?.run {
                visibility = View.VISIBLE
                setText("网速不给力，点击重试")
            }
        }, 800)
    }

    companion object {
        const val KEY_PLAY_EXTRA = "play_extra"

        @JvmStatic
        fun openPlayPage(context: Context, extra: PlayerIntentExtra): Boolean {
            val intent = Intent(context, PlaybackListActivity::class.java)
            intent.putExtra(PlaybackListActivity.KEY_PLAY_EXTRA, extra)
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
