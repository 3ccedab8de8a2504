/*
 * Collects a name, optional ID number, phone and SMS code and submits them as a scholar real-name
 * authentication through Requestor. Sending a code requests one for the entered phone, and the
 * GetCode reply starts a 60-second countdown on the send button. Submit validates the form, then
 * checks the ID card first if one was entered; the AuthIdCard reply calls auth(), while an empty
 * ID goes straight to auth(). Replies and errors arrive as main-thread bus events and are shown as
 * toasts, so the handlers only fire once init has called register_bus.
 */
package com.pelbefen.century.fragment.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.CustomServiceActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.StringUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class ScholarAuthenticateFragment : BaseFragment() {

      companion object {
            @JvmStatic
            fun newInstance(): ScholarAuthenticateFragment {
                  return ScholarAuthenticateFragment()
            }
      }
      override fun initView(savedInstanceState: Bundle?) {
      }

      override fun init(savedInstanceState: Bundle?) {
            register_bus()

        // Only emptiness is checked before requesting a code; the phone format is validated only
        // on submit.
        viewHelper?.setClick( R.id.send_code){ // 发送验证码
            val phone = requireView().findViewById<EditText>(R.id.et_phone)
            if (!StringUtil.isEmpty(phone.text.toString())){
                Requestor.Account.getVerifyCode( "sys/user/getAuthCode", requireView().findViewById<EditText>(R.id.et_phone).text.toString())
            }else{
                ToastEx.show("手机号码不能为空！！")
            }
        }

        viewHelper?.setClick( R.id.submit){ // 提交验证
            // isInputValid returns true only when every field passes, so submit only continues then.
            if (isInputValid()){
                val et_ids = requireView().findViewById<EditText>(R.id.et_ids)
                if (!StringUtil.isEmpty(et_ids.text.toString())){ // 填写了身份证号
                    authIdCard() // 判断身份证号是否合法
                }else{
                    auth()
                }
            }
        }

          viewHelper?.setClick( R.id.contact_service){ // 联系客服
              CustomServiceActivity.open(context!!)
          }

      }

      /**
       * The verification result is not returned here; it arrives later as an AuthIdCard event,
       * which then calls auth().
       */
      private fun authIdCard () { // 校验身份证号
           Requestor.Account.authIDs( "sys/user/verifyIdCard", requireView().findViewById<EditText>(R.id.et_ids).text.toString(),
                requireView().findViewById<EditText>(R.id.et_name).text.toString())
      }

      private fun auth() { // 提交实名认证
          val params: HashMap<String, Any> = HashMap()
          params["realName"] = requireView().findViewById<EditText>(R.id.et_name).text.toString()
          // forwardId, url and type are fixed for every submission from this screen; only the
          // name, phone, ID and code come from user input.
          params["forwardId"] = 0
          params["phone"] = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
          params["url"] = "/Student"
          params["idCard"] = requireView().findViewById<EditText>(R.id.et_ids).text.toString()
          params["type"] = 1
          params["code"] = requireView().findViewById<EditText>(R.id.et_code).text.toString()
          // Success comes back as a UserInfo event and failure as an Error event.
          Requestor.Account.authenticate("sys/user/auth", params)
      }

      /**
       * Checks run in order and stop at the first failure, so only one toast shows. For example,
       * an empty name and empty phone show just the name message. The ID is optional and only its
       * length is checked: 19 characters fail, 18 or fewer pass.
       */
      private fun isInputValid(): Boolean {
          if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_name).text.toString())){
              ToastEx.show("姓名不能为空")
              return false
          }else if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_ids).text.toString())){
              if (requireView().findViewById<EditText>(R.id.et_ids).text.toString().length > 18){
                  ToastEx.show("超过身份证号码位数")
                  return false
              }
          }
          if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text.toString())){
              ToastEx.show("手机号不能为空")
              return  false
          }else if (!StringUtil.isPhoneStr(requireView().findViewById<EditText>(R.id.et_phone).text.toString())){
              ToastEx.show("不合法的手机格式")
              return  false
          }else if (StringUtil.isEmpty(requireView().findViewById<EditText>(R.id.et_code).text.toString())){
              ToastEx.show("验证码不能为空")
              return  false
          }
          return true
      }

    /**
     * Runs 60 seconds with a tick each second; the label uses whole seconds, so a tick at 59,990
     * ms left shows 59 because integer division truncates.
     */
    private val timer: CountDownTimer = object : CountDownTimer(60_000, 1000) {
        override fun onTick(millisUntilFinished: Long) { // 更新
            viewHelper?.getView<TextView>(R.id.send_code)?.text = "${millisUntilFinished / 1000}秒后重发"
        }
        override fun onFinish() {
        }
    }

      @Subscribe(threadMode = ThreadMode.MAIN)
      fun hanlde_protocal(ret: RetTypes.User.GetCode) { // 视图更新
        // The countdown starts only when the server's code reply arrives, not when the button is
        // clicked.
        startTime()
      }
    private fun startTime(){ // 启动倒计时
        timer.start()
    }

      @Subscribe(threadMode = ThreadMode.MAIN)
      fun hanlde_protocal(ret: RetTypes.User.AuthIdCard) { // 身份证验证
            // Every AuthIdCard reply shows its msg and then submits via auth(); the reply's
            // content is not inspected first.
            ToastEx.show(ret.msg)
            auth()
      }

      @Subscribe(threadMode = ThreadMode.MAIN)
      fun hanlde_protocal(ret: RetTypes.User.UserInfo) { // 实名认证结果
            ToastEx.show("提交成功！")
      }

      @Subscribe(threadMode = ThreadMode.MAIN)
      fun hanlde_protocal(error: RetTypes.Error) {
            // Shared by every request on this screen, so a failed code request, ID check or
            // submission all show their error message here.
            ToastEx.show(error.errorMsg)
      }


      override fun getLayoutId(): Int {
            return R.layout.fragment_scholar_authenticate
      }
}
