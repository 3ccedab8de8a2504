/*
 * Shows a bottom sheet that lists the comments on one resource, pages through them, posts new
 * comments and sends like or unlike requests. initView reads the resource id from the arguments,
 * wires the views and starts loading page 1 with 10 items. Requests go through Requestor, and
 * their replies arrive later as EventBus events handled on the main thread. Each result handler
 * acts only when needHandle accepts the stored call: mCall for the list and mWriteCommentCall for
 * a post. A successful post hides the input row, reloads page 1 and posts UpdateComment for other
 * subscribers.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommentAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.UpdateComment
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class CommentDialog : BaseDialog() ,CommentAdapter.OnCommentLikeCallback {

    companion object {
        const val KEY_RES_ID = "res_id"

        /**
         * Stores the resource id in the arguments; initView reads it back with !!, so the dialog
         * must be built through this factory.
         */
        fun newInstance(resId: Int): CommentDialog = CommentDialog().apply {
            arguments = Bundle().apply {
                putInt(KEY_RES_ID, resId)
            }
        }
    }

    /**
     * Height is 70% of the screen, e.g. a 2000 px screen gives 1400 px, with any fraction dropped
     * by toInt.
     */
    override fun windowHeight() = (DeviceUtil.getScreenHeight(context) * 0.7).toInt()

    override fun gravity() = Gravity.BOTTOM

    private var commentAdapter: CommentAdapter? = null
    private var refreshController: RefreshController? = null
    private var call: Call<String>? = null
    private var mRefreshLayout:GoogleStyleRefreshRecycleView? = null
    private var resId = 0
    private var clickWriteComment:TextView? = null
    private var llWrite:LinearLayout? = null
    private var post:TextView? = null
    private var comment:EditText? = null
    /**
     * Holds the pending post request so that its success or error event can be matched; it is
     * cleared once handled.
     */
    private var mWriteCommentCall: Call<String>? = null
    private var statusLayout: StatusFrameLayout? = null
    private var statusSV: NestedScrollView? = null
    override fun getDialogTag() = CommentDialog::class.java.simpleName

    override fun getLayoutId() = R.layout.layout_sheet_comment

    override fun initView() {
        // The bus is registered before any request below is made, so the reply to the first page
        // can be received.
        register_bus()
        resId = arguments?.getInt(KEY_RES_ID)!!
        clickWriteComment = mHelper?.getView(R.id.write_comment)
        llWrite = mHelper?.getView(R.id.ll_write)
        post = mHelper?.getView(R.id.post)
        comment = mHelper?.getView(R.id.et_write)
        // Tapping the prompt swaps it for the input row, and dragging the list swaps them back.
        clickWriteComment?.setOnClickListener {
            llWrite?.visibility = View.VISIBLE
            clickWriteComment?.visibility = View.GONE
        }
        // The text is read at tap time and passed on unchanged; the field is not cleared here.
        post?.setOnClickListener {
            val s = comment?.text.toString()
            postComment(s)
        }
        mHelper?.setClick(R.id.down_arrow){
            dismiss()
        }

        statusLayout = mHelper?.getView(R.id.status_layout)
        statusSV = mHelper?.getView(R.id.status_scroll_view)
        // Retry restarts from page 1 with 10 items, the same as the first load and a pull refresh.
        statusLayout?.setReTry{
            getCommentRecord(1,10)
        }

        mRefreshLayout = mHelper?.getView(R.id.list)

        refreshController = RefreshController(mRefreshLayout)

        // RefreshController supplies the page and size for load-more; a pull refresh always asks
        // for page 1 with 10 items.
        refreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                getCommentRecord(page,page_size)
            }
            override fun onRefreshBegin() {
                getCommentRecord(1,10)
            }
        })

        mRefreshLayout?.listLayout?.apply {
            layoutManager = LinearLayoutManager(this@CommentDialog.context, RecyclerView.VERTICAL, false)
            // The !! requires the dialog to have a context when initView runs.
            commentAdapter = CommentAdapter(this@CommentDialog.context!!,true,true)
            commentAdapter?.likeCallback = this@CommentDialog
            adapter = commentAdapter
            addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                // Only the start of a drag matters: it hides the input row and shows the prompt
                // again, while the typed text stays in the EditText.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when(newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING ->{
                            llWrite?.visibility = View.GONE
                            clickWriteComment?.visibility = View.VISIBLE
                        }
                    }
                }
            })
        }
        getCommentRecord(1,10)

    }

    /**
     * Builds the add-comment body for this resource with isUpper and resourceType fixed at 1. It
     * keeps the returned call so handleProtocol(NoteSaveModel) and handleError can recognise its
     * reply.
     */
    fun postComment(comment:String){
        val map = hashMapOf<String, Any>()
        map["comment"] = comment
        map["isUpper"] = 1
        map["resourceId"] = resId
        map["resourceType"] = 1
        mWriteCommentCall = Requestor.Media.postCommentAction("cont/comment/add",map)
    }

    /**
     * Requests one page of comments for resourceType 1 and this resId, ordered by createTime
     * descending. The call is kept in mCall so the CommonInfo and Error handlers can match it.
     */
    private fun getCommentRecord(pageNum: Int, pageSize: Int){
        val map = hashMapOf<String, Any>()
        map["resourceType"] = 1
        map["resourceId"] = resId
        mCall = Requestor.Found.CommonRecord("cont/comment/page",map,pageSize, pageNum,
            "createTime", "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        // The post reply is matched against mWriteCommentCall, which is then cleared.
        if (!ret.needHandle(mWriteCommentCall)) return
        mWriteCommentCall = null
       llWrite?.visibility = View.GONE
        clickWriteComment?.visibility = View.VISIBLE
        // Reloads from page 1 after a successful post so the list is rebuilt.
        getCommentRecord(1,10)
        EventBusUtil.post(UpdateComment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(mCall)) return
        call = null
        // The page count reaches the controller first, and isPullRefresh below then decides
        // whether the rows replace the list or are added to it.
        refreshController?.onRefreshComplete(ret.pages)
        // On a non-empty page, a pull refresh clears the old rows before swapData; a load-more
        // page goes to swapData without a clear.
        if (ret.list != null && ret.list.size > 0) {
            if (refreshController?.isPullRefresh()!!) {
                commentAdapter?.clearData()
            }
            statusSV?.visibility = View.GONE
            mRefreshLayout?.visibility = View.VISIBLE
            commentAdapter?.swapData(ret.list)
        } else {
            if (refreshController?.isPullRefresh()!!) {
                statusSV?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                statusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        // When the list request fails, -1 is passed to onRefreshComplete in place of a page count,
        // and the error state and message are shown.
        if (error.needHandle(mCall)) {
            mCall = null
            refreshController?.onRefreshComplete(-1)
            statusLayout?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.VISIBLE
            statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            ToastEx.show(error.errorMsg)
        }

        // A failed post gets the same handling: the controller is stopped with -1 and the error
        // state and message are shown.
        if (error.needHandle(mWriteCommentCall)){
            mWriteCommentCall = null
            refreshController?.onRefreshComplete(-1)
            statusLayout?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.VISIBLE
            statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            ToastEx.show(error.errorMsg)
        }
    }

    /**
     * An isLike of 1 means the item is already liked, so a tap deletes the like through a path
     * that holds 3 and the item id. Any other value adds a like with the same 3. The adapter item
     * is not changed here.
     */
    override fun clickLike(pageInfo: PageInfo, position: Int) {
        if (pageInfo.isLike==1){
            Requestor.Found.cancelLikeAction("cont/like/delete/3/"+pageInfo.id)
        }else{
            Requestor.Found.likeAction("cont/like/add",pageInfo.id,3)
        }
    }

    /**
     * These two handlers only show a toast and do not check which call the reply belongs to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CancelLikeModel) {
        ToastEx.show("取消点赞！")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.LikeModel) {
        ToastEx.show("点赞成功！")
    }

}
