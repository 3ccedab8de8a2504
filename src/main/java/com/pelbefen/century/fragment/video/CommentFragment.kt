/*
 * Loads one resource's comments page by page and shows them in the list. Requests go out through
 * Requestor, and their replies come back as event-bus events to the handleProtocol methods. mCall
 * ties each reply to the request that is still pending. RefreshController supplies page numbers
 * and tells a fresh first page apart from a load-more page. initView must build the views and the
 * controller before init sends the first request.
 */
package com.pelbefen.century.fragment.video

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommentAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.UpdateComment
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The comments tab of a course: the comments on one resource, newest first, ten a page, with
 * pull-to-refresh, load-more and likes. It starts again from page 1 whenever UpdateComment is
 * posted (a comment written elsewhere).
 */
class CommentFragment : BaseFragment(), CommentAdapter.OnCommentLikeCallback {

    /**
     * Set once in initView and read by every request. It stays 0 when the arguments hold neither
     * id.
     */
    private var resId = 0
    private var statusLayout: StatusFrameLayout? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var refreshController: RefreshController? = null
    private var commentAdapter: CommentAdapter? = null

    companion object {
        const val KEY_MEDIA_ID = "media_id"
        const val KEY_RES_ID = "res_id"

        /**
         * The comments are those of resourceId, or of the course mediaId when resourceId is not
         * a valid id (below 1). isRights, hasChapter and withRun do not change the list.
         */
        @JvmStatic
        fun newInstance(mediaId: Int, isRights: Int, resourceId: Int, hasChapter: Boolean, withRun: Boolean) =
            CommentFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_MEDIA_ID, mediaId)
                    putInt(KEY_RES_ID, resourceId)
                }
            }
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_comment

    override fun initView(savedInstanceState: Bundle?) {
        val resourceId = arguments?.getInt(KEY_RES_ID, 0) ?: 0
        // For example, resourceId 0 and mediaId 17 give resId 17.
        resId = if (resourceId > 0) resourceId else arguments?.getInt(KEY_MEDIA_ID, 0) ?: 0
        getViewHelper()?.run {
            statusLayout = getView(R.id.status_layout)
            mRefreshLayout = getView(R.id.list)
        }
        // A retry always starts again from page 1, whatever page had been reached.
        statusLayout?.setReTry(Runnable { loadCommentRequest(1, RefreshController.PAGE_SIZE) })
        mRefreshLayout?.let { refreshLayout ->
            refreshController = RefreshController(refreshLayout).apply {
                // Page 1 comes from a pull refresh, and the controller supplies every later page
                // number.
                setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                    override fun onRefreshBegin() {
                        loadCommentRequest(1, RefreshController.PAGE_SIZE)
                    }

                    override fun onLoadMoreBegin(pageNum: Int, pageSize: Int) {
                        loadCommentRequest(pageNum, pageSize)
                    }
                })
            }
            refreshLayout.listLayout.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                commentAdapter = CommentAdapter(requireContext())
                // Like taps on a row come back to clickLike below.
                commentAdapter?.likeCallback = this@CommentFragment
                adapter = commentAdapter
            }
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // Registers before the first request, so its reply event has a subscriber.
        register_bus()
        statusLayout?.switchStatus(StatusFrameLayout.Status.LOADING)
        loadCommentRequest(1, RefreshController.PAGE_SIZE)
        mIsDataLoaded = true
    }

    private fun loadCommentRequest(pageNum: Int, pageSize: Int) {
        // Page 1 resets the controller before the request. handleProtocol later reads that state
        // through isPullRefresh.
        if (pageNum == 1) refreshController?.initRefresh()
        val map = hashMapOf<String, Any>()
        map["resourceType"] = 1
        map["resourceId"] = resId
        // Each new request replaces mCall, so the handlers act only on replies that needHandle
        // matches against the latest call.
        mCall = Requestor.Found.CommonRecord("cont/comment/page", map, pageSize, pageNum, "createTime", "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(mCall)) return
        // Cleared once the reply is taken, so the same reply is not handled twice against this
        // call.
        mCall = null
        refreshController?.onRefreshComplete(ret.pages)
        // With no controller the reply counts as a pull refresh, so it replaces the list instead
        // of adding to it.
        val isPullRefresh = refreshController?.isPullRefresh ?: true
        if (isPullRefresh) commentAdapter?.clearData()
        val list = ret.list
        if (list != null && list.size > 0) {
            statusLayout?.switchStatus(StatusFrameLayout.Status.NORMAL)
            commentAdapter?.swapData(list)
        } else if (isPullRefresh) {
            // An empty later page keeps the rows already shown.
            statusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (!error.needHandle(mCall)) return
        mCall = null
        refreshController?.onRefreshComplete(-1)
        // The error screen shows only when no rows are on screen. Otherwise the rows stay and only
        // the toast appears.
        if (commentAdapter?.itemCount == 0) statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
        ToastEx.show(error.errorMsg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUpdateComment(post: UpdateComment) {
        // Reloads from page 1 without switching the status layout to LOADING.
        loadCommentRequest(1, RefreshController.PAGE_SIZE)
    }

    /**
     * Called before the adapter flips the row, so isLike is still the state before the tap.
     * Comments are like type 3.
     */
    override fun clickLike(pageInfo: PageInfo, position: Int) {
        // For example, a liked comment with id 42 sends "cont/like/delete/3/42". An unliked one
        // posts its id to "cont/like/add".
        if (pageInfo.isLike == 1) {
            Requestor.Found.cancelLikeAction("cont/like/delete/3/" + pageInfo.id)
        } else {
            Requestor.Found.likeAction("cont/like/add", pageInfo.id, 3)
        }
    }
}
