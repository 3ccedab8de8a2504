/*
 * Settings screen that opens the personal-info and about pages and handles logout. The logout
 * dialog is built once and shown again on later taps. Confirming writes a fresh random uuid and
 * resets several preference flags, then sends a login request by terminal number and keeps its
 * call in mCallLogout. A LoginModel event tells other subscribers about the logout and closes the
 * screen after a delay. An Error event closes it only when the error matches one of the stored
 * calls.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LoginOutPost
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import kotlinx.android.synthetic.main.activity_setting.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.io.File
import java.util.UUID

class SettingActivity : BaseActivity() {

    /**
     * Pending call handles that the error handler uses to decide whether an error belongs to this
     * screen.
     */
    private var mCallLoginStatus: Call<*>? = null
    private var mCallLogout: Call<*>? = null
    private var mDialogLogout: AlertDialog? = null

    companion object {
        fun open(context: Context) {
            val i = Intent(context, SettingActivity::class.java)
            context.startActivity(i)
        }
    }


    override fun getContentId(): Int {
        return R.layout.activity_setting
    }

    /**
     * The bus is registered first so that the LoginModel and Error handlers receive replies to the
     * logout request.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        doOnApplyWindowInsets(toolbar_ex)
        toolbar_ex.colorFilter = resources.getColor(R.color.black_03)
        toolbar_ex.setTitleSize(17)
        mHelper?.apply {
            setClick(R.id.personal_info, View.OnClickListener {
                // AntiShakeUtil filters out repeated taps on the same view, so a fast double tap
                // does not open two pages.
                if (!AntiShakeUtil.isInvalidClick(getView(R.id.personal_info))) {
                    PersonInfoActivity.open(this@SettingActivity)
                }
            })

            setClick(R.id.about_us, View.OnClickListener {
                if (!AntiShakeUtil.isInvalidClick(getView(R.id.about_us))) {
                    val intent = Intent(this@SettingActivity, AboutUsActivity::class.java)
                    this@SettingActivity.startActivity(intent)
                }
            })

            setClick(R.id.logout, View.OnClickListener {
                logout()
            })
        }
    }

    private fun logout() {
        // The dialog is created lazily on the first tap; later taps show the same instance again.
        if (mDialogLogout == null) {
            mDialogLogout = AlertDialog.Builder(this@SettingActivity)
                .setTitle("退出提醒")
                .setMessage("您是否要退出您的帐号？")
                .setNegativeButton("取消", DialogInterface.OnClickListener { _, _ ->
                    mDialogLogout!!.dismiss()
                })
                .setPositiveButton("确定", DialogInterface.OnClickListener { _, _ ->
                    progress.visibility = View.VISIBLE
                    println("TAG  logout -> ")
                    // The new uuid is both saved and sent as terminalNo, so the follow-up login
                    // uses the fresh identifier. The record count goes back to 0 and the pop-up
                    // and canvassing flags go back to false.
                    val uuid = UUID.randomUUID().toString()
                    AndroidKit.setPreference("uuid",uuid)
                    AndroidKit.setPreference("record_count",Integer.valueOf(0))
                    AndroidKit.setPreference("auth_pop",false)
                    AndroidKit.setPreference("regist_pop",false)
                    AndroidKit.setPreference("auth_canvassing",false)
                    AndroidKit.setPreference("register_canvassing",false)

                    val map = hashMapOf<String,Any>()
                    map["terminalNo"] = uuid
                    mCallLogout = Requestor.Account.Login("login/byTerminalNo",map)

                    // The dialog closes right after the request is sent, but the progress view
                    // stays visible until one of the handlers hides it.
                    mDialogLogout!!.dismiss()
                })
                .create()
        }
        mDialogLogout!!.show()
    }

    private fun clearCache(){
        val sdPath = Environment.getExternalStorageDirectory().getPath()
        val dirPath = "$sdPath/huayee"
        val dir = File(dirPath)
        dir.deleteOnExit()
        ToastEx.show("缓存已清理")
    }


    /**
     * Posts LoginOutPost for other subscribers. After 1000 ms it hides the progress view, sets
     * normal_login to true and finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
        EventBusUtil.post(LoginOutPost())
        progress.postDelayed(Runnable {
            progress.visibility = View.GONE
            println("TAG  logout -> ")
            AndroidKit.setPreference("normal_login",true)
            finish()
        },1000)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // The progress view is hidden for every error. The screen clears its handles and closes
        // only when the error matches the logout or login-status call.
        progress.visibility = View.GONE
        if (!(ret.needHandle(mCallLogout) || ret.needHandle(mCallLoginStatus))) return
        mCallLogout = null
        mCallLoginStatus = null
        finish()
    }


}
