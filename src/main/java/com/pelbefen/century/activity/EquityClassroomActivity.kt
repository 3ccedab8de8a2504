/*
 * Shows a paged single-column list of resources (column 4, label 7) and opens playback when an
 * item is tapped. init registers for bus events and builds the list, adapter and refresh
 * controller, then requests page 1 with 10 items. Each request is stored through setCall, and its
 * result comes back to one of the handleProtocol subscribers. Those subscribers drop events that
 * needHandle rejects against the stored call, clear the call, end the refresh and then update
 * either the list or the status overlay. The shared playIntentExtra carries the same column and
 * label ids to the player, along with the tapped position.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.adapter.ManageKnowledgeAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayerIntentExtra
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import kotlinx.android.synthetic.main.activity_equity_classroom.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EquityClassroomActivity : AudioBaseActivity(), ManageKnowledgeAdapter.OnKnowledgeClickListener {

    companion object {
        /**
         * Starts this screen through IntentHelper.OpenIntent and returns that call's Boolean
         * result.
         */
        @JvmStatic
        fun open(context: Context): Boolean{
            return IntentHelper.OpenIntent(
                context,
                Intent(context, EquityClassroomActivity::class.java)
            )
        }
    }

    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var mRefreshController: RefreshController? = null
    /**
     * Overlay that shows the empty or error state; its retry action reloads page 1.
     */
    var mStatusLayout: StatusFrameLayout? = null
    private var currentPages = 0
    private var mAdapter: ManageKnowledgeAdapter? = null
    /**
     * Reused for every tap, so only playPosition changes between launches and the ids set in
     * initUI stay fixed.
     */
    private val playIntentExtra = PlayerIntentExtra()

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        toolbar_ex.doOnApplyWindowInsets()
        initUI()
    }

    private fun initUI() {
        // These ids match the columnFirId and labelId sent by loadResourceRequest, so the player
        // is given the same filter the screen lists.
        playIntentExtra.columnFirId = 4
        playIntentExtra.labelId = 7

        mHelper?.apply {
            mRefreshLayout = getView(R.id.list)
            mStatusLayout = getView(R.id.status_layout)
            // Retry and pull-to-refresh both restart from page 1 with 10 items, the same as the
            // first load.
            mStatusLayout?.setReTry { loadResourceRequest(1, 10) }
            mRefreshController = RefreshController(mRefreshLayout)
            mRefreshController?.apply {
                setRefreshListener(object : RefreshController.OnAdapterRefreshListener{
                    override fun onRefreshBegin() {
                        loadResourceRequest(1, 10)
                    }

                    // The controller supplies the page number and size, and the request reuses the
                    // same filter with those values.
                    override fun onLoadMoreBegin(page: Int, page_size: Int) {
                        currentPages = page
                        loadResourceRequest(page, page_size)
                    }
                })
            }
            mRefreshLayout?.listLayout?.context?.apply {
                mAdapter = ManageKnowledgeAdapter(this)
                mAdapter?.knowledgeClickListener = this@EquityClassroomActivity
                // A span count of 1 lays the grid out as a single column.
                val gridLayoutManager = GridLayoutManager(mRefreshLayout?.listLayout?.context, 1)
                val spaceExtraMap = hashMapOf(
                    "bottom_decoration" to resources.getDimension(R.dimen.dp_16).toInt(),
                    "left_decoration" to resources.getDimension(R.dimen.dp_7).toInt(),
                    "right_decoration" to resources.getDimension(R.dimen.dp_7).toInt()
                )
                mRefreshLayout?.listLayout?.addItemDecoration(SpaceItemDecoration(spaceExtraMap))
                mRefreshLayout?.listLayout?.layoutManager = gridLayoutManager
                mRefreshLayout?.listLayout?.adapter = mAdapter
            }

        }

        loadResourceRequest(1, 10)
    }

    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        val paramsMap: HashMap<String, Any> = HashMap()
        paramsMap["columnFirId"] = 4  //（参数值需要和服务器端一致）
        // labelId is sent as a string, while columnFirId is sent as an integer.
        paramsMap["labelId"] = "7"
        val call =
            Requestor.Found.CommonRecord("cont/resource/page", paramsMap, pageSize, pageNum, "sort", "desc")
        // Storing the call lets the handlers match the returned result against it through
        // needHandle.
        setCall(call)
    }

        /**
         * A non-empty page goes to the adapter. On a null or empty page, the empty state appears
         * only for a pull refresh, so an empty load-more page leaves the current list as it is.
         */
        private fun updateResData(datas: ArrayList<PageInfo>?) {
            if (datas != null && datas.size > 0) {
                mRefreshLayout?.visibility = View.VISIBLE
                mStatusLayout?.visibility = View.GONE
                mAdapter?.swapData(datas)
            } else {
                if (mRefreshController?.isPullRefresh!!) {
                    mStatusLayout?.visibility = View.VISIBLE
                    mRefreshLayout?.visibility = View.VISIBLE
                    mStatusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun handleProtocol(
            ret: RetTypes.Found.CommonInfo
        ) {
            println(
                "OnlineSeeFragment --> handleProtocol -> Result.ret = ${ret.toJsonString()}"
            )
            // Skips results that needHandle does not match to this screen's pending call.
            if (ret.needHandle(getCall()).not()) {
                return
            }
            setCall(null)
            // Ends the refresh with the page count from the result, where the error handler passes
            // -1 instead.
            mRefreshController?.onRefreshComplete(ret.pages)
            if (mRefreshController?.isPullRefresh!!) {
                // On a pull refresh the old items are removed first, so page 1 replaces the list
                // rather than adding to it.
                mAdapter?.clearData()
            }
            updateResData(ret.list)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun handleProtocol(ret: RetTypes.Error) {
            if (ret.needHandle(getCall()).not()) return
            setCall(null)
            // -1 is passed in place of a page count when the request fails.
            mRefreshController?.onRefreshComplete(-1)
            mStatusLayout?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.VISIBLE
            // Both the list and the overlay stay visible, with the overlay switched to its error
            // state, and the server's message is also shown as a toast.
            mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            ToastEx.show(ret.errorMsg)
        }

    override fun knowClick(info: PageInfo, position: Int) {
        // The tapped position is passed as playPosition, together with the column and label ids
        // already set on the extra.
        playIntentExtra.playPosition = position
        PlaybackListActivity.openPlayPage(this, playIntentExtra)
    }

    override fun getContentId(): Int {
        return R.layout.activity_equity_classroom
    }

}
