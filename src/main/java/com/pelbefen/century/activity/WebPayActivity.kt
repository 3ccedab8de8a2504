/*
 * Shows a payment page from a URL extra in a pooled BridgeWebView and reacts to EventBus events
 * while the page is open. init registers on the bus, places the web view at index 0 of web_root
 * and wraps it in a WebManager. onResume rebuilds that pair when a stored login-callback flag is
 * set. An H5_WXPAY_CALL_BACK poster asks the page's "getResourceRights" handler for the result,
 * and a stored pay type decides what to post, open or close. A bind event starts a chain: user
 * info, then member status, then a delayed cookie sync.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.AppState
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.PayBackUpdate
import com.pelbefen.century.model.UpdateUserInfoAfterBind
import com.pelbefen.century.model.WxPayCallback
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.CallBackFunction
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.ToolBarEx

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class WebPayActivity : BaseActivity() {
    private var mWebManager: WebManager? = null
    private var mProgressbar: ImageView? = null
    private var mWebRoot: FrameLayout?=null
    private var webView: BridgeWebView? = null
    private var url: String? = null
    override fun getContentId(): Int {
        return R.layout.activity_web
    }
    /**
     * These hold the request each handler waits for, so responses to other callers' requests that
     * arrive on the shared bus are skipped; each field is cleared once its response is handled.
     */
    private var memberCall: Call<String>? = null
    private var userInfoCall: Call<String>? = null
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        if (intent != null) {
            if (intent.hasExtra(KEY_URL)) {
                url = intent.getStringExtra(KEY_URL)
            }
            val toolBarEx = findViewById<ToolBarEx>(
                R.id.toolbar_ex
            )
            toolBarEx.doOnApplyWindowInsets()
            mProgressbar = mHelper?.getView<ImageView>(R.id.webview_progress)
            mWebRoot = mHelper?.getView<FrameLayout>(R.id.web_root)
            // The view is inserted at index 0, beneath web_root's other children, and onResume
            // depends on that slot when it swaps the view.
            webView = WebPools.getInstance().acquireWebView(this)
            webView?.id = R.id.bridgeWebView
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            mWebRoot?.addView(webView, 0, layoutParams)
            // Without a URL no WebManager is built, so back presses go to the default and payment
            // results are never requested.
            if (url != null) {
               CookieUtilsKt.syncX5Cookie(this, url!!)
                mWebManager = WebManager("", url!!, mHelper!!, webView!!)
                mWebManager?.setContext(this)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.UserInfo) {
        // Only a response accepted by needHandle against the stored call goes on to save
        // preferences and start the member status request.
        if (!ret.needHandle(userInfoCall))
            return
        userInfoCall = null
        FunctorHelper.saveUserPreference(ret)
        memberCall = Requestor.Member.getMemberStatusInfo("cont/user/rights/get/super")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Member.MemberStatusInfo) {
        if (!ret.needHandle(memberCall))
            return
        memberCall = null
        // The sync runs 300 ms later on the web view's message queue; if the view is null nothing
        // is scheduled.
        webView?.postDelayed({ CookieUtilsKt.syncX5Cookie(this, url!!) }, 300)
    }


    /**
     * 绑定后重新获取用户信息，随后同步cookie
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUpdateUserInfo(post: UpdateUserInfoAfterBind) {
        userInfoCall = Requestor.Account.getUserInfo("sys/user/get")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleH5WxPayCallback(poster: InnerPoster) {
        if (poster.protocolType() != ProtocolType.H5_WXPAY_CALL_BACK) return
        // The page handler gets empty data; the answer comes back asynchronously in getPayResult's
        // callback.
        getPayResult("")
    }
    private fun getPayResult(data: String) {
        if (webView != null && mWebManager != null) {
            mWebManager?.callHandler("getResourceRights", data, object : CallBackFunction {
                override fun onCallBack(data: String) {

                    val result = Gson().fromJson(data, WxPayCallback::class.java)

                    //单独处理其他页面支付结果
                    val payType = AndroidKit.getIntPreference("wx_pay_type", -1)
                    // The stored value is a WEB_PAY_TYPE ordinal, and the default -1 means no pay
                    // flow is recorded, so the result is ignored.
                    if (payType == -1) return
                    // Only isPaySuccess equal to 1 acts; any other value leaves the page open.
                    if (result.isPaySuccess == 1){

                        when (payType) {
                            // These three types all post the member ordinal rather than their own
                            // before closing.
                            AppState.Account.WEB_PAY_TYPE.member.ordinal
                                ,AppState.Account.WEB_PAY_TYPE.offline.ordinal
                                ,AppState.Account.WEB_PAY_TYPE.buyLive.ordinal ->{
                                EventBusUtil.post(PayBackUpdate(AppState.Account.WEB_PAY_TYPE.member.ordinal))
                                finish()
                            }
                            AppState.Account.WEB_PAY_TYPE.affiliate.ordinal
                                ,AppState.Account.WEB_PAY_TYPE.resources.ordinal ->{
                                EventBusUtil.post(PayBackUpdate(payType))

                                // For example, affiliate with a stored id "42" opens
                                // URL_H5_PAY_SUCCESS + "/42", while resources opens
                                // URL_H5_APPLY_SUCCESS + "/42".
                                val id  = AndroidKit.getStringPreference("resource_id", "")

                                if (id != null){
                                    WebActivity.open(this@WebPayActivity,
                                        when(payType){
                                            AppState.Account.WEB_PAY_TYPE.affiliate.ordinal ->Urls.URL_H5_PAY_SUCCESS +"/"+id
                                            AppState.Account.WEB_PAY_TYPE.resources.ordinal ->Urls.URL_H5_APPLY_SUCCESS+"/"+id
                                            else -> Urls.URL_H5_APPLY_SUCCESS+"/"+id
                                        }
                                    )
                                }

                                finish()
                            }
                            // A success with this type changes nothing and the page stays open.
                            AppState.Account.WEB_PAY_TYPE.type.ordinal ->{
                            }
                            AppState.Account.WEB_PAY_TYPE.granada.ordinal ->{
                                finish()
                            }
                            AppState.Account.WEB_PAY_TYPE.liveClass.ordinal ,
                            AppState.Account.WEB_PAY_TYPE.reward.ordinal ->{
                                finish()
                            }
                            AppState.Account.WEB_PAY_TYPE.giftMember.ordinal ->{
                                WebActivity.open(this@WebPayActivity, Urls.URL_PRESENTATION+"?type=2")
                                finish()
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onBackPressed() {
        // A null manager or a false answer both fall back to the default back handling.
        val handled = mWebManager?.onBackPressed()
        handled?.apply {
            if (!this@apply)
                super.onBackPressed()
        } ?: super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()

        // When the flag is set, the old view is destroyed and replaced, cookies are synced with
        // syncCookie, a new WebManager is built, and the flag is reset so the rebuild happens once
        // per flag.
        val callback = AndroidKit.getBoolPreference("wx_login_callback" ,false)
        if (callback){
            webView?.destroy()
            mWebRoot?.removeViewAt(0)
            webView = WebPools.getInstance().acquireWebView(this)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            mWebRoot?.addView(webView, 0, layoutParams)
            CookieUtilsKt.syncCookie(this, url!!)
            mWebManager = WebManager("", url!!, mHelper!!, webView!!)
            mWebManager?.setContext(this)
            AndroidKit.setPreference("wx_login_callback", false)

        }

        // The WebManager, whether original or rebuilt, gets the resume call after any rebuild.
        if (mWebManager != null) {
            if (mWebManager != null)
                mWebManager?.onResume()
        }
    }



    override fun onDestroy() {
        if (mWebManager != null) {
            if (mWebManager != null)
                mWebManager?.onDestroy()
        }

        //清除未登录支付的标记
        val unlogin_pay = AndroidKit.getBoolPreference("unlogin_access_pay" ,false)
        // Both unlogin flags are cleared only when unlogin_access_pay was set.
        if (unlogin_pay){
            AndroidKit.setPreference("unlogin_js_callback" ,false)
            AndroidKit.setPreference("unlogin_access_pay" , false)
        }
        //页面销毁后清空当前支付的 资源id
        AndroidKit.setPreference("resource_id","")
        super.onDestroy()
    }
    companion object {
        const val KEY_URL = "url"
        @JvmStatic
        fun open(context: Context, url: String) : Boolean {
            val intent = Intent(context, WebPayActivity::class.java)
            println("TAG  WebPayActivity ->  open ->> $url")
            intent.putExtra(KEY_URL, url)
            // FLAG_ACTIVITY_NEW_TASK lets callers start this page from a context that is not an
            // activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
