/*
 * Shows a vertically scrolling list of learning records for one column id passed in through the
 * fragment arguments. initView reads the arguments and wires the status layout, refresh controller
 * and adapter. A request is issued on init (only when the fragment is visible), on
 * pull-to-refresh, on load-more and on retry. The reply arrives as an event on the main thread in
 * handleProtocol, which fills the adapter or switches the status layout to its empty or error
 * view. The lateinit views are assigned only in initView, so a reply handled before it would
 * throw.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.LearnRecordAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecordCommonFragment : BaseFragment() {

    /**
     * Sent as columnFirIds; while it is null, loadLearnRequest makes no request at all.
     */
    private var mColumnFirId: String? = null
    private var mPosition: Int = 0
    private var cachePosition = 0

    private lateinit var progressBar: ProgressBar
    private lateinit var statusLayout: StatusFrameLayout
    private lateinit var refreshController: RefreshController
    private lateinit var mRefreshLayout: GoogleStyleRefreshRecycleView

    /**
     * Nullable, so handleProtocol's adapter calls are skipped if initView has not created it.
     */
    private var recordAdapter: LearnRecordAdapter? = null

    companion object {

        const val KEY_ID = "columnfirid"
        const val KEY_POSITION = "pos"

        /**
         * The only shown way to supply the arguments initView needs; a fragment built without them
         * fails when its position is read, because arguments is null there.
         */
        fun newInstance(columnFirIds: String, position: Int): RecordCommonFragment {
            val recordFragment = RecordCommonFragment()
            val args = Bundle()
            args.putString(KEY_ID, columnFirIds)
            args.putInt(KEY_POSITION, position)
            recordFragment.arguments = args
            return recordFragment
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.layout_common_learn
    }

    override fun initView(savedInstanceState: Bundle?) {
        mColumnFirId = arguments?.getString(KEY_ID)
        // The non-null assertion throws when there is no arguments Bundle, so instances must come
        // from newInstance.
        mPosition = arguments?.getInt(KEY_POSITION)!!

        viewHelper?.let {

            progressBar = it.getView(R.id.progress_bar)

            statusLayout = it.getView(R.id.status_layout)
            // Retry, refresh and load-more all go through loadLearnRequest; retry and refresh
            // start again at page 1 with 10 items.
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
                layoutManager = LinearLayoutManager(this@RecordCommonFragment.context, RecyclerView.VERTICAL, false)
                // The context assertion requires the fragment to be attached when initView runs.
                recordAdapter = LearnRecordAdapter(this@RecordCommonFragment.context!!)
                adapter = recordAdapter
            }
        }
    }

    private fun loadLearnRequest(pageNum: Int, pageSize: Int) {
        // The early return leaves the progress bar and status views unchanged.
        if (mColumnFirId == null) return
        progressBar.visibility = View.VISIBLE
        val parms = HashMap<String, String>()
        parms["flag"] = "0"
        parms["columnFirIds"] = mColumnFirId!!
        // The result is not read here; the reply arrives later through handleProtocol.
        mCall = Requestor.Learn.getLearnRecordList("sys/user/getLearnRecordList", parms)
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // Only a visible fragment loads at init; others wait for a refresh or a retry.
        if (mIsVisible)
            loadLearnRequest(1, 10)
    }

    /**
     * Runs on the main thread, so it may change views directly; it is called for each posted
     * LearnRecordModel while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Learn.LearnRecordModel) {
        // The refresh indicator is ended before branching, so it stops on every outcome: success,
        // empty or error.
        refreshController.onRefreshComplete(1);

        if (ret.result == 1) {
            if (ret.data != null && ret.data.isNotEmpty()) {
                // Clearing before swap means each successful reply replaces the list rather than
                // extending it, and this includes load-more pages.
                recordAdapter?.clearAndUpdate()

                statusLayout.visibility = View.GONE
                mRefreshLayout.visibility = View.VISIBLE

                recordAdapter?.swap(ret.data)

                // Hidden 400 ms after the data is swapped in; the empty and error branches hide it
                // at once.
                progressBar.postDelayed({
                    progressBar.visibility = View.GONE
                }, 400)

            } else {
                // Null data and an empty list both lead to the empty view.
                progressBar.visibility = View.GONE

                statusLayout.visibility = View.VISIBLE
                mRefreshLayout.visibility = View.GONE

                statusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
            }

        } else {
            // Any result other than 1 shows the error view, whose retry reloads page 1.
            progressBar.visibility = View.GONE

            statusLayout.visibility = View.VISIBLE
            mRefreshLayout.visibility = View.GONE

            statusLayout.switchStatus(StatusFrameLayout.Status.ERROR)
        }
    }
}
