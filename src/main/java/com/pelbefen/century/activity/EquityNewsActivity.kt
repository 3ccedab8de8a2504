/*
 * Shows a paged list of resources from column 9 with pull-to-refresh, load-more, and empty and
 * error states. init registers for bus events, wires the status overlay, refresh controller and
 * adapter, then requests page 1 with 10 items through setCall. The two handleProtocol subscribers
 * ignore results that needHandle does not match to the stored call, clear it and end the refresh.
 * On success they add the items to the adapter, and on failure they show the error overlay with a
 * toast.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.adapter.HomeEquityNewsAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import kotlinx.android.synthetic.main.activity_equity_news.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EquityNewsActivity : AudioBaseActivity(){

    companion object {
        @JvmStatic
        fun open(context: Context): Boolean{
            return IntentHelper.OpenIntent(
                context,
                Intent(context, EquityNewsActivity::class.java)
            )
        }
    }

    /**
     * These fields are assigned only inside the mHelper block of init, and the handlers read them
     * without checks, so they must be set before any result arrives.
     */
    private lateinit var mRefreshLayout: GoogleStyleRefreshRecycleView
    private lateinit var refreshController: RefreshController
    private lateinit var equityNewsAdapter: HomeEquityNewsAdapter
    private lateinit var statusLayout: StatusFrameLayout

    override fun getContentId(): Int {
        return R.layout.activity_equity_news
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        toolbar_ex.doOnApplyWindowInsets()
        mHelper?.apply {
            statusLayout = getView(R.id.status_layout) as StatusFrameLayout
            statusLayout.setReTry {
                loadEquityNewsRequest(1, 10)
            }
            mRefreshLayout = getView(R.id.list) as GoogleStyleRefreshRecycleView
            refreshController = RefreshController(mRefreshLayout)
            refreshController.setRefreshListener(object : RefreshController.OnAdapterRefreshListener{
                override fun onRefreshBegin() {
                    loadEquityNewsRequest(1, 10)
                }

                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    loadEquityNewsRequest(page, page_size)
                }
            })

            mRefreshLayout.listLayout.apply {
                equityNewsAdapter = HomeEquityNewsAdapter(this@EquityNewsActivity, null, true)
                layoutManager = LinearLayoutManager(this@EquityNewsActivity)
                // Only a bottom gap is set between items.
                val spaceExtraMap = hashMapOf(
                    "bottom_decoration" to resources.getDimension(R.dimen.dp_13).toInt()
                )
                addItemDecoration(SpaceItemDecoration(spaceExtraMap))
                adapter = equityNewsAdapter
            }
        }
        loadEquityNewsRequest(1, 10)
    }

    private fun loadEquityNewsRequest(pageNum: Int, pageSize: Int) {
        val paramsMap: HashMap<String, Any> = HashMap()
        // Only the column filter is sent, with no labelId, and results are ordered by the sort
        // field in descending order.
        paramsMap["columnFirId"] = 9  //（参数值需要和服务器端一致）
        setCall(
            Requestor.Found.CommonRecord("cont/resource/page", paramsMap, pageSize, pageNum, "sort", "desc")
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (ret.needHandle(getCall()).not()) return
        setCall(null)
        refreshController.onRefreshComplete(ret.pages)
        // A pull refresh clears the adapter so page 1 replaces the list, while load-more pages are
        // appended by addData below.
        if (refreshController.isPullRefresh) {
            equityNewsAdapter.clearData()
        }
        // The list is shown by default and is hidden again only when a pull refresh returns
        // nothing.
        statusLayout.visibility = View.GONE
        mRefreshLayout.visibility = View.VISIBLE
        if (ret.list != null && ret.list.isNotEmpty()) {
            equityNewsAdapter.addData(ret.list)
        } else {
            // An empty load-more page keeps the existing items on screen, and only an empty pull
            // refresh swaps to the empty state.
            if (refreshController.isPullRefresh) {
                statusLayout.visibility = View.VISIBLE
                mRefreshLayout.visibility = View.GONE
                statusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(getCall()).not()) return
        setCall(null)
        // -1 tells the controller that the request failed, in place of a page count.
        refreshController.onRefreshComplete(-1)
        statusLayout.visibility = View.VISIBLE
        // The list is hidden behind the error overlay, whose retry action reloads page 1.
        mRefreshLayout.visibility = View.GONE
        statusLayout.switchStatus(StatusFrameLayout.Status.ERROR)
        ToastEx.show(error.errorMsg)
    }

}
