/*
 * Lets the user enter a phone number to bind to the account and request a verification code for
 * it. The get-code button is selectable only while the input is non-empty. A tap passes the number
 * through isLegality, sends the request and keeps the call in mCall. Replies come back through the
 * event bus on the main thread. Each handleProtocol overload uses needHandle(mCall) to accept only
 * the reply to that call, then clears mCall. On success it opens the verify-code screen with the
 * stored phone and finishes the host activity.
 */
package com.pelbefen.century.fragment.login

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.widget.EditText

import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.ViewHelper
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.widget.ToastView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountBindFragment : BaseFragment() {

    private var phone: String = ""
    private lateinit var mToastView: ToastView
    private var mType: String = ""

    companion object {
        const val KEY_TYPE = "type"

        /**
         * Puts the type under KEY_TYPE, which initView reads with a non-null assertion, so the
         * fragment must be created here or given that argument.
         */
        fun newInstance(type: String): AccountBindFragment {
            val fragment = AccountBindFragment()
            val bundle = Bundle()
            bundle.putString(KEY_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_bind
    }

    override fun initView(savedInstanceState: Bundle?) {
        mType = arguments?.getString(KEY_TYPE)!!
        viewHelper?.let {
            mToastView = it.getView(R.id.toast_view) as ToastView
            it.setSelect(false, R.id.get_code)
            //获取验证码
            it.setClick(R.id.get_code){
                // Clicks that AntiShakeUtil.isInvalidClick rejects are ignored.
                if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView(R.id.get_code)!!)) {
                    // The number is kept in a field so both reply handlers can pass it to the
                    // verify-code screen.
                    phone = requireView().findViewById<EditText>(R.id.input_content).text.toString()
                    if (isLegality(phone)) {
                        // Keeping the call in mCall lets the handlers tell this request's replies
                        // from other events of the same type.
                        mCall = Requestor.Account.getVerifyCode("/sys/user/getVerifyCode", phone)
                    }
                }
            }
            //输入内容非空时才可获取验证码
            it.setTextChangeListener(
                R.id.input_content,
                object : ViewHelper.OnTextChanged {
                    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                        // Any non-empty text, including a single space, makes the get-code button
                        // selectable.
                        if (charSequence.toString().isNotEmpty()) {
                            it.setSelect(true, R.id.get_code)
                        } else {
                            it.setSelect(false, R.id.get_code)
                        }
                    }
                },
                object : ViewHelper.AfterTextChanged {
                    override fun afterTextChanged(editable: Editable?) { }
                }
            )
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }


    /**
     * 手机号判断
     */
    private fun isLegality(phone: String): Boolean {
        // The number already stored under "mobile_num"; the default is used when nothing is
        // stored.
        val myMobilePhone = AndroidKit.getStringPreference("mobile_num", "")
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号不能为空！")
            return false
        } else if ((1..10).contains(phone.length)) {
            showToast("手机格式不合法!")
            return false
        } else if (phone.length > 11) {
            showToast("手机号不能超过11位哦！")
            return false
        } else {
            // Rebinding the number already saved locally is refused.
            if (phone == myMobilePhone) {
                showToast("你已绑定该手机号 \n    请勿重复绑定")
                return false
            }
            return true
        }
    }

    /**
     * The toast shows at once and hides itself 600 ms later.
     */
    fun showToast(content: String) {
        mToastView.setContentText(content)
        mToastView.show(true)
        mToastView.postDelayed({
            mToastView.show(false)
        }, 600)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.GetCode) {
        if (ret.needHandle(mCall)) {
            // Clearing mCall means a repeated event for the same call is not handled twice.
            mCall = null
            showToast("获取验证码成功！")
            AccountActivity.openVerifyCode(context!!, "account_login_verify", phone, "account_manage_phone")
            activity?.finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(mCall)) {
            mCall = null
            println("""TAG   error.code --->>>>  ${error.code} """)
            // Error code 1004 also moves on to the verify-code screen, and the toast below still
            // shows if errorMsg is non-empty.
            if (error.code == 1004) {
                AccountActivity.openVerifyCode(context!!, "account_login_verify", phone, "account_manage_phone")
                activity?.finish()
            }
            if (!TextUtils.isEmpty(error.errorMsg)) {
                showToast(error.errorMsg)
            }
        }
    }


}
