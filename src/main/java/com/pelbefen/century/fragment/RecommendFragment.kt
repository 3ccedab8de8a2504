/*
 * Builds the scrolling home "recommend" feed as a vertical stack of section views, each made by a
 * module object that creates its view once and is then fed data. loadHomeRequest starts four
 * requests: one page of "more recommend" items, institute progress, the popup/notice/float list,
 * and one combined home-page request. Replies arrive as EventBus events on the main thread, and
 * each handleProtocol overload matches its reply to the stored Call through needHandle, clears
 * that Call and keeps the data. configModuleInfo then walks mRecommendData, adding, updating or
 * removing each section in homeContainer. onResume picks the give-task the floating button
 * advertises and asks the server whether it is still valid.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.AdPopupDialog
import com.pelbefen.century.dialog.InstituteTipDialog
import com.pelbefen.century.dialog.ReceiveSuccessDialog
import com.pelbefen.century.exts.onScrollStateChanged
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.HomeBannerView
import com.pelbefen.century.factory.home.HomeDailyModule
import com.pelbefen.century.factory.home.HomeFunctionView
import com.pelbefen.century.factory.home.HomeHotModule
import com.pelbefen.century.factory.home.HomeLiveModule
import com.pelbefen.century.factory.home.HomeNoticeView
import com.pelbefen.century.factory.home.HomeQualityModule
import com.pelbefen.century.factory.home.HomeSearchView
import com.pelbefen.century.factory.home.MoreRecommendModule
import com.pelbefen.century.factory.home.RecommendMemberModule
import com.pelbefen.century.factory.home.RecommendSignModule
import com.pelbefen.century.factory.home.RecommendSpecialModule
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.MorningDetail
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PupInfo
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.StatusFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * 推荐页面
 */
class RecommendFragment : BaseFragment(), RecommendSpecialModule.PopDialogListener {
    /**
     * Each Call field holds the request in flight so the matching handleProtocol can tell its own
     * reply from others via needHandle; handlers set it back to null once the reply is taken.
     */
    private var mInstituteCall: Call<String>? = null
    private var mMoreCall: Call<String>? = null
    private var mPupCall: Call<String>? = null
    private var taskCall: Call<String>? = null
    private var checkCall: Call<String>? = null
    /**
     * Section views are added to this LinearLayout, and the child order here is the order the
     * sections appear on screen.
     */
    private var homeContainer: LinearLayout? = null
    private var pullToRefresh: SwipeRefreshLayout? = null
    private var statusLayout: StatusFrameLayout? = null
    private var scrollView: NestedScrollView? = null
    /**
     * Shifted partly sideways while the scroll view moves and moved back when it stops; hidden
     * whenever giveTaskId is 0 or the server reports the task as no longer valid.
     */
    private var floatWindowBtn: ImageView? = null

    // 活动通知数据
    private val noticeInfoList = ArrayList<PupInfo>()

    // 悬浮窗
    private var floatInfo: PupInfo? = null
    /**
     * First window of type 1 seen in the latest popup list; noticeInfoList keeps all of them.
     */
    private var noticeInfo: PupInfo? = null
    /**
     * First window of type 0 in the latest popup list, while popupInfoList keeps every type 0
     * window in server order for configPopupState.
     */
    private var popupInfo: PupInfo? = null
    private val popupInfoList = ArrayList<PupInfo>()

    /***********  子模块开始   */
    private var homeBannerView: HomeBannerView? = null
    /**
     * Each module/view pair works the same way: a null view means the section was never created or
     * has been removed, and configModuleInfo creates it again through createView when data
     * returns.
     */
    private var bannerView: View? = null
    private var homeFunctionView: HomeFunctionView? = null
    private var labelView: View? = null
    private var homeSearchView: HomeSearchView? = null

    // 考试研究院数据
    private var instituteData: RetTypes.Home.InstituteData? = null
    private var recommendSpecialModule: RecommendSpecialModule? = null
    private var specialView: View? = null
    private var homeNoticeView: HomeNoticeView? = null
    private var noticeView: View? = null

    // 直播
    private var homeLiveModule: HomeLiveModule? = null
    private var liveView: View? = null
    private var homeDailyModule: HomeDailyModule? = null
    private var mustListenView: View? = null

    // 晨读内容
    private val morningInfos = ArrayList<MorningDetail>()
    private var morningPostModel: RetTypes.Home.MorningPostModel? = null
    private var morningPostView: View? = null

    // 优质内容
    private var homeQualityModule: HomeQualityModule? = null
    private var caseView: View? = null

