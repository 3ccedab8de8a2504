/*
 * Shows a pull-to-refresh, paged list of daily equity questions that the user can like, unlike or
 * share. init builds the list and RefreshController, whose refresh and load-more callbacks, like
 * the status layout's retry, call loadLearnEquityRequest. That method stores the request in call,
 * and the result comes back through an EventBus handleProtocol overload on the main thread. Each
 * handler passes the call it stored to needHandle, acts only when that returns true, and then
 * clears the field.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.DailyLearningAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.EquityQuestionInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.ToolBarEx
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class DailyLearningEquityActivity : AudioBaseActivity(), DailyLearningAdapter.OnDailyLearnListener {

    override fun getContentId(): Int = R.layout.activity_daily_learn_equity

    private lateinit var statusLayout: StatusFrameLayout
    private lateinit var refreshController: RefreshController
    private lateinit var mRefreshLayout: GoogleStyleRefreshRecycleView
    private lateinit var dailyLearningAdapter: DailyLearningAdapter
    private var shareDialog: MaterialShareDialog? = null

    /**
     * Adapter row of the question last sent for like or unlike; it is -1 until like() first runs,
     * and both like handlers read it to pick the row to patch.
     */
    private var likePosition = -1

    /**
     * Kept apart from call and from each other so each like handler gives needHandle only the
     * request it sent.
     */
    private var likeCall: Call<String>? = null
    private var cancelLikeCall: Call<String>? = null

    private var shareInfo: ShareInfo? = null

    override fun init(savedInstanceState: Bundle?) {
        register_bus()

        val toolbar = findViewById<ToolBarEx>(R.id.toolbar_ex)

        toolbar.doOnApplyWindowInsets()

        // Everything below runs only when mHelper is non-null; otherwise no views are bound and no
        // first load is sent.
        mHelper?.apply {
            statusLayout = getView(R.id.status_layout) as StatusFrameLayout
            // Retry after an error or empty result starts again from page 1 with 10 items.
            statusLayout.setReTry(Runnable {
                loadLearnEquityRequest(1, 10)
            })
            mRefreshLayout = getView(R.id.list) as GoogleStyleRefreshRecycleView
            refreshController = RefreshController(mRefreshLayout)
            refreshController.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    loadLearnEquityRequest(1, 10)
                }
                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    loadLearnEquityRequest(page, page_size)
                }
            })
            mRefreshLayout.getListLayout().apply {
                dailyLearningAdapter = DailyLearningAdapter(this@DailyLearningEquityActivity)
                dailyLearningAdapter.dailyLearnListener = this@DailyLearningEquityActivity
                layoutManager = LinearLayoutManager(this@DailyLearningEquityActivity, RecyclerView.VERTICAL, false)
                // SpaceItemDecoration takes its spacing as a map; here it gets only a bottom gap
                // of dp_13, converted to whole pixels.
                val dataMap = hashMapOf(
                    "bottom_decoration" to resources.getDimension(R.dimen.dp_13).toInt())
                addItemDecoration(SpaceItemDecoration(dataMap))
                adapter = dailyLearningAdapter
            }
            loadLearnEquityRequest(1, 10)
        }
    }

    fun loadLearnEquityRequest(pageNum: Int, pageSize: Int) {
        // Filters on enabled questions of type 1, with the current time formatted as enableTime,
        // ordered by the sort field descending; for example onLoadMoreBegin(3, 10) sends pageNum 3
        // and pageSize 10 with the same filter.
        val map = hashMapOf<String, Any>(
            "eqParamMap" to hashMapOf<String, Any>(
                "isEnable" to "1",
                "type" to 1,
                "enableTime" to TimeUtil.formatDateTime(System.currentTimeMillis())
            ),
            "pageNum" to pageNum,
            "pageSize" to pageSize,
            "sortName" to "sort",
            "sortOrder" to "desc"
        )

        // Nothing is returned here: overwriting call makes the list and error handlers match their
        // responses against this latest request.
        call = Requestor.Equity.getEquityQuestionList(
            "sys/question/page",
            map
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Equity.EquityQuestionModel) {
        if (ret.needHandle(call)) {
            call = null

            // The page count reaches RefreshController before the rows change, and isPullRefresh
            // then decides whether the new page replaces or extends the list.
            refreshController.onRefreshComplete(ret.getPages())
            if (refreshController.isPullRefresh) {
                dailyLearningAdapter.clearData()
            }
            statusLayout.visibility = View.GONE
            mRefreshLayout.visibility = View.VISIBLE
            if (null != ret.getList() && ret.getList().size > 0) {
                dailyLearningAdapter.addData(ret.getList())
            } else{
                // An empty page after a pull refresh shows the EMPTY status; an empty load-more
                // page leaves the rows already shown untouched.
                if (refreshController.isPullRefresh) {
                    statusLayout.visibility = View.VISIBLE
                    mRefreshLayout.visibility = View.GONE
                    statusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CancelLikeModel) {
        if (ret.needHandle(cancelLikeCall)) {
            cancelLikeCall = null
            ToastEx.show("取消点赞！")
            dailyLearningAdapter.questions?.let {
                // likePosition was set by like() before the request went out, so the change
                // lands on the tapped row; the count is adjusted locally instead of reloading the
                // page.
                val item = it[likePosition]
                item.isLike = 0
                item.likeNum = item.likeNum - 1
                dailyLearningAdapter.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.LikeModel) {
        if (ret.needHandle(likeCall)) {
            likeCall = null
            ToastEx.show("点赞成功！")
            dailyLearningAdapter.questions?.let {
                // Same in-place update as the unlike handler, but it marks the row liked and adds
                // one to its count.
                val item = it[likePosition]
                item.isLike = 1
                item.likeNum = item.likeNum + 1
                dailyLearningAdapter.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Only errors matched against the list request are handled here; a page count of -1 ends
        // the refresh and the ERROR status replaces the list.
        if (error.needHandle(call)) {
            call = null
            refreshController.onRefreshComplete(-1)
            statusLayout.visibility = View.VISIBLE
            mRefreshLayout.visibility = View.GONE
            statusLayout.switchStatus(StatusFrameLayout.Status.ERROR)
            ToastEx.show(error.getErrorMsg())
        }
    }

    companion object {

        @JvmStatic
        fun open(context: Context): Boolean {
            val intent = Intent(context, DailyLearningEquityActivity::class.java)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun share(questionInfo: EquityQuestionInfo, position: Int) {
        // The share path is built from the question id, so id 42 gives everydayStockDetail/42; the
        // other fixed values are passed as they stand.
        shareInfo = ShareInfo(
            questionInfo.title, questionInfo.content, questionInfo.shareImg,
            questionInfo.described, 0, questionInfo.id, 0, 0,
            questionInfo.columnFirId, -1, "", "everydayStockDetail/${questionInfo.id}"
        )
        shareDialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Equity.ordinal)
        // A fresh dialog is made on each tap and shown only if it reports that it is not already
        // showing.
        if (!shareDialog?.isShow()!!) {
            shareDialog?.show(this)
        }
    }

    override fun like(questionInfo: EquityQuestionInfo, position: Int) {
        likePosition = position
        // The current isLike picks the request: 1 sends the delete path with the id in it, and any
        // other value sends the add request with the id and 5.
        if (questionInfo.isLike == 1) {
            cancelLikeCall = Requestor.Found.cancelLikeAction("cont/like/delete/5/${questionInfo.id}")
        } else {
            likeCall = Requestor.Found.likeAction("cont/like/add", questionInfo.id, 5)
        }
    }
}
