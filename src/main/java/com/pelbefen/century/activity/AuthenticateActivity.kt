/*
 * Opens an authentication flow whose page is picked by an AUTH_TYPE string extra. The companion's
 * open helpers all go through openToType, which puts the type on the intent. On start, init reads
 * the type back through parseType and uses it twice: pareTitleContent picks the toolbar title and
 * jumpFragment picks the fragment, which replace puts into auth_container. A missing or empty type
 * resolves to the identity selection page, and so does the to-main type, which also sets
 * need2Main.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.fragment.auth.AuthenIdentitySelectedFragment
import com.pelbefen.century.fragment.auth.ScholarAuthenticateFragment
import com.pelbefen.century.fragment.auth.ShareAuthenticateFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.utils.ColorUtil
import kotlinx.android.synthetic.main.activity_authenticate.*

class AuthenticateActivity : BaseActivity(){

    // Set only by parseType, when the launch asks for the main-page route; the identity selection
    // page is loaded in that case.
    var need2Main = false

    // These strings are the values the AUTH_TYPE extra is compared against; the to-main value
    // never reaches the title or fragment code, because parseType rewrites it to the selection
    // type.
    companion object{
        // 进入身份选择页
        const val AUTHENTICATE_IDENTITY_SELECT = "authenticate_identity_select"
        // 学员认证
        const val AUTHENTICATE_IDENTITY_SCHOLAR = "authenticate_identity_scholar"
        // 代理人认证
        const val AUTHENTICATE_IDENTITY_AGENT = "authenticate_identity_agent"
        // 内部员工认证
        const val AUTHENTICATE_IDENTITY_INTERNAL_STAFF = "authenticate_identity_internal_staff"
        // 标记需要跳转主页
        const val AUTHENTICATE_IDENTITY_TO_MAIN = "authenticate_identity_to_main"


        @JvmStatic
        fun open(context: Context){
            openToType(context, AUTHENTICATE_IDENTITY_SELECT)
        }

        @JvmStatic
        fun  openToMain(context: Context){
            openToType(context, AUTHENTICATE_IDENTITY_TO_MAIN)
        }

        @JvmStatic
        fun openToType(context: Context, type: String): Boolean{
            val intent = Intent(context, AuthenticateActivity::class.java)
            intent.putExtra("AUTH_TYPE", type)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_authenticate
    }

    // parseType is called once for the title and again for the fragment; both calls read the same
    // extra, so they return the same type.
    override fun init(savedInstanceState: Bundle?) {
        toolbar_ex.doOnApplyWindowInsets()
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        toolbar_ex.setTitle(pareTitleContent(parseType()))
        ColorUtil.setImageDrawableFilter(toolbar_ex.backView, resources.getColor(R.color.black))
        jumpFragment(parseType())
    }

    /**
     * 设置 ToolBar Title的内容
     */
    private fun pareTitleContent(type: String?): String{
        // Any unknown type leaves the title empty.
        var result = ""
        when(type){
            AUTHENTICATE_IDENTITY_SCHOLAR -> result =  "学员认证"
            AUTHENTICATE_IDENTITY_AGENT -> result = "代理认证"
            AUTHENTICATE_IDENTITY_INTERNAL_STAFF -> result = "内部员工认证"
            AUTHENTICATE_IDENTITY_SELECT -> result = "身份认证"
        }
        return result
    }

    /**
     * 对那个 fragment 的跳转
     */
    private fun jumpFragment(authType: String?){
        // A type outside these four adds no fragment and leaves the container empty; the agent and
        // internal staff cases share one fragment class and differ only by the type passed to it.
        when(authType) {
            AUTHENTICATE_IDENTITY_SELECT -> {
                // 选择身份
                replace(
                    R.id.auth_container,
                    AuthenIdentitySelectedFragment.newInstance(), false
                )
            }
            AUTHENTICATE_IDENTITY_SCHOLAR -> {
                // 学员认证
                replace(
                    R.id.auth_container,
                    ScholarAuthenticateFragment.newInstance(), false
                )
            }
            AUTHENTICATE_IDENTITY_AGENT -> {
                // 代理认证
                replace(
                    R.id.auth_container,
                    ShareAuthenticateFragment.newInstance(authType), false
                )
            }
            AUTHENTICATE_IDENTITY_INTERNAL_STAFF -> {
                // 内部员工认证
                replace(
                    R.id.auth_container,
                    ShareAuthenticateFragment.newInstance(authType), false
                )
            }
        }
    }

    private fun parseType(): String?{
        val intent = intent ?: return AUTHENTICATE_IDENTITY_SELECT

        // A missing or empty extra falls back to the selection type, so the title and fragment
        // code get a type they handle; for example, openToMain's type comes back as the selection
        // type with need2Main set.
        var type = intent.getStringExtra("AUTH_TYPE")
        if (TextUtils.isEmpty(type)){
            type = AUTHENTICATE_IDENTITY_SELECT
        }
        if (type.equals(AUTHENTICATE_IDENTITY_TO_MAIN)){
            need2Main = true
            type = AUTHENTICATE_IDENTITY_SELECT
            return type
        }
        return type
    }


    // With addToStack false, every back stack entry is popped first and the fragment then replaces
    // the container under its TAG, so it becomes the only page; with true it is pushed on the back
    // stack under that TAG instead. Every caller in this activity passes false.
    private fun replace(containerViewId: Int, fragment: BaseFragment, addToStack: Boolean) {
        fragment.userVisibleHint = true
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        if (addToStack) {
            transaction.addToBackStack(fragment.TAG)
                .replace(containerViewId, fragment)
                .commit()
        } else {
            for (i in fm.backStackEntryCount - 1 downTo 0) {
                fm.popBackStack()
            }
            transaction.replace(containerViewId, fragment, fragment.TAG)
                .commit()
        }
    }

}
