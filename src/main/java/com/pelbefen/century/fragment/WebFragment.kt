/*
 * Shows a web page picked by column position inside a pooled BridgeWebView that a WebManager then
 * drives. newInstance stores the position and title as arguments, and initView reads them back and
 * finds the root, progress indicator and status views. When online it loads at once; when offline
 * it shows an error state whose retry button loads the page once a connection is found.
 * loadWebView and resetWebview both take a view from WebPools, put it at the bottom of mWebRoot,
 * sync cookies for the URL and build a new WebManager, which then receives back, resume and
 * destroy calls. Each UpdatePost event, handled after init calls register_bus, rebuilds the web
 * view for the same position.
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
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.StatusFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebFragment : BaseFragment() {

      private var webView: BridgeWebView? = null
      private var mWebRoot: FrameLayout? = null
      private var mStatusLayout: StatusFrameLayout? = null
      private var mProgressbar: ImageView? = null
      private var mTitle: String? = null
      private var webManager: WebManager? = null
      /**
       * Stays -1 when no position was passed, and parseUrl turns -1 into an empty URL.
       */
      private var mPosition = -1

      override fun initView(savedInstanceState: Bundle?) {
            val args = arguments
            mTitle = arguments?.getString(KEY_TITLE)
            // The -1 default covers a missing key; the exception is thrown only when the arguments
            // Bundle itself is null.
            mPosition = args?.getInt(KEY_POSITION, -1) ?: throw NullPointerException()
            mWebRoot = viewHelper?.getView(R.id.web_root)
            mProgressbar = viewHelper?.getView(R.id.progressbar)
            mStatusLayout = viewHelper?.getView(R.id.status_layout)

            // Connectivity is read once here; a null baseActivity throws instead of being treated
            // as offline.
            val hasInternet = baseActivity?.hasInternet ?: throw NullPointerException()
          if (!hasInternet) { // 无网络时显示错误页，可重试
              mStatusLayout?.visibility = View.VISIBLE
              mProgressbar?.visibility = View.GONE
              mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
              // Connectivity is checked again on each press; while still offline the press does
              // nothing and the error view stays, so the user can retry again.
              mStatusLayout?.setReTry {
                 val isInternet =   baseActivity?.hasInternet ?: throw NullPointerException()
                 if (isInternet){
                     mStatusLayout?.visibility = View.GONE
                     mProgressbar?.visibility = View.VISIBLE
                     loadWebView()
                 }
              }
          }else {
              loadWebView()
          }
      }

      private fun loadWebView() {
            System.currentTimeMillis()
            webView = WebPools.getInstance().acquireWebView(activity)
            println("TAG   WebFragment -->>> = webView -->> $webView")
            webView?.id = R.id.bridgeWebView
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Index 0 draws the web view first, so any views already in mWebRoot sit on top of it.
            mWebRoot?.addView(webView, 0, layoutParams) // 需要在前面
            // 同步cookies
            CookieUtilsKt.syncCookie(context!!, parseUrl(mPosition))
            System.currentTimeMillis()
            // WebManager gets the title, URL, view helper and web view, and throws here if the
            // helper or view is null.
            webManager = WebManager(mTitle, parseUrl(mPosition), viewHelper ?: throw NullPointerException(), webView ?: throw NullPointerException())
      }

      override fun init(savedInstanceState: Bundle?) {
             register_bus()
      }

      /**
       * For example, 3 gives URL_POMEGRANATE_CLUB, 4 gives URL_COURSE_RECOMMEND and 6 gives
       * URL_THE_DAILY_SAY; any other value, the -1 default included, gives an empty string.
       */
      private fun parseUrl(position: Int): String { // 按栏目位置返回页面地址
          return  when (position) {
                 6 ->  {
                      Urls.URL_THE_DAILY_SAY
                  }
                 3 ->  {
                      Urls.URL_POMEGRANATE_CLUB
                 }
                 4 ->  { // 课程推荐
                     Urls.URL_COURSE_RECOMMEND
                  }
                  else -> ""
                }
      }

      /**
       * Differs from loadWebView in that it shows the progress indicator itself and syncs cookies
       * through syncX5Cookie.
       */
      private fun resetWebview(position: Int) { // 刷新web = 全量
            // When no page was ever loaded (offline start) webView is null, so these steps are
            // skipped and a new view is still added, which loads the page without the retry path.
            webView?.destroy()
            // The previous web view, if one was added, is taken out of mWebRoot.
            webView?.let { mWebRoot?.removeView(it) }
            mProgressbar?.visibility = View.VISIBLE
            webView = WebPools.getInstance().acquireWebView(activity)
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mWebRoot?.addView(webView, 0, layoutParams) // 需要在前面
            CookieUtilsKt.syncX5Cookie(context!!, parseUrl(position))
            webManager = WebManager(mTitle, parseUrl(position), viewHelper ?: throw NullPointerException(), webView ?: throw NullPointerException())
      }

      @Subscribe(threadMode = ThreadMode.MAIN)
      fun handleProtocol(ret: UpdatePost) {
           // Every UpdatePost reloads the page for the mPosition this fragment was created with.
           resetWebview(mPosition)
      }

      /**
       * 处理返回
       */
      override fun onBackPressed(): Boolean {
            // A true result from WebManager means it handled back itself; if it returns false, or
            // no page was loaded and webManager is null, the base class decides.
            return if (webManager?.onBackPressed() == true) { // web内部优先
                  true
            } else super.onBackPressed()
      }

      override fun onResume() {
            super.onResume()
            webManager?.onResume()
      }

      /**
       * webManager is null if the page was never loaded, and then only the base class cleanup
       * runs.
       */
      override fun onDestroy() {
            super.onDestroy()
            webManager?.onDestroy()
      }

      /**
       * Only code 1 returns true; 2 to 5 and any other code fall through to false.
       */
      private fun hasQualification(code: Int): Boolean {
            when (code) {
                  1 -> return true
                  2 -> {
                  }
                  3 -> {
                  }
                  4 -> {
                  }
                  5 -> {
                  }
                  else -> {
                  }
            }
            return false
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

      companion object {
            private const val KEY_POSITION = "position"
            private const val KEY_TITLE = "title"

            /**
             * Values placed in the arguments Bundle are kept by Android when it recreates the
             * fragment, so initView can read them again.
             */
            @JvmStatic
            fun newInstance(position: Int, title: String): WebFragment {
                  val fragment = WebFragment()
                  val args = Bundle()
                  args.putString(KEY_TITLE, title)
                  args.putInt(KEY_POSITION, position)
                  fragment.arguments = args
                  return fragment
            }
      }
}
