/*
 * Hosts a pooled BridgeWebView inside a frame and loads one of two URLs, chosen from the login
 * state and a stored qualification preference. When there is no internet at view creation, it
 * shows an error status whose retry loads the page only once a connection is back. UpdatePost and
 * UpdateMemPost events rebuild the web view, so the URL is chosen again. WebManager is recreated
 * on every load and receives the fragment's resume, destroy and back-press calls.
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
import com.pelbefen.century.helper.AppState
import com.pelbefen.century.model.UpdateMemPost
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.StatusFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScholarFragment : BaseFragment() {

    private var mWebRoot: FrameLayout? = null
    private var webView: BridgeWebView? = null
    private var mProgressbar: ImageView? = null
    private var mStatusLayout:StatusFrameLayout? = null
    private var webManager: WebManager? = null
    private var mTitle: String? = null
    private var mPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_web
    }


    override fun isNeedRecycled(): Boolean {
        return true
    }


    override fun initView(savedInstanceState: Bundle?) {
        mTitle = arguments?.getString(KEY_TITLE)
        mPosition = arguments!!.getInt(KEY_POSITION, -1)
        mWebRoot = viewHelper?.getView(R.id.web_root)
        mProgressbar = viewHelper?.getView(R.id.progressbar)
        mStatusLayout = viewHelper?.getView(R.id.status_layout)

        // The !! throws if the fragment has no BaseActivity at this point.
        if (!baseActivity!!.hasInternet) {
            mStatusLayout?.visibility = View.VISIBLE
            mProgressbar?.visibility = View.GONE
            mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            mStatusLayout?.setReTry {
                // While still offline, retry does nothing and the error status stays visible.
                if (baseActivity!!.hasInternet) {
                    mStatusLayout?.visibility = View.GONE
                    mProgressbar?.visibility = View.VISIBLE
                    loadWebView()
                }
            }
            return
        }
        loadWebView()
    }

    private fun loadWebView() {
        System.currentTimeMillis()
        // A view is taken from the pool on every load. resetWebView removes the previous one from
        // the layout before this runs again.
        webView = WebPools.getInstance().acquireWebView(activity)
        // This id is what resetWebView searches for, so it must match there.
        webView?.id = R.id.bridgeWebView
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        // Index 0 puts the web view beneath the progress bar and status layout. resetWebView
        // finds it by id when it removes the view.
        mWebRoot?.addView(webView, 0, params)
        // Cookies are synced for the URL before WebManager is built with parseUrl, which is
        // evaluated again.
        CookieUtilsKt.syncX5Cookie(context!!, parseUrl())
        System.currentTimeMillis()
        webManager = WebManager(mTitle,
                parseUrl(),
                viewHelper!!,
                webView!!)
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }

    private fun resetWebView() {
        // The progress bar is shown again because loadWebView does not show it itself.
        mWebRoot?.findViewById<View>(R.id.bridgeWebView)?.let { mWebRoot?.removeView(it) }
        mProgressbar?.visibility = View.VISIBLE
        loadWebView()
    }

    /**
     * Logged out gives URL_STOCK_SIGN. Logged in with the stored value 1 gives URL_STUDY_CLUB.
     * Logged in with 0 or any other value gives URL_STOCK_SIGN.
     */
    private fun parseUrl(): String {
        if (AppState.Account.hasLogined()) {
            val status = AndroidKit.getIntPreference("Institute_qualification", 0)
            println("TAG   ScholarFragment   parseUrl ->> status -- $status")
            println("TAG   ScholarFragment   parseUrl ->> hasQualification(status) -- " + hasQualification(status))
            return if (hasQualification(status)) Urls.URL_STUDY_CLUB else Urls.URL_STOCK_SIGN
        } else {
            return Urls.URL_STOCK_SIGN
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdatePost) {
        println("TAG      handleSpecialPage -->> ScholarFragment   UpdatePost")
        resetWebView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdateMemPost) {
        println("TAG      handleSpecialPage -->> ScholarFragment   UpdateMemPost")

        // The field is cleared before the reset; loadWebView assigns it a new pooled view.
        webView = null
        resetWebView()
    }


    override fun onBackPressed(): Boolean {
        // The web manager handles back first. Only a false or null result, including when no
        // manager exists yet, falls through to the base handling.
        return if (webManager?.onBackPressed() != true) {
            super.onBackPressed()
        } else {
            true
        }
    }

    override fun needLazyLoad(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        webManager?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webManager?.onDestroy()
    }

    /**
     * Only 1 counts as qualified; for example, 0 and 2 both return false.
     */
    private fun hasQualification(status: Int): Boolean {
        return if (status == 0) false else status == 1
    }


    companion object {
        private val KEY_TITLE = "title"
        private val KEY_POSITION = "position"


        /**
         * The position key is never written here, so initView reads its default of -1.
         */
        fun newInstance(title: String): ScholarFragment {
            val fragment = ScholarFragment()
            val args = Bundle()
            args.putString(KEY_TITLE, title)
            fragment.arguments = args
            return fragment
        }
    }



}
