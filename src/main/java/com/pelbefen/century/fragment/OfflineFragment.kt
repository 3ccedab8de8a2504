package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.StatusFrameLayout

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the course recommendation web page in the web_root container, using a pooled BridgeWebView
 * wrapped by a WebManager. initView either loads at once or, when the activity reports no
 * internet, shows an error status whose retry loads once a connection exists. An UpdatePost event
 * from EventBus, registered in init, calls resetWebView. That method destroys and detaches the
 * current view and attaches a new pooled one for the same URL. The first load syncs cookies
 * through syncCookie and a reset uses syncX5Cookie. Lifecycle and back calls are forwarded to
 * webManager when it exists.
 */
class OfflineFragment : BaseFragment() {

    /**
     * Title from the arguments, passed to each WebManager this fragment creates.
     */
    private var mTitle: String? = null
    private var mWebRoot: FrameLayout? = null
    /**
     * Null until the first load; replaced on each reset.
     */
    private var webView: BridgeWebView? = null
    /**
     * Stays null after an offline start until a retry succeeds, so the forwarding below is skipped
     * until then.
     */
    private var webManager: WebManager? = null
    private var mProgressbar: ImageView? = null
    private var mStatusLayout: StatusFrameLayout? = null

    companion object {
        private const val KEY_TITLE = "title"

        /**
         * Lets Java callers write OfflineFragment.newInstance(title) without naming the companion.
         */
        @JvmStatic
        fun newInstance(title: String): OfflineFragment {
            val fragment = OfflineFragment()
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initView(savedInstanceState: Bundle?) {

        mTitle = arguments?.getString(KEY_TITLE)
        mWebRoot = viewHelper?.getView(R.id.web_root) as FrameLayout?
        mProgressbar = viewHelper?.getView(R.id.progressbar) as ImageView?
        mStatusLayout = viewHelper?.getView(R.id.status_layout) as StatusFrameLayout?

        if (!(baseActivity?.hasInternet ?: throw NullPointerException())) {
            // Offline start: hide the spinner and show the error state. Retry does nothing while
            // the activity still reports no internet.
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
            // Online start: load immediately.
            loadWebView()
        }
    }


    private fun loadWebView() {
        val currentTimeMillis = System.currentTimeMillis()
        webView = WebPools.getInstance().acquireWebView(activity)
        println("TAG   WebFragment -->>> = webView -->> $webView")
        webView?.id = R.id.bridgeWebView
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Index 0 keeps the web view beneath the progress bar and status layout. resetWebView
        // removes this view when it exists.
        mWebRoot?.addView(webView, 0, params)
        // Cookies are synced for the course recommendation URL, the same URL given to WebManager
        // below.
        CookieUtilsKt.syncCookie(context!!, Urls.URL_COURSE_RECOMMEND)
        val currentTimeMillis1 = System.currentTimeMillis()
        // Throws NullPointerException if viewHelper or the pooled web view is null.
        webManager = WebManager(mTitle, Urls.URL_COURSE_RECOMMEND, viewHelper ?: throw NullPointerException(), webView ?: throw NullPointerException())
    }


    override fun init(savedInstanceState: Bundle?) {
        // Registers with EventBus so handleProtocol receives UpdatePost.
        this.register_bus()
    }

    /**
     * Maps positions 3, 4 and 6 to their page URLs and returns an empty string for any other
     * value.
     */
    private fun parseUrl(position: Int): String {
        return when (position) {
            3 -> Urls.URL_POMEGRANATE_CLUB
            4 -> Urls.URL_COURSE_RECOMMEND
            6 -> Urls.URL_THE_DAILY_SAY
            else -> ""
        }
    }


    //重置WebView
    private fun resetWebView(position: Int) {
        // The old view is destroyed and detached by reference before a new one is taken, so
        // web_root holds one pooled web view at a time.
        webView?.destroy()
        webView?.let { mWebRoot?.removeView(it) }
        mProgressbar?.visibility = View.VISIBLE
        // Repeats loadWebView's steps, except that it calls syncX5Cookie instead of syncCookie.
        webView = WebPools.getInstance().acquireWebView(activity)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mWebRoot?.addView(webView, 0, params)
        CookieUtilsKt.syncX5Cookie(context!!, Urls.URL_COURSE_RECOMMEND)
        webManager = WebManager(mTitle, Urls.URL_COURSE_RECOMMEND, viewHelper ?: throw NullPointerException(), webView ?: throw NullPointerException())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdatePost) {
        // Any UpdatePost rebuilds the web view; the argument does not change which URL loads.
        resetWebView(5)
    }

    override fun onBackPressed(): Boolean {
        // False from WebManager, or no web view loaded yet, lets the base class handle back.
        if (!(webManager?.onBackPressed() ?: false)) {
            return super.onBackPressed()
        } else {
            return true
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes resume on to the web page once a WebManager exists.
        webManager?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // WebManager is destroyed after the base class finishes its own onDestroy.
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
