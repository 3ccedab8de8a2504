/*
 * Phone-number login screen that chains network requests whose results come back as event-bus
 * events on the main thread. Tapping next checks the number with verifyPhone. A registered number
 * leads to a verification-code request and then the verification screen, while any other result
 * opens the WeChat login dialog. A WeChat auth code arriving as an InnerPoster event starts a
 * WeChat login, and its result saves the user and either opens phone binding or finishes login.
 * Each stored Call field marks which response a handler should accept, and the handler clears that
 * field once the response has been handled.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.WechatLoginDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.FinishPage
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.InsertCookieEvent
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.ViewUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class PhoneLoginActivity : BaseActivity() {
    /**
     * Non-null only while a verifyPhone request is outstanding, and the VerifyPhoneModel handler
     * acts only in that state.
     */
    private var verifyPhoneCall: Call<String>? = null
    /**
     * Captured when next is clicked and reused for the code request and the verification screen.
     */
    private var phone: String = ""
    private var wxLoginCall: Call<String>? = null
    /**
     * Set only on the WeChat path, and read by the LoginModel handler to decide whether to run the
     * member-status and cookie steps.
     */
    private var isWxLogin = false //记录微信登录
    companion object {

        @JvmStatic
        fun open(context: Context): Boolean {
            return IntentHelper.OpenIntent(context, Intent(context, PhoneLoginActivity::class.java))
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // This runs before the click listener exists, so it precedes any request whose answer
        // arrives in the handleProtocol methods.
        register_bus()

        doOnApplyWindowInsets(findViewById<LinearLayout>(R.id.container))
        mHelper?.setClick(R.id.next_btn, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The submit view's selected state, maintained by the text watcher, acts as the
                // enabled flag, so a click with blank input does nothing.
                if (findViewById<TextView>(R.id.submit).isSelected) {
                    if (!AntiShakeUtil.isInvalidClick(mHelper?.getView(R.id.next_btn)!!)) {
                        phone = findViewById<EditText>(R.id.input_content).text.toString()

                        // A number that fails the ViewUtil.isLegality check sends no request and
                        // shows no message.
                        if (ViewUtil.isLegality(phone)) {
                            verifyPhoneCall = Requestor.Account.getVerifyPhone("sys/user/verifyPhone", phone)
                        }
                    }
                }


            }
        })

        ViewUtil.setTypeface(findViewById<TextView>(R.id.tip_use), "fonts/SourceHanSerifCN-Bold.otf")
        findViewById<EditText>(R.id.input_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                println("TAG     onTextChanged  -->> $s")
                // Because of trim, input made only of spaces, for example "  ", leaves submit
                // unselected.
                findViewById<TextView>(R.id.submit).isSelected = s.toString().trim().isNotEmpty()
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RetTypes.User.VerifyPhoneModel) {
        // Clearing the field first means a duplicate or late VerifyPhoneModel event is ignored.
        if (verifyPhoneCall != null) {
            verifyPhoneCall = null
            if (model.result == 1) {
                if (model.isData) { //手机是否注册过
                    // The inherited call field tracks this request, and its outcome arrives as
                    // either GetCode or Error.
                    call = Requestor.Account.getVerifyCode("common/getVerifyCode", phone)
                } else { //未注册过开启微信登录
                    WechatLoginDialog.newInstance().show(this@PhoneLoginActivity)
                }
            } else {
                WechatLoginDialog.newInstance().show(this@PhoneLoginActivity)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.GetCode) {
        if (ret.needHandle(call)) {
            call = null
            ToastEx.show("获取验证码成功！")
            // The activity is finished right after navigation, so going back does not return to
            // phone entry.
            AccountActivity.openVerifyCode(this@PhoneLoginActivity, "account_login_verify", phone, "account_login_phone")
            finish()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(innerPoster: InnerPoster) {
        // 在自己去登录授权页面获取code后，直接登录返回
        if (innerPoster.protocolType() == ProtocolType.UI_WXLOGINRESULT) {
            val code = innerPoster.params()["wx_code"]
            // A value of -1 means the preference is unset and nothing happens, and any type other
            // than 1 is also ignored here.
            val type = AndroidKit.getIntPreference("wx_login_type", -1)
            if (type != -1) {
                if (type == 1) {
                    isWxLogin = true
                    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                    val terminalNo = AndroidKit.getStringPreference("uuid", "")
                    val wxInfo = HashMap<String, String?>()
                    // If the event carries no wx_code, the !! throws instead of sending a login
                    // request.
                    wxInfo["code"] = code!!
                    wxInfo["terminalNo"] = terminalNo
                    wxLoginCall = Requestor.Account.Login("login/byWx/v2", wxInfo)
                }
            }

        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
        // The progress bar shown when the WeChat login started is hidden here on success.
        if (ret.needHandle(wxLoginCall)) {
            wxLoginCall = null
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            FunctorHelper.saveUserPreference(ret)
            // A login result with an empty phone sends the user to phone binding instead of
            // finishing the login.
            if (TextUtils.isEmpty(ret.phone)) {
                AndroidKit.setPreference("is_bind_phone", true) //是否绑定手机
                AndroidKit.setPreference("normal_login", true) //正常登录
                AccountActivity.openToType(this@PhoneLoginActivity, "account_bind_phone")
                finish()
            } else {
                if (isWxLogin) {
                    Requestor.Member.getMemberStatusInfo("cont/user/rights/get/super")
                    val isJslogin = AndroidKit.getBoolPreference("unlogin_js_callback", false)
                    val isPayLogin = AndroidKit.getBoolPreference("unlogin_access_pay", false)
                    EventBusUtil.post(InsertCookieEvent())
                    // Both flags are already read, and if either is true, wx_login_callback is
                    // recorded.
                    if (isJslogin or isPayLogin) {
                        AndroidKit.setPreference("wx_login_callback", true)
                    }
                }

                AndroidKit.setPreference("normal_login", true) //正常登录
                // If first_install was never stored, false is passed to loginFinish.
                val isFirstInstall = AndroidKit.getBoolPreference("first_install", false)
                FunctorHelper.loginFinish(this@PhoneLoginActivity, isFirstInstall)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // A failed code request opens the verification screen only for code 1004, as in
        // AccountBindFragment; the error text is shown either way.
        if (error.needHandle(call)) {
            call = null
            if (error.code == 1004) {
                AccountActivity.openVerifyCode(this@PhoneLoginActivity, "account_login_verify", phone, "account_login_phone")
                finish()
            }
            if (!TextUtils.isEmpty(error.errorMsg)) ToastEx.show(error.errorMsg)
        }else if (error.needHandle(wxLoginCall)) {
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            if (!TextUtils.isEmpty(error.errorMsg)) ToastEx.show(error.errorMsg)
        }
        // This runs for every error event, including ones for other calls, so a verifyPhone
        // response arriving after any error is ignored.
        verifyPhoneCall = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(event: FinishPage) {
        // Only type 1 closes this screen, and other types are ignored.
        if (event.type == 1) {
            finish()
        }
    }

    /**
     * The layout must provide container, next_btn, submit, input_content, tip_use and progress,
     * since the code looks up each of them by id.
     */
    override fun getContentId(): Int {
        return R.layout.activity_phone_login
    }
}
