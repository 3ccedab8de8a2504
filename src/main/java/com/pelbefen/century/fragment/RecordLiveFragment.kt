/*
 * Shows the user's live records in a vertically scrolling list, using the same layout as the
 * learning record list but without a progress bar. initView wires the status layout, refresh
 * controller and adapter. init registers for events and always fires the first request. Refresh,
 * load-more and retry each issue the same request, and handleProtocol, running on the main thread,
 * fills the adapter or shows the empty or error view.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.LiveRecordListAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecordLiveFragment : BaseFragment() {

    private lateinit var statusLayout: StatusFrameLayout
    private lateinit var refreshController: RefreshController
    private lateinit var mRefreshLayout: GoogleStyleRefreshRecycleView

    /**
     * Because it is lateinit, a reply handled before initView creates the adapter throws.
     */
    private lateinit var mAdapter: LiveRecordListAdapter

    companion object {
        /**
         * No arguments are set; the request takes nothing from the fragment.
         */
        fun newInstance(): RecordLiveFragment {
            return RecordLiveFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_learn
    }

    override fun initView(savedInstanceState: Bundle?) {

        viewHelper?.let {

            statusLayout = it.getView(R.id.status_layout)
            statusLayout.setReTry(Runnable { loadLearnRequest(1, 10) })

            mRefreshLayout = it.getView(R.id.list)

            refreshController = RefreshController(mRefreshLayout)
            refreshController.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    loadLearnRequest(1, 10)
                }

                override fun onLoadMoreBegin(pageNum: Int, pageSize: Int) {
                    loadLearnRequest(pageNum, pageSize)
                }
            })

            mRefreshLayout.listLayout.apply {
                layoutManager = LinearLayoutManager(this@RecordLiveFragment.context, RecyclerView.VERTICAL, false)
                // The context assertion requires the fragment to be attached here.
                mAdapter = LiveRecordListAdapter(this@RecordLiveFragment.context!!)
                adapter = mAdapter
            }
        }
    }

    /**
     * Every call sends the same request path with no parameters, so refresh, load-more and retry
     * all ask for the same list.
     */
    private fun loadLearnRequest(pageNum: Int, pageSize: Int) {
        mCall = Requestor.Learn.getLiveRecordList("live/channel/byUserId")
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()

        // Unlike the learning record list, this loads at init without checking visibility.
        loadLearnRequest(1, 10)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Learn.LiveRecordModel) {
        // Ends the refresh indicator before branching, so it stops on every outcome.
        refreshController.onRefreshComplete(1);

        if (ret.result == 1) {

            if (ret.data != null && ret.data.isNotEmpty()) {
                statusLayout.visibility = View.GONE
                mRefreshLayout.visibility = View.VISIBLE

                // Clearing first makes each successful reply replace the whole list.
                mAdapter.clearDataNoUpdate()
                mAdapter.swapData(ret.data)

            } else {

                // Null data and an empty list both show the empty view.
                statusLayout.visibility = View.VISIBLE
                mRefreshLayout.visibility = View.GONE

                statusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        } else {
            // A result other than 1 shows the error view; its retry calls loadLearnRequest again.
            statusLayout.visibility = View.VISIBLE
            mRefreshLayout.visibility = View.GONE

            statusLayout.switchStatus(StatusFrameLayout.Status.ERROR)
        }
    }
}
