/*
 * Shows a paged, pull-to-refresh list of course resources, filtered by label, charge type, column
 * and sort field. Every load goes through loadResourceRequest, which builds a parameter map from
 * the current filter fields and stores the pending call in mCall. Results arrive on the main
 * thread through EventBus subscribers, which check the event against mCall before touching the
 * list. RefreshController decides the page: a pull refresh asks for page 1 and a load-more asks
 * for the page it supplies. Each filter setter stores its value and then restarts from the first
 * page.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.QualityCourseAdapter
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.fragment.categories.BaseCategoriesFragment
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QualityCourseFragment : BaseCategoriesFragment() {

    private var mRefreshController: RefreshController? = null
    private var mAdapter: QualityCourseAdapter? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_common_view
    }


    override fun initView(savedInstanceState: Bundle?) {
        mRefreshLayout = viewHelper?.getView<GoogleStyleRefreshRecycleView>(R.id.list)
        mStatusLayout = viewHelper?.getView(R.id.status_layout)
        // Retry asks for page 1 with size 10 directly and does not call initRefresh first, unlike
        // loadFirstPageResource.
        mStatusLayout?.setReTry { this.loadResourceRequest(1, 10) }

        mRefreshController = RefreshController(mRefreshLayout)

        mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                this@QualityCourseFragment.loadResourceRequest(1, 10)
            }

            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                this@QualityCourseFragment.loadResourceRequest(page, page_size)
            }
        })
        val listLayout = mRefreshLayout?.listLayout
        // Both context!! calls throw if the fragment is not attached when initView runs.
        mAdapter = QualityCourseAdapter(context!!, 0, false, true)
        val linearLayoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL,
                false)
        listLayout?.layoutManager = linearLayoutManager
        listLayout?.adapter = mAdapter
        mRefreshController?.autoRefresh(200)
    }


    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // The !! throws when the arguments bundle is missing; a bundle without the key gives 0,
        // which loadResourceRequest treats as no column filter.
        columnFirId = arguments?.getInt(KEY_COLUMN_FIR_ID)!!
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads page 1, so returning to the fragment refreshes the list even after
        // autoRefresh has already loaded it.
        loadFirstPageResource()
    }

    /**
     * Only filters that are set are sent. For example, with mLabelId equal to LABEL_ALL,
     * columnFirId 5 and rightType 0, the map is {columnFirId=5}. The label travels as a String and
     * the other two as Int.
     */
    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        val params = HashMap<String, Any>()
        if (mLabelId != AllCategoriesActivity.LABEL_ALL) {
            params["labelId"] = mLabelId.toString()
        }
        if (columnFirId != 0) {
            params["columnFirId"] = columnFirId
        }
        if (rightType != 0) {
            params["rightsType"] = rightType
        }
        // The new call replaces mCall, so the subscribers pass the latest request to needHandle.
        mCall = Requestor.Found.CommonRecord("cont/resource/page",
                params,
                pageSize,
                pageNum,
                sortName,
                "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("OnlineSeeFragment --> handleProtocol -> Result.ret = " + ret.toJsonString())
        if (!ret.needHandle(mCall))
            return
        // mCall is cleared only on success; the error handler leaves it set.
        mCall = null
        mRefreshController?.onRefreshComplete(ret.pages)
        // Existing rows are cleared only for a pull refresh, so a load-more reply keeps them. The
        // !! throws if the controller was never created.
        if (mRefreshController?.isPullRefresh!!) {
            mAdapter?.clearData()
        }
        updateResData(ret.list)
        mIsDataLoaded = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (!error.needHandle(mCall))
            return
        if (mRefreshController?.isPullRefresh!!) {
            mAdapter?.clearData()
        }
        // -1 goes where a successful reply passes ret.pages.
        mRefreshController?.onRefreshComplete(-1)
        mStatusLayout?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        switchError()
        ToastEx.show(error.errorMsg)
    }


    private fun updateResData(datas: ArrayList<PageInfo>?) {
        // An empty load-more page changes nothing on screen. An empty pull refresh shows the empty
        // state instead.
        if (datas != null && datas.size > 0) {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
            mAdapter?.swapData(datas)
        } else if (mRefreshController?.isPullRefresh!!) {
            mStatusLayout?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.VISIBLE
            switchEmpty()
        }
    }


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
     * The controller is reset before page 1 (size 10) is requested, so the next reply counts as a
     * pull refresh and replaces the list.
     */
    private fun loadFirstPageResource() {
        mRefreshController?.initRefresh()
        loadResourceRequest(1, 10)
    }

    companion object {
        const val KEY_COLUMN_FIR_ID = "columnFirId"

        fun newInstance(courseFirId: Int): QualityCourseFragment {
            val fragment = QualityCourseFragment()
            val args = Bundle()
            args.putInt(KEY_COLUMN_FIR_ID, courseFirId)
            fragment.arguments = args
            return fragment
        }
    }


}
