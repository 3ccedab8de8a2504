/*
 * Collects a phone number and asks the server to text a verification code to it. A tap on get_code
 * validates the number, sends the request and keeps the call in mCall. The GetCode and Error
 * handlers act only on responses to that call. On success, or on error code 1004, the user moves
 * to the verify-code screen with the number, and this activity finishes.
 */
package com.pelbefen.century.fragment.login

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhoneLoginFragment : BaseFragment() {
    /**
     * Set on each get_code tap and read again when the response arrives, to pass the number on to
     * the verify-code screen.
     */
    private var phone: String? = null

    override fun initView(savedInstanceState: Bundle?) {
       viewHelper?.setClick(R.id.get_code, object : View.OnClickListener {
           override fun onClick(v: View?) {
               if (!AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.get_code)!!)) {
                   phone = requireView().findViewById<EditText>(R.id.input_content).text.toString()
                   if (isLegality(phone!!)) {
                       mCall = Requestor.Account.getVerifyCode("common/getVerifyCode",phone)
                   }
               }
           }
       })
    }


    override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }

    /**
     * Only an 11-character string passes. The first condition reduces to a length above 11, so 12
     * characters shows the too-long toast. Lengths 1 to 10 (10, for example) show the invalid
     * toast, and an empty string is caught earlier. The characters themselves are not checked, so
     * any 11 characters pass.
     */
    private fun isLegality(phoneNum: String): Boolean {
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(context, "手机号不能为空！", Toast.LENGTH_SHORT).show()
            return false
        }
        return if ((1 > phoneNum.length || 10 < phoneNum.length) && phoneNum.length > 11) {
            Toast.makeText(context, "手机号不能超过11位哦！", Toast.LENGTH_SHORT).show()
            false
        } else if (1 <= phoneNum.length && 10 >= phoneNum.length) {
            Toast.makeText(context, "用户名无效!", Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.GetCode) {
        if (ret.needHandle(mCall)) {
            ToastEx.show("获取验证码成功！")
            AccountActivity.openVerifyCode(context!!, "account_login_verify", phone!!)
            this.activity?.finish()
            mIsDataLoaded = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(mCall)) {
            // Code 1004 leads to the verify-code screen, as in AccountBindFragment; any other
            // error keeps the user here.
            if (ret.code == 1004) {
                AccountActivity.openVerifyCode(context!!, "account_login_verify", phone!!)
                this.activity?.finish()
            }
            ToastEx.show(ret.getErrorMsg())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_login
    }

    companion object {
        fun newInstance(): PhoneLoginFragment {
            return PhoneLoginFragment()
        }
    }
}