    // 本月专属view
    private var memberview: View? = null

    // 免费试听view
    private var homeHotModule: HomeHotModule? = null
    private var freeSeeView: View? = null

    // 近期活动
    private var signView: View? = null
    /**
     * Total page count from the last "more recommend" reply; the scroll listener only asks for
     * another page while pageNum is not above it.
     */
    private var morePages = 0
    /**
     * Holds only the most recent page returned, not the pages merged together.
     */
    private var moreInfoList: ArrayList<PageInfo>? = null
    private var moreView: View? = null
    private var moreRecommendView: MoreRecommendModule? = null
    /**
     * 0 means no task; onResume sets 1 or 2, and the button click turns it into the share type.
     */
    private var giveTaskId = 0
    /**
     * Tracks whether the button is already shifted, so the animation starts once per scroll start
     * or stop rather than on every state callback.
     */
    private var hasIndentation = false
    /**
     * Set after the first ad dialog is shown and never cleared here, so this fragment shows at
     * most one ad dialog.
     */
    private var hasPopAd = false
    private var hasPop = false
    private var scrollDown = false
    private var mRecommendData: RetTypes.Home.RecommendData? = null
    private var calendar: Calendar? = null

    /***********  子模块结束   */
    private var pageNum = 1
    private var recommendMemberView: RecommendMemberModule? = null
    private var recommendSignView: RecommendSignModule? = null
    private var receiveSuccessDialog: ReceiveSuccessDialog? = null

    /**
     * Creates the views and modules; loadHomeRequest, started from init, relies on pullToRefresh
     * and the module objects set up here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        createAndAddedView()
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        loadHomeRequest()
    }

    private fun createAndAddedView() {
        // Captured once, so the month and year sent by loadModuleRequest are those of view
        // creation, not of each refresh.
        calendar = Calendar.getInstance()
        viewHelper?.let {
            homeContainer = it.getView(R.id.homeContainer) as LinearLayout?
            pullToRefresh = it.getView(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
            statusLayout = it.getView(R.id.status_layout) as StatusFrameLayout?
            scrollView = it.getView(R.id.scroll_view) as NestedScrollView?
            // 滚动时悬浮窗缩进, 停止后复位
            scrollView?.onScrollStateChanged { value: Boolean ->
                DeviceUtil.getScreenWidth(context)
                // The button moves two thirds of dp_70 to the side; if dp_70 resolves to 210 px,
                // the shift is 140 px.
                val scrollColumn = resources.getDimension(R.dimen.dp_70)
                if (value) {
                    if (!hasIndentation) {
                        floatWindowBtn?.animate()?.translationX(scrollColumn * 2 / 3)?.start()
                        hasIndentation = true
                    }
                } else {
                    if (hasIndentation) {
                        floatWindowBtn?.animate()?.translationX(0f)?.start()
                        hasIndentation = false
                    }
                }
            }
            // Bottom is reached when scrollY equals content height minus viewport height, e.g.
            // 3000 − 1800 = 1200. The post-increment sends the current pageNum and then advances
            // it, so with pageNum 2 and morePages 3, page 2 is requested and pageNum becomes 3.
            scrollView?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    if (view != null) {
                        val contentHeight = view.getChildAt(0).measuredHeight
                        val scrollHeight = view.measuredHeight
                        // 滚动到底部,请求数据
                        if (scrollY == contentHeight - scrollHeight && pageNum <= morePages) {
                            //加载更多推荐
                            loadMoreRecommendRequest(pageNum++)
                        }
                    }
                }
            })
            // Starts hidden when no task is chosen yet; handleProtocol(CheckModel) shows it once
            // the server confirms a task.
            floatWindowBtn = it.getView(R.id.float_window) as ImageView?
            if (giveTaskId == 0) {
                floatWindowBtn?.visibility = View.GONE
            }
            it.setClick(R.id.float_window, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (giveTaskId != 0) {
                        // Maps the task to the share page type: giveTaskId 1 gives type 1, 2 gives
                        // type 3, and any other nonzero id falls back to 2.
                        var type = 2
                        when (giveTaskId) {
                            1 -> {
                                type = 1
                            }
                            2 -> {
                                type = 3
                            }
                        }
                        WebActivity.open(context!!, Urls.BASE_URL_H5 + "inviteAppShare?type=$type")
                    }
                }
            })
        }
        // Module objects are created once here; their views are made lazily in configModuleInfo
        // only when a section has data.
        context?.let {
            // 头部banner模块
            homeBannerView = HomeBannerView(it)
            // 开通会员记单词等
            homeFunctionView = HomeFunctionView(it)
            //考试研究院
            recommendSpecialModule = RecommendSpecialModule(it)
            // Lets the institute section ask this fragment to show InstituteTipDialog through
            // popDialog.
            recommendSpecialModule?.popDialogListener = this
            //提示通知
            homeNoticeView = HomeNoticeView(it)
            //直播课
            homeLiveModule = HomeLiveModule(it)
            //必听
            homeDailyModule = HomeDailyModule(it)
            //热门
            homeHotModule = HomeHotModule(it)
            // 优质公开直播课
            homeQualityModule = HomeQualityModule(it)
            // 本月专属 monthAreaDetailVO
            recommendMemberView = RecommendMemberModule(it)
            // 近期活动
            recommendSignView = RecommendSignModule(it)
            // 更多推荐
            moreRecommendView = MoreRecommendModule(it)
        }
        // A pull-to-refresh and the error screen's retry both rerun the full set of requests.
        pullToRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadHomeRequest()
            }
        })
        statusLayout?.setReTry(Runnable {
            loadHomeRequest()
        })
    }

    /**
     * Picks the task: authenticated with the auth bonus not yet taken gives task 2; authenticated,
     * auth bonus taken, and either WeChat login state 1 or register bonus not taken gives task 1;
     * not authenticated but WeChat state 1 gives task 1. In any other case giveTaskId keeps its
     * earlier value.
     */
    override fun onResume() {
        super.onResume()
        val authStatus = AndroidKit.getIntPreference("auth_status", 0)
        val weChatStatus = AndroidKit.getIntPreference("wx_login_state", 0)
        val authBonus = AndroidKit.getBoolPreference("auth_canvassing", false)
        val registerBonus = AndroidKit.getBoolPreference("register_canvassing", false)
        if (authStatus == 1) {
            if (!authBonus) {
                // 校验是否制定认证的任务
                giveTaskId = 2
                verifyTaskValid(2)
            } else if (authBonus && (weChatStatus == 1 || !registerBonus)) {
                giveTaskId = 1
                verifyTaskValid(1)
            }
        } else if (weChatStatus == 1) {
            giveTaskId = 1
            verifyTaskValid(1)
        }
        // Task 2 shows the auth icon; every other value, 0 included, shows the free icon.
        viewHelper?.setImage(R.id.float_window, if (giveTaskId == 2) R.drawable.ic_float_auth else R.drawable.ic_float_free)
    }

