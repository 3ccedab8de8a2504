/*
 * Shows one fixed website page inside a pooled bridge web view, with an error screen when there is
 * no connection. initView reads the arguments and either shows the error status with a retry
 * action or calls loadWebView. loadWebView takes a web view from the pool, inserts it into the
 * root container, syncs cookies for the URL and hands the title, URL, view helper and web view to
 * a WebManager. Back presses, resume and destroy are forwarded to that manager, and a bus event
 * can open a share dialog.
 */
package com.pelbefen.century.fragment.purchased

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.LivePayReceive
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.StatusFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OfficialWebsiteFragment: BaseFragment() {

    private var mTitle: String? = null
    /**
     * Stays -1 when the fragment comes from newInstance, because only the title is put into the
     * arguments.
     */
    private var mPosition: Int = -1
    private var mWebRoot: FrameLayout? = null
    private var mProgressbar: ImageView? = null
    private var mStatusLayout: StatusFrameLayout? = null
    private var webView: BridgeWebView?= null
    private var webManager: WebManager?=null

    override fun initView(savedInstanceState: Bundle?) {
        mTitle = arguments?.getString(KEY_TITLE)
        mPosition = arguments?.getInt(KEY_POSITION, -1)!!

        mWebRoot = viewHelper?.getView(R.id.web_root)
        mProgressbar = viewHelper?.getView(R.id.progressbar)
        mStatusLayout = viewHelper?.getView(R.id.status_layout)
        if (!baseActivity?.hasInternet!!) {
            mStatusLayout?.visibility = View.VISIBLE
            mProgressbar?.visibility = View.GONE
            mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            // Retry reloads only if the connection is back by then; otherwise the error status
            // stays on screen.
            mStatusLayout?.setReTry { if (baseActivity?.hasInternet!!) {
                mStatusLayout?.visibility = View.GONE
                mProgressbar?.visibility = View.VISIBLE
                loadWebView()
            } }
        } else {
            loadWebView()
        }
    }

    private fun loadWebView(){
        webView = WebPools.getInstance().acquireWebView(activity) //获取WebView的实例
        // The pool may return null; then nothing is added and webManager stays null, so the safe
        // calls in onBackPressed, onResume and onDestroy do nothing.
        if(webView!=null){
            webView?.id = R.id.bridgeWebView
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Inserted at index 0, which is the position resetWebView removes before loading a
            // fresh view.
            mWebRoot?.addView(webView,0, params)
            // Cookies are synced for the same URL before the manager is created with it.
            CookieUtilsKt.syncX5Cookie(requireContext(), parseUrl())
            webManager = WebManager(mTitle, parseUrl(),viewHelper!!,webView!!)
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        mTitle = "示例科技官网"
    }

    private fun resetWebView(){
        // Drops the child at index 0, the web view that loadWebView put there.
        mWebRoot?.removeViewAt(0)
        mProgressbar?.visibility = View.VISIBLE
        loadWebView()
    }

    private fun parseUrl(): String {
        return Urls.URL_HUA_OFFICIAL_SITE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web
    }

    override fun isNeedRecycled(): Boolean {
        return true
    }

    override fun onBackPressed(): Boolean {
        // Falls back to the default handling when there is no manager or it returns false; true
        // means the web view consumed the back press.
        if(webManager?.onBackPressed() != true){
            return super.onBackPressed()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        webManager?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webManager?.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle(receive: LivePayReceive) {
        // The share dialog opens only when the "container" preference is false or not set.
        if(!AndroidKit.getBoolPreference("container",false)) {
            val shareInfo = ShareInfo(mTitle, mTitle, url = receive.url, isCapture = true)
            val dialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Share.ordinal)
            // Skips show when the dialog reports it is already showing.
            if (!dialog.isShow) dialog.show(this)
        }
    }

    override fun needLazyLoad(): Boolean {
        return false
    }

    companion object {

    private const val KEY_POSITION = "position"
    private const val KEY_TITLE = "title"


    fun newInstance(title: String): OfficialWebsiteFragment {
        val fragment = OfficialWebsiteFragment()
        val bundle = Bundle()
        bundle.putString(KEY_TITLE, title)
        fragment.arguments = bundle
        return fragment
    }

}
}
