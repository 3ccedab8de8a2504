/*
 * Shows a pull-to-refresh list of downloads and a line of device storage usage. initView looks up
 * the list, status and storage views and wraps the list in a RefreshController. It then gives the
 * list a vertical layout with item spacing and a DownloadAdapter, starts an automatic refresh and
 * fills in the storage text.
 */
package com.pelbefen.century.fragment.download

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelbefen.century.R
import com.pelbefen.century.adapter.DownloadAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.utils.MemoryUtils
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

class DownloadFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(context: Context) =
                DownloadFragment().apply {
                    arguments = Bundle()
                }
    }

    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var mRefreshController: RefreshController? = null
    private var downloadAdapter: DownloadAdapter? = null
    private var mStatusLayout: StatusFrameLayout? = null
    private var mStorageSize: TextView? = null

    override fun init(savedInstanceState: Bundle?) { }

    override fun initView(savedInstanceState: Bundle?) {
        mRefreshLayout = viewHelper?.getView(R.id.list) as GoogleStyleRefreshRecycleView?
        mStatusLayout = viewHelper?.getView(R.id.state_view) as StatusFrameLayout?
        mStorageSize = viewHelper?.getView(R.id.storage_size) as TextView?

        mRefreshController = RefreshController(mRefreshLayout).apply {
            // Both callbacks are empty, so starting a refresh or a load-more neither fetches nor
            // changes adapter data here.
            setRefreshListener(
                    object : RefreshController.OnAdapterRefreshListener {
                        override fun onRefreshBegin() { }

                        override fun onLoadMoreBegin(page: Int, page_size: Int) { }
                    }
            )
        }

        val mRecyclerView = mRefreshLayout?.listLayout
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val decorationMap = HashMap<String, Any>()
        // getDimension converts dp_11 to pixels as a float, which is truncated to Int and passed
        // to SpaceItemDecoration under the bottom_decoration key.
        decorationMap["bottom_decoration"] = context!!.resources.getDimension(R.dimen.dp_11).toInt()
        mRecyclerView?.addItemDecoration(SpaceItemDecoration(decorationMap))
        mRecyclerView?.layoutManager = linearLayoutManager
        downloadAdapter = DownloadAdapter(context!!)
        mRecyclerView?.adapter = downloadAdapter

        // The refresh starts only after the layout manager and adapter are attached to the list.
        mRefreshController?.autoRefresh(200)
        setStorageInfo()
    }

    private fun setStorageInfo() {
        val storageInfo = MemoryUtils.queryWithStorageManager(context!!)
        // The pair's first value fills the used-space slot of the label and its second value the
        // available-space slot. queryWithStorageManager must therefore return used before free.
        mStorageSize?.text = String.format("已使用%s,  可用空间%s ",
                storageInfo.first,  storageInfo.second)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_download
    }
}
