/*
 * Builds the discover screen: initView wires the title bars, shortcut buttons and video list, and
 * init calls register_bus and then sends five requests whose results come back through the
 * @Subscribe handlers on the main thread. Four page requests share one endpoint and are told apart
 * on return by column id plus page number and size. The fifth loads the latest morning post and is
 * tracked through mMorningPostCall. The daily entry and the video list share one pair of like and
 * cancel-like results, so isVideoLike records which side sent the latest request. An
 * UpdateSelectedModule event with position 2 reloads every section.
 */
package com.pelbefen.century.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.DiscoverVideoListActivity
import com.pelbefen.century.activity.ExcitedActiveListActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.adapter.DiscoverVideoAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.SimpleShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.HomeMorningPostView
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MorningDetail
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.UpdateSelectedModule
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.widget.HomeTitleView
import com.pelbefen.century.widget.decoration.SpaceDecoration

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * Also serves as the video adapter's OnLikeActionListener, so like and share taps on list items
 * arrive in likeAction and shareAction below.
 */
class FoundFragment : BaseFragment(), DiscoverVideoAdapter.OnLikeActionListener {

    private var discoverAdapter: DiscoverVideoAdapter? = null
    private var homeMorningPostView: HomeMorningPostView? = null
    private var mKnowledgeTitleView: HomeTitleView? = null
    private var mActiveTitleView: HomeTitleView? = null
    private var mFoundVideoTitleView: HomeTitleView? = null
    val mCallList: ArrayList<Call<String>> = ArrayList()

    /**
     * Resource type sent with every like and cancel-like request on this screen; nothing here
     * reassigns it, so it stays 1.
     */
    private var currentResType: Int = 1
    /**
     * Like state of the daily entry on screen: -1 until an entry is shown, then that entry's
     * isLike, which the like button reads as 0 not liked and 1 liked.
     */
    private var currentIsLike = -1
    private var currentLikeCount = 0
    private var currentResId = 0
    /**
     * Set just before each like request so the LikeModel and CancelLikeModel handlers know whether
     * to update the video list (true) or the daily card (false); it holds whichever side set it
     * last.
     */
    private var isVideoLike = false
    private var startIndex = 0
    private var endIndex = 0

    private var morningPostView: View? = null
    private var morningPostModel: RetTypes.Home.MorningPostModel? = null
    private var postContainer: CardView? = null
    /**
     * Pending morning post request; the result and error handlers match against it with needHandle
     * and set it to null once matched.
     */
    private var mMorningPostCall: Call<String>? = null
    private var morningInfos: ArrayList<MorningDetail> = ArrayList()

