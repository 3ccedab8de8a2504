/*
 * Shows a paged list of records and keeps its status view in step with each reply. loadCaseRequest
 * only stores a request handle in the inherited `call` field. The reply comes back later as a bus
 * event, handled on the main thread by one of the two handleProtocol overloads, which use
 * `needHandle(call)` to decide whether to act. RefreshController owns paging: pull refresh always
 * asks for page 1 with 6 items, while load-more passes its own page numbers. The same handlers
 * also switch StatusFrameLayout between the list, the empty view and the error view.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.ExcitedActiveAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import kotlinx.android.synthetic.main.activity_excited_active_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExcitedActiveListActivity : BaseActivity() {

    /**
     * Built around mRefreshLayout in init, and its isPullRefresh flag later tells the reply
     * handler whether to clear old rows.
     */
    private var mRefreshController: RefreshController? = null
    private var mAdapter: ExcitedActiveAdapter? = null
    private var mStatusLayout: StatusFrameLayout? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null

    override fun init(savedInstanceState: Bundle?) {
        // Registers before any request is issued in this method, so the handleProtocol subscribers
        // are in place when a reply is posted.
        register_bus()


        toolbar_ex.doOnApplyWindowInsets()

        loadCaseRequest(1, 6)

        mStatusLayout =
            getMHelper()?.getView<StatusFrameLayout>(R.id.state_view)
        // The retry action on the status view reloads the first page, using the same arguments as
        // a pull refresh.
        mStatusLayout?.setReTry(Runnable { loadCaseRequest(1, 6) })

        mRefreshLayout =
            getMHelper()?.getView<GoogleStyleRefreshRecycleView>(R.id.list)
        mRefreshController = RefreshController(mRefreshLayout)
        mRefreshController?.setRefreshListener(object :
            RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {

                loadCaseRequest(1, 6)
            }

            // Page and page size come from the controller, unlike onRefreshBegin, which hard-codes
            // page 1 with 6 items.
            override fun onLoadMoreBegin(
                page: Int,
                page_size: Int
            ) {
                loadCaseRequest(page, page_size)
            }
        })

        val list =
            mRefreshLayout?.listLayout
        mAdapter = ExcitedActiveAdapter(this)
        val layoutManager =
            LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )

        // The keys are read by SpaceItemDecoration, giving a 20dp gap on the left, right and top
        // of each item and none on the bottom.
        val attrs = HashMap<String, Int>()
        attrs["left_decoration"] = resources.getDimension(R.dimen.dp_20).toInt()
        attrs["right_decoration"] = resources.getDimension(R.dimen.dp_20).toInt()
        attrs["top_decoration"] = resources.getDimension(R.dimen.dp_20).toInt()
        val itemDecoration = SpaceItemDecoration(attrs)
        list?.addItemDecoration(itemDecoration)
        list?.layoutManager = layoutManager
        list?.adapter = mAdapter

        mRefreshController?.autoRefresh(300)
    }

    override fun getContentId(): Int {
        return R.layout.activity_excited_active_list
    }

    /**
     * Queries column 9 sorted by createTime, newest first. Only the latest handle is kept in
     * `call`, and results arrive through handleProtocol rather than a return value.
     */
    private fun loadCaseRequest(pageNum: Int, pageSize: Int) {
        val attr = HashMap<String, Any>()
        attr["columnFirId"] = 9
        call =
            Requestor.Found.CommonRecord(
                "cont/resource/page",
                attr,
                pageSize,
                pageNum,
                "createTime",
                "desc"
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        // Returns early when needHandle(call) is false. Once a reply is accepted, `call` is
        // cleared, so a second event against the same handle passes null to needHandle.
        if (!ret.needHandle(call)) {
            return
        }

        call = null
        // Passes the server's page count so the controller can finish its refresh or load-more
        // state.
        mRefreshController?.onRefreshComplete(ret.pages)
        if (mRefreshController?.isPullRefresh!!) {
            // On pull refresh the old rows are dropped before swapData, so page 1 replaces the
            // list instead of following it.
            mAdapter?.clearData()
        }

        val list = ret.list
        if (list != null && list.size > 0) {
            mAdapter?.swapData(list)
            // 切换到正常数据视图
            mStatusLayout?.visibility = View.GONE
            mRefreshLayout?.visibility = View.VISIBLE
        } else {
            // An empty reply shows the EMPTY status only on pull refresh. An empty load-more page
            // leaves the current list and views as they are.
            if (mRefreshController?.isPullRefresh!!) {
                // 空视图
                mStatusLayout?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                mStatusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (!ret.needHandle(call)) {
            return
        }
        call = null
        // 错误视图
        mStatusLayout?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
        // Passes -1 instead of a page count, which ends the refresh state after a failure.
        mRefreshController?.onRefreshComplete(-1)
        ToastEx.show(ret.errorMsg)
    }
}
