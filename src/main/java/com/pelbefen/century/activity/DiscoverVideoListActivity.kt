/*
 * Shows a paged, pull-to-refresh list of discover videos and handles like, unlike and share
 * actions on its items. Init registers on the event bus, sets up the RefreshController and
 * RecyclerView, and asks for page 1. Both refresh and load-more go through loadRequestData, which
 * stores the pending request in call. Replies come back as bus events on the main thread. The list
 * and error handlers accept only replies matching call, then clear it and switch between list,
 * empty and error views. The like and unlike handlers only show a toast.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.DiscoverVideoAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.SimpleShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.LoadMoreRecycleView
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import kotlinx.android.synthetic.main.activity_discover_video_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DiscoverVideoListActivity: BaseActivity(),DiscoverVideoAdapter.OnLikeActionListener {

    /**
     * Pull-to-refresh container looked up from R.id.list in init; its listLayout is the
     * RecyclerView that gets the adapter.
     */
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var mRefreshController: RefreshController? = null
    /**
     * Status overlay shown over the list for empty and error results, and hidden when items
     * arrive.
     */
    var mStatusLayout: StatusFrameLayout? = null
    private var mAdapter: DiscoverVideoAdapter? = null
    override fun getContentId(): Int = R.layout.activity_discover_video_list
    //currentResType：资源类型
    private var currentResType:Int=1

    override fun init(savedInstanceState: Bundle?) {
        // Registration comes before the first request so the @Subscribe handlers below are already
        // active when its reply is posted.
        register_bus()
        doOnApplyWindowInsets(toolbar_ex)
        loadRequestData(1, 10)
        mRefreshLayout = mHelper?.getView(R.id.list)
        mStatusLayout = mHelper?.getView(R.id.state_view)

        // The controller tracks whether the current load is a pull refresh or a load-more, and
        // gets the page count back in onRefreshComplete.
        mRefreshController = RefreshController(mRefreshLayout)
        mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                // A pull refresh always restarts from page 1 with 10 items, the same as the first
                // load in init.
                loadRequestData(1, 10)
            }

            override fun onLoadMoreBegin(pageNum: Int, pageSize: Int) {
                loadRequestData(pageNum, pageSize)
            }
        })
        val recyclerView: LoadMoreRecycleView? = mRefreshLayout?.listLayout
        mAdapter = DiscoverVideoAdapter(this,true)
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val decorationMap = HashMap<String, Int>()
        // getDimension returns pixels as a float, and toInt truncates them. Left, right and top
        // spacing all use the same resource, and no bottom spacing is set.
        decorationMap["left_decoration"] = resources.getDimension(R.dimen.dp_20).toInt()
        decorationMap["right_decoration"] = resources.getDimension(R.dimen.dp_20).toInt()
        decorationMap["top_decoration"] = resources.getDimension(R.dimen.dp_20).toInt()
        val itemDecoration = SpaceItemDecoration(decorationMap)
        recyclerView?.addItemDecoration(itemDecoration)
        recyclerView?.setLayoutManager(linearLayoutManager)
        recyclerView?.adapter = mAdapter
        // Routes this adapter's like and share taps to likeAction and shareAction below.
        mAdapter?.likeActionListener = this
        // Asks the controller to start a refresh, passing 300.
        mRefreshController?.autoRefresh(300)
    }

    private fun loadRequestData(pageNum: Int, pageSize: Int) {
        val params = HashMap<String, Any?>()
        //columnFirId固定为8
        params["columnFirId"] = 8
        // Keeping the call lets each handler ignore replies that belong to any other request.
        // Results are sorted by createTime descending, with pageSize items on page pageNum.
        call = Requestor.Found.CommonRecord(
            "cont/resource/page",
            params,
            pageSize,
            pageNum,
            "createTime",
            "desc"
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(call)) return
        call = null
        // Passes the total page count from the reply to the controller, while the error handler
        // passes -1 instead.
        mRefreshController?.onRefreshComplete(ret.pages)
        // Throws if the controller is null. When this load was a pull refresh, the old items are
        // removed before swap, so page 1 replaces the list; after a load-more, existing items are
        // kept.
        if (mRefreshController?.isPullRefresh() ?: throw NullPointerException()) {
            mAdapter?.clearData()
        }
        val list = ret.list
        // A null list and an empty list both take the EMPTY branch, which also covers a load-more
        // page that comes back empty.
        if (list != null && list.size > 0) {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
            mAdapter?.swap(list)
        } else {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.VISIBLE
            mStatusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CancelLikeModel) {
        ToastEx.show("取消点赞！")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.LikeModel) {
        ToastEx.show("点赞成功！")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Only errors for the pending request are shown. After that, call is cleared and the
        // controller is told the load ended.
        if (!error.needHandle(call)) return
        call = null
        mRefreshController?.onRefreshComplete(-1)
        mRefreshLayout?.visibility = View.VISIBLE
        mStatusLayout?.visibility = View.VISIBLE
        mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
        ToastEx.show(error.errorMsg)
    }

    override fun likeAction(isLike: Boolean, position: Int, homePageInfo: PageInfo) {
        //点赞和取消点赞
        if (!isLike) {
            Requestor.Found.likeAction("cont/like/add", homePageInfo.id, currentResType)
        } else {
            if (homePageInfo.isLike == 1) {
                Requestor.Found.cancelLikeAction(
                    "cont/like/delete" + "/" + currentResType + "/" + homePageInfo.id
                )
            }
        }
    }

    override fun shareAction(adapterPosition: Int, homeresourcePageInfo: PageInfo) {
        // The ShareInfo fields are positional. The link slot is left as an empty string, the
        // numeric slots as zero, and the item's id and columnFirId fill their places.
        val shareInfo = ShareInfo(
            homeresourcePageInfo.title,
            homeresourcePageInfo.subtitle,
            homeresourcePageInfo.cover,
            "",
            0,
            homeresourcePageInfo.id,
            0,
            0,
            homeresourcePageInfo.columnFirId
        )
        SimpleShareDialog.newInstance(shareInfo).show(this)
    }
}
