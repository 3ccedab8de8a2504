/*
 * Opens a web page from the `url` extra in a transparent activity with its toolbar hidden. open
 * stores the url and starts the activity in a new task. init takes a WebView from WebPools and
 * makes it invisible and transparent. It then places the WebView at the bottom of web_root and
 * hands the url, helper and view to WebManager, which takes over from there.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager

import kotlinx.android.synthetic.main.activity_h5_pay_transparent.*

class H5PayTransparentActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context, url: String): Boolean {
            val intent = Intent(context, H5PayTransparentActivity::class.java)
            println("TAG  WebActivity ->  open ->> $url")
            intent.putExtra("url", url)
            // NEW_TASK allows open to be called with a non-Activity context such as an application
            // context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_h5_pay_transparent
    }

    private var mWebRoot: FrameLayout? = null
    private var mWebManager: WebManager? = null
    private var url: String? = null

    override fun init(savedInstanceState: Bundle?) {
        // Everything, including adding the WebView and creating WebManager, happens only when an
        // intent is present.
        if (intent != null) {
            url = intent.getStringExtra("url")
            toolbar_ex.doOnApplyWindowInsets()
            toolbar_ex.visibility = View.GONE
            mWebRoot = getMHelper()?.getView<View>(R.id.web_root) as FrameLayout?
            val webView = WebPools.getInstance().acquireWebView(this)
            webView.id = R.id.bridgeWebView
            // Starts invisible with a transparent background, and nothing in this activity makes
            // it visible.
            webView.visibility = View.INVISIBLE
            webView.setBackgroundColor(Color.TRANSPARENT)
            println("TAG  WebActivity ->  init - >   webView ->> $webView ")
            val layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Index 0 places the WebView beneath any other children already inside web_root.
            mWebRoot?.addView(webView as View, 0, layoutParams)
            // The first argument is an empty string. The url extra is assumed to be present, and
            // setContext is called only after construction.
            mWebManager = WebManager(
                    "",
                    url!!, getMHelper()!!, webView
            )
            mWebManager?.setContext(this)
        }
    }
}
