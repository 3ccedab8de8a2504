/*
 * Shows a paged, filterable list of video materials with inline players, loaded from the
 * tweet/page endpoint and filtered by label tabs and a search key. initView binds the views, sets
 * up the adapter and refresh callbacks and requests the labels, while onResume, tab selection,
 * search events and refresh callbacks all go through requestMaterial. Replies arrive as EventBus
 * events on the main thread, and each handler acts only when the reply matches the Call stored for
 * its request. actionPlay records the row that is playing, and pauseRestPlayView,
 * getCurrentStateView and getCurrentPlayView look that row up in the adapter's view maps.
 */
package com.pelbefen.century.fragment.material

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PlayerMaterialVodAdapter
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.MaterialSearchEvent
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import com.tencent.liteav.demo.play.SuperPlayerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.util.ArrayList
import kotlin.math.abs

class VideoCaseFragment :
    LabelTypeFragment(),
    TabLayout.OnTabSelectedListener,
    PlayerMaterialVodAdapter.OnPlayActionListener {
    private lateinit var tabLayout: TabLayout
    private lateinit var mRefreshController: RefreshController
    private var materialCall: Call<String>? = null
    private var labelVideoCall: Call<String>? = null
    private lateinit var mRefreshList: GoogleStyleRefreshRecycleView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mStatusLayout: StatusFrameLayout
    private var playerListAdapter: PlayerMaterialVodAdapter? = null

    // 当前播放的位置
    private var playPosition = -1

    // 是否为向下滚动
    private var scrollDirection: Int = -1

    // 当前播放的位置
    private var currentPosition = -1

    /**
     * Index i here matches tab i, because the label handler puts the inserted all entry at index 0
     * and adds tabs in the same order.
     */
    private val labelsList: ArrayList<LabelInfo> = arrayListOf()
    /**
     * -1 means no label filter, so requestMaterial leaves the label key out of the query.
     */
    private var labelId = -1

    /**
     * Search key from the last MaterialSearchEvent for position 3; while it is empty, requests
     * carry no searchKey.
     */
    private var search = ""

    private var currentPageInfo: MaterialInfo? = null

    /**
     * Page last asked for; every fresh load sets it back to 1, and the load-more callback sets it
     * to the page it is given.
     */
    private var currentPage = 1

    /**
     * Adapter position most recently passed on to the smooth scroller.
     */
    private var mToPosition = 0

    companion object {
        fun newInstance(): VideoCaseFragment = VideoCaseFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_case

    override fun initView(savedInstanceState: Bundle?) {
        // Set before requestLabel runs, because the label request and its reply handler both
        // depend on this value.
        type = "6"

        viewHelper?.apply {
            // 初始化列表
            mRefreshList = getView(R.id.refresh_layout) as GoogleStyleRefreshRecycleView
            mRefreshController = RefreshController(mRefreshList)
            // 初始化状态布局
            mStatusLayout = getView(R.id.status_layout) as StatusFrameLayout
            mProgressBar = getView(R.id.progress_bar) as ProgressBar
            tabLayout = getView(R.id.tabLayout) as TabLayout
        }

        initRecyclerList()

        // Retrying from the error or empty state reloads from the first page, with the current
        // label and search key.
        mStatusLayout.setReTry(
            object : Runnable {
                override fun run() {
                    currentPage = 1
                    requestMaterial(currentPage, RefreshController.PAGE_SIZE)
                }
            },
        )

        // The listener is attached before autoRefresh, so refresh and load-more callbacks from the
        // list reach requestMaterial.
        mRefreshController =
            RefreshController(mRefreshList).apply {
                setRefreshListener(
                    object : RefreshController.OnAdapterRefreshListener {
                        override fun onLoadMoreBegin(
                            page: Int,
                            page_size: Int,
                        ) {
                            currentPage = page
                            requestMaterial(currentPage, page_size)
                        }

                        override fun onRefreshBegin() {
                            currentPage = 1
                            requestMaterial(currentPage, RefreshController.PAGE_SIZE)
                        }
                    },
                )
            }
        mRefreshList.autoRefresh(500)

        tabLayout.addOnTabSelectedListener(this)

        requestLabel()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Registers with the event bus; without this none of the @Subscribe handlers below receive
        // replies.
        register_bus()
    }

    override fun onResume() {
        super.onResume()
        println("TAG     VideoCaseFragment     onResume()")
        // Reloads the first page each time the fragment resumes, using the current label and
        // search key.
        requestMaterial(1, RefreshController.PAGE_SIZE)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches the adapter's play listeners before the reference is dropped, then clears the
        // player view held by the base class.
        if (playerListAdapter != null) {
            playerListAdapter?.removePlayEventListener()
            playerListAdapter = null
        }

        currentSuperPlayerView = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When the page becomes hidden, every player is released and reset; unless the adapter is
        // still on its first run, its play position becomes -1 and all rows are rebound.
        if (!userVisibleHint) {
            pauseRestPlayView()
            if (playerListAdapter != null && !playerListAdapter!!.firstGo) {
                playerListAdapter?.updatePlayPosition(-1)
                playerListAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun requestLabel() {
        val pm = hashMapOf<String, Any>()
        pm["type"] = type
        // The Call is kept so the LabelData handler can tell that a label request is pending.
        labelVideoCall = Requestor.Found.getLabelListInfo("label/list", pm)
    }

    fun requestMaterial(
        page_no: Int,
        page_size: Int,
    ) {
        // The progress bar stays visible until the material or error handler receives the reply
        // for this call.
        progressState(true)

        val params = hashMapOf<String, Any>()
        val eqParamMap = hashMapOf<String, Any>()

        eqParamMap["enable"] = 1
        eqParamMap["type"] = 2
        // Worked example: labelId 12 with an empty search gives eqParamMap {enable=1, type=2,
        // label=12}, sent with pageNum, pageSize and a descending order on the sort field.
        if (labelId != -1) {
            eqParamMap["label"] = labelId
        }

        if (!TextUtils.isEmpty(search)) {
            eqParamMap["searchKey"] = search
        }

        params["eqParamMap"] = eqParamMap

        params["pageNum"] = page_no
        params["pageSize"] = page_size
        params["sortName"] = "sort"
        params["sortOrder"] = "desc"

        // Stored so needHandle in the reply handlers can match this request; a newer request
        // overwrites it, so a reply to the older call can be told apart.
        materialCall = Requestor.Tweets.getMaterialByType("tweet/page", params)
    }

    private fun initRecyclerList() {
        val recyclerList = mRefreshList.listLayout

        // The adapter is created with playPosition, which is still -1 at this point.
        playerListAdapter = PlayerMaterialVodAdapter(requireContext(), playPosition)
        playerListAdapter?.setPlayActionListener(this)
        recyclerList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerList.adapter = playerListAdapter

        recyclerList.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int,
                ) {
                    // Movements of 10 pixels or less leave the direction unchanged, e.g. dy = 25
                    // gives 0, while dy = -4 keeps the old value.
                    if (abs(dy) > 10) {
                        scrollDirection = if (dy > 0) 0 else 1
                    }
                }

                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int,
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // A list with no attached children skips the idle-state check.
                    val childCount = recyclerView.layoutManager?.childCount ?: 0
                    if (childCount > 0) {
                        // 滚动停止时，滚动到下一个视频item
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (getScrollDirection() < -1) {
                                mToPosition = playPosition + 1
                                scrollToPositionByScroller(mToPosition)
                            }
                        }
                    }
                }
            },
        )
    }

    // 自动播放可视区内想要播放的Item
    private fun autoPlay(
        childCount: Int,
        lm: RecyclerView.LayoutManager?,
        rv: RecyclerView,
        newState: Int,
    ) {
        println("TAG      Playback   ->> onScrollStateChanged -->>  childCount -- >> $childCount")

        // 遍历 获取可视区item view
        for (i in 0 until childCount) {
            val childView: View? = lm?.getChildAt(i) // 获取可视区每一个item view
            val viewHolder =
                rv.getChildViewHolder(childView!!) // 获取可视区每一个 viewHolder
            if (viewHolder !is PlayerMaterialVodAdapter.PlayerHolder) {
                continue
            }
            val childPosition = rv.getChildAdapterPosition(childView) // 获取可视区 每个item view 的 position

            println("TAG      Playback   ->> onScrollStateChanged -->>  childPosition -- >> $childPosition")

            val currentHolder: PlayerMaterialVodAdapter.PlayerHolder =
                viewHolder
            // 按滚动方向判断该item是否要播放
            if (currentHolder.wantsToPlay(getScrollDirection())) {
                mToPosition = childPosition
                scrollToPositionByScroller(mToPosition) // 把想要播放的视频滚动到可视区

                println("TAG      Playback   ->> onScrollStateChanged -->>  mToPosition -- >> $mToPosition")

                currentHolder.startClickPlay()
                return
            }
        }
    }

    fun scrollToPositionByScroller(position: Int) {
        println("TAG      Playback   ->> scrollToPositionByScroller -->>    position  >> $position")

        // The scroll is posted 150 ms later so the list can finish its current layout or rebind
        // first.
        mRefreshList.listLayout.postDelayed(
            object : Runnable {
                override fun run() {
                    TopSmoothScroller(requireContext()).apply {
                        targetPosition = position
                        (mRefreshList.listLayout.layoutManager as LinearLayoutManager)
                            .startSmoothScroll(this)
                    }
                }
            },
            150L,
        )
    }

    /**
     * Smooth scroller that stops with the target item's top aligned to the top of the list instead
     * of scrolling only until it is visible.
     */
    inner class TopSmoothScroller(
        context: Context,
    ) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START

        override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
    }

    fun notifyRefresh() {
        playerListAdapter?.clearData()
    }

    /**
     * A null list is ignored, leaving the adapter's data unchanged.
     */
    fun updateMaterial(list: ArrayList<MaterialInfo>?) {
        list?.let {
            playerListAdapter?.swapData(it)
        }
    }

    private fun progressState(show: Boolean) {
        mProgressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    protected fun getPlayerListAdapter(): PlayerMaterialVodAdapter? = playerListAdapter

    protected fun setPlayerListAdapter(playerListAdapter: PlayerMaterialVodAdapter?) {
        this.playerListAdapter = playerListAdapter
    }

    protected fun getPlayPosition(): Int = playPosition

    protected fun setPlayPosition(playPosition: Int) {
        this.playPosition = playPosition
    }

    protected fun getScrollDirection(): Int = scrollDirection

    protected fun setScrollDirection(scrollDirection: Int) {
        this.scrollDirection = scrollDirection
    }

    protected fun getSearch(): String = search

    protected fun setSearch(search: String) {
        this.search = search
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(materialModel: RetTypes.Tweets.MaterialModel) {
        // needHandle decides whether this reply belongs to the pending materialCall; only then is
        // the call cleared and the spinner hidden.
        if (materialModel.needHandle(materialCall)) {
            materialCall = null
            progressState(false)
            mRefreshController.onRefreshComplete(materialModel.pages)
            // On a pull refresh, old rows are cleared before the new page is added, so a refreshed
            // list does not keep the previous results.
            if (mRefreshController.isPullRefresh) notifyRefresh()
            if (materialModel.list != null && materialModel.list.size > 0) {
                updateMaterial(materialModel.list)
                mRefreshList.visibility = View.VISIBLE
                mStatusLayout.visibility = View.GONE
            } else {
                mRefreshList.visibility = View.GONE
                mStatusLayout.visibility = View.VISIBLE
                mStatusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Categories.LabelData) {
        // Acts only while a label request is pending and the fragment type is still 6; clearing
        // the Call makes later LabelData events no-ops.
        if (labelVideoCall != null && type == "6") {
            labelVideoCall = null
            if (ret.result == 1) {
                labelsList.clear()
                // Index 0 is a local entry with id -1, so selecting the first tab removes the
                // label filter.
                labelsList.add(0, LabelInfo(id = -1, name = resources.getString(R.string.all)))
                tabLayout.addTab(tabLayout.newTab())
                ret.data?.let {
                    if (ret.data.size > 0) {
                        // 只为开头连续的 type 为 6 的标签添加 tab
                        for (info in ret.data) {
                            if (info.type != 6) {
                                break
                            }
                            tabLayout.addTab(tabLayout.newTab())
                        }
                        labelsList.addAll(ret.data)
                    }
                }

                labelsList.forEachIndexed { index, info ->
                    tabLayout.getTabAt(index)?.let {
                        // Each tab gets an inflated custom view, which onTabSelected and
                        // onTabUnselected later look up by R.id.tab_view to restyle it.
                        val view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
                        it.customView = view
                        val tv: TextView? = it.customView?.findViewById(R.id.tab_view)
                        tv?.text = info.name
                        // Only a label whose name equals this literal starts out bold at 16 with
                        // the dark colour, matching the selected-tab style.
                        if (info.name == "全部") {
                            tv?.textSize = 16f
                            tv?.typeface = Typeface.DEFAULT_BOLD
                            tv?.setTextColor(
                                context?.resources?.getColor(R.color.black_33) ?: 0,
                            )
                        }
                    }
                }

                tabLayout.visibility = if (labelsList.size > 0) View.VISIBLE else View.GONE
            } else {
                tabLayout.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Uses the same needHandle match as the material reply; a matching failure hides the list
        // and shows the ERROR status, whose retry action reloads page 1.
        if (error.needHandle(materialCall)) {
            materialCall = null
            progressState(false)

            mRefreshList.visibility = View.GONE
            mStatusLayout.visibility = View.VISIBLE
            mStatusLayout.switchStatus(StatusFrameLayout.Status.ERROR)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialSearchEvent) {
        // Only events whose position is 3 are handled here; the new key applies from the first
        // page after the refresh controller is reset.
        if (event.position == 3) {
            search = event.searchContent
            currentPage = 1
            mRefreshController.initRefresh()
            requestMaterial(currentPage, RefreshController.PAGE_SIZE)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.apply {
            val tv: TextView? = this.customView?.findViewById(R.id.tab_view)
            tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            tv?.typeface = Typeface.DEFAULT_BOLD
            tv?.setTextColor(
                requireContext().resources?.getColor(R.color.black_33)!!,
            )

            // The tab position indexes labelsList directly, e.g. tab 0 gives id -1 and an
            // unfiltered query, while tab 2 gives the second label from the server.
            labelsList[this.position].let {
                labelId = it.id
                // Rows are cleared and paging is reset before the request, so results from the
                // previous label are not mixed with the new ones.
                playerListAdapter?.clearData()
                mRefreshController.initRefresh()
                currentPage = 1
                requestMaterial(currentPage, RefreshController.PAGE_SIZE)
            }
        }
    }

    /**
     * Reverts the tab to 14sp, normal weight and grey, the opposite of the selected style.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.apply {
            val tv: TextView? = this.customView?.findViewById(R.id.tab_view)
            tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tv?.typeface = Typeface.DEFAULT
            tv?.setTextColor(
                context?.resources?.getColor(R.color.grey_66)!!,
            )
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun share(
        position: Int,
        info: MaterialInfo?,
    ) {
        // Copies the video fields into the base class's share state before the short link is
        // loaded; a null info does nothing.
        info?.let {
            videoUrl = it.videoUrl
            videoId = it.videoId
            materialInfo = info
            loadShareShortLink(it)
        }
    }

    override fun actionPlay(
        info: MaterialInfo?,
        player: SuperPlayerView?,
        auto: Boolean,
        position: Int,
    ) {
        // Records the row and the player before anything else, because the scrolling, view resets
        // and state lookup below all read playPosition.
        currentPageInfo = info
        playPosition = position
        currentSuperPlayerView = player

        println(
            "TAG      Playback      actionPlay -->>  playPosition" +
                " -> $playPosition  SuperPlayerView -->> $player",
        )

        // While the adapter reports firstGo, the list is neither scrolled nor rebound.
        if (playerListAdapter != null && !playerListAdapter!!.firstGo) {
            // 点击播放时列表滑动到适合的位置
            scrollToPositionByScroller(playPosition + 1)
        }

        // After 100 ms every player in the adapter's map is released and reset, then all rows are
        // rebound unless the adapter is still on its first run.
        mRefreshList.postDelayed(
            object : Runnable {
                override fun run() {
                    println("TAG      Playback      actionPlay -->>  notifyDataSetChanged")
                    // 重置所有播放窗口状态
                    pauseRestPlayView()
                    // 首次，点击播放，第一次不需要刷新列表
                    if (getPlayerListAdapter() != null &&
                        getPlayerListAdapter() != null && !getPlayerListAdapter()!!.firstGo
                    ) {
                        getPlayerListAdapter()?.notifyDataSetChanged()
                    }
                }
            },
            100L,
        )

        // 隐藏当前播放位置的状态提示
        val tvState: TextView? = getCurrentStateView()
        // The state label of the row now playing is hidden, found through playPosition in the
        // adapter's state view map.
        if (tvState != null) {
            if (tvState.visibility == View.VISIBLE) {
                tvState.visibility = View.GONE
            }
        }

        // Loads the Tencent play parameters for the chosen video; if info or its videoId is null,
        // an empty id is passed.
        loadTencentPlayParams(info?.videoId ?: "")
    }

    /**
     * With reset true, which every call in this class uses, each player is released and then
     * reset; with false, each player is only paused.
     */
    private fun pauseRestPlayView(reset: Boolean = true) {
        playerListAdapter?.let {
            val playView =
                it.getPlayViewMap()
            if (playView?.size!! > 0) {
                playView.forEach { it1 ->
                    if (reset) {
                        it1.value.release()
                        it1.value.resetPlayer2()
                    } else {
                        // 暂停视频
                        it1.value.onPause()
                    }
                }
            }
        }
    }

    /**
     * Map keys are unique, so at most one entry matches playPosition; return@forEach leaves only
     * the current lambda, and the loop keeps running over the other entries.
     */
    private fun getCurrentStateView(): TextView? {
        var stateView: TextView? = null

        playerListAdapter?.let {
            val playView = it.getPlayStateViewMap()
            if (playView?.size!! > 0) {
                playView.forEach { it1 ->
                    if (playPosition == it1.key) {
                        stateView = it1.value
                        return@forEach
                    }
                }
            }
        }

        return stateView
    }

    /**
     * Same lookup as getCurrentStateView, applied to the player view map; it returns null when no
     * row is playing or the adapter is gone.
     */
    override fun getCurrentPlayView(): SuperPlayerView? {
        var view: SuperPlayerView? = null

        playerListAdapter?.let {
            val playView = it.getPlayViewMap()
            if (playView?.size!! > 0) {
                playView.forEach { it1 ->
                    if (playPosition == it1.key) {
                        view = it1.value
                        return@forEach
                    }
                }
            }
        }

        return view
    }
}
