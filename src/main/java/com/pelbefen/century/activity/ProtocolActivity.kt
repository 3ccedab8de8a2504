package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent

import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.IntentHelper

/**
 * Shows the user agreement (type 0) or the privacy policy (type 1): their H5 pages in the web
 * screen, under their own title.
 */
class ProtocolActivity : WebActivity() {

    override fun getPageTitle(): String =
        if (intent.getIntExtra(KEY_TYPE, TYPE_AGREEMENT) == TYPE_PRIVACY) "隐私政策" else "用户协议"

    companion object {
        const val KEY_TYPE = "type"
        const val TYPE_AGREEMENT = 0
        const val TYPE_PRIVACY = 1

        @JvmStatic
        fun open(context: Context, type: Int): Boolean {
            val intent = Intent(context, ProtocolActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(WebActivity.KEY_URL, if (type == TYPE_PRIVACY) Urls.URL_PRIVACY else Urls.URL_POLICY_USER)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
