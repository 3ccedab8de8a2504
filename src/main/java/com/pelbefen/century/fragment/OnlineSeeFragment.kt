/*
 * Shows a two-column grid of paged resources loaded from the "cont/resource/page" endpoint,
 * filtered by label, first-level column, rights type and sort field. Pull-to-refresh, load-more,
 * the retry button, onResume and every filter callback all go through loadResourceRequest. That
 * method stores the pending call in mCall. The EventBus handlers run on the main thread and act
 * only on results that pass needHandle(mCall), then clear it. Success reports the page count to
 * the RefreshController and fills the adapter or shows the empty state; failure shows the error
 * state and a toast. The fragment must be built with newInstance, because init reads columnFirId
 * from its arguments.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.OnlineSeeAdapter
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.fragment.categories.BaseCategoriesFragment
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 在线看
 */
class OnlineSeeFragment : BaseCategoriesFragment() {

    /**
     * Created in initView only once the list's RecyclerView and its context exist, so it stays
     * null before that.
     */
    private var mAdapter: OnlineSeeAdapter? = null

    private var mRefreshController: RefreshController? = null

    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null


    override fun getLayoutId(): Int {
        return R.layout.layout_common_view
    }


    companion object {
        const val KEY_COLUMN_FIR_ID = "columnFirId"
        /**
         * Stores the id under KEY_COLUMN_FIR_ID, so init can read it back into columnFirId.
         */
        fun newInstance(columnFirId: Int): OnlineSeeFragment {
            return OnlineSeeFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_COLUMN_FIR_ID, columnFirId)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        viewHelper?.let {
            mRefreshLayout = it.getView(R.id.list) as GoogleStyleRefreshRecycleView
            mStatusLayout = it.getView(R.id.status_layout) as StatusFrameLayout

            // Retry asks for page 1 with size 10 directly, without calling initRefresh first as
            // loadFirstPageResource does.
            mStatusLayout?.setReTry(object : Runnable {
                override fun run() {
                    loadResourceRequest(1, 10)
                }
            })

            mRefreshController = RefreshController(mRefreshLayout)
            // A pull refresh always asks for page 1 of 10, while load-more uses the page number
            // and size supplied by the controller.
            mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    loadResourceRequest(1, 10)
                }

                override fun onLoadMoreBegin(page: Int, pSize: Int) {
                    loadResourceRequest(page, pSize)
                }

            })

            mRefreshLayout?.getListLayout()?.let { recyclerView ->
                recyclerView.context?.let { context ->
                    mAdapter = OnlineSeeAdapter(context)
                    val layoutManager = GridLayoutManager(recyclerView.context, 2)
                    val spaceMap = HashMap<String, Int>()
                    // SpaceItemDecoration reads these keys; getDimension returns pixels as a
                    // float, and the fraction is cut off by toInt.
                    spaceMap["bottom_decoration"] = context.resources.getDimension(R.dimen.dp_13).toInt()
                    spaceMap["left_decoration"] = context.resources.getDimension(R.dimen.dp_7).toInt()
                    spaceMap["right_decoration"] = context.resources.getDimension(R.dimen.dp_7).toInt()
                    recyclerView.addItemDecoration(SpaceItemDecoration(spaceMap))
                    recyclerView.setLayoutManager(layoutManager)
                    recyclerView.setAdapter(mAdapter)

                }

            }


            mRefreshController?.autoRefresh(200)

        }


    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // Bundle.getInt returns 0 for a missing key, so the exception is thrown only when
        // arguments itself is null, because let then receives null.
        arguments?.getInt(KEY_COLUMN_FIR_ID).let {
            columnFirId = it ?: throw NullPointerException()
        }
        println("TAG  OnlineSeeFragment  ->  init <- ")
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads the first page, so filters changed while paused are applied on
        // return.
        loadFirstPageResource()
    }


    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        val queryMap = hashMapOf<String, Any>()

        // A filter is sent only when it differs from its "all" value, so columnFirId 0 and
        // rightType 0 leave their keys out; labelId is sent as a string.
        if (mLabelId != AllCategoriesActivity.LABEL_ALL) {
            queryMap["labelId"] = "$mLabelId"
        }
        if (columnFirId != 0) {
            queryMap["columnFirId"] = columnFirId
        }
        if (rightType != 0) {
            queryMap["rightsType"] = rightType
        }

        // Keeping the returned call lets both handlers match later results against this request
        // through needHandle.
        mCall = Requestor.Found.CommonRecord("cont/resource/page", queryMap, pageSize, pageNum, sortName, "desc")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("OnlineSeeFragment --> handleProtocol -> Result.ret = ${ret.toJsonString()}")
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        mRefreshController?.onRefreshComplete(ret.getPages())
        // A pull refresh clears the existing items before the new page reaches the adapter;
        // load-more keeps them.
        val isPullRefresh = mRefreshController?.isPullRefresh() ?: throw NullPointerException()
        if (isPullRefresh) {
            mAdapter?.clearData()
        }

        updateResData(ret.getList())
        mIsDataLoaded = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        // -1 is passed as the page count when the request fails.
        mRefreshController?.onRefreshComplete(-1)

        // Both layouts are made visible so the error state from switchError is shown.
        mStatusLayout?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        switchError()
        ToastEx.show(ret.getErrorMsg())
    }

    private fun updateResData(datas: ArrayList<PageInfo>?) {
        if (datas != null && datas.size > 0) {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
            mAdapter?.swapData(datas)
        } else {
            // An empty page during load-more leaves the current list untouched; only a pull
            // refresh switches to the empty state.
            val isPullRefresh = mRefreshController?.isPullRefresh() ?: throw NullPointerException()
            if (isPullRefresh) {
                mStatusLayout?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                switchEmpty()
            }
        }
    }


    /**
     * Each filter callback updates its own field, then reloads from page 1 so results match the
     * new filter.
     */
    override fun updateLabel(labelId: Int) {
        mLabelId = labelId
        loadFirstPageResource()
    }

    /**
     * 权限标签改变回调方法
     * @param chargeLabelId 权限标签id
     */
    override fun updateChargeLabel(chargeLabelId: Int) {
        this@OnlineSeeFragment.rightType = chargeLabelId
        loadFirstPageResource()
    }

    /**
     * 在线课程标签改变后回调方法
     * @param courseLabelId
     */
    override fun updateCourseLabel(courseLabelId: Int) {
        this@OnlineSeeFragment.columnFirId = courseLabelId
        loadFirstPageResource()
    }

    /**
     * 排序标签改变后回调方法
     * @param hotLabelId 排序字段
     */
    override fun updateHotLabel(hotLabelId: String) {
        this@OnlineSeeFragment.sortName = hotLabelId
        loadFirstPageResource()
    }

    /**
     * Calls initRefresh on the controller before asking for page 1 with size 10.
     */
    private fun loadFirstPageResource() {
        mRefreshController?.initRefresh()
        loadResourceRequest(1, 10)
    }
}
