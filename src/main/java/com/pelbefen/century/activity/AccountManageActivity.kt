/*
 * Shows the account-management screen, filling the phone and WeChat rows from stored preferences
 * and opening an option dialog when either row is tapped. init registers the activity on the event
 * bus, so the main-thread handlers below receive events. A WeChat login result with a code becomes
 * an account update request, and setCall records it. Success and error replies are handled only
 * when they match that recorded call. A Logined event re-reads the same preferences to refresh the
 * row labels.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.AccountOptDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.ModifyBind
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.net.UIEvent
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.ToastView
import com.pelbefen.century.widget.ToolBarEx
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 *  描述： 账户管理 页面
 *
 */

class AccountManageActivity : BaseActivity() {    
    /**
     * Assigned in init only after mHelper is found, so showToast depends on init having got that
     * far.
     */
    private lateinit var toastView:ToastView
    companion object {
        @JvmStatic
        fun open(context: Context):Boolean {
            val intent = Intent(context, AccountManageActivity::class.java)
            // This flag lets the activity start from a context that is not itself an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
    public override fun init(savedInstanceState: Bundle?) {
        // Without this registration none of the @Subscribe handlers below would receive events.
        super.register_bus()
        val toolbar = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolbar.doOnApplyWindowInsets()
        toolbar.setColorFilter(resources.getColor(R.color.black_03))
        toolbar.setTitleSize(17)
        //获取 MHelper
        val helper = this.mHelper ?: return
        val mobile = AndroidKit.getStringPreference("mobile_num","")
        val nickname = AndroidKit.getStringPreference("nick_name","")
        // The default of -1 means a missing flag shows as unbound, since only the value 1 counts
        // as bound.
        val lastLoginWx = AndroidKit.getIntPreference("wx_login_state",-1)
        toastView= helper.getView(R.id.toast_view) as ToastView
        // For example, an empty stored number shows "未绑定" and disables the phone row.
        if(!TextUtils.isEmpty(mobile)){
            helper.setText(R.id.phone_nums,mobile)
            helper.setEnable(true,R.id.phone_nums)
        }else{
            helper.setText(R.id.phone_nums,"未绑定")
            helper.setEnable(false,R.id.phone_nums)
        }
        if(lastLoginWx == 1){
            helper.setText(R.id.wechat_name,nickname)
            helper.setEnable(true,R.id.wechat_name)
        }else{
            helper.setText(R.id.wechat_name,"未绑定")
            helper.setEnable(false,R.id.wechat_name)
        }

        helper.setClick(R.id.phone_nums) { 
            // The first argument picks the dialog mode: 0 for the phone row, 1 for the WeChat row,
            // and 2 for error 9999 below.
            val accountOptDialog = AccountOptDialog.newInstance(0,"")
                accountOptDialog.show(this)
        }

        helper.setClick(R.id.wechat_name){
            val accountOptDialog = AccountOptDialog.newInstance(1,"")
            accountOptDialog.show(this)
        }

        helper.setClick(R.id.logoff_container){
            // The preference is read again at click time, so a number stored after init is seen
            // here.
            if(!TextUtils.isEmpty(AndroidKit.getStringPreference("mobile_num",""))){
                this.startActivity(Intent(this,LogOffActivity::class.java))
            }else{
                ToastEx.show("您好，你的账号已注销过！")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(poster: InnerPoster) {
        // Any other protocol type on this poster is ignored.
        if (poster.protocolType() == ProtocolType.UI_WXLOGINRESULT) {            
            val parms = poster.params()
            val code = parms["wx_code"]

            // The isEmpty check ensures code is non-null before the !! below.
            if (!TextUtils.isEmpty(code)) {
                val call = Requestor.Account
                    .updateAccountRequest(
                        "/sys/user/updateWx",
                        code!!,
                        ""
                    )
                // Storing the call lets needHandle in the reply handlers match replies to this
                // request.
                this.setCall(call)
            }else{
                ToastEx.show(parms["err_msg"])
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
        // Replies that belong to other calls are ignored.
        if (ret.needHandle(this.call)) {
            showToast("修改成功")
            AndroidKit.setPreference("normal_login", true)
            EventBusUtil.post(ModifyBind(0))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        println("TAG   AccountManageActivity  -->>>  error.code --> ${error.code}")
        if (error.needHandle(this.call)) {
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            // Error code 9999 opens dialog mode 2 with the error message; any other code shows a
            // toast.
            if(error.code!=9999){
                showToast(error.errorMsg)
            }else{
                val accountOptDialog = AccountOptDialog.newInstance(2,error.errorMsg)
                accountOptDialog.show(this)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUpdateSuccess(event: UIEvent.Logined) {
        val mobile = AndroidKit.getStringPreference("mobile_num","")
        val nickname = AndroidKit.getStringPreference("nick_name","")
        val lastLoginWx = AndroidKit.getIntPreference("wx_login_state",-1)
        // Unlike init, this refresh only changes the labels and leaves each row's enabled state as
        // it was.
        mHelper?.setText(R.id.wechat_name,if(lastLoginWx == 1) nickname else "未绑定")
        mHelper?.setText(R.id.phone_nums,if(!TextUtils.isEmpty(mobile)) mobile else "未绑定")
    }

    override fun getContentId() = R.layout.activity_account_manage
    
    fun showToast(content:String){
        toastView.setIconResource(R.drawable.ic_complete_mark)
        toastView.setContentText(content)
        toastView.show(true)
        // The toast hides after 600 ms, and each call schedules its own hide.
        toastView.postDelayed({
            toastView.show(false)
        },600)
    }
}
