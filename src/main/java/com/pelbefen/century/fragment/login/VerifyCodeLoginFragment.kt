/*
 * Handles entry of the texted code, either to log in by phone or to bind a phone to an account
 * that has none. The number arrives in the arguments through newInstance. The is_bind_phone
 * preference picks the endpoint once the input view reports a complete code. A one-minute
 * countdown starts in init and again after each successful resend, keeping the resend label
 * disabled until it ends. Login results and errors come from the bus without matching a stored
 * call, while resend results must match vertifyCodeCall.
 */
package com.pelbefen.century.fragment.login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.verifycode.vciv.VerificationCodeInputView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class VerifyCodeLoginFragment : BaseFragment() {
    /**
     * Ticks once a second for one minute. The label shows the whole seconds left by integer
     * division, so 45500 ms remaining reads 45.
     */
    private var countDownTimer: CountDownTimer? = object : CountDownTimer(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
        override fun onTick(millisUntilFinished: Long) {
            view?.findViewById<TextView>(R.id.send_code_again)?.isEnabled = false
            viewHelper?.setText(R.id.send_code_again,"重新获取 " + millisUntilFinished / 1000 + "秒")
        }

        // Re-enables the label so the user can ask for a new code.
        override fun onFinish() {
            view?.findViewById<TextView>(R.id.send_code_again)?.isEnabled = true
            viewHelper?.setText(R.id.send_code_again,"重新发送")
        }
    }
    private var phoneNums: String? = null
    /**
     * Set only by a resend tap and cleared when its result or any error arrives, so a later
     * GetCode event no longer matches.
     */
    private var vertifyCodeCall: Call<String>? = null
    private var isBindPhone: Boolean = false
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {
            phoneNums = arguments?.getString(KEY_PHONE,  null)
        }
        // Read once here. LoginFragment and the LoginModel handler below set it when the account
        // has no bound phone.
        isBindPhone = AndroidKit.getBoolPreference("is_bind_phone", false)
        viewHelper?.setText(R.id.has_send_phone,"已发送至" + phoneNums)
        viewHelper?.setClick(R.id.send_code_again,object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When the arguments carried no number, a tap sends nothing.
                phoneNums?.let {
                    vertifyCodeCall  = Requestor.Account.getVerifyCode("common/getVerifyCode",phoneNums)
                }
            }
        })
        viewHelper?.getView<VerificationCodeInputView>(R.id.verify_code_input)?.setOnInputListener(object: VerificationCodeInputView.OnInputListener {
            override fun onComplete(code: String?) {
                val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
                progressBar.visibility = View.VISIBLE
                // Neither login call is stored, and the LoginModel handler reacts to any login
                // result posted while registered.
                if (isBindPhone) {
                    val hashMap: HashMap<String, String> = HashMap<String, String>()
                    hashMap["code"] = code!!
                    hashMap["phone"] = phoneNums!!
                    Requestor.Account.Login("sys/user/bindPhone",hashMap)
                } else {
                    val terminalNo = AndroidKit.getStringPreference("uuid", "")
                    val hashMap: HashMap<String, String> = HashMap<String, String>()
                    hashMap["code"] = code!!
                    hashMap["phone"] = phoneNums!!
                    // The stored uuid goes along as the terminal number, falling back to an empty
                    // string like the WeChat login does.
                    hashMap["terminalNo"] = terminalNo!!
                    Requestor.Account.Login("login/byPhone/v2",hashMap)
                }
            }
            override fun onInput() {}
        })
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        countDownTimer?.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
        // In bind mode the login finishes with true. Otherwise an account without a phone is sent
        // to the phone page with is_bind_phone set, and one with a phone finishes with false.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.GONE
        if (isBindPhone) {
            AndroidKit.setPreference("normal_login",true)
            FunctorHelper.loginFinish(activity as AccountActivity,true)
        } else {
            if (TextUtils.isEmpty(ret.getPhone())) { // 输入绑定手机号的页面
                AccountActivity.openToType(context!!, "account_login_phone")
                AndroidKit.setPreference("is_bind_phone",true)
            } else {
                AndroidKit.setPreference("normal_login",true)
                FunctorHelper.loginFinish(activity as AccountActivity,false)
            }
        }
        mIsDataLoaded = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.GetCode) {
        if (ret.needHandle(vertifyCodeCall)) {
            vertifyCodeCall = null
            // Restarting the same timer begins a fresh minute and disables the label again on its
            // first tick.
            countDownTimer?.start()
            ToastEx.show("获取验证码成功！")
            mIsDataLoaded = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // Any error, whether from a login, bind or resend call, hides the spinner and clears the
        // pending resend.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.GONE
        vertifyCodeCall = null
        ToastEx.show(ret.getErrorMsg())
    }

    override fun onDestroy() {
        // Cancelled so that no further tick or onFinish runs after the fragment is
        // gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_code_login
    }

    companion object {
        /**
         * Argument key shared by newInstance and initView.
         */
        const val KEY_PHONE : String = "phone"
        fun newInstance(phone: String): VerifyCodeLoginFragment {
            val fragment = VerifyCodeLoginFragment()
            val bundle = Bundle()
            bundle.putString(KEY_PHONE, phone)
            fragment.arguments = bundle
            return fragment
        }
    }
}