    /**
     * Entries from the latest daily result, stepped through by the change button; null when the
     * result carried no list.
     */
    private var dailyList: ArrayList<PageInfo>? = null
    var clickPos = 0
    /**
     * -1 means no activity has been loaded, and the activity card click does nothing until
     * updateActiveData stores an id.
     */
    private var activeId = -1

    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_found
    }

    override fun initView(savedInstanceState: Bundle?) {
        postContainer = viewHelper?.getView(R.id.post_container) as CardView?
        mKnowledgeTitleView =
            viewHelper?.getView(R.id.found_knowledge_title) as HomeTitleView?
        mKnowledgeTitleView?.setTitle(
            this.resources.getString(R.string.knowledge_capsule),
            resources.getColor(R.color.black_44), 17F
        )
        mKnowledgeTitleView?.setTitleTextStyle(Typeface.BOLD)
        // Every click handler in this method first asks AntiShakeUtil.isInvalidClick about its own
        // view, and acts only when that check does not reject the click.
        mKnowledgeTitleView?.moreView?.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(
                    mKnowledgeTitleView?.moreView!!
                )
            ) {
                WebActivity.open(context!!, Urls.URL_KNOWLEDGE_CAPSULE)
            }
        }

        mActiveTitleView = viewHelper?.getView(R.id.found_excite_title) as HomeTitleView?
        mActiveTitleView?.setTitle(
            this.resources.getString(R.string.excite_active),
            resources.getColor(R.color.black_44), 17F
        )
        mActiveTitleView?.setTitleTextStyle(Typeface.BOLD)
        mActiveTitleView?.moreView?.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(
                    mActiveTitleView?.moreView!!
                )
            ) {
                // context is null while the fragment is detached, and the launch is skipped in
                // that case.
                if (context != null) {
                    context!!.startActivity(
                        Intent(
                            context,
                            ExcitedActiveListActivity::class.java
                        )
                    )
                }
            }
        }

        mFoundVideoTitleView = viewHelper?.getView(R.id.found_discover_title) as HomeTitleView?
        mFoundVideoTitleView?.setTitle(
            this.resources.getString(R.string.discover_video),
            resources.getColor(R.color.black_44), 17F
        )
        mFoundVideoTitleView?.setTitleTextStyle(Typeface.BOLD)
        mFoundVideoTitleView?.moreView?.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(
                    mFoundVideoTitleView?.moreView!!
                )
            ) {
                if (context != null) {
                    context!!.startActivity(
                        Intent(
                            context,
                            DiscoverVideoListActivity::class.java
                        )
                    )
                }
            }
        }

        //每日吐槽
        viewHelper?.setClick(R.id.ll_speak, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.ll_speak)!!)) {
                    WebActivity.open(context!!, Urls.URL_THE_DAILY_SAY)
                }
            }
        })

        //知识胶囊
        viewHelper?.setClick(R.id.ll_knowledge, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.ll_knowledge)!!)) {
                    WebActivity.open(context!!, Urls.URL_KNOWLEDGE_CAPSULE)
                }
            }
        })

        //一键了解更多
        viewHelper?.setClick(R.id.see_more, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.see_more)!!)) {
                    WebActivity.open(context!!, Urls.URL_KNOWLEDGE_CAPSULE)
                }
            }
        })

        // Gives each of the four shortcut labels a 100 by 100 top icon. Below, action_1 to
        // action_4 open the same targets as the daily, knowledge, activity and video sections.
        viewHelper?.setTextViewDrawableTop(
            R.id.action_1,
            100,
            100,
            viewHelper?.getDrawableById(R.drawable.ic_fspeak)
        )
        viewHelper?.setTextViewDrawableTop(
            R.id.action_2,
            100,
            100,
            viewHelper?.getDrawableById(R.drawable.ic_fknowledge)
        )
        viewHelper?.setTextViewDrawableTop(
            R.id.action_3,
            100,
            100,
            viewHelper?.getDrawableById(R.drawable.ic_factive)
        )
        viewHelper?.setTextViewDrawableTop(
            R.id.action_4,
            100,
            100,
            viewHelper?.getDrawableById(R.drawable.ic_fvideo)
        )

        viewHelper?.setClick(R.id.action_1, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.action_1)!!)) {
                    WebActivity.open(context!!, Urls.URL_THE_DAILY_SAY)
                }
            }
        })

        viewHelper?.setClick(R.id.action_2, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.action_2)!!)) {
                    WebActivity.open(context!!, Urls.URL_KNOWLEDGE_CAPSULE)
                }
            }
        })

        viewHelper?.setClick(R.id.action_3, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.action_3)!!)) {
                    if (context != null) {
                        context!!.startActivity(
                            Intent(
                                context,
                                ExcitedActiveListActivity::class.java
                            )
                        )
                    }
                }
            }
        })

        viewHelper?.setClick(R.id.action_4, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.action_4)!!)) {
                    if (context != null) {
                        context!!.startActivity(
                            Intent(
                                context,
                                DiscoverVideoListActivity::class.java
                            )
                        )
                    }
                }
            }
        })

        //激励活动一键了解更多
        viewHelper?.setClick(R.id.active_layout, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.active_layout)!!)) {
                    // The detail URL is the base plus "/" and the id, e.g. id 42 opens
                    // URL_FOUND_ACTIVE_DETAIL + "/42".
                    if (activeId != -1) {
                        WebActivity.open(context!!, Urls.URL_FOUND_ACTIVE_DETAIL + "/" + activeId)
                    }
                }
            }
        })

        //每日吐槽了解更多
        viewHelper?.setClick(R.id.more, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.more)!!)) {
                    WebActivity.open(context!!, Urls.URL_THE_DAILY_SAY)
                }
            }
        })

        //每日吐槽换一下
        viewHelper?.setClick(R.id.change, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.change)!!)) {
                    // Steps to the next entry. With 3 entries, clickPos 2 becomes 3, which wraps
                    // to 0. With a null or empty list it becomes 0, getOrNull returns null and
                    // nothing is shown.
                    clickPos += 1
                    // wrap around to the first entry after the last one
                    if (clickPos >= (dailyList?.size ?: 0)) {
                        clickPos = 0
                    }
                    val info = dailyList?.getOrNull(clickPos)
                    if (info != null) {
                        showDailyPage(info)
                    }
                }
            }
        })

        //每日吐槽点赞
        viewHelper?.setClick(R.id.action_like, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.action_like)!!)) {
                    //点赞
                    isVideoLike = false
                    // The request depends on the shown entry's state. 0 sends an add with
                    // currentResId and currentResType. 1 sends a delete whose path carries type
                    // then id, e.g. cont/like/delete/1/15. Any other value sends nothing. The
                    // button itself changes only when the result event arrives.
                    if (currentIsLike != -1) {
                        if (currentIsLike == 0) {
                            Requestor.Found.likeAction("cont/like/add", currentResId, currentResType)
                        } else if (currentIsLike == 1) {
                            Requestor.Found.cancelLikeAction("cont/like/delete/${currentResType}/$currentResId")
                        }
                    }
                }
            }
        })

        viewHelper?.setClick(R.id.search_cardview, object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.search_cardview)!!)) {
                    WebActivity.open(context!!, Urls.URL_SEARCH_FOUND)
                }
            }
        })

        // The list is vertical with a dp_20 gap from SpaceDecoration, and the adapter reports like
        // and share taps back to this fragment through likeActionListener.
        val found_discover_rv = viewHelper?.getView(R.id.discover_video_rv) as RecyclerView?
        val llm = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        found_discover_rv?.layoutManager = llm
        val spaceDecoration = SpaceDecoration(context!!.resources.getDimension(R.dimen.dp_20).toInt())
        found_discover_rv?.addItemDecoration(spaceDecoration)
        discoverAdapter = DiscoverVideoAdapter(context!!)
        found_discover_rv?.adapter = discoverAdapter
        discoverAdapter?.likeActionListener = this
    }

    override fun init(savedInstanceState: Bundle?) {
        // register_bus is called before loadFoundAllData, ahead of every request sent there.
        register_bus()
        loadFoundAllData()
    }

    /**
     * These calls return nothing to use here. Each section's result is handled by the CommonInfo
     * subscriber; the morning post call is kept for its own subscriber and the error handler.
     */
    private fun loadFoundAllData() {
        //每日吐槽
        Requestor.Found.CommonRecord("cont/resource/page", 6, 30, 1, "createTime", "desc")
        //知识胶囊
        Requestor.Found.CommonRecord("cont/resource/page", 7, 5, 1, "createTime", "desc")
        //激励活动
        Requestor.Found.CommonRecord("cont/resource/page", 9, 10, 1, "createTime", "desc")
        //发现视频
        Requestor.Found.CommonRecord("cont/resource/page", 8, 2, 1, "createTime", "desc")
        //请求早间播客最新
        mMorningPostCall = Requestor.Home.getMorningPostInfo("morning/news/getLatelyOne")
    }

    /**
     * Dispatches a page result by columnFirId and accepts it only for page 1 with the size
     * loadFoundAllData sent (6 with 30, 7 with 5, 9 with 10, 8 with 2). So a column 7 result with
     * pageSize 10 is ignored. mIsDataLoaded is set after any CommonInfo, matched or not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("FoundFragment --> handleProtocol -> Result.ret = ${ret.toJsonString()}")

        val pageInfoList = ret.list
        //分别处理返回值
        when (ret.eqParamMap.columnFirId) {
            6 -> {
                if (ret.pageNum == 1 && ret.pageSize == 30) {
                    //每日吐槽
                    updateDailyData(pageInfoList)
                }
            }
            7 -> {
                if (ret.pageNum == 1 && ret.pageSize == 5) {
                    //知识胶囊
                    updateKnowledgeData(pageInfoList)
                }
            }
            9 -> {
                if (ret.pageNum == 1 && ret.pageSize == 10) {
                    //激励活动
                    updateActiveData(pageInfoList)
                }
            }
            8 -> {
                if (ret.pageNum == 1 && ret.pageSize == 2) {
                    //发现视频
                    updateVideoData(pageInfoList)
                }
            }
        }
        mIsDataLoaded = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleClickUpdate(selectedModule: UpdateSelectedModule) {
        // Only position 2 reloads; any other position is ignored. Reloading sends all five
        // requests again and replaces mMorningPostCall with the new call.
        if (selectedModule.position == 2) {
            //刷新数据
            loadFoundAllData()
        }
    }

    /**
     * 发现视频
     */
    private fun updateVideoData(pageInfoList: ArrayList<PageInfo>?) {
        // A non-empty list clears the adapter before swap, so the new items replace the old ones.
        // A null or empty list only hides the video title bar, and the adapter keeps its previous
        // items.
        if (pageInfoList != null && pageInfoList.size > 0) {
            discoverAdapter?.clearData()
            discoverAdapter?.swap(pageInfoList)
            mFoundVideoTitleView?.visibility = View.VISIBLE
        } else {
            mFoundVideoTitleView?.visibility = View.GONE
        }
    }

    /**
     * 激励活动
     */
    private fun updateActiveData(pageInfoList: ArrayList<PageInfo>?) {
        if (pageInfoList != null && pageInfoList.size > 0) {
            // Only the first activity is shown, and its id becomes activeId for the card click. An
            // empty result hides the card but leaves activeId unchanged.
            val pageInfo = pageInfoList[0]
            if (pageInfo != null) {
                activeId = pageInfo.id
                ImageUtil.setImage(
                    null,
                    null,
                    this,
                    requireView().findViewById(R.id.active_image),
                    pageInfo.cover,
                    R.drawable.ic_default_audio
                )

                requireView().findViewById<TextView>(R.id.active_title).text = pageInfo.subtitle
                requireView().findViewById<TextView>(R.id.active_date).text = pageInfo.updateTime
                requireView().findViewById<TextView>(R.id.active_ask).text =
                    pageInfo.commentCount.toString()
                requireView().findViewById<TextView>(R.id.active_like).text =
                    pageInfo.likeCount.toString()

                requireView().findViewById<View>(R.id.active_layout).visibility = View.VISIBLE
                mActiveTitleView?.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<View>(R.id.active_layout).visibility = View.GONE
            mActiveTitleView?.visibility = View.GONE
        }
    }

    /**
     * 知识胶囊
     */
    private fun updateKnowledgeData(pageInfoList: ArrayList<PageInfo>?) {
        if (pageInfoList != null && pageInfoList.size > 0) {
            // Only the first item's title is shown. The card taps open URL_KNOWLEDGE_CAPSULE, not
            // this item.
            requireView().findViewById<TextView>(R.id.content).text = pageInfoList[0].title
            mKnowledgeTitleView?.visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.knowledge_cardview).visibility = View.VISIBLE
        } else {
            mKnowledgeTitleView?.visibility = View.GONE
            requireView().findViewById<CardView>(R.id.knowledge_cardview).visibility = View.GONE
        }
    }

    /**
     * 每日吐槽
     */
    private fun updateDailyData(pageInfoList: ArrayList<PageInfo>?) {
        // dailyList is replaced even by null or an empty list, after which the change button finds
        // no entry. A non-empty list shows its first entry.
        dailyList = pageInfoList
        if (pageInfoList != null && pageInfoList.size > 0) {
            val pageInfo = pageInfoList[0]
            showDailyPage(pageInfo)
            requireView().findViewById<CardView>(R.id.daily_cardview).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CardView>(R.id.daily_cardview).visibility = View.GONE
        }
    }

    /**
     * Fills the daily card from one entry and copies its id, isLike and likeCount into
     * currentResId, currentIsLike and currentLikeCount. The like button and the like result
     * handlers then read and adjust those fields.
     */
    private fun showDailyPage(pageInfo: PageInfo) {
        //每日吐槽
        currentResId = pageInfo.id
        ImageUtil.setCircleImage(
            null,
            null,
            this,
            requireView().findViewById(R.id.teacher_pic),
            pageInfo.teacherPhoto,
            R.drawable.ic_default_man
        )
        requireView().findViewById<TextView>(R.id.teacher_name).text =
            pageInfo.teacherName

        //适配html标签
        var content = pageInfo.content
        // Everything from the first <style> tag onward is cut off before Html.fromHtml, e.g.
        // "<p>Hi</p><style>p{}</style>" keeps "<p>Hi</p>".
        if (content.contains("<style>")) {
            val subStrIndex = content.indexOf("<style>")
            content = content.substring(0, subStrIndex)
        }

        requireView().findViewById<TextView>(R.id.teacher_quotation).text =
            Html.fromHtml(content)

        currentIsLike = pageInfo.isLike
        currentLikeCount = pageInfo.likeCount
        requireView().findViewById<TextView>(R.id.action_like).isSelected =
            pageInfo.isLike == 1
        requireView().findViewById<TextView>(R.id.action_like).text =
            pageInfo.likeCount.toString()
        var createTime = pageInfo.createTime
        // Keeps only the text before the first space, e.g. "A B" shows "A". A value without a
        // space is shown whole.
        if (createTime.contains(" ")) {
            val split = createTime.split(" ")
            createTime = split[0]
        }
        requireView().findViewById<TextView>(R.id.date).text =
            createTime //获取时间
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CancelLikeModel) {
        // For the video list, the adapter's updateLikeState(false) is called. For the daily card,
        // the state becomes 0 and the count drops by one, e.g. 5 becomes 4, and the button is
        // redrawn from these local values. The toast shows on both paths.
        if (isVideoLike) {
            //取消点赞成功
            discoverAdapter?.updateLikeState(false)
        } else {
            currentIsLike = 0
            currentLikeCount -= 1
            requireView().findViewById<TextView>(R.id.action_like).isSelected =
                currentIsLike == 1
            requireView().findViewById<TextView>(R.id.action_like).text =
                currentLikeCount.toString()
        }
        ToastEx.show("取消点赞！")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.LikeModel) {
        // Mirror of the cancel handler. For the daily card, the state becomes 1 and the count
        // rises by one, e.g. 4 becomes 5. For the video list, the adapter gets
        // updateLikeState(true).
        if (isVideoLike) {
            //点赞成功
            discoverAdapter?.updateLikeState(true)
        } else {
            currentIsLike = 1
            currentLikeCount += 1
            requireView().findViewById<TextView>(R.id.action_like).isSelected =
                currentIsLike == 1
            requireView().findViewById<TextView>(R.id.action_like).text =
                currentLikeCount.toString()
        }
        ToastEx.show("点赞成功！")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Home.MorningPostModel) {
        // A result for which needHandle with mMorningPostCall is false is ignored. A handled one
        // clears the call and is kept in morningPostModel.
        if (!ret.needHandle(mMorningPostCall)) return
        mMorningPostCall = null
        morningPostModel = ret
        // The morning post's card is made once and filled with the latest post.
        if (homeMorningPostView == null) {
            // context!! requires the fragment to be attached when the first handled morning post
            // result arrives.
            homeMorningPostView = HomeMorningPostView(context!!)
            morningPostView = homeMorningPostView?.createView()
            postContainer?.addView(morningPostView)
        }
        homeMorningPostView?.updateData(ret)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // Only an error that needHandle matches to the morning post call clears it. The toast
        // appears only for an error that needHandle matches to mCall, and mCall is then cleared.
        if (ret.needHandle(mMorningPostCall)) {
            mMorningPostCall = null
        }
        if (ret.needHandle(mCall)) {
            mCall = null
            ToastEx.show(ret.errorMsg)
        }
    }

    /**
     * like is the item's current state. false sends an add for pageInfo.id. true sends a delete
     * only when pageInfo.isLike is 1; otherwise nothing is sent, though isVideoLike is still set
     * to true. Both requests use currentResType.
     */
    override fun likeAction(like: Boolean, adapterPosition: Int, pageInfo: PageInfo) {
        isVideoLike = true
        if (!like) {
            //现在是非点赞状态
            Requestor.Found.likeAction("cont/like/add", pageInfo.id, currentResType)
        } else {
            if (pageInfo.isLike == 1) {
                Requestor.Found.cancelLikeAction("cont/like/delete/${currentResType}/${pageInfo.id}")
            }
        }
    }

    override fun shareAction(adapterPosition: Int, pageInfo: PageInfo) {
        //调出分享
        val shareInfo = ShareInfo(
            pageInfo.title,
            pageInfo.subtitle,
            pageInfo.cover,
            "",
            0,
            pageInfo.id,
            0,
            0,
            pageInfo.columnFirId
        )
        // The share info carries the title, subtitle, cover, id and column id, with the remaining
        // fields empty or 0. The cast throws if activity is null or not a BaseActivity.
        SimpleShareDialog.newInstance(shareInfo).show(activity as BaseActivity)
    }
}
