/*
 * Shows a paged list of equity questions with their answers, loading pages through Requestor and
 * getting each response back as an EventBus event on the main thread. Each request keeps its Call
 * in a field, or in the base-class slot via setCall, and most handlers drop events that fail
 * needHandle against that call, then clear the field. Share, like and comment taps come back from
 * the adapter with a row position, which is stored before sending so the matching handler can
 * update that row and redraw. A toolbar dot follows the message-remind result, and a ViewParams
 * event swaps the list for a full-screen image pager and back.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.pelbefen.century.R
import com.pelbefen.century.adapter.ImageViewerAdapter
import com.pelbefen.century.adapter.QuestionAnswerAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.WriteCommentDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.EquityQuestionInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.ToolBarEx
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * Acts as the adapter's row-action listener and as the comment dialog's publish listener, so both
 * call back into this activity.
 */
class EquityQuestionAndAnswerActivity : AudioBaseActivity() ,QuestionAnswerAdapter.OnDailyLearnListener, WriteCommentDialog.OnPublishListener{

    private var shareDialog: MaterialShareDialog? = null
    private var writeCommentDialog: WriteCommentDialog? = null
    private var shareInfo: ShareInfo? = null
    /**
     * Id of the question whose comment dialog was opened last; postComment sends it as resourceId.
     */
    private var currentAnswerId = 0
    /**
     * Cleared on pull refresh and extended with each page; the like and comment handlers index the
     * adapter's own list instead.
     */
    private var questionsList = ArrayList<EquityQuestionInfo>()
    //点赞
    private var likeCall: Call<String>? = null
    //取消点赞
    private var cancelLikeCall: Call<String>? = null

    //评论
    private var mWriteCommentCall: Call<String>? = null
    /**
     * Each stays -1 until its action is first used; answerPosition is set when the dialog opens
     * and is copied into commentPosition only when the comment is posted.
     */
    private var likePosition = -1
    private var cancelLikePosition = -1
    private var answerPosition = -1
    private var commentPosition = -1

    /**
     * Non-null only while the image viewer is showing.
     */
    private var imageViewerAdapter: ImageViewerAdapter? = null
    private lateinit var imagePager:ViewPager

    private var msgRemindCall: Call<String>? = null
    /**
     * Non-null only between sending the read-status update and getting its response; the
     * ReadStatusModel handler uses that as its only guard.
     */
    private var updateCall: Call<String>? = null

    private lateinit var toolBarEx:ToolBarEx
    private lateinit var mRefreshLayout: GoogleStyleRefreshRecycleView
    private lateinit var questionAnswerAdapter: QuestionAnswerAdapter
    private lateinit var statusLayout: StatusFrameLayout
    private lateinit var refreshController: RefreshController

