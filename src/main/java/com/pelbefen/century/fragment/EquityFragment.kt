/*
 * Builds a home screen list of content sections from one network request and handles like, comment
 * and share actions on its rows. The request is resent on every resume and on pull-to-refresh, and
 * each response or error comes back as an EventBus event that a `handleProtocol` overload handles
 * on the main thread. Each handler checks the event against the matching stored `Call` through
 * `needHandle`, then sets that field to null. Action events store the tapped row and parameters in
 * `currentOptParams`, `currentClickPosition` and `currentAnswerId`, and later response handlers
 * use them to update like and comment counts in place.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.EquityHomeAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.dialog.InstituteTipDialog
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.WriteCommentDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.model.EquityActionParams
import com.pelbefen.century.model.EquityBaseData
import com.pelbefen.century.model.PopInstitueParam
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.BetterRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class EquityFragment :BaseFragment(),WriteCommentDialog.OnPublishListener{
    /**
     * Handle of the home request in flight; the home response and error handlers only act when
     * `needHandle` accepts it, and then set it back to null.
     */
    private var equityHomeCall:Call<String>?=null
    private lateinit var progressBar:ProgressBar
    private lateinit var refreshLayout:SwipeRefreshLayout
    private lateinit var betterRecycleView: BetterRecycleView
    private lateinit var equityHomeAdapter:EquityHomeAdapter
    private lateinit var linearLayoutManager:LinearLayoutManager
    /**
     * Rows rebuilt from each home response and handed to the adapter in one `addData` call.
     */
    val equityBaseList=ArrayList<EquityBaseData>()
    private var cancelLikeCall:Call<String>?=null
    private var likeCall:Call<String>?=null
    private var writeCommentCall:Call<String>?=null
    /**
     * Set by the action handler before any like or comment request goes out, so the response
     * handlers read the parameters of the action that sent the request.
     */
    private lateinit var currentOptParams:EquityActionParams
    private var shareDialog: MaterialShareDialog? = null
    private var writeCommentDialog: WriteCommentDialog? = null
    /**
     * Index of the row in the outer list: the parent row for a nested item, otherwise the clicked
     * item itself.
     */
    private var currentClickPosition=0
    /**
     * Id sent as `resourceId` when a comment is posted from the dialog.
     */
    private var currentAnswerId=0
    var shareInfo: ShareInfo? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_equity
    }

    override fun initView(savedInstanceState: Bundle?) {
        val viewHelper = getViewHelper()
        viewHelper?.run {
            progressBar=getView(R.id.progress_bar)
            refreshLayout=getView(R.id.swipe_refresh_layout)
            betterRecycleView=getView(R.id.better_recycle_view)
            equityHomeAdapter=EquityHomeAdapter(requireContext())
            linearLayoutManager= LinearLayoutManager(requireContext())
            betterRecycleView.layoutManager=linearLayoutManager
            // The decoration takes a map of settings; `dp_12` is converted to pixels and truncated
            // to an Int for the `top_decoration` key.
            val densityMap = HashMap<String, Any>()
            densityMap["top_decoration"] =
                requireContext().resources.getDimension(R.dimen.dp_12).toInt()
            val spaceItemDecoration = SpaceItemDecoration(densityMap)
            betterRecycleView.addItemDecoration(spaceItemDecoration)
            betterRecycleView.adapter=equityHomeAdapter
            refreshLayout.setOnRefreshListener {
                loadEquityHomeRequest()
            }
            // Shows the spinner at once; the first load itself starts in `onResume`.
            refreshLayout.isRefreshing=true
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the fragment always refetches and rebuilds the
        // whole list.
        loadEquityHomeRequest()
    }

    /**
     * Sends one request that asks for six sections at once, each described by its own page map.
     * All of them ask for page 1 sorted by "sort" descending, with page sizes of 10, 1, 3, 2, 2
     * and 10 in the order they are built.
     */
    fun loadEquityHomeRequest(){
        progressBar.visibility = View.VISIBLE
        val hashMap = HashMap<String, Any>()
        val bannerPageBean= HashMap<String, Any>()
        bannerPageBean["pageNum"]=1
        bannerPageBean["pageSize"]=10
        bannerPageBean["sortName"]="sort"
        bannerPageBean["sortOrder"]="desc"
        hashMap["bannerPageBean"]=bannerPageBean

        val questionPageBean= HashMap<String, Any>()
        questionPageBean["pageNum"]=1
        questionPageBean["pageSize"]=1
        questionPageBean["sortName"]="sort"
        questionPageBean["sortOrder"]="desc"
        hashMap["questionPageBean"]=questionPageBean

        val resourcePageBean= HashMap<String, Any>()
        resourcePageBean["pageNum"]=1
        resourcePageBean["pageSize"]=3
        resourcePageBean["sortName"]="sort"
        resourcePageBean["sortOrder"]="desc"
        hashMap["resourcePageBean"]=resourcePageBean

        val questionPageBean1= HashMap<String, Any>()
        questionPageBean1["pageNum"]=1
        questionPageBean1["pageSize"]=2
        questionPageBean1["sortName"]="sort"
        questionPageBean1["sortOrder"]="desc"
        hashMap["questionPageBean1"]=questionPageBean1

        val resourcePageBean1= HashMap<String, Any>()
        resourcePageBean1["pageNum"]=1
        resourcePageBean1["pageSize"]=2
        resourcePageBean1["sortName"]="sort"
        resourcePageBean1["sortOrder"]="desc"
        hashMap["resourcePageBean1"]=resourcePageBean1

        val resourcePageBean2= HashMap<String, Any>()
        resourcePageBean2["pageNum"]=1
        resourcePageBean2["pageSize"]=10
        resourcePageBean2["sortName"]="sort"
        resourcePageBean2["sortOrder"]="desc"
        hashMap["resourcePageBean2"]=resourcePageBean2

        // The result does not come back from this call; it arrives later as an `EquityHomeModel`
        // event matched against the stored handle.
        equityHomeCall=Requestor.Equity.getEquityHomeRequest("v3/home/equity/institute",hashMap)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(equityHomeModel:RetTypes.Equity.EquityHomeModel){
        if (!equityHomeModel.needHandle(equityHomeCall)) {
            return
        }
        equityHomeCall = null
        refreshLayout.isRefreshing = false
        if (equityBaseList.size>0){
            equityBaseList.clear()
        }
        equityHomeAdapter.clearData()
        if (equityHomeModel.bannerPageBean?.list?.size?:0>0){
            equityHomeModel.bannerPageBean?.run {
                // The response bean itself becomes the row once its `contentType` is set, so the
                // adapter gets the server's list inside it.
                contentType= VIEW_CONTENT_TYPE_BANNER
                equityBaseList.add(this)
            }
        }
        equityBaseList.add(EquityBaseData(contentType= VIEW_CONTENT_TYPE_FUNCTION))
        equityHomeModel.omInstituteHomeProgressVO?.run {
            // The study club row is added whenever the progress object is present, whatever its
            // lists hold.
            equityBaseList.add(EquityBaseData(instituteStatus=instituteStatus!!, contentType = VIEW_CONTENT_TYPE_STUDY_CLUB))
        }
        if (equityHomeModel.equityCaseAnalyzeBean?.list?.size?:0>0){
            equityHomeModel.equityCaseAnalyzeBean?.run {
                contentType= VIEW_CONTENT_TYPE_CASE_STUDY
                equityBaseList.add(this)
            }
        }
        if (equityHomeModel.equityBoutiqueCourseBean?.list?.size?:0>0){
            equityHomeModel.equityBoutiqueCourseBean?.run {
                contentType= VIEW_CONTENT_TYPE_EQUITY_TOPIC
                equityBaseList.add(this)
            }
        }
        if (equityHomeModel.equityClassroomBean?.list?.size?:0>0){
            equityHomeModel.equityClassroomBean?.run {
                contentType= VIEW_CONTENT_TYPE_SMALL_CLASS
                equityBaseList.add(this)
            }
        }
        if (equityHomeModel.equityQuestionBean?.list?.size?:0>0){
            equityHomeModel.equityQuestionBean?.run {
                contentType= VIEW_CONTENT_TYPE_EQUITY_ANSWER
                equityBaseList.add(this)
            }
        }
        equityHomeAdapter.addData(equityBaseList)
        // The progress bar stays visible for 400 ms after the data is added.
        progressBar.postDelayed({
            progressBar.visibility = View.GONE
        }, 400)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(cancelLikeModel: RetTypes.Found.CancelLikeModel) {
        if (!cancelLikeModel.needHandle(cancelLikeCall)) {
            return
        }
        cancelLikeCall = null
        ToastEx.show("取消点赞！")
        when (equityHomeAdapter.getItemViewType(currentClickPosition)) {
            VIEW_CONTENT_TYPE_EQUITY_ANSWER -> {
                val equityAnswerHolder =betterRecycleView.findViewHolderForAdapterPosition(currentClickPosition)
                // If the row is off screen, `findViewHolderForAdapterPosition` finds no holder, so
                // the handler returns and the count is not changed.
                val homeQuestionAnswerAdapter = when (equityAnswerHolder) {
                    is EquityHomeAdapter.EquityAnswerHolder -> {
                        equityAnswerHolder.homeQuestionAnswerAdapter
                    }
                    else -> {
                        return
                    }
                }
                homeQuestionAnswerAdapter.questions!!.run {
                    if (size>0){
                        val equityAnswerModel = get(currentOptParams.clickPosition)
                        equityAnswerModel?.run {
                            likeNum -= 1
                            isLike=0
                            homeQuestionAnswerAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            VIEW_CONTENT_TYPE_DAILY_EQUITY -> {
                // For this row type, the first entry of that row's own list holds the like state.
                equityHomeAdapter.eHomeList?.run {
                    this[currentClickPosition]?.run {
                        list?.get(0)?.run {
                            likeNum -= 1
                            isLike=0
                            equityHomeAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(likeModel: RetTypes.Found.LikeModel) {
        if (!likeModel.needHandle(likeCall)) {
            return
        }
        likeCall = null
        ToastEx.show("点赞成功！")
        when (equityHomeAdapter.getItemViewType(currentClickPosition)) {
            VIEW_CONTENT_TYPE_EQUITY_ANSWER -> {
                val equityAnswerHolder =betterRecycleView.findViewHolderForAdapterPosition(currentClickPosition)
                val homeQuestionAnswerAdapter = when (equityAnswerHolder) {
                    is EquityHomeAdapter.EquityAnswerHolder -> {
                        equityAnswerHolder.homeQuestionAnswerAdapter
                    }
                    else -> {
                        return
                    }
                }
                homeQuestionAnswerAdapter.questions!!.run {
                    if (size>0){
                        val equityAnswerModel = get(currentOptParams.clickPosition)
                        equityAnswerModel?.run {
                            likeNum += 1
                            isLike=1
                            homeQuestionAnswerAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            VIEW_CONTENT_TYPE_DAILY_EQUITY -> {
                equityHomeAdapter.eHomeList?.run {
                    this[currentClickPosition]?.run {
                        list?.get(0)?.run {
                            likeNum += 1
                            isLike=1
                            equityHomeAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(noteSaveModel: RetTypes.Media.NoteSaveModel) {
        if (!noteSaveModel.needHandle(writeCommentCall)) {
            return
        }
        writeCommentCall=null
        ToastEx.show("评论成功！")
        val equityAnswerHolder =betterRecycleView.findViewHolderForAdapterPosition(currentClickPosition)
        val homeQuestionAnswerAdapter = when (equityAnswerHolder) {
            is EquityHomeAdapter.EquityAnswerHolder -> {
                equityAnswerHolder.homeQuestionAnswerAdapter
            }
            else -> {
                return
            }
        }
        homeQuestionAnswerAdapter.questions!!.run {
            if (size>0){
                val equityAnswerModel = get(currentOptParams.clickPosition)
                equityAnswerModel?.run {
                    commentCount += 1
                    homeQuestionAnswerAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(equityHomeCall)) {
            equityHomeCall = null
            progressBar.visibility = View.GONE
            refreshLayout.isRefreshing = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(popInstitueParam: PopInstitueParam) {
        // A new dialog is created for each event, so `isShow` is read on that new instance.
        val instituteTipDialog = InstituteTipDialog.newInstance(popInstitueParam.type)
        if (!instituteTipDialog.isShow){
            instituteTipDialog.show(this)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(params: EquityActionParams) {
        if (params.pageInfo == null) {
            return
        }
        currentOptParams=params
        currentClickPosition = if (params.parentPosition!=-1){
            params.parentPosition
        }else{
            params.clickPosition
        }

        // Action 0 toggles a like, 1 opens the comment dialog, and 2 and 3 open the share dialog.
        when (params.actionType) {
            0 -> {//点赞
                params.pageInfo?.run {
                    // The current `isLike` picks the request: 1 sends a delete to
                    // "cont/like/delete/5/<id>", anything else sends an add with the id and type
                    // 5. Only the handle of that request is stored, so only its response handler
                    // acts.
                    if (isLike == 1) {
                        cancelLikeCall = Requestor.Found.cancelLikeAction("cont/like/delete" + "/" + 5 + "/" + params.pageInfo?.id)
                    } else {
                        likeCall = Requestor.Found.likeAction("cont/like/add",params.pageInfo?.id!!, 5)
                    }
                }
            }
            1-> {//评论
                // One comment dialog is reused across taps, and its listener is set again to this
                // fragment each time.
                if (writeCommentDialog == null) {
                    writeCommentDialog = WriteCommentDialog.newInstance()
                }
                writeCommentDialog?.onPublishListener = this
                if (params.pageInfo != null) {
                    currentAnswerId = params.pageInfo?.id!!
                }
                val commentDialog = writeCommentDialog
                if (commentDialog != null && !commentDialog.isShow) {
                    commentDialog.show(this)
                }
            }
            2-> {//分享
                // Type 2 shares `content` as the second field and points to
                // "everydayStockDetail/<id>"; type 3 below uses `described` and
                // "stockQuestionDetail/<id>".
                shareInfo = ShareInfo(params.pageInfo?.title,params.pageInfo?.content,params.pageInfo?.shareImg,params.pageInfo?.described,0,params.pageInfo?.id, 0,0, params.pageInfo?.columnFirId!!,-1,
                    "",
                    "everydayStockDetail/"+params.pageInfo?.id)

                shareDialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Equity.ordinal)
                if (!shareDialog!!.isShow) {
                    shareDialog!!.show(this)
                }
            }
            3-> {//分享
                shareInfo = ShareInfo(params.pageInfo?.title,params.pageInfo?.described,params.pageInfo?.shareImg,params.pageInfo?.described,0,params.pageInfo?.id, 0,0, params.pageInfo?.columnFirId!!,-1,
                    "",
                    "stockQuestionDetail/"+params.pageInfo?.id)

                shareDialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Equity.ordinal)
                if (!shareDialog!!.isShow) {
                    shareDialog!!.show(this)
                }
            }
        }
    }

    override fun publishComment(commentContent: String) {
        // Called by the comment dialog when the user publishes, with the text they typed.
        postComment(commentContent)
    }

    /**
     * Posts the comment against the id stored when the dialog was opened, with resource type 5 as
     * the like requests use. The result arrives as a `NoteSaveModel` event.
     */
    fun postComment(comment: String) {
        val hashMap = HashMap<String, Any>()
        hashMap["comment"] = comment
        hashMap["isUpper"] = 1
        hashMap["resourceId"] = currentAnswerId
        hashMap["resourceType"] = 5
        writeCommentCall = Requestor.Media.postCommentAction("cont/comment/add", hashMap)
    }
    /**
     * Row type ids put into `contentType` when the list is built; the like handlers compare them
     * with the adapter's `getItemViewType` for the clicked row.
     */
    companion object{
        const val VIEW_CONTENT_TYPE_BANNER=1
        const val VIEW_CONTENT_TYPE_FUNCTION = 2
        const val VIEW_CONTENT_TYPE_STUDY_CLUB = 3
        const val VIEW_CONTENT_TYPE_CASE_STUDY = 4
        const val VIEW_CONTENT_TYPE_EQUITY_TOPIC = 5
        const val VIEW_CONTENT_TYPE_SMALL_CLASS = 6
        const val VIEW_CONTENT_TYPE_EQUITY_ANSWER = 7
        const val VIEW_CONTENT_TYPE_LISTEN_EQUITY = 8
        const val VIEW_CONTENT_TYPE_DAILY_EQUITY = 9
    }
}
