/*
 * Opens a customer service screen whose page is chosen by a CS_ACTION string extra. The companion
 * helpers all build the intent through openToType. init reads the action back with parseType, sets
 * the toolbar title from parseTitleContent and loads the matching fragment into cs_container
 * through replace. The activity also implements the fragment's call-phone listener: onCall shows
 * one OfficialOnlineDialog, which is created on first use and reused afterwards.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.dialog.OfficialOnlineDialog
import com.pelbefen.century.fragment.customservice.AddWechatFragment
import com.pelbefen.century.fragment.customservice.ServiceItemFragment
import com.pelbefen.century.fragment.customservice.SuggestionsFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import kotlinx.android.synthetic.main.activity_custom_service.*

class CustomServiceActivity : BaseActivity() , ServiceItemFragment.OnCallPhoneListener {

    // Set only by parseType for the to-main action; the service item page is loaded then.
    private var need2Main = false
    private var phoneDialog: OfficialOnlineDialog? = null

    // parseType rewrites the to-main action to the item action, so the title and fragment code
    // never see it.
    companion object{

        const val CUSTOM_SERVICE_ITEM = "cs_item"
        const val CUSTOM_SERVICE_ITEM_TO_MAIN = "cs_item_to_main"
        const val CUSTOM_SERVICE_SUGGESTION = "cs_suggestion"
        const val CUSTOM_SERVICE_ADD_WECHAT = "cs_add_wechat"
        @JvmStatic
        fun open(context: Context){
            openToType(context, CUSTOM_SERVICE_ITEM)
        }

        @JvmStatic
        fun openToMain(context: Context){
            openToType(context, CUSTOM_SERVICE_ITEM_TO_MAIN)
        }

        @JvmStatic
        fun openToType(context: Context, action: String): Boolean{
            val intent = Intent(context, CustomServiceActivity::class.java)
            intent.putExtra("CS_ACTION", action)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun getContentId(): Int {
       return R.layout.activity_custom_service
    }

    // parseType runs once for the title and again for the fragment; both reads of the extra give
    // the same action.
    override fun init(savedInstanceState: Bundle?) {
        toolbar_ex.doOnApplyWindowInsets()
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        toolbar_ex.setTitle(parseTitleContent(parseType()))
        jumpFragment(parseType())
    }

    private fun parseTitleContent(action: String?): String{
        val result: String
        // Any action without its own title, null included, falls back to the customer service
        // title.
        when(action){
            CUSTOM_SERVICE_ITEM -> result = resources.getString(R.string.my_custom_service)
            CUSTOM_SERVICE_SUGGESTION -> result = resources.getString(R.string.suggestions)
            CUSTOM_SERVICE_ADD_WECHAT -> result = resources.getString(R.string.add_wechat)
            else -> result = resources.getString(R.string.my_custom_service)
        }
        return result
    }

    private fun jumpFragment(action: String?){
        // Unlike the title, this has no fallback: an action other than these three leaves
        // cs_container empty under the customer service title.
        when(action) {
            CUSTOM_SERVICE_ITEM -> {
                // 客服主页面
                replace(
                    R.id.cs_container,
                    ServiceItemFragment.newInstance(), false
                )
            }
            CUSTOM_SERVICE_SUGGESTION -> {
                // 意见与建议
                replace(
                    R.id.cs_container,
                    SuggestionsFragment.newInstance(), false
                )
            }
            CUSTOM_SERVICE_ADD_WECHAT -> {
                // 添加微信
                replace(
                    R.id.cs_container,
                    AddWechatFragment.newInstance(), false
                )
            }
        }
    }


    private fun parseType(): String?{
        val intent = intent ?: return CUSTOM_SERVICE_ITEM

        // A missing extra is treated as empty, and empty becomes the item action; for example,
        // openToMain's action comes back as the item action with need2Main set.
        var type = if (intent.hasExtra("CS_ACTION")) intent.getStringExtra("CS_ACTION") else ""
        if (TextUtils.isEmpty(type)){
            type = CUSTOM_SERVICE_ITEM
        }
        if (type.equals(CUSTOM_SERVICE_ITEM_TO_MAIN)){
            need2Main = true
            type = CUSTOM_SERVICE_ITEM
            return type
        }
        return type
    }

    // When addToStack is false, every back stack entry is popped so the new fragment stands alone
    // in cs_container under its TAG; with true it is stacked instead. All three calls here pass
    // false.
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


    override fun onCall() {
        // The dialog is built once and kept, so isShow is checked on the stored instance.
        (phoneDialog ?: OfficialOnlineDialog().also { phoneDialog = it }).also {
            if (!it.isShow){
                it.show(this)
            }
        }
    }
}