    /**
     * The bus is registered before any request is sent, so no response event arrives unheard;
     * every lateinit view field is set only inside the mHelper block below.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()

        doOnApplyWindowInsets(findViewById<ToolBarEx>(R.id.toolbar_ex))
        mHelper?.apply {
            toolBarEx=getView(R.id.toolbar_ex)
            // Clears the unread state on the server first, then opens MineQuestionActivity.
            toolBarEx.setMessageClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    getMessageReadStatusUpdate()
                    MineQuestionActivity.open(this@EquityQuestionAndAnswerActivity)
                }
            })
            imagePager = getView(R.id.image_pager)
            setClick(R.id.go_quiz,object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    QuizActivity.open(this@EquityQuestionAndAnswerActivity)
                }
            })
            statusLayout = getView(R.id.status_layout)
            // Retry always reloads the first page with 10 items.
            statusLayout.setReTry(object : Runnable  {
                override fun run() {
                    loadEquityRequest(1, 10)
                }
            })
            mRefreshLayout = getView(R.id.list)
            refreshController = RefreshController(mRefreshLayout)
            // Pull-to-refresh restarts at page 1 with 10 items, while load-more uses the page and
            // size the controller supplies.
            refreshController!!.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    loadEquityRequest(1,10)
                }

                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    loadEquityRequest(page, page_size)
                }
            })
            var listLayout = mRefreshLayout.listLayout
            questionAnswerAdapter = QuestionAnswerAdapter(this@EquityQuestionAndAnswerActivity)
            questionAnswerAdapter.dailyLearnListener = this@EquityQuestionAndAnswerActivity
            listLayout.layoutManager = LinearLayoutManager(this@EquityQuestionAndAnswerActivity, LinearLayoutManager.VERTICAL, false)
            // getDimension gives pixels as a Float, and toInt truncates it before it goes in under
            // "bottom_decoration".
            val map: HashMap<String, Any> = HashMap<String, Any>()
            map.put("bottom_decoration", resources.getDimension(R.dimen.dp_13).toInt())
            listLayout.addItemDecoration(SpaceItemDecoration(map))
            listLayout.adapter = questionAnswerAdapter
            refreshController!!.initRefresh()
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_equity_incentive
    }

    private fun getMessageRemindList() {
        msgRemindCall = Requestor.Account.getMessageRemindList("msg/remind/list", "9")
    }

    private fun getMessageReadStatusUpdate() {
        updateCall = Requestor.Account.getMsgReadStatusUpdate("msg/remind/readStatus/update", "9")
    }

    /**
     * Every return to the screen refetches the remind status and resets the controller before
     * reloading page 1.
     */
    override fun onResume() {
        super.onResume()
        getMessageRemindList()
        refreshController.initRefresh()
        loadEquityRequest(1, 10)
    }
    /**
     * 请求股权激励 数据
     * @param pageNum
     * @param pageSize
     */
    fun loadEquityRequest(pageNum: Int, pageSize: Int){
        // For loadEquityRequest(2, 10) the body is {eqParamMap: {isEnable: "1", isAnswer: "1",
        // type: 2}, pageNum: 2, pageSize: 10, sortName: "", sortOrder: ""}.
        var sortParamMap = HashMap<String, Any>()
        val eqParamMap = HashMap<String, Any>()
        eqParamMap["isEnable"] = "1"
        eqParamMap["isAnswer"] = "1"
        eqParamMap["type"] = 2
        sortParamMap["eqParamMap"] = eqParamMap
        sortParamMap["pageNum"] = pageNum
        sortParamMap["pageSize"] = pageSize
        sortParamMap["sortName"] = ""
        sortParamMap["sortOrder"] = ""
        // The call goes into the base-class slot that both the list handler and the Error handler
        // check with needHandle.
        setCall(Requestor.Equity.getEquityQuestionList("sys/question/page", sortParamMap))
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Equity.EquityQuestionModel) {
        if (!ret.needHandle(getCall())) {
            return
        }
        setCall(null)
        // The controller is told the load is complete before isPullRefresh is read below.
        refreshController!!.onRefreshComplete(ret.pages)
        // On a pull refresh the stored list and the adapter are both emptied, so page 1 replaces
        // the rows instead of appending to them.
        if (refreshController!!.isPullRefresh()) {
            questionsList.clear()
            questionAnswerAdapter.clearData()
        }
        statusLayout!!.visibility = View.GONE
        mRefreshLayout!!.visibility = View.VISIBLE
        // An empty page shows the EMPTY status only on a pull refresh; after a load-more the rows
        // already shown stay visible.
        if (ret.list != null && ret.list.size > 0) {
            questionsList.addAll(ret.list)
            questionAnswerAdapter.addData(ret.list)
        } else {
            if (refreshController!!.isPullRefresh()) {
                statusLayout!!.visibility = View.VISIBLE
                mRefreshLayout!!.visibility = View.GONE
                statusLayout!!.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CancelLikeModel) {
        if (!ret.needHandle(cancelLikeCall)) {
            return
        }
        cancelLikeCall = null
        ToastEx.show("取消点赞！")
        // Indexes the adapter's list, not questionsList.
        val questionList = questionAnswerAdapter.questions
        if(questionList!=null){
            // The response is applied to the row whose tap sent this request.
            val questionInfo = questionList[cancelLikePosition]
            questionInfo.isLike = 0
            // Counts are changed locally, with no refetch; a row at 3 likes with isLike 1 becomes
            // 2 likes with isLike 0.
            questionInfo.likeNum=questionInfo.likeNum-1
            questionAnswerAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.LikeModel) {
        if (!ret.needHandle(likeCall)) {
            return
        }
        likeCall = null
        ToastEx.show("点赞成功！")
        val questionList = questionAnswerAdapter.questions
        if(questionList!=null){
            // Uses likePosition, which like() set to the tapped row before sending.
            val questionInfo = questionList[likePosition]
            questionInfo.isLike = 1
            questionInfo.likeNum=questionInfo.likeNum+1
            questionAnswerAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        if (!ret.needHandle(mWriteCommentCall)) {
            return
        }
        mWriteCommentCall = null
        ToastEx.show("评论成功！")
        val questionList = questionAnswerAdapter.questions
        if(questionList!=null){
            // Uses commentPosition, fixed when the comment was sent, so reopening the dialog on
            // another row before the response does not move the count.
            val questionInfo = questionList[commentPosition]
            questionInfo.commentCount = questionInfo.commentCount+1
            questionAnswerAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleViewerPicture(param: ViewParams) {
        // Opening hides the list container and toolbar and builds a new pager adapter each time,
        // starting at clickPosition; closing restores both views and drops the adapter.
        if (param.showContainer) {
            findViewById<FrameLayout>(R.id.image_viewer_equity).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.container).visibility = View.GONE
            findViewById<ToolBarEx>(R.id.toolbar_ex).visibility = View.GONE
            imageViewerAdapter = ImageViewerAdapter(supportFragmentManager, null, param.composeType)
            imagePager!!.adapter = imageViewerAdapter
            imagePager!!.offscreenPageLimit = 1
            imageViewerAdapter?.updateImages(param.images)
            imagePager!!.currentItem = param.clickPosition
        } else {
            findViewById<FrameLayout>(R.id.image_viewer_equity).visibility = View.GONE
            findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
            findViewById<ToolBarEx>(R.id.toolbar_ex).visibility = View.VISIBLE
            imageViewerAdapter = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.MsgRemindModel) {
        // The call is cleared without a needHandle check; the dot shows only when result is 1 and
        // data is non-empty, and any other result hides it.
        msgRemindCall = null
        if (!(ret.result == 1)) {
            toolBarEx.setDotVisible(View.GONE)
            return
        }
        if (ret.data != null && ret.data.isNotEmpty()) {
            toolBarEx.setDotVisible(View.VISIBLE)
        } else {
            toolBarEx.setDotVisible(View.GONE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.ReadStatusModel) {
        if (!(updateCall != null)) {
            return
        }
        updateCall = null
        // Once the read-status update comes back the dot is hidden whatever the response holds.
        toolBarEx.setDotVisible(View.GONE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Only errors that pass needHandle against the list call get here; the page load ends with
        // -1, the list is hidden and the ERROR status, whose retry reloads page 1, is shown along
        // with the message.
        if (!error.needHandle(getCall())) {
            return
        }
        setCall(null)
        refreshController!!.onRefreshComplete(-1)
        statusLayout!!.visibility = View.VISIBLE
        mRefreshLayout!!.visibility = View.GONE
        statusLayout!!.switchStatus(StatusFrameLayout.Status.ERROR)
        ToastEx.show(error.errorMsg)
    }

    override fun share(questionInfo: EquityQuestionInfo, position: Int) {
        // Built fresh on every tap from the tapped question's title, description, image, id and
        // column id.
        shareInfo = ShareInfo(questionInfo.title, questionInfo.described, questionInfo.shareImg, "", 0, questionInfo.id, 0, 0, questionInfo.columnFirId, -1, "", "stockQuestionDetail/120")
        // The dialog is built from this share's info unless one is already showing; tapping while
        // it is showing does nothing.
        if (shareDialog == null || !shareDialog!!.isShow()) {
            shareDialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Equity.ordinal)
        }
        if (shareDialog!!.isShow()) {
            return
        }
        shareDialog!!.show(this)
    }

    override fun like(questionInfo: EquityQuestionInfo, position: Int) {
        // isLike decides the direction: 1 sends a delete with the id in the path, anything else
        // sends an add; each direction keeps its own position for its handler.
        if (questionInfo.isLike==1) {
            cancelLikePosition = position
            cancelLikeCall = Requestor.Found.cancelLikeAction("cont/like/delete/5/" + questionInfo.id)
        } else {
            likePosition = position
            likeCall = Requestor.Found.likeAction("cont/like/add", questionInfo.id, 5)
        }
    }

    override fun comment(questionInfo: EquityQuestionInfo, position: Int) {
        // One dialog is made and reused; the listener, id and position are refreshed even when it
        // is already showing, so a publish applies to the row tapped last.
        if (writeCommentDialog == null) {
            writeCommentDialog = WriteCommentDialog.newInstance()
        }
        writeCommentDialog!!.onPublishListener = this@EquityQuestionAndAnswerActivity
        currentAnswerId = questionInfo.id
        answerPosition = position
        if (writeCommentDialog!!.isShow()) {
            return
        }
        writeCommentDialog!!.show(this@EquityQuestionAndAnswerActivity)
    }

    override fun publishComment(commentContent: String) {
        postComment(commentContent)
    }

    /**
     * Sends the text with isUpper 1, resourceType 5 and the current answer id, and fixes
     * commentPosition at this moment.
     */
    fun postComment(comment: String) {
        val map = HashMap<String, Any>()
        map["comment"] = comment
        map["isUpper"] = 1
        map["resourceId"] = currentAnswerId
        map["resourceType"] = 5
        commentPosition = answerPosition
        mWriteCommentCall = Requestor.Media.postCommentAction("cont/comment/add", map)
    }

    companion object {
        @JvmStatic
        fun open(context: Context): Boolean {
            // Returns whatever Boolean IntentHelper.OpenIntent gives back for this explicit
            // intent.
            return IntentHelper.OpenIntent(context,Intent(context,EquityQuestionAndAnswerActivity::class.java))
        }

    }
}
