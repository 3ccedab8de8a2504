/*
 * Provides static helpers that take a pooled BridgeWebView, configure it and start loading a URL,
 * and that read a stored user JSON string with its hashCode entry removed.
 */
package com.pelbefen.century.manager

import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.ViewHelper
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools

class HideLoadWebViewManager {
    companion object {
        /**
         * Takes a web view from the shared WebPools instance for the activity, configures it
         * through ViewHelper and starts the load before returning it.
         */
        fun getBrideWebView(activity : BaseActivity, url : String) : BridgeWebView {
            val webPools = WebPools.getInstance()
            val webView = webPools.acquireWebView(activity)
            val viewHelper = ViewHelper(activity)
            viewHelper.configWebView(webView)
            viewHelper.loadUrlByPelbefen(webView, url)
            return webView
        }

        fun preloadWebView(activity : BaseActivity, url : String, key : String, value : String, isMain : Boolean) {
            getBrideWebView(activity, url)
        }

        fun getUserJsonStr(tag: String) : String {
            val userJsonStr: String = AndroidKit.getStringPreference(tag, "")
            // Strip the trailing "hashCode" entry, keeping the closing character
            if (userJsonStr.contains("hashCode")) {
                return userJsonStr.removeRange(userJsonStr.indexOf("hashCode") - 2, userJsonStr.length - 1).toString()
            }
            return userJsonStr
        }
    }
}
