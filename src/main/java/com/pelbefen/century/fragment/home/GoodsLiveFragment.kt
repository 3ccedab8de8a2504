/*
 * Shows a paged, pull-to-refresh list of live sessions and moves the first item of each refreshed
 * first page into a header card above the list. configPullToRefresh inflates the header, binds its
 * views and click handlers, and connects a RefreshController whose refresh and load-more callbacks
 * call loadResourceRequest. init registers for bus events and requests page 1. Results come back
 * as bus events on the main thread and are accepted only when they match the stored call mCall. On
 * a pull refresh the adapter is cleared, the header is filled from item 0 and the remaining items
 * go to the adapter, while load-more pages are passed through whole.
 */
package com.pelbefen.century.fragment.home

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.adapter.LiveListAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HomeTitleView
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import java.util.Date

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodsLiveFragment : BaseFragment() {

    /**
     * Item shown in the header. It is replaced only by pull-refresh responses and is null when
     * that first page was empty; both header click handlers read it.
     */
    private var firstPageInfo: PageInfo? = null

    private var headerView: View? = null
    private var state_ll: LinearLayout? = null
    private var mCourseMoreBtn: TextView? = null
    private var mCourseName: TextView? = null
    private var mCourseLogo: ImageView? = null
    private var mSignerCount: TextView? = null
    private var mLiveRoot: RelativeLayout? = null
    private var mLiveLogo: ImageView? = null
    private var mLiveName: TextView? = null
    private var mLiveSubName: TextView? = null
    private var mLiveSignCount: TextView? = null
    private var mTeacherName: TextView? = null
    private var mLiveState: TextView? = null
    private var mSeeMore: TextView? = null
    private var head_root: LinearLayout? = null

    private var refreshController: RefreshController? = null
    private var mAdapter: LiveListAdapter? = null
    private var statusLayout: StatusFrameLayout? = null
    private var mRefreshLayout: com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView? = null
    private var mLiveTitleView: HomeTitleView? = null

    private var mStateIcon: ImageView? = null
    private var info: PageInfo? = null
    override fun getLayoutId() = R.layout.layout_fragment_goods_live

    override fun initView(savedInstanceState: Bundle?) {
        configPullToRefresh()
    }

    private fun configPullToRefresh() {
        val mInflater = LayoutInflater.from(context)
        headerView = mInflater.inflate(R.layout.layout_header_live, null)
        head_root = headerView?.findViewById(R.id.head_root)
        // Tapping the header opens the detail screen for the header item and does nothing while no
        // item has loaded.
        head_root?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (firstPageInfo != null) {
                    firstPageInfo?.let {
                        LiveDetailActivity.openLiveDetail(context!!, it.id)
                    }
                }
            }
        })
        mLiveTitleView = headerView?.findViewById(R.id.live_title_view)
        // Initial header title style. setCourseData later replaces the title text and uses size
        // 17f instead of 18f.
        mLiveTitleView?.let { view ->
            view.moreView.visibility = View.GONE
            view.setTitle(
                    resources.getString(R.string.big_ka_live),
                    resources.getColor(R.color.black_24),
                    18f)
            view.setTitleTextStyle(Typeface.BOLD)
            view.configLabel(R.drawable.icon_live)
        }
        state_ll = headerView?.findViewById<LinearLayout>(R.id.state_ll)
        state_ll?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (firstPageInfo != null) {
                    firstPageInfo?.let {
                        LiveDetailActivity.openLiveDetail(context!!, it.id)
                    }
                }
            }
        })
        mLiveLogo = headerView?.findViewById<ImageView>(R.id.live_logo)
        mLiveName = headerView?.findViewById<TextView>(R.id.live_name)
        mLiveSubName = headerView?.findViewById<TextView>(R.id.live_subtitle)
        mLiveSignCount = headerView?.findViewById<TextView>(R.id.live_learn_count)
        mTeacherName = headerView?.findViewById<TextView>(R.id.live_teacher_name)
        mLiveState = headerView?.findViewById<TextView>(R.id.live_signed_text)
        mStateIcon = headerView?.findViewById<ImageView>(R.id.state_icon)

        statusLayout = viewHelper?.getView(R.id.status_layout) as StatusFrameLayout?
        statusLayout?.setReTry(object : Runnable {
            override fun run() {
                loadResourceRequest(1, 10)
            }

        })
        mRefreshLayout = viewHelper?.getView(R.id.list) as GoogleStyleRefreshRecycleView?
        refreshController = RefreshController(mRefreshLayout)
        // Load-more uses the page number and size supplied by the controller, while a refresh
        // always restarts at page 1.
        refreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {

            override fun onLoadMoreBegin(pageNum: Int, pageSize: Int) {
                loadResourceRequest(pageNum, pageSize)
            }

            override fun onRefreshBegin() {
                loadResourceRequest(1, 10)
            }
        })
        mRefreshLayout?.let {
            it.listLayout?.apply {
                mAdapter = LiveListAdapter(this@GoodsLiveFragment.context!!, true)
                layoutManager = LinearLayoutManager(this@GoodsLiveFragment.context!!, LinearLayoutManager.VERTICAL, false)
                adapter = mAdapter
                // The header is added as a list header so it scrolls with the items rather than
                // staying fixed above them.
                addHeaderView(headerView)
            }
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // The subscriber is registered before the first request is sent, because responses reach
        // this fragment only as bus events.
        register_bus()
        loadResourceRequest(1, 10)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        // Only an event matched to the outstanding call is handled. Clearing mCall ends that
        // request, so only a later loadResourceRequest sets a new call to match.
        if (ret.needHandle(mCall)) {
            mCall = null
            // The page count from the response goes to the controller. The error path passes -1 in
            // its place.
            refreshController?.onRefreshComplete(ret.pages)
            if (refreshController?.isPullRefresh()!!) { // 只处理第一页的内容，后面的翻页不需要处理，都是Adapter的工作
                mAdapter?.clearData()
                firstPageInfo = ret.list?.getOrNull(0)
                setHeaderInfo(ret.list?.getOrNull(0))
            }
            // This runs for both refresh and load-more. On a refresh the adapter was just cleared,
            // so the new items start a fresh list.
            updateResData(ret.list)
            mIsDataLoaded = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(mCall)) {
            mCall = null
            // Any error, including one on a load-more page, hides the whole list and shows the
            // error status with its retry.
            refreshController?.onRefreshComplete(-1)
            statusLayout?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.GONE
            statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            ToastEx.show(error.errorMsg)
        }
    }

    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        // The spinner is started here so that initial and retry loads show progress just as a pull
        // gesture does.
        mRefreshLayout?.let {
            val refreshLayout = it.getRefreshLayout()
            refreshLayout?.isRefreshing = true
        }
        val params = HashMap<String, Any>()
        params["enabled"] = 1
        params["type"] = 1
        params["markEnrolled"] = 77754
        // The call is stored in mCall so the two handleProtocol methods can recognise its
        // response. Results are sorted by startTime in descending order.
        mCall = Requestor.Found.CommonRecord("live/channel/page", params, pageSize, pageNum, "startTime", "desc")
    }

    /**
     * Shows the list when a page has items. An empty pull-refresh page shows the EMPTY status,
     * while an empty load-more page changes nothing.
     */
    private fun updateResData(datas: ArrayList<PageInfo>?) {
        if (datas != null && datas.size > 0) {

            statusLayout?.visibility = View.GONE
            mRefreshLayout?.visibility = View.VISIBLE
            // 下拉刷新时第一条已显示在头部，列表中跳过
            if (mAdapter != null) {
                var items = ArrayList<PageInfo>()
                // Example: a refresh returning 10 items sends 9 to the adapter because item 0 is
                // already in the header, while a load-more page of 10 sends all 10.
                if (refreshController?.isPullRefresh()!!) {
                    for ((index, value) in datas.withIndex()) {
                        if (index != 0) {
                            items.add(value)
                        }
                    }
                } else {
                    items.addAll(datas)
                }

                mAdapter?.swapData(items)
            }
        } else if (refreshController?.isPullRefresh()!!) {
            statusLayout?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.GONE
            statusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
        }
    }

    /**
     * A null item hides the whole header card, which happens when the first page came back empty.
     */
    private fun setHeaderInfo(pageInfo: PageInfo?) {
        if (pageInfo != null) {
            head_root?.visibility = View.VISIBLE
            setCourseData(pageInfo)
        } else {
            head_root?.visibility = View.GONE
        }
    }

    private fun setCourseData(pageInfo: PageInfo?) {
        if (pageInfo != null) {

            info = pageInfo
            ImageUtil.setImage(context,
                    null,
                    null,
                    mLiveLogo!!,
                    ImageUtil.handleUrl(pageInfo.publisherPhoto, ImageUtil.ImageType.SMALL),
                    0.03125f,
                    R.drawable.ic_default_audio)

            mLiveName?.text = pageInfo.name

            // Posting waits until mLiveName has been laid out so its line count can be measured.
            // If the name runs over two lines, the subtitle is set INVISIBLE, which keeps its
            // space, instead of GONE.
            mLiveSubName?.post(object : Runnable {
                override fun run() {
                    if (mLiveName != null) {
                        if (ViewUtil.overTwoLines(mLiveName!!)) {
                            mLiveSubName?.text = ""
                            mLiveSubName?.visibility = View.INVISIBLE
                        } else {
                            mLiveSubName?.text = pageInfo.contResourceSubname
                            mLiveSubName?.visibility = View.VISIBLE
                        }
                    }
                }
            })

            mTeacherName?.text = "讲师：" + pageInfo.publisher
            mLiveSignCount?.text = pageInfo.enrollNum.toString() + "人已报名"

            var icon: Drawable? = null
            // With no start time, the state label, background, title and live icon keep whatever
            // the previous header item set.
            if (!TextUtils.isEmpty(pageInfo.startTime)) {
                var state: String = ""
                var color: Int = 0
                var bg: Drawable? = null
                var resourceStr: String = "大咖直播"

                val startTime = TimeUtil.date2long(pageInfo.startTime)!!
                val endTime = TimeUtil.date2long(pageInfo.endTime)!!

                // Clock time of the start, shown in the title only when the session starts later
                // today.
                val time = TimeUtil.formatClockTime(startTime)

                val currDate = Date().time

                // 按开播、结束时间区分未开播、直播中、已结束
                when {
                    startTime > currDate -> {
                        if (TimeUtil.IsToday(pageInfo.startTime)) {
                            resourceStr = "大咖直播·今天 " + time + "开播"
                        }

                        // An upcoming session the user has not enrolled in (enrolled == 0) gets a
                        // sign-up prompt, and an enrolled one shows "not started".
                        state = if (pageInfo.enrolled == 0) "立即报名" else "未开播"
                        color = Color.parseColor("#FF3A3A")
                        bg = resources.getDrawable(R.drawable.shape_bg_live_state)
                    }
                    endTime > currDate -> {

                        icon = resources.getDrawable(R.drawable.ic_live_end)
                        state = "直播中"
                        color = Color.parseColor("#FF3A3A")
                        bg = resources.getDrawable(R.drawable.shape_bg_live_state)
                    }
                    else -> {

                        // After the end time, playPacked == 1 turns the label into a green replay
                        // prompt. Any other value shows a grey ended label.
                        if (pageInfo.playPacked == 1) {
                            state = "进入回看"
                            color = Color.parseColor("#3CB770")
                            bg = resources.getDrawable(R.drawable.shape_bg_live_green_state)
                        } else {
                            state = "已结束"

                            color = Color.parseColor("#979797")
                            bg = resources.getDrawable(R.drawable.shape_bg_live_state)
                        }
                    }
                }
                mLiveState?.setTextColor(color)
                state_ll?.background = bg
                mLiveTitleView?.setTitle(resourceStr, resources.getColor(R.color.black_24), 17f)
                mLiveState?.text = state
                // icon is assigned only in the live branch. It is used only as a flag, and the
                // animated living image is loaded in its place.
                if (icon != null) {
                    mStateIcon?.visibility = View.VISIBLE
                    ImageUtil.setNormalGifImage(context, null, null, mStateIcon, R.drawable.living, -1)
                } else {
                    mStateIcon?.visibility = View.GONE
                }
            }
        }

    }

    companion object {
        /**
         * The fragment takes no arguments, so the factory just calls the constructor.
         */
        fun newInstance(): GoodsLiveFragment {
            val fragment = GoodsLiveFragment()
            return fragment
        }
    }
}
