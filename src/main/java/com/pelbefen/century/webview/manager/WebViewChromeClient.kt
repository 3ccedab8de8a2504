/*
 * Chrome client for an X5 WebView that forwards page events to a WebManager. Each received title
 * becomes the manager's title and its share info. Progress updates drive a GIF loading image that
 * is hidden shortly after 100. File chooser requests are handed to the manager's showFileChooser.
 * Fullscreen video replaces the WebView inside its parent, and the fields hold that swap between
 * onShowCustomView and onHideCustomView.
 */
package com.pelbefen.century.webview.manager

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import com.bumptech.glide.load.resource.gif.GifDrawable
import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ShareInfo
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class WebViewChromeClient(private val webManager: WebManager) : WebChromeClient() {
    var mOriginalOrientation = 0
    var mOriginalSystemUiVisibility = 0
    var mNormalView: View? = null
    var mVideoView: View? = null
    /**
     * Read only by updateControls, which needs it non-null with FrameLayout layout params.
     */
    var mCustomView: View? = null
    var mCustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {

        if (webManager.showFileChooser != null) webManager.showFileChooser?.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        else filePathCallback?.onReceiveValue(null)

        // Always returns true; without showFileChooser the callback receives null so the request
        // still completes.
        return true
    }

    /**
     * Both overloads ignore the accept type and capture values and delegate to the single-argument
     * variant.
     */
    public fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
        openFileChooser(uploadMsg)
    }

    public override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        openFileChooser(uploadMsg)
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {

        // With no showFileChooser set, uploadMsg is left unanswered.
        if (webManager.showFileChooser != null) webManager.showFileChooser?.openFileChooser(uploadMsg)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {

        webManager.titles = title

        println("TAG   WebView    onReceivedTitle -->>>  title :: $title")

        // Share info is rebuilt on every title: one title fills the share title, the page title
        // and the keywords.
        webManager.shareInfo = ShareInfo(
            shareTitle = title,
            sharePageTitle = title,
            keyWords = title
        )

        webManager.initTitle(title)
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        println("TAG   WebView   onProgressChanged -->>>  progress :: $progress")

        // Runs on every progress update, so the loading GIF is set again each time.
        ImageUtil.setNormalGifImage(view?.context, null, null, webManager.mProgressBar, R.drawable.open_book, -1)

        // On 100, the bar and logo are hidden 100 ms later, and a running GIF is stopped so it
        // does not keep animating while hidden.
        if (progress == 100) {

            webManager.mHelper.postDelay({
                webManager.run {
                    mProgressBar.visibility = View.GONE
                    mLoadingLogo.visibility = View.GONE
                    // The cast is guarded because the bar's drawable is only a GifDrawable once
                    // the loader has set one.
                    if (mProgressBar.drawable is GifDrawable) {


                        val drawable = mProgressBar.drawable as GifDrawable

                        if (drawable.isRunning) {
                            drawable.stop()
                        }

                    }
                }
            }, 100)
        }
        super.onProgressChanged(view, progress)
    }


    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {

        println("TAG   WebView   onShowCustomView -->>>  callback :: $callback")

        // Assumes the WebView is attached to a ViewGroup parent.
        val webParentView = webManager.mWebView.parent as ViewGroup

        val mNormalView = webManager.mWebView

        // The web view leaves its parent and the video view joins that same parent. Both views and
        // the callback are saved so onHideCustomView can reverse the swap.
        webParentView.removeView(mNormalView)

        webParentView.addView(view)

        mVideoView = view
        this.mNormalView = mNormalView
        mCustomViewCallback = callback
    }

    /**
     * Makes the custom view fill its FrameLayout parent with zero margins and sets immersive flags
     * that hide the status and navigation bars. The layout flags keep content laid out as if those
     * bars were absent.
     */
    fun updateControls(window: Window) {

        val params = mCustomView!!.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = 0
        params.topMargin = 0
        params.leftMargin = 0
        params.rightMargin = 0
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        mCustomView!!.layoutParams = params

        val decorView = window.decorView
        val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        decorView.systemUiVisibility = uiOptions
    }


    /**
     * 隐藏视频并恢复原WebView
     */
    override fun onHideCustomView() {

        println("TAG   WebView   onHideCustomView -->>> ")

        // Notifies the engine first. Clearing the callback means a repeated hide does not notify
        // it twice.
        mCustomViewCallback?.onCustomViewHidden()

        mCustomViewCallback = null
        // Only reverses a swap that happened: mNormalView goes back into the video's parent.
        // Because mVideoView is then null, a second call does nothing.
        if (mVideoView != null) {
            val parent = mVideoView!!.parent as ViewGroup
            parent.removeView(mVideoView)
            parent.addView(mNormalView)
            mVideoView = null
        }
    }
}
