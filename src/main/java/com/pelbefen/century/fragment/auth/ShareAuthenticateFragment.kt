/*
 * Lets a user submit a staff or agent authentication with name, phone and a verification code. A
 * send_code click requests a code for a non-empty phone. Only the later GetCode event starts the
 * 60-second countdown, which rewrites that button's text each second. A submit click runs
 * isInputValid, builds a request map whose url and type depend on the authType argument, and sends
 * it. A UserInfo event shows a success toast, and an Error event shows its errorMsg.
 */
package com.pelbefen.century.fragment.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_share_authenticate.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareAuthenticateFragment : BaseFragment() {
    /**
     * Read from the "type" argument in init and null until then. A null or unmatched value leaves
     * url and type out of the submit map.
     */
    var authType: String? = null

    companion object {
        @JvmStatic
        fun newInstance(authType:String) =
            ShareAuthenticateFragment().apply {
                // Stores authType under the key "type", the same key init reads back.
                arguments = Bundle().apply {
                    putString(
                        "type",
                        authType
                    )

                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_share_authenticate

    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * Built once per fragment instance; it counts down 60 s in 1 s ticks.
     */
    private val timer: CountDownTimer = object : CountDownTimer(60 * 1000L, 1000) {
        //开始倒计时后回调//每隔1s执行一次
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the remainder, so 59400 ms left shows 59 before the suffix.
            viewHelper?.getView<TextView>(R.id.send_code)?.setText(((millisUntilFinished / 1000).toString()+"秒后重发"))
        }

        //倒计时完成
        override fun onFinish() {

        }
    }

    //发送验证码时调用,开启倒计时方法
    private fun startTime()
    {
        // Called only from the GetCode handler, so the countdown begins after the code request has
        // been answered, not on click.
        timer.start()
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        val bundles = arguments
        authType = bundles?.getString("type")
        viewHelper?.setClick(R.id.send_code,object:View.OnClickListener{
            override fun onClick(v: View?) {
                // Only emptiness is checked here; the phone format is checked in isInputValid at
                // submit time.
                if (StringUtil.isEmpty(et_phone.text.toString())) {
                    ToastEx.show("手机号码不能为空！！")
                    return
                }
                Requestor.Account.getVerifyCode("sys/user/getAuthCode",et_phone.text.toString())
            }
        })
        viewHelper?.setClick(R.id.submit,object:View.OnClickListener{
            override fun onClick(v: View?) {
                if (isInputValid()){
                    val hashMap = HashMap<String, Any>()
                    hashMap["realName"] = et_name.text.toString()
                    hashMap["forwardId"] = 0
                    hashMap["phone"] = et_phone.text.toString()

                    // Only the two listed authType values add url and type; both use the same url
                    // and differ only in type, 2 or 3.
                    when(authType){
                        "authenticate_identity_internal_staff"->{
                            hashMap["url"] = "StaffAuthen"
                            hashMap["type"] = 2
                        }
                        "authenticate_identity_agent"->{
                            hashMap["url"] = "StaffAuthen"
                            hashMap["type"] = 3
                        }

                    }
                    hashMap["code"] = et_code.text.toString()

                    Requestor.Account.authenticate("sys/user/auth",hashMap)
                }
            }
        })
    }

    /**
     * Checks run in the order name, phone empty, phone format, code. The first failure shows one
     * toast and returns false, so the user sees at most one message per click.
     */
    private fun isInputValid(): Boolean {
        if (TextUtils.isEmpty(et_name.text.toString())){
            ToastEx.show("姓名不能为空")
            return false
        }
        if (TextUtils.isEmpty(et_phone.text.toString())){
            ToastEx.show("手机号不能为空")
            return false
        }
        if (!StringUtil.isPhoneStr(et_phone.text.toString())){
            ToastEx.show("不合法的手机格式")
            return false
        }
        if (StringUtil.isEmpty(et_code.text.toString())){
            ToastEx.show("验证码不能为空")
            return false
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hanlde_protocal(ret: RetTypes.User.GetCode)
    {
        startTime()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hanlde_protocal(ret: RetTypes.User.UserInfo)
    {
        ToastEx.show("提交成功！")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hanlde_protocal(error: RetTypes.Error)
    {

        ToastEx.show(error.errorMsg)
    }
}
