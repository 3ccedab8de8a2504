/*
 * Shows the signed-in user's questions, newest first, in a paged pull-to-refresh list, with a
 * status view for empty and error states. Init registers for events, binds the views, and sends
 * retry, refresh and load-more to loadQuestionRequest, then loads page 1. Each request stores its
 * Retrofit call in the inherited call field. The handlers act only on events that needHandle
 * matches to that call, then clear it. A pull refresh clears the adapter before the page is
 * appended, and load-more pages append. The companion open method starts the screen.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.MineQuestionAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.ToolBarEx
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  文件名:        MineQuestionActivity
 *  描述:          我的提问
 */
class MineQuestionActivity : BaseActivity() {

    private lateinit var statusLayout: StatusFrameLayout
    private lateinit var mRefreshLayout: GoogleStyleRefreshRecycleView
    private lateinit var refreshController: RefreshController
    private lateinit var mineQuestionAdapter: MineQuestionAdapter

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        val toolbarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        doOnApplyWindowInsets(toolbarEx)
        // The lateinit fields are assigned only when mHelper is non-null, and every later use
        // depends on that.
        mHelper?.apply {
            statusLayout = getView(R.id.status_layout)
            statusLayout.setReTry(Runnable {
                loadQuestionRequest(1, 10)
            })
            mRefreshLayout = getView(R.id.list)
            refreshController = RefreshController(mRefreshLayout)
            refreshController.setRefreshListener(object :RefreshController.OnAdapterRefreshListener{
                override fun onRefreshBegin() {
                    loadQuestionRequest(1,10)
                }

                override fun onLoadMoreBegin(pageNum: Int, pageSize: Int) {
                    loadQuestionRequest(pageNum,pageSize)
                }

            })

            mineQuestionAdapter = MineQuestionAdapter(this@MineQuestionActivity)
            mRefreshLayout.listLayout.apply {
                layoutManager = LinearLayoutManager(
                    this@MineQuestionActivity, RecyclerView.VERTICAL, false
                )
                val params = HashMap<String, Any>()
                // The 12dp bottom spacing is converted to pixels and truncated by toInt before
                // SpaceItemDecoration receives it under the bottom_decoration key.
                params["bottom_decoration"] = this@MineQuestionActivity.resources.getDimension(R.dimen.dp_12).toInt()
                addItemDecoration(SpaceItemDecoration(params))
                adapter = mineQuestionAdapter
            }
            loadQuestionRequest(1, 10)
        }
    }


    /**
     * Builds a body whose eqParamMap filters on type 2 and the stored user id, with paging fields
     * and a createTime descending sort. The user id falls back to 0 when none is stored.
     */
    fun loadQuestionRequest(pageNum:Int,pageSize:Int){
        val userId = AndroidKit.getIntPreference("user_id", 0)
        val eqParamMap = HashMap<String, Any>()
        eqParamMap["type"] = 2
        eqParamMap["userId"] = userId
        val map = HashMap<String, Any>()
        map["eqParamMap"] = eqParamMap
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        map["sortName"] = "createTime"
        map["sortOrder"] = "desc"
        // Replacing the call means a reply to an earlier request no longer passes needHandle in
        // the handlers.
        call = Requestor.Equity.getEquityQuestionList("sys/question/page", map)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Equity.EquityQuestionModel) {
        if (!ret.needHandle(call)) return
        call = null

        refreshController.onRefreshComplete(ret.pages)
        // Clearing before addData makes a refreshed page 1 replace the old rows rather than stack
        // under them.
        if (refreshController.isPullRefresh) {
            mineQuestionAdapter.clearData()
        }
        val list = ret.list
        if (list != null && list.isNotEmpty()) {
            statusLayout.visibility = View.GONE
            mRefreshLayout.visibility = View.VISIBLE
            mineQuestionAdapter.addData(list)
        } else {
           // An empty reply shows EMPTY only when currentPages is 1. For example, an empty page 3
           // leaves the rows already shown in place.
           if (refreshController.currentPages==1){
               statusLayout.visibility = View.VISIBLE
               mRefreshLayout.visibility = View.GONE
               statusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
           }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (!error.needHandle(call)) return
        call = null
        // The refresh ends with -1 given as the page count.
        refreshController.onRefreshComplete(-1)
        statusLayout.visibility = View.VISIBLE
        mRefreshLayout.visibility = View.GONE
        statusLayout.switchStatus(StatusFrameLayout.Status.ERROR)
        // The error text is shown as a toast as well as through the ERROR status.
        ToastEx.show(error.errorMsg)
    }

    override fun getContentId(): Int {
        return R.layout.activity_mine_question
    }

    companion object {
        @JvmStatic
        fun open(context: Context): Boolean {
            val intent = Intent(context, MineQuestionActivity::class.java)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

}