    /**
     * 校验赠送任务是否有效
     */
    private fun verifyTaskValid(giveId: Int) {
        // The answer comes back as a RetTypes.User.CheckModel event handled below.
        taskCall = Requestor.Account.getTaskValidStatus("give/task/user/valid/status/get", giveId.toString())
    }

    /**
     * On result 1, isData decides whether the button shows. A false isData marks that task's bonus
     * flag as taken, so onResume will not pick it again, and when the auth task failed for a
     * WeChat-logged-in user, task 1 is checked next. Any other result hides the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.CheckModel) {
        taskCall = null
        val weChatStatus = AndroidKit.getIntPreference("wx_login_state", 0)
        AndroidKit.getIntPreference("user_type", 0)
        if (ret.result == 1) {
            floatWindowBtn?.visibility = if (ret.isData) View.VISIBLE else View.GONE
            if (!ret.isData) {
                if (giveTaskId == 2) {
                    AndroidKit.setPreference("auth_canvassing", true)
                } else {
                    AndroidKit.setPreference("register_canvassing", true)
                }
                if (weChatStatus == 1 && giveTaskId == 2) {
                    giveTaskId = 1
                    verifyTaskValid(1)
                }
            }
        } else {
            floatWindowBtn?.visibility = View.GONE
        }
    }

    /**
     * Resets paging to page 1 and turns on the refresh spinner, which only the RecommendData or
     * Error handler turns off.
     */
    private fun loadHomeRequest() {
        pullToRefresh?.isRefreshing = true
        pageNum = 1
        scrollDown = false
        //请求更多推荐
        loadMoreRecommendRequest(pageNum)
        // 考试研究院进度
        mInstituteCall = Requestor.Home.getInstituteInfo("institute/getHomeProgress", HashMap())
        //获取弹框、通知和浮窗
        mPupCall = Requestor.Home.getPupListInfo("pupup/list")
        // 请求模块数据
        loadModuleRequest()
    }

