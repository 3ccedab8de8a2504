/*
 * Shows the intro page of one media item: its title and subtitle, a summary line with play count,
 * chapter count and price, its HTML content in a WebView, and buttons to collect, gift, share and
 * cache it. initView binds the views and click handlers, and init then registers the event bus and
 * fills the views from the argument model through initData, so initView must run first. Collect
 * and uncollect requests are kept as Call fields until a bus handler receives a matching response
 * or error. The handler then clears that field and syncs isCollected with the collect button's
 * selected state.
 */
package com.pelbefen.century.fragment.video

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.VideoCacheDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.model.VideoEvent
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.DoubleUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.StatusFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.text.DecimalFormat

class IntroFragment : BaseFragment() {

    companion object {
        const val KEY_MODEL = "model"

        @JvmStatic
        fun newInstance(model: RetTypes.Media.MediaModel?) = IntroFragment().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_MODEL, model)
            }
        }
    }

    private var mediaModel: RetTypes.Media.MediaModel? = null
    /**
     * This stays 0 until initData copies the model's id, and it is used in the collect, uncollect
     * and gift URLs.
     */
    private var mediaId = 0
    /**
     * This decides whether a collect click sends a delete or an add request, and it always matches
     * the selected state of tv_collect.
     */
    private var isCollected = false //是否已收藏

    private lateinit var courseTitleView: TextView
    private lateinit var courseSubtitleView: TextView
    private lateinit var courseTotalView: TextView
    private lateinit var collectView: TextView
    private lateinit var handselView: TextView
    private lateinit var shareView: TextView
    private lateinit var cacheView: TextView
    private lateinit var statusLayout: StatusFrameLayout
    private lateinit var courseWebView: WebView
    private lateinit var giftLayout: FrameLayout

    private var videoCacheDialog: VideoCacheDialog? = null
    /**
     * Each call field is non-null only while its request is pending, and the bus handlers use it
     * to recognise their own responses.
     */
    private var mCollectedCall: Call<String>? = null //请求收藏
    private var mCancelCollectedCall: Call<String>? = null //请求取消收藏


    override fun initView(savedInstanceState: Bundle?) {
        mediaModel = arguments?.getSerializable(KEY_MODEL) as RetTypes.Media.MediaModel?
        viewHelper?.let {
            courseTitleView = it.getView<TextView>(R.id.course_title)
            courseSubtitleView = it.getView<TextView>(R.id.course_subtitle)
            courseTotalView = it.getView<TextView>(R.id.course_total)
            collectView = it.getView<TextView>(R.id.tv_collect)
            handselView = it.getView<TextView>(R.id.tv_handsel)
            shareView = it.getView<TextView>(R.id.tv_share)
            cacheView = it.getView<TextView>(R.id.tv_cache)
            statusLayout = it.getView<StatusFrameLayout>(R.id.status_layout)
            giftLayout = it.getView<FrameLayout>(R.id.gift_layout)
            //收藏
            it.setClick(R.id.tv_collect, View.OnClickListener {
                // Clicks rejected by AntiShakeUtil are ignored, and collecting also requires
                // checkLoginOrBind to pass.
                if (!AntiShakeUtil.isInvalidClick(collectView)) {
                    if (checkLoginOrBind()) {
                        // The result does not come back here but through the handleProtocol
                        // overloads, which flip isCollected only after a matching response.
                        if (isCollected) {//取消收藏
                            mCancelCollectedCall =
                                    Requestor.Media.cancelCollectAction("cont/collect/delete/1/$mediaId")
                        } else {//点击收藏
                            mCollectedCall =
                                    Requestor.Media.collectAction("cont/collect/add", mediaId, 1)
                        }
                    }
                }
            })
            //赠送
            it.setClick(R.id.tv_handsel, View.OnClickListener {
                if (!AntiShakeUtil.isInvalidClick(handselView)) { //赠送
                    if (checkLoginOrBind()) {
                        // For mediaId 42 this opens URL_GIVE_AWAY + "/42/2".
                        WebActivity.open(context!!, Urls.URL_GIVE_AWAY + "/" + mediaId + "/2")
                    }
                }
            })
            //分享
            it.setClick(R.id.tv_share, View.OnClickListener {
                if (!AntiShakeUtil.isInvalidClick(shareView)) { //分享
                    // Sharing is not handled here; VideoEvent(0) is posted for whichever
                    // subscriber performs it.
                    EventBusUtil.post(VideoEvent(0))
                }
            })
            //下载
            it.setClick(R.id.tv_cache, View.OnClickListener {
                if (!AntiShakeUtil.isInvalidClick(cacheView)) {
                    // The dialog is created once from mediaModel and then reused, and it is shown
                    // only when isShow is false, so repeated taps do not stack it.
                    if (videoCacheDialog == null) {
                        videoCacheDialog = VideoCacheDialog.newInstance(mediaModel)
                    }
                    if (!videoCacheDialog?.isShow!!) {
                        videoCacheDialog?.show(this)
                    }
                }
            })
            courseWebView = it.getView<WebView>(R.id.intro_webView)
            it.configWebView(courseWebView)
            courseWebView.setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String) {
                    super.onPageFinished(view, url)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null && !url.contains("blank")) {
                        var mUrl = ""
                        if (url.contains("http")) {
                            mUrl = url.substring(url.indexOf("#") + 1, url.length).trim()
                        } else {
                            mUrl = url.trim()
                        }
                        FunctionHelper.popSpecialPageByWebUrl(context!!, mUrl)
                    }
                    // Always true, so the WebView never navigates by itself. Links go to
                    // popSpecialPageByWebUrl, and URLs containing "blank" are dropped.
                    return true
                }
            })
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // The bus is registered before any data loads, so collect responses and errors reach the
        // subscriber methods below.
        register_bus()
        if (mediaModel == null) {
            statusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
            statusLayout.setReTry(Runnable {
            })
        } else {
            initData()
        }
    }

    private fun initData() {
        mediaModel?.let {
            mediaId = it.id
            // Only isCollect == 1 counts as collected, and any other value starts the button
            // unselected.
            isCollected = it.isCollect == 1
            viewHelper?.setSelect(isCollected, R.id.tv_collect)
            if (!TextUtils.isEmpty(it.content)) {
                ViewUtil.loadWebViewData(getContext(), courseWebView, it.content)
            }
            val title = it.title
            courseTitleView.text = if (title != null) title else ""
            val subtitle = it.subtitle
            courseSubtitleView.text = if (subtitle != null) subtitle else ""
            // The preference record_need_free defaults to -1. Any larger value hides the gift
            // layout and, for items whose rights are held and whose rightsType is 1, changes the
            // price text from "已购买" to "免费".
            val intPreference =
                AndroidKit.getIntPreference("record_need_free", -1)
            var charge = "已购买"
            // When isRights is 0 the price text is memberPrice formatted by DoubleUtil.format2
            // followed by "元".
            if (it != null && it.isRights == 0) {
                val memberInfo = FunctionHelper.getObjectMemberInfo()
                charge = if (memberInfo?.isInsideMember!!) {
                    DoubleUtil.format2(it.memberPrice!!) + "元"
                } else {
                    DoubleUtil.format2(it.memberPrice!!) + "元"
                }
            } else {
                if (intPreference > -1) {
                    if (it?.rightsType == 1) {
                        charge = "免费"
                    }
                }
            }
            if (intPreference > -1) {
                giftLayout.visibility = View.GONE
            } else {
                // The gift layout is visible only when the preference is -1, rightsType is not 1
                // and price is not 0.0.
                if (it?.rightsType == 1 || it?.price!! == 0.0) {
                    giftLayout.visibility = View.GONE
                } else {
                    giftLayout.visibility = View.VISIBLE
                }
            }
            courseTotalView.text = StringBuilder()
                .append(StringBuilder().apply {
                    append(
                        if (it.viewCount / 10000.0f > 1) {
                            val format = DecimalFormat("##0.0")
                            format.format(it.viewCount / 10000.0f) + "w"
                        } else {
                            it.viewCount
                        }
                    )
                    append("次播放")
                }.toString())
                .append("   ")
                .append(
                    if (it.chapterCount != 0) "共" + it.chapterCount +
                            "节" else ""
                )
                .append("   ")
                .append(charge).toString()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleProtocol(ret: RetTypes.Media.CollectModel) {
        // Only a response that needHandle accepts for the pending collect call marks the item
        // collected; other CollectModel events are ignored.
        if (ret.needHandle(mCollectedCall)) {
            mCollectedCall = null
            isCollected = true
            viewHelper?.setSelect(isCollected, R.id.tv_collect)
            ToastEx.show(context?.resources?.getString(R.string.collect_success))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleProtocol(ret: RetTypes.Media.DeleteCollectModel) {
        // The same pattern applies to uncollect: the pending delete call must match before
        // isCollected is cleared and the toast shown.
        if (ret.needHandle(mCancelCollectedCall)) {
            mCancelCollectedCall = null
            isCollected = false
            viewHelper?.setSelect(isCollected, R.id.tv_collect)
            ToastEx.show(context?.resources?.getString(R.string.collect_cancel))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        // One error event is checked against both pending calls, so it can clear whichever request
        // it belongs to.
        if (error.needHandle(mCancelCollectedCall)) {
            mCancelCollectedCall = null
        }
        if (error.needHandle(mCollectedCall)) {
            mCollectedCall = null
        }

        // The error message is toasted whenever it is non-empty, even if the error matched neither
        // of this fragment's calls.
        if (!TextUtils.isEmpty(error.errorMsg)) {
            ToastEx.show(error.errorMsg)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_intro
}
