/*
 * Feeds the web view's chrome events back into the given WebManager: titles set its share info and
 * title, progress drives its GIF loading indicator, and file requests go to its showFileChooser.
 * For full-screen custom views, onShowCustomView attaches the view to the activity's decor view
 * and saves the window's UI flags and orientation, which onHideCustomView restores. The activity
 * is reached only through manager.weakReference.
 */
package com.pelbefen.century.webview.manager

import android.content.pm.ActivityInfo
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

class WebManagerChromeClient(private val manager: WebManager) : WebChromeClient() {

    /**
     * Non-null while a custom view is in full-screen mode; onShowCustomView reads it to choose
     * between showing and hiding.
     */
    var mCustomView: View? = null

    var mCustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    var mVideoView: View? = null

    var mNormalView: View? = null


    /**
     * Saved on show and restored on hide, like mOriginalOrientation below.
     */
    var mOriginalSystemUiVisibility: Int = 0 // TODO 切换视频为全屏用

    var mOriginalOrientation: Int = 0  // TODO 切换视频为全屏用

    /**
     * The title fills both ShareInfo arguments.
     */
    override fun onReceivedTitle(view: WebView?, title: String?) {
        manager.shareInfo = ShareInfo(title, title)
        manager.initTitle(title)
    }


    override fun onProgressChanged(view: WebView?, progress: Int) {
        // Runs on every progress event; the indicator is hidden only at 100.
        ImageUtil.setNormalGifImage(
            view?.context, null, null, manager.mProgressBar,
            R.drawable.open_book, -1
        )
        if (progress == 100) {
            // After the 100 delay given to mHelper.postDelay, both views are hidden and a running
            // GifDrawable is stopped.
            manager.mHelper.postDelay(object : Runnable {
                override fun run() {
                    manager.mProgressBar.visibility = View.GONE
                    manager.mLoadingLogo.visibility = View.GONE
                    if (manager.mProgressBar.drawable is GifDrawable) {
                        (manager.mProgressBar.drawable as GifDrawable)?.apply {
                            if (isRunning) {
                                stop()
                            }
                        }
                    }
                }
            }, 100)

        }
        super.onProgressChanged(view, progress)
    }

    // TODO  切换视频全屏
    override fun onShowCustomView(
        view: View?,
        callback: IX5WebChromeClient.CustomViewCallback?
    ) {
        // A second show request acts as a toggle: the attached view is hidden and the new view and
        // callback are dropped.
        if (mCustomView != null) {
            onHideCustomView()
            return
        }
        if (mCustomView == null) {
            mCustomView = view
            // If the activity is gone, mCustomView is still set but nothing is attached or saved.
            if (manager.weakReference != null) {

                manager.weakReference?.get()?.let { activity ->
                    mOriginalSystemUiVisibility = activity.window.decorView.getSystemUiVisibility()
                    mOriginalOrientation = activity.getRequestedOrientation()

                    // 修改当前APP窗口的状态，实现全屏
                    (activity.window.decorView as FrameLayout).addView(
                        mCustomView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                    // TODO 隐藏状态栏
                    activity.window.decorView.systemUiVisibility = WebManager.FULL_SCREEN_SETTING
                    // TODO 旋转方向
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    // Each system UI visibility change re-applies full screen through
                    // updateControls.
                    mCustomView?.setOnSystemUiVisibilityChangeListener(object :
                        View.OnSystemUiVisibilityChangeListener {
                        override fun onSystemUiVisibilityChange(visibility: Int) {
                            updateControls(activity.window)
                        }

                    })

                }
            }

        }
        // Kept even when the activity could not be reached.
        mCustomViewCallback = callback
    }

    /**
     * Needs mCustomView attached to the decor view, whose FrameLayout type makes the LayoutParams
     * cast hold; margins are zeroed and size set to match parent before the full-screen flags are
     * set again.
     */
    fun updateControls(window: Window) {
        val params: FrameLayout.LayoutParams = mCustomView!!
            .getLayoutParams() as FrameLayout.LayoutParams
        params.bottomMargin = 0
        params.topMargin = 0
        params.leftMargin = 0
        params.rightMargin = 0
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        mCustomView!!.layoutParams = params
        window.decorView.systemUiVisibility = WebManager.FULL_SCREEN_SETTING
    }


    override fun onHideCustomView() {

        // Only a reachable activity gets restored; otherwise mCustomView and the callback stay
        // set.
        if (manager.weakReference != null)
            manager?.weakReference?.get()?.let { activity ->
                (activity.window.decorView as FrameLayout).removeView(mCustomView)

                mCustomView = null
                activity.window.decorView.systemUiVisibility = mOriginalSystemUiVisibility
                activity.requestedOrientation = mOriginalOrientation
                mCustomViewCallback?.onCustomViewHidden()
                mCustomViewCallback = null
            }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        if (manager.showFileChooser != null) {
            manager.showFileChooser?.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
        // Reports the request as handled only when a chooser is registered.
        return manager.showFileChooser != null
    }


    // TODO 自定义选择框 用来选择 打开文件
    fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?) {

        // The accept and capture types are dropped; both overloads reduce to the one-argument
        // form.
        openFileChooser(uploadFile)

    }

    override fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?, captureType: String?) {

        openFileChooser(uploadFile)

    }

    fun openFileChooser(uploadFile: ValueCallback<Uri>?) {

        // With no showFileChooser, uploadFile is never invoked.
        if (manager.showFileChooser != null) {
            manager.showFileChooser?.openFileChooser(uploadFile)
        }

    }


}