    /***
     * 加载更多推荐
     */
    private fun loadMoreRecommendRequest(pageNum: Int) {
        // Page 1 keeps the footer loader hidden, and later pages show it until the CommonInfo
        // reply hides it again.
        println("TAG  RecommendFragment  loadMoreRecommendRequest pageNum -- " + pageNum)
        if (pageNum == 1) {
            moreRecommendView?.loadingContentVisible(false)
        } else {
            moreRecommendView?.loadingContentVisible(true)
        }
        val params = HashMap<String, Any>()
        params["columnFirId"] = FunctionHelper.ColumnFirId_Quality_Course

        // Asks for 10 items per page from the quality-course column, sorted by "sort" descending;
        // the reply arrives as a RetTypes.Found.CommonInfo event.
        mMoreCall = Requestor.Found.CommonRecord("cont/resource/page", params, 10, pageNum, "sort", "desc")
    }

    /**
     * 请求首页模块数据
     */
    private fun loadModuleRequest() {
        // Sends one request whose keys each describe a page query for one section, and the reply
        // carries a matching field per section.
        val params = HashMap<String, Any>()
        //月份属地 当前日期  月份以0开始
        params["monthAreaMonth"] = calendar!![Calendar.MONTH] + 1
        params["monthAreaYear"] = calendar!![Calendar.YEAR]
        //banner 轮播
        params["bannerPageBean"] = HashMap<String, Any>().apply {
            put("eqParamMap", HashMap<String, Any>().apply {
                put("isEnable", 1)
            })
            put("pageNum", 1)
            put("pageSize", 10)
            put("sortName", "sort")
            put("sortOrder", "desc")
        }
        // 栏目配置
        params["columnPageBean"] = HashMap<String, Any>().apply {
            put("eqParamMap", HashMap<String, Any>().apply {
                put("isEnable", 1)
                put("parentId", 0)
            })
        }
        //考试研究院直播间  liveChannelPageBean
        params["liveChannelPageBean"] = HashMap<String, Any>().apply {
            put("eqParamMap", HashMap<String, Any>().apply {
                put("markEnrolled", 77754)
                put("enabled", 1)
                put("type", 1)
            })
            put("pageNum", 1)
            // Page size 1 with startTime descending asks only for the newest live channel.
            put("pageSize", 1)
            put("sortName", "startTime")
            put("sortOrder", "desc")
        }

        //课程视频   productInfoPageBean
        params["productInfoPageBean"] = HashMap<String, Any>().apply {
            put("eqParamMap", HashMap<String, Any>().apply {
                put("isEnable", 1)
            })
            put("pageNum", 1)
            put("pageSize", 1)
            put("sortName", "sort")
            put("sortOrder", "desc")
        }
        // 近期活动
        params["activityCenterPageBean"] = HashMap<String, Any>().apply {
            put("pageNum", 1)
            put("pageSize", 1)
            put("sortName", "sort")
            put("sortOrder", "desc")
        }
        // 今日必听
        params["resourcePageBean1"] = HashMap<String, Any>().apply {
            put("eqParamMap", HashMap<String, Any>().apply {
                put("columnFirId", FunctionHelper.ColumnFirId_Must_Listen_Daily)
            })
            put("pageNum", 1)
            // Page sizes set how many items each section gets: 2 for daily listening and 4 each
            // for free viewing and quality content.
            put("pageSize", 2)
            put("sortName", "sort")
            put("sortOrder", "desc")
        }
        // 免费试看
        params["resourcePageBean4"] = HashMap<String, Any>().apply {
            put("eqParamMap", HashMap<String, Any>().apply {
                put("columnFirId", FunctionHelper.ColumnFirId_Free_knowledge)
            })
            put("pageNum", 1)
            put("pageSize", 4)
            put("sortName", "sort")
            put("sortOrder", "desc")
        }
        // 优质内容
        params["resourcePageBean5"] = HashMap<String, Any>().apply {
            put("eqParamMap", HashMap<String, Any>().apply {
                put("columnFirId", FunctionHelper.ColumnFirId_Quality_Course)
            })
            put("pageNum", 1)
            put("pageSize", 4)
            put("sortName", "sort")
            put("sortOrder", "desc")
        }
        // The reply arrives either as RecommendData or as RetTypes.Error, and both are matched
        // against mCall.
        mCall = Requestor.Home.getRecommendList("home/page/get", params)
    }

