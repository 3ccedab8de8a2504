/*
 * Builds a bottom-sheet comment panel for one resource: it loads that resource's comment list and
 * posts new comments through Requestor, and the results come back as EventBus events. The
 * constructor registers with the bus, inflates and wires the views, then requests the comment
 * list. A successful post causes the list to reload, and each list response replaces the adapter's
 * data. Callers open the panel with showBottomSheet and must call onDestroy to unregister from the
 * bus.
 */
package com.pelbefen.century.manager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flipboard.bottomsheet.BottomSheetLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommentAdapter
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class CommentManager {
    private val root: View
    private val comment: EditText?
    private var commentRecyclerView: RecyclerView? = null
    private val clickWriteComment: TextView?
    private val llWrite: LinearLayout?
    private val post: TextView?
    private var commentAdapter: CommentAdapter? = null
    private var call: Call<String>? = null
    val context: Context
    val bottomSheetLayout: BottomSheetLayout
    val resId : Int

    constructor(
        context: Context,
        bottomSheetLayout: BottomSheetLayout,
        resId: Int = 0
    ) {
        this.context = context
        this.bottomSheetLayout = bottomSheetLayout
        this.resId = resId

        // Registration comes before the list request at the end of the constructor, so the
        // response event has a receiver.
        EventBusUtil.register(this)
        // Inflated with the sheet as parent but not attached; showBottomSheet attaches it later.
        root = LayoutInflater.from(this.context).inflate(R.layout.layout_sheet_comment, this.bottomSheetLayout, false)
        clickWriteComment = root.findViewById(R.id.write_comment)
        llWrite = root.findViewById(R.id.ll_write)
        post = root.findViewById(R.id.post)
        comment = root.findViewById(R.id.et_write)
        // The refresh widget wraps an inner RecyclerView, and the layout manager and adapter are
        // installed on that inner list.
        commentRecyclerView = root.findViewById<GoogleStyleRefreshRecycleView>(R.id.list).listLayout

        // Tapping the prompt swaps it for the input row; the saved-note handler swaps them back.
        clickWriteComment?.setOnClickListener {
            llWrite?.visibility = View.VISIBLE
            clickWriteComment?.visibility = View.GONE
        }

        post?.setOnClickListener {
            val commentText = comment?.text.toString()
            postComment(commentText)
        }

        commentRecyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            commentAdapter = CommentAdapter(this.context)
            recyclerView.adapter = commentAdapter
        }

        getCommentRecord()
    }

    /**
     * Sends the text as it stands, with isUpper and resourceType fixed at 1, so empty input is
     * still posted.
     */
    fun postComment(comment: String) {
        val params = HashMap<String, Any>()
        params["comment"] = comment
        params["isUpper"] = 1
        params["resourceId"] = resId
        params["resourceType"] = 1

        Requestor.Media.postCommentAction("cont/comment/add", params)
    }

    /**
     * Asks for the comments on resId, passing 10 and 1 with createTime and desc as the ordering.
     */
    private fun getCommentRecord() {
        val params = HashMap<String, Any>()
        params["resourceType"] = 1
        params["resourceId"] = resId
        Requestor.Found.CommonRecord(
            "cont/comment/page",
            params,
            10,
            1,
            "createTime",
            "desc"
        )
    }

    fun showBottomSheet() {
        bottomSheetLayout.showWithSheetView(root)
    }

    /**
     * Every NoteSaveModel posted on the bus lands here, not only replies to this instance's post,
     * and each one resets the input row and refetches the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        llWrite?.visibility = View.GONE
        clickWriteComment?.visibility = View.VISIBLE
        getCommentRecord()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        call = null
        // Replaces the whole list with the returned page rather than appending to it.
        commentAdapter?.swapData(ret.list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        ToastEx.show(error.getErrorMsg())
    }

    /**
     * Must run when the owner goes away, or the bus keeps this manager and its views reachable.
     */
    fun onDestroy() {
        EventBusUtil.unregister(this)
    }
}
