/*
 * Builds a vertical page of up to three sections: a banner, the latest daily items and recommended
 * topics, fetched on every resume and on pull-to-refresh. loadDataRequest keeps each request's
 * Call. The single CommonInfo handler uses needHandle to match each result to its call, then
 * clears that call and creates, inserts, updates or removes the matching section view. The topic
 * request goes out 300 ms after the other two. An Error event clears the matching call and stops
 * the refresh spinner without touching views already shown.
 */
package com.pelbefen.century.fragment.categories

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.factory.categories.CategoriesDailyView
import com.pelbefen.century.factory.categories.RecommendTopicView
import com.pelbefen.century.factory.home.HomeBannerView
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class DailyVisionFragment:BaseFragment() {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var visionContainer: LinearLayout? = null
    private var homeBannerView: HomeBannerView? = null
    private var categoriesDailyView: CategoriesDailyView? = null
    private var recommendTopicView: RecommendTopicView? = null
    /**
     * bannerList is kept so the daily section can be placed below the banner when one is showing.
     */
    private var bannerList:ArrayList<PageInfo>? = null
    private var latestList:ArrayList<PageInfo>? = null
    private var topicList:ArrayList<PageInfo>? = null
    /**
     * Section views are created on the first non-empty result and set back to null when removed,
     * so the next non-empty result creates them anew.
     */
    private var bannerView: View? = null
    private var dailyLastView: View? = null
    private var recTopicView: View? = null
    /**
     * A non-null Call marks that request as still pending; the handlers set it to null once its
     * result or error arrives.
     */
    private var bannerCall: Call<String>? = null
    private var latestCall: Call<String>? = null
    private var topicCall: Call<String>? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_daily_vision
    }

    override fun isNeedRecycled(): Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        createAndAddedView()
    }

    private fun createAndAddedView() {
        visionContainer = viewHelper?.getView(R.id.vision_container) as LinearLayout?
        swipeRefreshLayout = viewHelper?.getView(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadDataRequest()
            }
        })
        // context!! throws if the fragment has no context when initView runs.
        homeBannerView = HomeBannerView(context!!,false)
        categoriesDailyView = CategoriesDailyView(context!!)
        categoriesDailyView?.listener = (object:CategoriesDailyView.MoreClickListener{
            override fun moreClick() {
                // The cast requires the host to be AllCategoriesActivity; the click selects the
                // all-categories label in the label bar and applies it.
                val activity = activity as AllCategoriesActivity
                activity.updateLabelSelectedById(AllCategoriesActivity.LABEL_ALL)
                activity.labelSelected(AllCategoriesActivity.LABEL_ALL,"全部")
            }
        })
        recommendTopicView = RecommendTopicView(context!!)
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }

    override fun onResume() {
        super.onResume()
        // Requests go out on every resume, not only the first, so returning to this screen reloads
        // all three sections.
        loadDataRequest()
    }

    private fun loadDataRequest() {
        //banner data
        val bannerMap = HashMap<String, Any>()
        bannerMap["isEnable"] = 1
        bannerMap["type"] = 1
        bannerMap["typeId"] = 1
        // The banner and topic requests pass the same trailing arguments; the latest request
        // passes 3 and orders by enableTime.
        bannerCall = Requestor.Found.CommonRecord("cont/banner/page", bannerMap, 10, 1, "sort", "desc")

        //latest data
        val latestMap = HashMap<String, Any>()
        latestMap["columnFirId"] = FunctionHelper.ColumnFirId_Must_Listen_Daily
        latestCall = Requestor.Found.CommonRecord("cont/resource/page", latestMap, 3, 1, "enableTime", "desc")

        //recommended data
        visionContainer?.postDelayed(object :Runnable{
            override fun run() {
                var topicMap = HashMap<String, Any>()
                topicCall = Requestor.Found.CommonRecord("cont/theme/page", topicMap, 10, 1, "sort", "desc")
            }
        },300)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("HomeFragment --> handleProtocol -> Result.ret = " + ret.toJsonString())
        if (ret.needHandle(bannerCall)) {
            bannerCall = null
            bannerList = ret.list
            if (ret.list != null && ret.list.size > 0) {
                // An empty or null list removes the banner, and a later non-empty list recreates
                // it and reinserts it at index 0.
                if (bannerView == null) {
                    bannerView = homeBannerView?.createView()
                }
                //检查是否加入到父view中
                val isAdded = visionContainer!!.indexOfChild(bannerView!!) != -1
                if (!isAdded) {
                    visionContainer?.addView(bannerView, 0)
                }
                homeBannerView?.updateData(ret.list)
            } else {
                if (bannerView != null) {
                    visionContainer?.removeView(bannerView!!)
                    bannerView = null
                }
            }
        }
        if (ret.needHandle(latestCall)) {
            latestCall = null
            latestList = ret.list
            if (ret.list != null && ret.list.size > 0) {
                if (dailyLastView == null) {
                    dailyLastView = categoriesDailyView?.createView()
                }
                //检查是否加入到父view中
                val isAdded = visionContainer!!.indexOfChild(dailyLastView!!) != -1
                if (!isAdded) {
                    // Index 1 keeps the daily section under a showing banner; otherwise it goes
                    // first. For example, a 5-item bannerList puts it at 1. If the daily result
                    // arrives before the banner, it goes to 0, and the banner later inserted at 0
                    // pushes it to 1.
                    visionContainer?.addView(dailyLastView, if (bannerList != null && bannerList!!.size > 0) {
                        1
                    } else {
                        0
                    })
                }
                categoriesDailyView?.updateData(ret.list)
            } else {
                if (dailyLastView != null) {
                    visionContainer?.removeView(dailyLastView!!)
                    dailyLastView = null
                }
            }
        }
        if (ret.needHandle(topicCall)) {
            topicCall = null
            topicList = ret.list
            if (ret.list != null && ret.list.size > 0) {
                if (recTopicView == null) {
                    recTopicView = recommendTopicView?.createView()
                }
                //检查是否加入到父view中
                val isAdded = visionContainer!!.indexOfChild(recTopicView!!) != -1
                if (!isAdded) {
                    // Added without an index, so topics go after whatever sections are already
                    // present.
                    visionContainer?.addView(recTopicView)
                }
                recommendTopicView?.updateThemeData(ret.list)
            } else {
                if (recTopicView != null) {
                    visionContainer?.removeView(recTopicView!!)
                    recTopicView = null
                }
            }
        }
        // The refresh spinner stops once none of the three calls is still pending.
        if (bannerCall == null && latestCall == null && topicCall == null) {
            swipeRefreshLayout?.setRefreshing(false)
        }
        // Runs for every CommonInfo event, including ones that match none of the three calls.
        setMIsDataLoaded(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // The spinner stops on any error, even while other calls are still pending.
        swipeRefreshLayout?.setRefreshing(false)
        if (ret.needHandle(bannerCall)) {
            bannerCall = null
        }
        if (ret.needHandle(latestCall)) {
            latestCall = null
        }
        if (ret.needHandle(topicCall)) {
            topicCall = null
        }
    }


    companion object {
        fun newInstance(): DailyVisionFragment {
            return DailyVisionFragment()
        }
    }
}