    /**
     * Replies to other requests fail needHandle and are dropped. An empty or null list still
     * updates morePages but leaves moreInfoList and the module as they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(mMoreCall)) {
            return
        }
        mMoreCall = null
        morePages = ret.pages
        moreRecommendView?.loadingContentVisible(false)
        if (ret.list != null) {
            if (ret.list.size > 0) {
                println("TAG  RecommendFragment  loadMoreRecommendRequest pageNum -- " + pageNum)
                moreInfoList = ret.list
                // pageNum is the fragment field, already advanced by the scroll listener, so after
                // a scroll request for page 2 the module receives 3; after loadHomeRequest it
                // receives 1.
                moreRecommendView?.updateData(ret.list, pageNum)
            }
        }
    }

    /**
     * 解析模块以及设置显示隐藏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(ParseException::class)
    fun handleProtocol(recommendData: RetTypes.Home.RecommendData) {
        // Stale or foreign replies are ignored; an accepted one stops the spinner and rebuilds
        // every section from the new data.
        if (!recommendData.needHandle(mCall)) {
            return
        }
        mCall = null
        pullToRefresh?.isRefreshing = false
        mRecommendData = recommendData
        configModuleInfo()
    }

    /**
     * 考试研究院数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(data: RetTypes.Home.InstituteData) {
        // Only stored, so the institute section picks it up the next time configModuleInfo runs
        // with a non-empty label list.
        if (!data.needHandle(mInstituteCall)) {
            return
        }
        mInstituteCall = null
        instituteData = data
    }

    /**
     * 模块处理
     *
     * @throws ParseException
     */
    @Throws(ParseException::class)
    private fun configModuleInfo() {
        if (mRecommendData != null) {
            if (mRecommendData?.bannerPageBean != null) {
                if (mRecommendData?.bannerPageBean?.list != null && mRecommendData?.bannerPageBean?.list!!.size > 0) {
                    if (bannerView == null) bannerView = homeBannerView?.createView()
                    if (homeContainer!!.indexOfChild(bannerView!!) == -1) {
                        homeContainer!!.addView(bannerView)
                    }
                    homeBannerView?.updateData(mRecommendData?.bannerPageBean?.list)
                } else {
                    bannerView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                        homeContainer!!.removeView(bannerView)
                        bannerView = null
                    } }
                }
            }
           // The institute section hangs on the label list: it is added only when labels are
           // present, and neither view is removed when the list is null or empty.
           if(mRecommendData?.labelList != null) {
               if(mRecommendData?.labelList?.size!! > 0){
                   if (labelView == null) labelView = homeFunctionView?.createView()
                   if (homeContainer!!.indexOfChild(labelView!!) == -1) {
                       homeContainer!!.addView(labelView)
                   }
                   homeFunctionView?.updateData(mRecommendData?.labelList)

                   // 考试研究院
                   if (specialView == null) specialView = recommendSpecialModule?.createView()
                   if (homeContainer!!.indexOfChild(specialView!!) == -1) {
                       homeContainer!!.addView(specialView)
                   }
                   instituteData?.let { recommendSpecialModule?.updateInstituteData(it) }
               }
           }

