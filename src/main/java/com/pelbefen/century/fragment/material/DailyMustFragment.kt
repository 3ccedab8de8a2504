/*
 * Shows today's daily materials as a paged, pull-to-refresh list with inline video players and
 * per-type sharing. loadDailyMustRequest stores the pending Call in dailyMustCall, and the
 * EventBus handlers act only on replies that match it, then clear it. RefreshController decides
 * whether a reply replaces the list (pull refresh) or is appended (load more). Playback state is
 * shared through the static playbackMap and playStateViewMap in DailyMustAdapter, keyed by adapter
 * position. actionPlay records playPosition, and the lookup and pause helpers read it.
 */
package com.pelbefen.century.fragment.material

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.DailyMustAdapter
import com.pelbefen.century.adapter.viewholder.material.OutPlayerHolder
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.MaterialTipDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.MaterialSearchEvent
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import com.tencent.liteav.demo.play.SuperPlayerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.util.HashMap

/**
 * Acts as the adapter's share and play listener and as the circle share dialog's callback, so the
 * adapter and the dialog report back through this class.
 */
class DailyMustFragment : LabelTypeFragment(), DailyMustAdapter.OnShareListener,
    DailyMustAdapter.OnPlayActionListener, MaterialShareDialog.ShareCallback {

    /**
     * Holds the list adapter. It is set in initView and set to null in onDestroy, so every later
     * use goes through a null check.
     */
    private var mDailyMustAdapter: DailyMustAdapter? = null

    /**
     * The item passed to the most recent actionPlay call.
     */
    private var currentPageInfo: MaterialInfo? = null

    /** Adapter position of the item currently playing */
    protected var playPosition: Int = -1

    /** Last scroll direction: 0 = up, 1 = down, -1 = none yet */
    protected var scrollDirection: Int = -1

    /**
     * Last position passed to scrollToPositionByScroller from scroll handling.
     */
    private var mToPosition = 0
    /**
     * Current search filter. When it is null or empty, the request omits searchKey.
     */
    private var search: String? = ""

    /**
     * The request whose reply is still awaited, or null when none is pending. Replies for any
     * other call are ignored by both handleProtocol overloads.
     */
    private var dailyMustCall: Call<String>? = null
    private var mRefreshController: RefreshController? = null
    private lateinit var mStatusLayout: StatusFrameLayout
    private lateinit var mRefreshList: GoogleStyleRefreshRecycleView
    private lateinit var mProgressBar: ProgressBar

    /**
     * Set only by circleShare. The soft share builds a local dialog instead.
     */
    private var materialShareDialog: MaterialShareDialog? = null

    override fun onResume() {
        super.onResume()
        println("TAG     DailyMustFragment     onResume()")
        // Every resume resets paging and fetches page 1 again (10 items), so coming back to the
        // fragment always shows fresh data.
        mRefreshController?.initRefresh()
        loadDailyMustRequest(1, 10)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mDailyMustAdapter != null) {
            // Detaches the adapter's play event listener before the adapter reference is dropped.
            mDailyMustAdapter?.removePlayEventListener()
            mDailyMustAdapter = null
        }
        currentSuperPlayerView = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Fragment hidden: stop all players and clear the play position
        if (!userVisibleHint) {
            // Uses the default resetPlay = true, so every player in the shared map is released and
            // reset, not just paused.
            pauseRestPlayView()
            if (mDailyMustAdapter != null && !DailyMustAdapter.firstGo) {
                // A play position of -1 matches no row, and the full redraw lets every row drop
                // its playing state.
                mDailyMustAdapter?.updatePlayPosition(-1)
                mDailyMustAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        var viewHelper = getViewHelper()
        if (viewHelper != null) {
            mRefreshList = viewHelper.getView<View>(R.id.refresh_list) as GoogleStyleRefreshRecycleView
            mStatusLayout = viewHelper.getView<View>(R.id.status_layout) as StatusFrameLayout
            mProgressBar = viewHelper.getView<View>(R.id.progress_bar) as ProgressBar
        }
        // Retry from the empty or error status view restarts at page 1.
        mStatusLayout.setReTry {
            loadDailyMustRequest(
                1,
                10
            )
        }
        mRefreshController = RefreshController(mRefreshList)
        mRefreshController!!.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                // A pull refresh always asks for page 1 with 10 items. Load more uses the page and
                // size that the controller supplies.
                loadDailyMustRequest(1, 10)
            }

            override fun onLoadMoreBegin(
                    page: Int,
                    page_size: Int
            ) {
                loadDailyMustRequest(page, page_size)
            }
        })
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRefreshList.getListLayout().layoutManager = layoutManager
        mDailyMustAdapter = DailyMustAdapter(requireContext())
        mDailyMustAdapter?.shareListener = this
        mDailyMustAdapter?.playActionListener = this
        mRefreshList.getListLayout().adapter = mDailyMustAdapter
        mRefreshList.getListLayout().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)

                val manager = recyclerView.layoutManager
                // Counts the children currently attached to the list, or 0 when there is no layout
                // manager.
                val attachedChildCount = manager?.childCount ?: 0

                if (attachedChildCount > 0 && newState == 0 && scrollDirection < -1) {
                    mToPosition = playPosition + 1
                    scrollToPositionByScroller(mToPosition)
                }
            }

            override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
            ) {
                // Movements of 10 px or less leave the stored direction unchanged. For example, dy
                // = 25 sets 0, dy = -30 sets 1, and dy = -4 keeps the previous value.
                if (Math.abs(dy) > 10) {
                    scrollDirection = if (dy > 0) {
                        0
                    } else {
                        1
                    }
                }
            }
        })
        loadDailyMustRequest(1, 10)
    }

    override fun init(savedInstanceState: Bundle?) {
        // Registers this fragment on the event bus, which delivers the @Subscribe handlers below.
        register_bus()
    }

    private fun progressState(open: Boolean) {
        mProgressBar.visibility = if (open) View.VISIBLE else View.GONE
    }

    private fun loadDailyMustRequest(
            pageNum: Int,
            pageSize: Int
    ) {
        // The bar stays visible until a matching reply or error arrives in one of the handlers.
        progressState(true)
        val paramMap: MutableMap<String, Any?> = HashMap()
        paramMap["pageNum"] = pageNum
        paramMap["pageSize"] = pageSize
        // Paging and sort options sit at the top level. Equality filters go into the nested
        // eqParamMap.
        paramMap["sortName"] = "sort"
        paramMap["sortOrder"] = "desc"

        val params: MutableMap<String, Any?> = HashMap()
        params["enable"] = "1"
        params["everyday"] = 1
        if (!TextUtils.isEmpty(search)) {
            params["searchKey"] = search ?: ""
        }
        val currentTimeMillis = System.currentTimeMillis()
        // Limits results to materials enabled within today, from 00:00:00 to 23:59:59 of the
        // current local day as formatted by TimeUtil.formatDay.
        params["enableTimeBegin"] = TimeUtil.formatDay(currentTimeMillis) + " 00:00:00"
        params["enableTimeEnd"] = TimeUtil.formatDay(currentTimeMillis) + " 23:59:59"
        paramMap["eqParamMap"] = params


        // Keeps the Call so that handleProtocol can tell whether a reply belongs to this request.
        // A newer request replaces the older one.
        dailyMustCall = Requestor.Tweets.getMaterialByType("tweet/page", paramMap)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_daily_must
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(materialModel: RetTypes.Tweets.MaterialModel) {
        if (materialModel.needHandle(dailyMustCall)) {
            dailyMustCall = null
            progressState(false)
            // Gives the controller the total page count so it can end or continue load-more.
            mRefreshController?.onRefreshComplete(materialModel.pages)

            if (materialModel.list != null && materialModel.list.size > 0) {
                // On a pull refresh the old rows are cleared before the new page is added. On load
                // more the page is appended.
                if (mRefreshController!!.isPullRefresh) {
                    mDailyMustAdapter?.clearData()
                }
                mStatusLayout.visibility = View.GONE
                val contentInfoList = materialModel.list
                mDailyMustAdapter?.addData(contentInfoList)
            } else {
                // An empty page after load more leaves the list as it is. Only an empty first page
                // shows the EMPTY status.
                if (mRefreshController!!.isPullRefresh) {
                    mStatusLayout.visibility = View.VISIBLE
                    mStatusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // An error only clears the pending call and hides the progress bar. The list, the status
        // view and the refresh controller are left untouched.
        if (error.needHandle(dailyMustCall)) {
            dailyMustCall = null
            progressState(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialSearchEvent) {
        // Only search events for position 0 are handled. They store the new filter and reload from
        // page 1.
        if (event.position == 0) {
            search = event.searchContent
            mRefreshController?.initRefresh()
            loadDailyMustRequest(1, 10)
        }
    }

    override fun share(materialInfo: MaterialInfo?) {
        materialInfo?.let {

            // Routes by the item's type code. A null item or any other type does nothing.
            when (it.type) {
                TYPE_DAILY_MUST_CIRCLE -> circleShare(it)
                TYPE_DAILY_MUST_VIDEO -> videoShare(it)
                TYPE_DAILY_MUST_SOFT -> softShare(it)
            }

        }

    }

    private fun softShare(materialInfo: MaterialInfo?) {
        // The stored user id falls back to 0 and fills both the u and s parameters of the share
        // URL.
        val id = AndroidKit.getIntPreference("user_id", 0)
        materialInfo?.let {
            val url =
                Urls.host_url() + "/site/writEditorPage.html?url=/writEditor/" + it.id + "&c=" + TimeUtil.getYearMonth() + "&u=" + id + "&s=" + id
            val shareInfo = ShareInfo(
                it.title ?: "",
                it.subtitle ?: "",
                it.advertisingImage ?: "",
                "",
                0,
                0,
                it.id,
                0,
                -1,
                image = "",
                url = url
            )
            // Kept in a local value, so this dialog has no callback and is not stored in
            // materialShareDialog.
            val materialShareDialog =
                MaterialShareDialog.newInstance(
                    shareInfo,
                    MaterialShareDialog.ShareType.Soft.ordinal
                )
            if (!materialShareDialog.isShow()) {
                materialShareDialog.show(this)
            }
        }
    }

    private fun videoShare(materialInfo: MaterialInfo) {
        // Stores the video URL, the video id and the item in fragment properties, then starts
        // loadShareShortLink. No dialog is opened directly here.
        videoUrl = materialInfo.videoUrl
        videoId = materialInfo.videoId
        this.materialInfo = materialInfo
        loadShareShortLink(materialInfo)
    }


    private fun circleShare(materialInfo: MaterialInfo) {
        // A circle share needs at least one image. Without one, only a toast is shown.
        if (!TextUtils.isEmpty(materialInfo.advertisingImage)) {
            // First image of the comma-separated list
            val image: String? =
                if (!TextUtils.isEmpty(materialInfo.advertisingImage)) materialInfo.advertisingImage!!.split(
                    ","
                )[0] else ""
            // Each forward field falls back to a base field when empty. forwardContent falls back
            // to description, then to "". forwardTitle falls back to title. forwardImage falls
            // back to the first image, so "a.jpg,b.jpg" gives "a.jpg".
            val shareInfo = ShareInfo(
                materialInfo.description,
                materialInfo.description,
                materialInfo.resourceCover,
                materialInfo.advertorial,
                materialInfo.resourceChapterId ?: 0,
                materialInfo.resourceId,
                materialInfo.id,
                qrCodeType = materialInfo.qrCodeType,
                image = materialInfo.advertisingImage,
                forwardContent = if (TextUtils.isEmpty(materialInfo.forwardContent)) {
                    materialInfo.description ?: ""
                } else {
                    materialInfo.forwardContent
                },
                forwardTitle = if (TextUtils.isEmpty(materialInfo.forwardTitle)) {
                    materialInfo.title ?: ""
                } else {
                    materialInfo.forwardTitle
                },
                resourceColumnFirId = materialInfo.resourceColumnFirId ?: -1,
                forwardImage = if (TextUtils.isEmpty(materialInfo.forwardImage)) {
                    image ?: ""
                } else {
                    materialInfo.forwardImage
                },
                forwardType = materialInfo.forwardType ?: 0,
                activityCenterId = materialInfo.activityCenterId ?: -1,
                pathUrl = materialInfo.pathUrl

            )
            materialShareDialog =
                MaterialShareDialog.newInstance(
                    shareInfo,
                    MaterialShareDialog.ShareType.Circle.ordinal
                )
            // Setting the callback makes the dialog call shareCircle on this fragment.
            materialShareDialog!!.callback = this

            if (materialShareDialog?.isShow() == false) {
                materialShareDialog!!.show(this)
            }
        } else {
            ToastEx.show("\u6ca1\u56fe\u7247\u53ef\u5206\u4eab\uff01")
        }

    }

    /**
     * Called by the circle share dialog, and shows a MaterialTipDialog created with false.
     */
    override fun shareCircle() {
        val materialTipDialog = MaterialTipDialog.newInstance(false)
        materialTipDialog.show(this)
    }

    override fun actionPlay(
            pageInfo: MaterialInfo?,
            playView: SuperPlayerView?,
            autoScrollClick: Boolean,
            position: Int
    ) {
        this.currentPageInfo = pageInfo
        this.playPosition = position
        currentSuperPlayerView = playView
        println("TAG      Playback      actionPlay -->>  playPosition -> $playPosition  SuperPlayerView -->> $playView")
        // After the first run, scrolls so that row playPosition + 1 snaps to the top. For example,
        // playing row 3 targets row 4.
        if (mDailyMustAdapter != null && !DailyMustAdapter.firstGo) {
            scrollToPositionByScroller(playPosition + 1)
        }

        // Runs 100 ms later, after this method has returned and loadTencentPlayParams has been
        // called. It then resets every player in the shared map and redraws the list.
        mRefreshList.postDelayed({
            pauseRestPlayView()
            if (mDailyMustAdapter != null && !DailyMustAdapter.firstGo) {
                mDailyMustAdapter?.notifyDataSetChanged()
            }
        }, 100)

        // Hides the play-state label of the row now playing, if one is registered for
        // playPosition.
        val currentStateView = getCurrentStateView()
        if (currentStateView != null && currentStateView.visibility == View.VISIBLE) {
            currentStateView.visibility = View.GONE
        }

        println("TAG      Playback      actionPlay -->>  pageInfo?.videoId -> ${pageInfo?.videoId}  SuperPlayerView -->> $playView")

        // Passes an empty id when the item or its videoId is null.
        loadTencentPlayParams(pageInfo?.videoId ?: "")
    }

    private fun pauseRestPlayView(
            resetPlay: Boolean = true
    ) {
        // Walks the shared static map, so it affects players of every row currently registered,
        // not just the one at playPosition. With resetPlay set to false, players are only paused.
        if (DailyMustAdapter.playbackMap.size > 0) {
            for ((key, value) in DailyMustAdapter.playbackMap) {
                if (resetPlay) {
                    value.release()
                    value.resetPlayer2()
                } else {
                    value.onPause()
                }
            }
        }
    }

    /**
     * Play state view of the item at [playPosition], if any.
     */
    private fun getCurrentStateView(): TextView? {
        var textView: TextView? = null
        // Returns null when the adapter is gone, when the map is empty, or when no entry has key
        // playPosition, for example while playPosition is still -1.
        if (mDailyMustAdapter != null && DailyMustAdapter.playStateViewMap.size > 0) {
            for ((key, value) in DailyMustAdapter.playStateViewMap) {
                if (playPosition == key) {
                    textView = value
                    break
                }
            }
        }
        return textView
    }

    /**
     * Player view of the item at [playPosition], if any.
     */
    override fun getCurrentPlayView(): SuperPlayerView? {
        var playView: SuperPlayerView? = null
        // Unlike getCurrentStateView, this does not check the adapter. It returns null when no
        // player is registered for playPosition.
        if (DailyMustAdapter.playbackMap.size > 0) {
            for ((key, value) in DailyMustAdapter.playbackMap) {
                if (playPosition == key) {
                    playView = value
                    break
                }
            }
        }
        return playView
    }

    private fun autoPlay(
            childCount: Int,
            linearLayoutManager: RecyclerView.LayoutManager?,
            recyclerView: RecyclerView,
            newState: Int
    ) {
        println("TAG      Playback   ->> onScrollStateChanged -->>  childCount -- >> $childCount")
        for (i in 0 until childCount) {
            val childAt = linearLayoutManager?.getChildAt(i)
            val childViewHolder = recyclerView.getChildViewHolder(childAt!!)
            if (childViewHolder is OutPlayerHolder) {
                val childPosition = recyclerView.getChildAdapterPosition(childAt)
                println("TAG      Playback   ->> onScrollStateChanged -->>  childPosition -- >> $childPosition")
                if (childViewHolder.wantsToPlay(scrollDirection)) {

                    mToPosition = childPosition
                    scrollToPositionByScroller(childPosition)
                    println("TAG      Playback   ->> onScrollStateChanged -->>  mToPosition -- >> $mToPosition")
                    childViewHolder.startClickPlay()
                    break
                }
            }
        }
    }

    fun scrollToPositionByScroller(position: Int) {
        println("TAG      Playback   ->> scrollToPositionByScroller -->>    position  >> $position")
        // Both the scroller and the layout manager are looked up 150 ms later, when the posted
        // task runs. The layout manager is the LinearLayoutManager set in initView.
        mRefreshList.getListLayout().postDelayed({
            val topSmoothScroller = TopSmoothScroller(requireContext())
            topSmoothScroller.targetPosition = position
            val layoutManager =
                mRefreshList.getListLayout().layoutManager as LinearLayoutManager?
            layoutManager!!.startSmoothScroll(topSmoothScroller)
        }, 150)
    }

    /**
     * SNAP_TO_START on both axes aligns the target row's leading edge with the list's start,
     * instead of scrolling only until the row is visible.
     */
    inner class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int {
            return SNAP_TO_START
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    companion object {
        /**
         * Values of MaterialInfo.type that share routes on. Any other type is not shared.
         */
        const val TYPE_DAILY_MUST_CIRCLE = 0
        const val TYPE_DAILY_MUST_VIDEO = 2
        const val TYPE_DAILY_MUST_SOFT = 3
        fun newInstance(): DailyMustFragment {
            return DailyMustFragment()
        }
    }
}
