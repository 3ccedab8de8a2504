/*
 * Pages through live channels for one tab, whose position newInstance stores in the fragment
 * arguments. RefreshController drives paging: a pull refresh requests page 1 with 10 items, and
 * load-more requests the page and size it passes in. Each request is kept in mCall. Its reply
 * comes over EventBus and is accepted only when needHandle matches it to mCall. After that the
 * refresh indicator is completed and the page goes to QualityCourseAdapter. An error completes the
 * refresh with -1 and shows the message.
 */
package com.pelbefen.century.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.QualityCourseAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveListFragment : BaseFragment() {
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var mRefreshController: RefreshController? = null
    private var mAdapter: QualityCourseAdapter? = null
    /**
     * Read from the arguments on each request and defaults to 0, which adds no tab filter.
     */
    private var position: Int? = null

    companion object {
        private const val POSITION_KEY = "position"

        /**
         * Putting the position in the arguments keeps it when Android recreates the fragment.
         */
        fun newInstance(position: Int): LiveListFragment {
            val fragment = LiveListFragment()
            val bundle = Bundle()
            bundle.putInt(POSITION_KEY, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_view
    }

    override fun initView(savedInstanceState: Bundle?) {
        mRefreshLayout = viewHelper?.getView(R.id.list)

        mRefreshController = RefreshController(mRefreshLayout)
        mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            // RefreshController supplies the page number and page size.
            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                loadResourceRequest(page, page_size)
            }

            override fun onRefreshBegin() {
                // A refresh always restarts at page 1 with 10 items.
                loadResourceRequest(1, 10)
            }
        })

        var pullRecyclerView = mRefreshLayout?.getListLayout()
        mAdapter = QualityCourseAdapter(context!!, 1, isLive = true)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        pullRecyclerView?.setLayoutManager(layoutManager)
        pullRecyclerView?.setAdapter(mAdapter)

        mRefreshController?.autoRefresh(200)
    }

    override fun init(savedInstanceState: Bundle?) {
        // The bus is registered before the first request is sent, so its reply can reach
        // handleProtocol.
        register_bus()

        loadResourceRequest(1, 10)
    }

    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        // A position of 0 or any value not listed below sends only the three base filters.
        position = arguments?.getInt(POSITION_KEY, 0)

        // Each tab position adds its own filter to the live channel query
        var map = hashMapOf<String, Any>().apply {
            put("enabled", 1)
            put("type", 1)
            put("markEnrolled", 79120)
            when (position) {
                1 -> {
                    put("contResourceRightsType", 1)
                }
                2 -> {
                    put("playPacked", 1)
                }
                3 -> {
                    put("contResourceRightsType", 2)
                }
                4 -> {
                    put("enrolled", 79120)
                }
            }
        }

        // The new call replaces mCall, which both handlers compare through needHandle.
        mCall = Requestor.Found.CommonRecord("live/channel/page", map, pageSize, pageNum, "startTime", "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        System.out.println("OnlineSeeFragment --> handleProtocol -> Result.ret = " + ret.toJsonString())
        // Each tab's fragment gets every posted page: only the reply to its own request is its data.
        if (!ret.needHandle(mCall)) return
        mCall = null
        // Completes the refresh or load-more state with the page count from the reply.
        mRefreshController?.onRefreshComplete(ret.pages)
        // On a pull refresh the old rows are cleared first; on load-more the rows are not cleared
        // before swapData.
        if (mRefreshController?.isPullRefresh!!) {
            mAdapter?.clearDataNoUpdate()
        }
        mAdapter?.swapData(ret.list!!)

        mIsDataLoaded = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleProtocol(error: RetTypes.Error) {
        if (!error.needHandle(mCall)) return
        mCall = null
        // On failure -1 is passed in place of a page count.
        mRefreshController?.onRefreshComplete(-1)
        ToastEx.show(error.errorMsg)
    }
}
