/*
 * Shows a paged, single-column list of case entries filtered by label, charge type, column id and
 * sort name, and fetches each page through Requestor. Pull-refresh, load-more, retry and every
 * filter change call loadResourceRequest, which stores the pending call in mCall. Results come
 * back over EventBus on the main thread. The two handleProtocol overloads drop any result that
 * needHandle rejects for mCall, then clear mCall and either fill the adapter or switch the status
 * layout to its empty or error state.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.CaseListAdapter
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.fragment.categories.BaseCategoriesFragment
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.UpdateLabel
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CaseStudyFragment : BaseCategoriesFragment() {

    private var headerView: View? = null
    //recyclerview适配器
    private var mAdapter: CaseListAdapter? = null

    //headerView数据
    private lateinit var caseImage: HYImageView
    private lateinit var caseTitle: TextView
    private lateinit var caseSubTitle: TextView
    private lateinit var caseSeeCount: TextView
    private lateinit var headerContainer: LinearLayout
    private lateinit var pastCaseTitle: TextView
    private var headPageInfo: PageInfo? = null

    private var mRefreshController: RefreshController? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null

    companion object {

        const val KEY_COLUMN_FIR_ID = "columnFirId"

        /**
         * The id goes into the arguments bundle, and init reads it back with a non-null assertion,
         * so a fragment built without this factory fails there.
         */
        fun newInstance(columnFirId: Int): CaseStudyFragment {
            val fragment = CaseStudyFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_COLUMN_FIR_ID, columnFirId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_view
    }


    override fun initView(savedInstanceState: Bundle?) {
        viewHelper?.let {
            // Both views come from the base class's viewHelper, so nothing in this block runs when
            // it is null.
            mRefreshLayout = it.getView(R.id.list) as GoogleStyleRefreshRecycleView?
            mStatusLayout = it.getView(R.id.status_layout) as StatusFrameLayout?
            mStatusLayout?.setReTry(Runnable {
                // When the activity is online, the retry first posts UpdateLabel and then reloads
                // page 1 with 10 items. The non-null assertion throws if baseActivity is null.
                if (baseActivity?.hasInternet!!) {
                    EventBusUtil.post(UpdateLabel())
                }
                loadResourceRequest(1, 10)
            })

            mRefreshController = RefreshController(mRefreshLayout)
            mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    if (baseActivity?.hasInternet!!) {
                        EventBusUtil.post(UpdateLabel())
                    }
                    loadResourceRequest(1, 10)
                }

                // Load-more passes on the page number and page size the controller supplies, so
                // paging is tracked by RefreshController and not by this fragment.
                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    loadResourceRequest(page, page_size)
                }
            })

            val recyclerView = mRefreshLayout?.listLayout
            if (recyclerView != null) {
                recyclerView.context?.let { context ->
                    mAdapter = CaseListAdapter(context)
                    // SpaceItemDecoration reads these keys and gives each item 20dp of spacing at
                    // the bottom, left and right.
                    val map = hashMapOf<String, Int>()
                    map["bottom_decoration"] = context.resources.getDimension(R.dimen.dp_20).toInt()
                    map["left_decoration"] = context.resources.getDimension(R.dimen.dp_20).toInt()
                    map["right_decoration"] = context.resources.getDimension(R.dimen.dp_20).toInt()
                    // A span count of 1 makes the grid lay items out as a plain vertical list.
                    val mLayoutManage = GridLayoutManager(recyclerView.context, 1)
                    recyclerView.addItemDecoration(SpaceItemDecoration(map))
                    recyclerView.layoutManager = mLayoutManage
                    recyclerView.adapter = mAdapter
                }
            }
            mRefreshController?.autoRefresh(200)
        }
    }

    /**
     * Binds the header's views. A tap opens the video detail for headPageInfo's id, and nothing
     * happens until setHeaderInfo has stored an entry.
     */
    private fun initHeaderView(header: View) {
        headerContainer = header.findViewById(R.id.header_container)
        caseImage = header.findViewById(R.id.case_image)
        caseTitle = header.findViewById(R.id.case_title)
        caseSubTitle = header.findViewById(R.id.case_subtitle)
        caseSeeCount = header.findViewById(R.id.case_see_count)
        pastCaseTitle = header.findViewById(R.id.past_case_title)
        headerContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (headPageInfo != null) {
                    ViewUtil.popVideoDetail(context, headPageInfo?.id.toString(), 0)
                }
            }

        })
    }


    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        columnFirId = arguments!!.getInt(KEY_COLUMN_FIR_ID)
        println("TAG  OnlineSeeFragment  ->  init <- ")
        loadFirstPageResource()
    }


    /**
     * labelId is left out when the label is LABEL_ALL, and columnFirId and rightsType are left out
     * while they are 0, so those filters only apply once they are set. Results are sorted by
     * sortName in descending order. The returned call replaces mCall, which both handlers then use
     * to match their responses.
     */
    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        val params = hashMapOf<String, Any?>()
        if (mLabelId == AllCategoriesActivity.LABEL_ALL)
        else
            params["labelId"] = mLabelId.toString()

        if (columnFirId != 0)
            params["columnFirId"] = columnFirId
        if (rightType != 0) {
            params["rightsType"] = rightType
        }
        mCall = Requestor.Found.CommonRecord("cont/resource/page", params, pageSize, pageNum, sortName, "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("OnlineSeeFragment --> handleProtocol -> Result.ret = " + ret.toJsonString())
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        // ret.pages tells the controller how many pages exist, and from that it decides whether
        // load-more can go on.
        mRefreshController?.onRefreshComplete(ret.pages)
        // On a pull-refresh the old rows are cleared first, so the new first page does not end up
        // mixed with earlier results.
        if (mRefreshController!!.isPullRefresh) {
            mAdapter?.clearData()
        }
        updateResData(ret.list)
        mIsDataLoaded = true
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        // -1 goes in place of a page count to end the refresh. The status layout is then switched
        // to its error view and the server message is shown as a toast.
        mRefreshController?.onRefreshComplete(-1)
        mStatusLayout?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        switchError()
        ToastEx.show(ret.errorMsg)
    }

    /**
     * A non-empty page shows the list and hides the status layout. An empty result only switches
     * to the empty view on a pull-refresh, so an empty load-more page keeps the rows already
     * shown.
     */
    private fun updateResData(datas: ArrayList<PageInfo>?) {
        //有数据
        if (datas != null && datas.size > 0) {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
            mAdapter?.swapData(datas)
        } else {//没数据
            if (mRefreshController!!.isPullRefresh) {
                mStatusLayout?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.GONE
                switchEmpty()
            }
        }
    }

    private fun setHeaderInfo(pageInfo: PageInfo) {
        headPageInfo = pageInfo
        // The image takes half of the screen width less 28dp, with height at 0.56287426 of its
        // width. For example, 1080px wide with 28dp = 84px gives 996, a width of 498 and a height
        // of 280.
        val width = DeviceUtil.getScreenWidth(context).toFloat() - context?.resources?.getDimension(R.dimen.dp_28)!!
        val widthItem = width / 2f
        val layoutParams = caseImage.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = widthItem.toInt()
        layoutParams.height = (widthItem * 0.56287426f).toInt()
        caseImage.layoutParams = layoutParams
        ImageUtil.setImage(context, null, null, caseImage, ImageUtil.handleUrl(pageInfo.cover, ImageUtil.ImageType.BIG), 0.03125f, R.drawable.ic_default_video)
        caseTitle.text = pageInfo.title
        caseSubTitle.text = pageInfo.subtitle
        val count = if (pageInfo.defaultAmount / 10000f > 1.0) (pageInfo.defaultAmount) else (pageInfo.defaultAmount)
        caseSeeCount.text = count.toString() + "人已学习"

    }


    /**
     * Each label override replaces one filter field and restarts from page 1, so the next response
     * clears the list rather than appending.
     */
    override fun updateLabel(labelId: Int) {
        mLabelId = labelId
        loadFirstPageResource()
    }

    override fun updateChargeLabel(chargeLabelId: Int) {
        rightType = chargeLabelId
        loadFirstPageResource()
    }

    override fun updateCourseLabel(courseLabelId: Int) {
        columnFirId = courseLabelId
        loadFirstPageResource()
    }

    override fun updateHotLabel(hotLabelId: String) {
        sortName = hotLabelId
        loadFirstPageResource()
    }

    /**
     * initRefresh resets the controller's refresh state before page 1 is requested with a page
     * size of 10.
     */
    private fun loadFirstPageResource() {
        mRefreshController?.initRefresh()
        loadResourceRequest(1, 10)
    }
}
