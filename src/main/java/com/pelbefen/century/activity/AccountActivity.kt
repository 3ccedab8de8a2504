/*
 * Hosts the login and phone-binding screens. The companion open methods start it with a type
 * extra, parseType turns that extra into a screen choice, and jumpFragment puts the matching
 * fragment in the container. When the activity is destroyed, the static mOnLoginSucces callback
 * set by Open runs once and is cleared. A LoginStatus event then reports whether an account is
 * logged in.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentManager

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.fragment.login.AccountBindFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.fragment.login.LoginFragment
import com.pelbefen.century.fragment.login.PhoneLoginFragment
import com.pelbefen.century.fragment.login.VerifyCodeLoginFragment
import com.pelbefen.century.helper.AppState
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LoginStatus

import kotlinx.android.synthetic.main.activity_login.*

import kotlin.jvm.JvmStatic

class AccountActivity : BaseActivity() {

    override fun init(savedInstanceState: Bundle?) {
        container.doOnApplyWindowInsets()

        // parseType must run first because it stores phoneNumber, which the verify branch of
        // jumpFragment reads.
        jumpFragment(parseType())
    }

    /**
     * Set from the LOGIN_EXPIRE extra, which only openExpireLogin puts in the intent.
     */
    private var mExpire = false

    /**
     * A type with no branch here, such as ACCOUNT_BIND_WX_TIP or ACCOUNT_BIND_MOBILE, leaves the
     * container empty.
     */
    private fun jumpFragment(type: String?) {
        if (type == null)
            return
        when (type) {
            // Every branch uses addToBackStack false, so each screen shown here first clears the
            // fragment back stack.
            ACCOUNT_LOGIN -> replace(R.id.container, LoginFragment.newInstance())

            ACCOUNT_LOGIN_PHONE -> replace(
                R.id.container, PhoneLoginFragment.newInstance(), false)
            // The !! requires a PHONE extra with this type; openVerifyCode supplies one, while an
            // intent built without it throws here.
            ACCOUNT_LOGIN_VERIFY -> replace(
                R.id.container, VerifyCodeLoginFragment.newInstance(
                    phoneNumber!!), false)
            // Binding or changing the phone goes through the code screen with is_bind_phone set,
            // as the WeChat login without a phone does.
            ACCOUNT_BIND_PHONE -> {
                AndroidKit.setPreference("is_bind_phone", true)
                replace(R.id.container, PhoneLoginFragment.newInstance(), false)
            }
            ACCOUNT_MANAGE_PHONE -> {
                AndroidKit.setPreference("is_bind_phone", true)
                // Unlike the other branches, the manage screen receives the type string itself.
                replace(R.id.container, AccountBindFragment.newInstance(type), false)
            }
        }
    }

    /**
     * With no extra or an empty one, this gives ACCOUNT_LOGIN. For account_login_to_main it gives
     * ACCOUNT_LOGIN and sets need2Main to true. For account_login_verify it also keeps the PHONE
     * extra.
     */
    private fun parseType(): String? {
        val intent = intent ?: return ACCOUNT_LOGIN

        var type = intent.getStringExtra(LOGIN_TYPE)
        if (TextUtils.isEmpty(type)) type = ACCOUNT_LOGIN
        if (type == ACCOUNT_LOGIN_VERIFY) phoneNumber = intent.getStringExtra(
                PHONE)
        if (type == ACCOUNT_LOGIN_TO_MAIN) {
            type = ACCOUNT_LOGIN
            need2Main = true
        }

        mExpire = intent.getBooleanExtra("LOGIN_EXPIRE", false)
        return type
    }

    /**
     * When addToBackStack is false, this pops once per existing back stack entry (three entries
     * give three pops) and then replaces with the fragment's TAG. When it is true, the replace is
     * recorded on the back stack under that TAG.
     */
    private fun replace(containerId: Int, fragment: BaseFragment, addToBackStack: Boolean = false) {
        // The hint is set before the commit so the fragment starts out treated as visible to the
        // user.
        fragment.userVisibleHint = true
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.TAG)
                .replace(containerId, fragment).commit()
        } else {
            val entryCount = fragmentManager.backStackEntryCount
            for (i in entryCount - 1 downTo 0) {
                fragmentManager.popBackStack()
            }
            fragmentTransaction.replace(containerId, fragment, fragment.TAG).commit()
        }
    }

    override fun getContentId(): Int = R.layout.activity_login

    private var phoneNumber: String? = null

    /**
     * The stored callback runs on every destroy, whether or not a login happened. It is nulled so
     * it cannot run a second time.
     */
    override fun onDestroy() {
        mOnLoginSucces?.apply {
            act()
            mOnLoginSucces = null
        }
        postLoginResult()
        super.onDestroy()
    }

    /**
     * Whether an account is logged in is read at destroy time and posted as an event.
     */
    private fun postLoginResult() {
        val status = LoginStatus(AppState.Account.hasLogined())
        post_event(status)
    }

    var need2Main = false

    companion object {
        //进入账号相关操作的界面
        const val LOGIN_TYPE = "login_type"//跳转的具体页面
        const val PHONE = "phone"//要绑定的手机号码

        //登录
        const val ACCOUNT_LOGIN = "account_login"

        const val ACCOUNT_LOGIN_PHONE = "account_login_phone"//跳转到输入手机号码页面

        const val ACCOUNT_LOGIN_VERIFY = "account_login_verify"//输入验证码页面

        //需要跳转到首页
        const val ACCOUNT_LOGIN_TO_MAIN = "account_login_to_main"

        const val ACCOUNT_BIND_PHONE = "account_bind_phone"

        const val ACCOUNT_MANAGE_PHONE = "account_manage_phone"

        /** token 失效*/
        private const val TOKEN_FAILURE = "tokenfailure"
        /** token 过期*/
        private const val TOKEN_TIMEOUT = "tokentimeout"
        /** 系统错误*/
        private const val LOGIN_SYSTEM_ERROR = 0

        /**
         * This is held in the companion, so it is shared by all instances; a second Open before a
         * destroy replaces the first callback.
         */
        private var mOnLoginSucces: AppState.IOpenActivity? = null

        /**
         * Stores the callback and then opens the plain login screen. It returns whatever
         * IntentHelper.OpenIntent reports.
         */
        @JvmStatic
        fun Open(context:Context,work:AppState.IOpenActivity?) : Boolean{
            mOnLoginSucces = work
            return openToType(context, ACCOUNT_LOGIN)
        }

        /**
         * 进入登录界面
         * @param context
         */
        @JvmStatic
        fun open(context: Context) {
            openToType(context, ACCOUNT_LOGIN)
        }

        /**
         * 进入对应的login流程界面
         */
        @JvmStatic
        fun openToType(context: Context, type: String):Boolean {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
            val intent = Intent(context, AccountActivity::class.java)
            intent.putExtra(LOGIN_TYPE, type)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }

        /**
         * 进入验证码界面，并传入手机号码
         * @param context
         * @param phone 绑定的手机号码
         */
        @JvmStatic
        fun openVerifyCode(context: Context, type: String, phone: String, fromType: String? = null) : Boolean{
            // This is the same launch as openToType with a PHONE extra added, which parseType
            // keeps only when the type is ACCOUNT_LOGIN_VERIFY.
            val intent = Intent(context, AccountActivity::class.java)
            intent.putExtra(LOGIN_TYPE, type)
            intent.putExtra(PHONE, phone)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }

        @JvmStatic
        fun openToMain(context: Context){
            openToType(context, ACCOUNT_LOGIN_TO_MAIN)
        }

        @JvmStatic
        fun openExpireLogin(context: Context) {
            val intent = Intent(context, AccountActivity::class.java)
            // With FLAG_ACTIVITY_CLEAR_TOP, if an AccountActivity already runs in the task, the
            // activities above it are cleared. The LOGIN_EXPIRE key must match the one parseType
            // reads.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(LOGIN_TYPE, ACCOUNT_LOGIN)
            intent.putExtra("LOGIN_EXPIRE", true)
            IntentHelper.OpenIntent(context, intent)
        }

        const val ACCOUNT_BIND_WX_TIP = "account_bind_wx_tip"

        const val ACCOUNT_BIND_MOBILE = "account_bind_mobile"

        const val ACCOUNT_BIND_MOBILE_TIP = "account_bind_mobile_tip"

    }
}
