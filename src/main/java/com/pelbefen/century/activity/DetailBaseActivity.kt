/*
 * Shows one item (a question, or a media resource when isNew is set), pages its comments and lets
 * the user like the item or a comment, write and delete comments, and share. Each action starts a
 * request through Requestor and keeps the returned Call in a field. The EventBus handlers run on
 * the main thread, use needHandle to match a result against that stored call, clear the call, then
 * update counters and views. commentPageNum, updateComment and scrollRequestComplete are shared by
 * the scroll listener, loadCommentRequest and the result handlers to decide whether a page is
 * appended, reloaded or refused. Subclasses fill the header through initAddUi, setQuestion and
 * setResourceQuestion.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommentAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.DeleteCommentTipDialog
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.WriteCommentDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.ToolBarEx
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * The three interfaces feed comment likes, published text and delete confirmation back into the
 * request methods below.
 */
abstract class DetailBaseActivity : BaseActivity(), CommentAdapter.OnCommentLikeCallback,
    WriteCommentDialog.OnPublishListener, DeleteCommentTipDialog.DeleteSureListener {
    /**
     * Filled from the "id" extra, which defaults to -1 when absent; used as the resourceId in the
     * detail, comment, like and post requests.
     */
    var answerTextId: Int = 0
    private lateinit var comment: TextView
    private lateinit var like: TextView
    private lateinit var commendCount: TextView
    private lateinit var commentList: RecyclerView
    lateinit var commentContainer: LinearLayout
    lateinit var layoutScroll: NestedScrollView
    lateinit var rootChange: LinearLayout
    /**
     * 1-based page of comments last requested; raised by the scroll listener and moved back when a
     * page comes back empty or fails.
     */
    private var commentPageNum = 1
    /**
     * Read each time a request is built: true selects the media resource request and resource type
     * 1, false selects the question request and type 5.
     */
    var isNew: Boolean = false

    /**
     * Set by the last like click: 1 or 5 for the item, 3 for a comment; the cancel-like handler
     * reads it to choose between reloading comments and changing the item counter.
     */
    private var commentResourceType: Int = 0


    private var currentCommentCount = 0
    private var mCommentCall: Call<String>? = null
    /**
     * Page count from the last comment response; while it is 0 the scroll listener never loads
     * more.
     */
    private var morePages: Int = 0
    var shareInfo: ShareInfo? = null
    private var shareDialog: MaterialShareDialog? = null
    private var commentAdapter: CommentAdapter? = null
    private var likeCall: Call<String>? = null
    private var deleteCommentCall: Call<String>? = null
    private var cancelLikeCall: Call<String>? = null
    private var mWriteCommentCall: Call<String>? = null


    /**
     * Decides whether the like button sends a cancel or an add request.
     */
    private var isDetailLiked = false
    private var currentQuestionLikeCount = 0
    var lockArea = false

    /**
     * 0:不允许请求
     * 1.可以进行请求
     * 0->1
     */
    private var scrollRequestComplete = -1

    private var writeCommentDialog: WriteCommentDialog? = null

    /**
     * When true, the next comment response goes to swapData as an update instead of replacing page
     * one; set only after a comment like or unlike, and reset after every comment response or
     * error.
     */
    private var updateComment = false
    private var deleteTipDialog: DeleteCommentTipDialog? = null
    /**
     * Holds the id chosen in deleteComment until sureOpt sends the delete.
     */
    private var commendId: Int = 0

    /**
     * Accumulates every comment page received; cleared only when page one replaces the list.
     */
    private val commendList = ArrayList<PageInfo>()


    override fun getContentId(): Int {
        return R.layout.activity_detail_base
    }

    override fun init(savedInstanceState: Bundle?) {
        // Registered before any request is sent, so the responses to the requests below can reach
        // the handlers.
        register_bus()
        val toolbarEx: ToolBarEx = findViewById(R.id.toolbar_ex)
        toolbarEx.doOnApplyWindowInsets()
        answerTextId = intent.getIntExtra("id", -1)
        if (intent.hasExtra("area")) {
            lockArea = intent.getBooleanExtra("area", false)
        }
        // Must run before the requests, because the handlers write to views that initUi looks up.
        initUi()
        getQuestionInfo()
        loadCommentRequest()
    }


    private fun initUi() {
        val mHelper = getMHelper() ?: return
        commendCount = mHelper.getView(R.id.comment_counts)
        commentContainer = mHelper.getView(R.id.comment_container)
        rootChange = mHelper.getView(R.id.root_change)
        like = mHelper.getView(com.easefun.polyv.commonui.R.id.like)
        comment = mHelper.getView(R.id.comment)
        layoutScroll = mHelper.getView(R.id.layout_scroll)
        // Fires when scrollY equals child height minus viewport height, the bottom. Example: child
        // 3000, viewport 1200 loads at scrollY 1800 if no load is pending and commentPageNum <
        // morePages. The -1 start value also passes the check, and setting 0 blocks repeats until
        // a response or error sets 1.
        layoutScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val view = v.getChildAt(0)
            //下拉到了最底部 && 没有进行中的加载数据 && 不超过最大页数
            if (scrollY == view.measuredHeight - v.measuredHeight
                && scrollRequestComplete != 0 && commentPageNum < morePages
            ) {
                scrollRequestComplete = 0
                commentPageNum++
                updateComment = false
                loadCommentRequest()
            }
        })

        commentList = mHelper.getView(R.id.comment_list)
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        commentList.layoutManager = linearLayoutManager
        commentAdapter = CommentAdapter(this)
        commentAdapter?.likeCallback = this
        commentList.adapter = commentAdapter

        mHelper.setClick(R.id.share_fl, View.OnClickListener {
            shareDialog = MaterialShareDialog.newInstance(
                shareInfo, MaterialShareDialog.ShareType.Equity.ordinal
            )
            // Opens the dialog only if it is not already showing.
            if (!shareDialog?.isShow()!!) {
                shareDialog?.show(this@DetailBaseActivity)
            }
        })
        mHelper.setClick(R.id.like_fl, View.OnClickListener {
            commentResourceType = if (isNew) {
                1
            } else {
                5
            }
            // isDetailLiked comes from the last detail response or like result, so repeated taps
            // alternate between add and delete.
            if (isDetailLiked) {
                //取消点赞
                cancelLikeCall = Requestor.Found.cancelLikeAction(
                    "cont/like/delete/${commentResourceType}/$answerTextId"
                )
            } else {
                likeCall = Requestor.Found.likeAction(
                    "cont/like/add", answerTextId, commentResourceType
                )
            }
        })
        mHelper.setClick(R.id.comment_fl, View.OnClickListener {
            // Reuses one dialog instance and shows it only if it is not already showing.
            if(null == writeCommentDialog){
                writeCommentDialog = WriteCommentDialog.newInstance()
            }
            writeCommentDialog?.onPublishListener = this
            if (!writeCommentDialog?.isShow()!!) {
                writeCommentDialog?.show(this)
            }
        })
        initAddUi()
    }

    abstract fun initAddUi()


    /**
     * The call is stored through setCall so that the QuestionModel, MediaModel and Error handlers
     * can recognise its result.
     */
    fun getQuestionInfo() {
        if (this.isNew) {
            setCall(
                Requestor.Media.SingleAudio(
                    "cont/resource/get", this.answerTextId.toString()
                )
            )
        } else {
            val map: HashMap<String, Any> = hashMapOf()
            map["id"] = this.answerTextId.toString()
            setCall(Requestor.Equity.getQuestionRequest("sys/question/get", map))
        }
    }

    /**
     * Asks for page commentPageNum with page size 10, newest first by createTime; keeping the call
     * in mCommentCall lets only this response be applied.
     */
    private fun loadCommentRequest() {
        val map: HashMap<String, Any> = hashMapOf()
        map["resourceType"] = if (isNew) 1 else 5
        map["resourceId"] = answerTextId
        mCommentCall = Requestor.Found.CommonRecord(
            "cont/comment/page", map, 10, commentPageNum, "createTime", "desc"
        )
    }

    /**
     * The resource type follows isNew, as in loadCommentRequest; the result arrives as
     * NoteSaveModel.
     */
    fun postComment(comment: String) {
        val map: HashMap<String, Any> = hashMapOf()
        map["comment"] = comment
        map["isUpper"] = 1
        map["resourceId"] = answerTextId
        map["resourceType"] = if (isNew) 1 else 5
        mWriteCommentCall = Requestor.Media.postCommentAction(
            "cont/comment/add", map
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        if (!ret.needHandle(mWriteCommentCall)) return
        mWriteCommentCall = null
        // After a post the list restarts at page one and replaces the old rows, so the new comment
        // shows at the top.
        commentPageNum = 1
        updateComment = false
        commentAdapter?.updateCurrentPageNum(commentPageNum)
        currentCommentCount++
        comment.text = "${currentCommentCount}评论"
        commendCount.text = "全部评论(${currentCommentCount})"
        loadCommentRequest()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(question: RetTypes.Equity.QuestionModel) {
        if (!question.needHandle(call)) return
        setCall(null)
        // Share data is built only once the detail arrives, so tapping share earlier passes a null
        // shareInfo.
        shareInfo = ShareInfo(
            question.getTitle(),
            question.getDescribed(),
            question.getShareImg(),
            "", 0, question.getId(), 0, 0,
            question.getColumnFirId(),
            -1,
            question.getShareImg(),
            "stockQuestionDetail/${question.getId()}"
        )
        setQuestion(question)
        isDetailLiked = question.getIsLike() == 1
        currentQuestionLikeCount = question.getLikeNum()
        like.text = "${question.getLikeNum()}点赞"
        like.isSelected = isDetailLiked
        currentCommentCount = question.getCommentCount()
        comment.text = "${question.getCommentCount()}评论"
        commendCount.text = "全部评论(${currentCommentCount})"
        // Scrolls down by rootChange's height after 400 ms, giving the layout time to measure the
        // header that setQuestion filled; runs only when the "area" extra was true.
        if (lockArea) {
            layoutScroll.postDelayed({
                layoutScroll.scrollBy(0, rootChange.measuredHeight)
            }, 400)
        }
    }


    abstract fun setQuestion(question: RetTypes.Equity.QuestionModel)


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(resource: RetTypes.Media.MediaModel) {
        if (!resource.needHandle(call)) return
        setCall(null)
        this.shareInfo = ShareInfo(
            resource.getTitle(), resource.getSubtitle(),
            resource.getCover(),
            "", 0, resource.getId(), 0, 0, resource.getColumnFirId(), -1,
            resource.getCover(), "stockSeviceDetail/${resource.getId()}"
        )
        setResourceQuestion(resource)
        // Same counter setup as the question handler, with like and comment counts taken from the
        // resource.
        isDetailLiked = resource.getIsLike() == 1
        like.isSelected = isDetailLiked
        currentQuestionLikeCount = resource.getLikeCount()
        like.text = "${resource.getLikeCount()}点赞"
        currentCommentCount = resource.getCommentCount()
        comment.text = "${resource.getCommentCount()}评论"
        commendCount.text = "全部评论(${currentCommentCount})"
    }

    abstract fun setResourceQuestion(resource: RetTypes.Media.MediaModel)


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        // Responses not matching mCommentCall are ignored without changing the paging state.
        if (ret.needHandle(mCommentCall)) {
            mCommentCall = null
            morePages = ret.getPages()
            if (ret.getList() != null && ret.getList().size > 0) {
                commentContainer.visibility = View.VISIBLE
                // Page one outside a like refresh replaces the list; later pages and like
                // refreshes go to swapData, with updateComment telling it which case applies.
                if (commentPageNum == 1 && !updateComment) {
                    commentAdapter?.clearData()
                    commendList.clear()
                }
                commendList.addAll(ret.getList())
                commentAdapter?.swapData(ret.getList(), updateComment)
            } else {
                // An empty page steps the page number back so a later scroll retries it (page 3
                // empty gives 2); an empty page one hides the comment area.
                val emptyFirstPage = commentPageNum == 1
                if (commentPageNum > 1) commentPageNum-- else commentPageNum = 1
                commentContainer.visibility = if (emptyFirstPage) View.GONE else View.VISIBLE
            }
            // Reopens scroll loading whether the page had rows or not.
            scrollRequestComplete = 1
            updateComment = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CancelLikeModel) {
        if (!ret.needHandle(cancelLikeCall)) return
        cancelLikeCall = null
        ToastEx.show("取消点赞！")
        // Branches on the type stored at click time, since this response is checked only against
        // the call.
        if (commentResourceType == 3) {
            updateComment = true
            loadCommentRequest()
        } else {
            isDetailLiked = false
            // Counted locally instead of being fetched again, e.g. 12 likes becomes 11.
            currentQuestionLikeCount--
            like.text = "${currentQuestionLikeCount}点赞"
            like.isSelected = isDetailLiked
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.LikeModel) {
        if (!ret.needHandle(likeCall)) return
        likeCall = null
        ToastEx.show("点赞成功！")
        // Here the resource type comes from the response rather than from commentResourceType.
        if (ret.getResourceType() == 3) {
            updateComment = true
            loadCommentRequest()
        } else {
            isDetailLiked = true
            currentQuestionLikeCount++
            like.text = "${currentQuestionLikeCount}点赞"
            like.isSelected = isDetailLiked
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.DeleteCommentModel) {
        if (!ret.needHandle(deleteCommentCall)) return
        deleteCommentCall = null
        commentPageNum = 1
        updateComment = false
        commentAdapter?.updateCurrentPageNum(commentPageNum)
        // Keeps the count from going below zero.
        if (currentCommentCount > 0) currentCommentCount--
        comment.text = "${currentCommentCount}评论"
        commendCount.text = "全部评论(${currentCommentCount})"
        loadCommentRequest()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Errors for the comment page request reopen paging; errors for the detail request also
        // clear the pending like calls.
        if (error.needHandle(mCommentCall)) {
            mCommentCall = null
            // A failed next page returns the counter to the last loaded page (4 back to 3); a
            // failed like refresh keeps it.
            if (!updateComment && commentPageNum > 1) commentPageNum--
            scrollRequestComplete = 1
            updateComment = false
            return
        }
        // Errors for likes, posts and deletes match neither call and are dropped here without a
        // toast.
        if (!error.needHandle(call)) return
        setCall(null)
        cancelLikeCall = null
        likeCall = null
        ToastEx.show(error.getErrorMsg())
    }


    /**
     * Comment likes use type 3 and the comment's own id; their results reload the comments with
     * updateComment set instead of changing the item counter.
     */
    override fun clickLike(pageInfo: PageInfo, position: Int) {
        commentResourceType = 3
        if (pageInfo.isLike == 1) {
            cancelLikeCall = Requestor.Found.cancelLikeAction(
                "cont/like/delete/$commentResourceType/${pageInfo.id}"
            )
        } else {
            likeCall = Requestor.Found.likeAction(
                "cont/like/add", pageInfo.id, commentResourceType
            )
        }
    }

    /**
     * Only opens the confirmation dialog; the request is sent from sureOpt.
     */
    fun deleteComment(deleteId: Int) {
        commendId = deleteId
        deleteTipDialog = DeleteCommentTipDialog.newInstance()
        deleteTipDialog?.deleteSureListener = this
        deleteTipDialog?.show(this)
    }

    /**
     * Uses the id stored by the last deleteComment call.
     */
    override fun sureOpt() {
        deleteCommentCall = Requestor.Found.deleteCommentAction(
            "cont/comment/delete/$commendId"
        )
    }

    override fun publishComment(commentContent: String) {
        postComment(commentContent)
    }


}