            AndroidKit.getIntPreference("wx_login_state", 0)
            // 通知
            if (noticeInfoList.size > 0) {                removeNoticeView()
                addAndUpdateNotice()
            } else removeNoticeView()
            //今日必听
            if (mRecommendData?.resourcePageBean1 != null) {
                if (mRecommendData?.resourcePageBean1?.list != null && mRecommendData?.resourcePageBean1?.list!!.size > 0) {
                    if (mustListenView == null) mustListenView = homeDailyModule?.createView()
                    if (homeContainer!!.indexOfChild(mustListenView!!) == -1) {
                        homeContainer!!.addView(mustListenView)
                    }
                    homeDailyModule?.updateData(mRecommendData?.resourcePageBean1?.list!!)
                } else {
                    mustListenView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                        homeContainer!!.removeView(mustListenView)
                        mustListenView = null
                    } }
                }
            }
            //直播
            if (mRecommendData?.liveChannelPageBean != null) {
                if (mRecommendData?.liveChannelPageBean?.list != null && mRecommendData?.liveChannelPageBean?.list!!.size > 0) {
                    if (liveView == null) liveView = homeLiveModule?.createView()
                    // The live view goes in at a fixed position rather than being appended. It
                    // uses index 5 when a notice view exists and morningInfos is non-empty,
                    // otherwise index 4, capped at the child count. Every other module is appended in the order of this
                    // method.
                    if (homeContainer!!.indexOfChild(liveView!!) == -1) {
                        // 有通知和晨读时排在其后
                        val index = (if (noticeView != null && morningInfos.size > 0) 5 else 4).coerceAtMost(homeContainer!!.childCount)
                        homeContainer!!.addView(liveView, index)
                    }
                    homeLiveModule?.updateData(mRecommendData?.liveChannelPageBean?.list)
                } else {
                    liveView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                        homeContainer!!.removeView(liveView)
                        liveView = null
                    } }
                }
            }
            //优质内容
            if (mRecommendData?.resourcePageBean5 != null) {
                if (mRecommendData?.resourcePageBean5?.list != null && mRecommendData?.resourcePageBean5?.list!!.size > 0) {
                    if (caseView == null) caseView = homeQualityModule?.createView()
                    if (homeContainer!!.indexOfChild(caseView!!) == -1) {
                        homeContainer!!.addView(caseView)
                    }
                    homeQualityModule?.updateData(mRecommendData?.resourcePageBean5?.list!!)
                } else {
                    caseView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                        homeContainer!!.removeView(caseView)
                        caseView = null
                    } }
                }
            }

            //本月专属模块
            if (mRecommendData?.monthAreaDetailVO != null) {
                if (mRecommendData?.monthAreaDetailVO?.columnList != null && mRecommendData?.monthAreaDetailVO?.columnList!!.isNotEmpty()) {
                    if (memberview == null) memberview = recommendMemberView?.createView()
                    if (homeContainer!!.indexOfChild(memberview!!) == -1) {
                        homeContainer!!.addView(memberview)
                    }
                    recommendMemberView?.updateData(mRecommendData?.monthAreaDetailVO)
                } else {
                    memberview?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                        homeContainer!!.removeView(memberview)
                        memberview = null
                    } }
                }
            }
            //免费试看
            if (mRecommendData?.resourcePageBean4 != null) {
                if (mRecommendData?.resourcePageBean4?.list != null && mRecommendData?.resourcePageBean4?.list!!.size > 0) {
                    if (freeSeeView == null) freeSeeView = homeHotModule?.createView()
                    if (homeContainer!!.indexOfChild(freeSeeView!!) == -1) {
                        homeContainer!!.addView(freeSeeView)
                    }
                    homeHotModule?.updateData(mRecommendData?.resourcePageBean4?.list)
                } else {
                    freeSeeView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                        homeContainer!!.removeView(freeSeeView)
                        freeSeeView = null
                    } }
                }
            }
            //近期活动
            if (mRecommendData?.activityCenterPageVO != null) {
                if (mRecommendData?.activityCenterPageVO?.list != null && mRecommendData?.activityCenterPageVO?.list!!.size > 0) {
                    if (signView == null) signView = recommendSignView?.createView()
                    if (homeContainer!!.indexOfChild(signView!!) == -1) {
                        homeContainer!!.addView(signView)
                    }
                    recommendSignView?.updateData(mRecommendData?.activityCenterPageVO?.list)
                } else {
                    signView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                        homeContainer!!.removeView(signView)
                        signView = null
                    } }
                }
            }
            // 更多推荐
            if (moreInfoList != null && moreInfoList!!.isNotEmpty()) {
                if (moreView == null) moreView = moreRecommendView?.createView()
                if (homeContainer!!.indexOfChild(moreView!!) == -1) {
                    homeContainer!!.addView(moreView)
                }
                moreRecommendView?.updateData(moreInfoList!!, pageNum)
            } else {
                moreView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
                    homeContainer!!.removeView(moreView)
                    moreView = null
                } }
            }
            // Swaps the error or loading status layout for the content once a home reply is
            // applied.
            scrollView?.visibility = View.VISIBLE
            statusLayout?.visibility = View.GONE
        }
    }

    /**
     * Clears the field as well, so the next addAndUpdateNotice builds a new view through
     * createView.
     */
    private fun removeNoticeView() {
        noticeView?.let { if (homeContainer!!.indexOfChild(it) != -1) {
            homeContainer!!.removeView(noticeView)
            noticeView = null
        } }
    }

    private fun addAndUpdateNotice() {
        if (noticeView == null) noticeView = homeNoticeView?.createView()
        if (homeContainer!!.indexOfChild(noticeView!!) == -1) {
            // The notice is inserted at index 3, after the first three children. With fewer
            // children it is appended at the end.
            homeContainer!!.addView(noticeView, minOf(3, homeContainer!!.childCount))
        }
        // Passes the whole list, so every visible notice window of type 1 is shown, not just
        // noticeInfo.
        homeNoticeView?.updateDataList(noticeInfoList)
    }

    /**
     * 弹框、通知和浮窗数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(pupList: RetTypes.Home.PupList) {
        // Takes any PupList event without a needHandle check. Result 1 with a non-empty list
        // reclassifies the windows, and ad popups are only considered when the first-login
        // preference is 1. An empty list leaves the earlier classification in place, and any other
        // result shows the server message.
        mPupCall = null
        if (pupList.result == 1) {
            if (pupList.data != null && pupList.data.size > 0) {
                configWindowInfo(pupList)
                val firstLogin = AndroidKit.getIntPreference("app_first_login_status", 0)
                if (firstLogin == 1) configPopupState()
            }
        } else {
            ToastEx.show(pupList.message)
        }
    }

    /**
     * Keeps a per-day list of shown ad ids: the first run stores the time and counts as the same
     * day, and a new day clears record_ids. With no record the first popup is tried and the loop
     * stops; otherwise each popup whose id is not recorded is tried, e.g. record "12,15" with ids
     * 12, 15, 18 tries only 18. hasPopAd stops any dialog after the first.
     */
    private fun configPopupState() {
        // 每天只弹出未展示过的广告
        val timeStamp = AndroidKit.getLongPreference("time_stamp", 0L)
        var isSameDay = false
        isSameDay = if (timeStamp == 0L) {
            AndroidKit.setPreference("time_stamp", System.currentTimeMillis())
            true
        } else {
            // Both times are passed as millisecond strings to TimeUtil.isSameDate.
            TimeUtil.isSameDate(timeStamp.toString(), System.currentTimeMillis().toString())
        }
        if (!isSameDay) { //不是同一天
            AndroidKit.setPreference("time_stamp", System.currentTimeMillis())
            //清空广告id
            AndroidKit.setPreference("record_ids", "")
        }
        val recordContent = AndroidKit.getStringPreference("record_ids", "")
        println("TAG   RecommendFragment    recordContent -->>> $recordContent")
        for (i in popupInfoList.indices) {
            if (TextUtils.isEmpty(recordContent)) {
                setPopupWindow(popupInfoList[0])
                break
            } else {
                if (!recordContent!!.split(",").contains(popupInfoList[i].id.toString())) {
                    setPopupWindow(popupInfoList[i])
                }
            }
        }
    }

    /**
     * 遍历数据,分类
     *
     * @param pupList
     */
    private fun configWindowInfo(pupList: RetTypes.Home.PupList) {
        // Clears all earlier results first, so each popup reply fully replaces the popup, notice
        // and float data; windows that fail popVisible are left out.
        val weChatStatus = AndroidKit.getIntPreference("wx_login_state", 0)
        val userType = AndroidKit.getIntPreference("user_type", -1)
        if (noticeInfoList.size > 0) noticeInfoList.clear()
        floatInfo = null
        noticeInfo = null
        popupInfo = null
        if (popupInfoList.size > 0) popupInfoList.clear()
        for (i in pupList.data.indices) {
            val window = pupList.data[i]
            if (popVisible(window.visibleType)) {
                assignValueByType(window)
            }
        }
    }

    /**
     * 0：游客、1：已认证用户、2：未绑定IOS、3：绑定IOS用户、4：未绑定Android、5：绑定Android用户、6：会员、空全部
     * 展示规则：
     * 1.如果判断游客字段是否为空（不为空则满足条件如果为空，就不满足条件）。
     * 2.如果判断1字段是否为空（不为空则满足条件如果为空，就不满足条件）。
     * 3.getVisibleType是否包含getUserType（类型），如果包户则满足条件，否则不满足条件
     */
    private fun popVisible(visibleType: String?): Boolean {
        val weChatStatus = AndroidKit.getIntPreference("wx_login_state", 0)
        val userType = AndroidKit.getIntPreference("user_type", -1)
        val doubleRole = AndroidKit.getStringPreference("double_role", "")
        // Null or empty visibleType means visible to all. Without a double role, the window shows
        // when visibleType contains the user type, e.g. "1,3" with user type 3, or contains "6"
        // with WeChat login state 1. With a double role, a "6" decides by WeChat state alone;
        // otherwise any listed role must appear, e.g. roles "1,4" against "4,5" is visible.
        return if (TextUtils.isEmpty(visibleType)) true else if (visibleType != null) if (TextUtils.isEmpty(doubleRole)) {
            visibleType.contains(userType.toString()) || (visibleType.contains("6") && weChatStatus == 1)
        } else { //双重身份 是否包含6 包含是会员
            if (visibleType.contains("6")) weChatStatus == 1 else containElement(doubleRole, visibleType)
        } else false
    }

    /**
     * Only reached from popVisible with a non-empty doubleRole. Splits on commas and returns true
     * at the first role that visibleType contains as a substring.
     */
    private fun containElement(doubleRole: String?, visibleType: String?): Boolean {
        for (role in doubleRole!!.split(",").toTypedArray()) {
            if (visibleType!!.contains(role)) return true
        }
        return false
    }

    private fun assignValueByType(window: PupInfo) {
        // Type 0 is an ad popup, 1 a notice and 2 the float window; the single fields keep the
        // first of each type, the lists keep every 0 and 1, and other types are ignored.
        when (window.type) {
            0 -> {
                if (popupInfo == null) {
                    popupInfo = window
                }
                popupInfoList.add(window)
            }
            1 -> {
                if (noticeInfo == null) {
                    noticeInfo = window
                }
                noticeInfoList.add(window)
            }
            2 -> {
                if (floatInfo == null) {
                    floatInfo = window
                }
            }
        }
    }

    private fun setPopupWindow(popupInfo: PupInfo?) {
        // Checks visibility again with the current role preferences before trying to show.
        if (popVisible(popupInfo?.visibleType)) {
            showPopupWindow(popupInfo)
        }
    }

    /**
     * 没有其他弹框时展示广告弹框, 并记录已展示的id
     *
     * @param popupInfo
     */
    private fun showPopupWindow(popupInfo: PupInfo?) {

        //更新弹框
        val updatePop = AndroidKit.getBoolPreference("update_pop", false)
        // 关注公众号弹框
        val canvassPop = AndroidKit.getBoolPreference("canvass_pop", false)
        //新手引导弹框
        val newPop = AndroidKit.getBoolPreference("new_pop", false)

        // The dialog is built before the checks. It only shows when no update, canvass or new-user
        // dialog flag is set and this fragment has not already shown an ad, and the id is recorded
        // before showing so it is skipped for the rest of the day.
        val adPopDialog: AdPopupDialog = AdPopupDialog.newInstance(popupInfo?.cover, popupInfo?.redirectUrl)
        println("TAG   RecommendFragment    showPopupWindow  hasPop -->>> $updatePop")
        println("TAG   RecommendFragment    showPopupWindow  canvassPop -->>> $canvassPop")
        if (!adPopDialog.isShow && !hasPopAd && !updatePop && !newPop && !canvassPop) {
            saveRecordIds(popupInfo)
            adPopDialog.show(this)
            hasPopAd = true
        }
    }

    /**
     * Appends the id to the comma-joined record without duplicates: "" with 12 gives "12", "12"
     * with 15 gives "12,15", and 12 again leaves it unchanged.
     */
    private fun saveRecordIds(popupInfo: PupInfo?) {
        val recordContent = AndroidKit.getStringPreference("record_ids", "")
        val stringBuilder = StringBuilder(recordContent!!)
        if (TextUtils.isEmpty(recordContent)) {
            stringBuilder.append(popupInfo?.id)
        } else {
            if (!recordContent.split(",").contains(popupInfo?.id.toString())) {
                stringBuilder.append(",")
                stringBuilder.append(popupInfo?.id)
            }
        }
        println("TAG   RecommendFragment    saveRecordIds  recordContent -->>> $stringBuilder")
        AndroidKit.setPreference("record_ids", stringBuilder.toString())
    }

    private fun setFloatWindowImage(floatInfo: PupInfo) {
        //不是gif图片才请求
        if (!floatInfo.cover?.contains("gif")!!) {
            ImageUtil.setImage(null, null, this, floatWindowBtn!!, floatInfo.cover)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // Only errors for the home-page request are handled here; they stop the spinner and switch
        // to the error status, whose retry calls loadHomeRequest.
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        pullToRefresh?.isRefreshing = false
        reLoginTerminal(ret.code)
        ToastEx.show(ret.errorMsg)
        scrollView?.visibility = View.GONE
        statusLayout?.visibility = View.VISIBLE
        statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdatePost) {
        // An UpdatePost event reloads the whole feed from page 1.
        loadHomeRequest()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(any: InnerPoster) {
        any.protocolType()
    }

    override fun getLayoutId(): Int = R.layout.layout_fragment_recommend

    companion object {

        @JvmStatic
        fun newInstance(): RecommendFragment {
            return RecommendFragment()
        }
    }

    /**
     * Called by RecommendSpecialModule through PopDialogListener; it creates a new
     * InstituteTipDialog for the given type on every call.
     */
    override fun popDialog(type: Int) {
        val tipDialog =  InstituteTipDialog.newInstance(type)
        if(!tipDialog.isShow){
          tipDialog.show(this)
        }
    }
}
