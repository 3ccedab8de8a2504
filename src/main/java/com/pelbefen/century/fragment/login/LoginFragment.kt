/*
 * Drives the WeChat sign-in screen and its look-around exit. A tap on the WeChat button starts
 * WxAuthManager's auth. The resulting code comes back over the event bus as an InnerPoster, which
 * becomes a login request whose call is kept in mCall. The LoginModel and Error handlers act only
 * on results matching mCall: they hide the progress bar, then route to phone binding, finish the
 * login or show the error. init must register the fragment on the bus before any of these events
 * can arrive.
 */
package com.pelbefen.century.fragment.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.MainActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.manager.WxAuthManager
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginFragment : BaseFragment() {
    private var wxAuthManager: WxAuthManager? = null
    private var isWxLogin = false
    override fun initView(savedInstanceState: Bundle?) {
        // Posting delays the scroll until the view has been laid out, so the scroll view reaches
        // its bottom on first show.
        viewHelper?.getView<ScrollView>(R.id.scroll_view)?.post { viewHelper?.getView<ScrollView>(R.id.scroll_view)?.fullScroll(ScrollView.FOCUS_DOWN) }
        // Created once per view and released in onDestroy; context!! assumes the fragment is
        // attached when initView runs.
        wxAuthManager = WxAuthManager(context!!)
        viewHelper?.setClick(R.id.btn_login_wx,  object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_login_wx)!!)) {
                    wxAuthManager?.auth()
                }
            }

        })
        viewHelper?.setClick(R.id.btn_look_around,  object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_look_around)!!)) {
                    // Marks the session as not a normal login. MainActivity opens only when
                    // first_install is true; in every case the host activity then finishes.
                    AndroidKit.setPreference("normal_login",false)
                    if (AndroidKit.getBoolPreference("first_install",false)) {
                        MainActivity.open(activity!!)
                    }
                    activity?.finish()
                }
            }
        })

    }


    override fun onDestroy() {
        super.onDestroy()
        wxAuthManager?.onDestroy()
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(innerPoster: InnerPoster) {
        if (innerPoster.protocolType() === ProtocolType.UI_WXLOGINRESULT) { // 微信登录
            // A missing wx_code makes the !! below throw, so no request is sent. isWxLogin stays
            // true for the rest of the fragment's life and later decides whether member rights are
            // requested.
            val wx_code = innerPoster.params().get("wx_code") as String?
            isWxLogin = true
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
            progressBar.visibility = View.VISIBLE
            // Sends the stored uuid as the terminal number, falling back to an empty string if
            // none was saved.
            val terminalNo: String = AndroidKit.getStringPreference("uuid", "")!!
            val hashMap: HashMap<String, String> = HashMap<String, String>()
            hashMap["code"] = wx_code!!
            hashMap["terminalNo"] = terminalNo
            // Keeping the call in mCall lets both result handlers ignore responses that belong to
            // other requests.
            mCall = Requestor.Account.Login("login/byWx/v2",hashMap)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
        if (ret.needHandle(mCall)) {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
            progressBar.visibility = View.GONE
            // An account with no bound phone gets is_bind_phone set, which makes the verify-code
            // screen call the bind endpoint instead of phone login.
            if (TextUtils.isEmpty(ret.getPhone())) { // 输入绑定手机号的页面
                AndroidKit.setPreference("is_bind_phone",true)
                AndroidKit.setPreference("normal_login",true)
                AccountActivity.openToType(context!!, "account_login_phone")
                this.activity?.finish()
            } else {
                if (isWxLogin) {
                    // Only a WeChat login fetches member rights, and the returned call is not
                    // stored.
                    Requestor.Member.getMemberStatusInfo("cont/user/rights/get/super")
                    val unLoginJsCallback: Boolean = AndroidKit.getBoolPreference("unlogin_js_callback", false)
                    val unloginAccessPay: Boolean = AndroidKit.getBoolPreference("unlogin_access_pay", false)
                    if (unLoginJsCallback || unloginAccessPay) { // 未登录时有待处理的回调或支付，标记微信登录回调
                        AndroidKit.setPreference("wx_login_callback", true)
                    }
                }

                AndroidKit.setPreference("normal_login",true)
                val isFirstInstall: Boolean = AndroidKit.getBoolPreference("first_install", false)
                // The cast assumes the host is AccountActivity; the first_install flag is passed
                // through unchanged.
                FunctorHelper.loginFinish(activity as AccountActivity, isFirstInstall)
            }
            mIsDataLoaded =true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(err: RetTypes.Error) {
        // Errors from other calls are ignored and leave the spinner as it is.
        if (err.needHandle(mCall)) {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
            progressBar.visibility = View.GONE
            ToastEx.show(err.getErrorMsg())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_ex
    }

    companion object {
        const val REQUEST_READ_PHONE_STATE: Int = 0x00000065

        @JvmStatic
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }
}
