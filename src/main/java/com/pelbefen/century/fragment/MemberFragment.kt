/*
 * Shows the fixed member web page inside the layout's web_root container, using a BridgeWebView
 * taken from WebPools and a WebManager built around it. initView reads the arguments and views. It
 * then loads at once, or, when the activity reports no internet, shows an error status whose retry
 * loads once a connection exists. An UpdatePost event (EventBus is registered in init) replaces
 * the web view through resetWebview. Back, resume and destroy are passed to webManager, which
 * stays null until the first load.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.StatusFrameLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberFragment : BaseFragment() {

    /**
     * Title from the arguments, handed to WebManager on every load.
     */
    private var mTitle: String? = null
    /**
     * newInstance stores only the title, so this stays -1 unless the caller adds a position to the
     * arguments.
     */
    private var mPosition: Int = -1
    private var mWebRoot: FrameLayout? = null
    /**
     * Null until loadWebView runs; each reset puts a fresh pooled view here.
     */
    private var webView: BridgeWebView? = null
    /**
     * While null, the back, resume and destroy forwarding below does nothing.
     */
    private var webManager: WebManager? = null
    private var mProgressbar: ImageView? = null
    private var mStatusLayout: StatusFrameLayout? = null

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_POSITION = "position"

        fun newInstance(title: String): MemberFragment {
            val fragment = MemberFragment()
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initView(savedInstanceState: Bundle?) {

        mTitle = arguments?.getString(KEY_TITLE)
        // If arguments is null, the elvis throws NullPointerException rather than leaving the
        // default.
        mPosition = arguments?.getInt(KEY_POSITION, -1) ?: throw NullPointerException()
        mWebRoot = viewHelper?.getView(R.id.web_root) as FrameLayout?
        mProgressbar = viewHelper?.getView(R.id.progressbar) as ImageView?
        mStatusLayout = viewHelper?.getView(R.id.status_layout) as StatusFrameLayout?

        if (!(baseActivity?.hasInternet ?: throw NullPointerException())) {
            // Offline start: hide the spinner and show the error state. Retry checks the
            // connection again and does nothing while still offline, so it can be tapped
            // repeatedly.
            mStatusLayout?.visibility = View.VISIBLE
            mProgressbar?.visibility = View.GONE
            mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            mStatusLayout?.setReTry {
                if (baseActivity?.hasInternet ?: throw NullPointerException()) {
                    mStatusLayout?.visibility = View.GONE
                    mProgressbar?.visibility = View.VISIBLE
                    loadWebView()
                }
            }
        } else {
            // Online start: load the page without waiting for a retry.
            loadWebView()
        }
    }


    private fun loadWebView() {
        val currentTimeMillis = System.currentTimeMillis()
        webView = WebPools.getInstance().acquireWebView(activity)
        System.out.println("TAG  MemberFragment ->  initView ->   webView ->> $webView ")
        webView?.id = R.id.bridgeWebView
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Index 0 keeps the web view beneath the progress bar and status layout. resetWebview
        // removes this view by reference.
        mWebRoot?.addView(webView, 0, params)
        // Cookies are synced for the same URL that WebManager receives on the next line.
        CookieUtilsKt.syncX5Cookie(context!!, parseUrl())
        System.out.println("TAG  ScholarFragment ->  initWebViewTime ->> " + (System.currentTimeMillis() - currentTimeMillis) + " ")
        // Throws NullPointerException if viewHelper or the pooled web view is null.
        webManager = WebManager(mTitle, parseUrl(), viewHelper ?: throw NullPointerException(), webView ?: throw NullPointerException())
    }


    override fun init(savedInstanceState: Bundle?) {
        // Registers this fragment with EventBus so handleProtocol receives UpdatePost.
        this.register_bus()
    }

    private fun parseUrl(): String {
        return Urls.URL_MEMBER_ONLY_ALL
    }


    //重置WebView
    fun  resetWebview() {
        // Order matters: destroy and detach the old view, show the spinner, attach a new view,
        // then clear the normal_login preference.
        webView?.destroy()
        webView?.let { mWebRoot?.removeView(it) }
        mProgressbar?.visibility = View.VISIBLE
        loadWebView()
        AndroidKit.setPreference("normal_login", false)
    }

    /**
     * Runs on the main thread because resetWebview changes the view tree.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdatePost) {
        resetWebview()
    }

    override fun onBackPressed(): Boolean {
        // False from WebManager lets the base class handle back. If loadWebView never ran, as
        // after an offline start without a retry, the base class handles back.
        if (!(webManager?.onBackPressed() ?: false)) {
            return super.onBackPressed()
        } else {
            return true
        }
    }

    override fun onResume() {
        super.onResume()
        webManager?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webManager?.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web
    }

    override fun isNeedRecycled(): Boolean {
        return true
    }

    override fun needLazyLoad(): Boolean {
        return false
    }

    /**
     * Returns true only when status is 1.
     */
    private fun hasQualification(status: Int): Boolean {
        return status != 0 && status == 1
    }
}
