/*
 * Hosts a BridgeWebView for Urls.URL_POMEGRANATE_CLUB and lets the page save a poster image to the
 * gallery. initView reads the title argument, then either loads at once or shows an error status
 * whose retry loads once there is a connection again. loadWebView gets a view from WebPools, puts
 * it under the other children of mWebRoot, syncs cookies and builds a WebManager, which then
 * receives back, resume and destroy calls. A save request keeps its path in picPath and starts the
 * storage permission flow, which ends in permissionForExternalStorage. An EventBus payment result
 * asks the page to refresh.
 */
package com.pelbefen.century.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.utils.QrCodeUtil
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.StatusFrameLayout
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class PomegranateFragment : BaseFragment() {

    private var mTitle: String? = null
    private var webView: BridgeWebView? = null
    private var mWebRoot: FrameLayout? = null
    private var mProgressbar: ImageView? = null
    private var mStatusLayout: StatusFrameLayout? = null

    /**
     * Stays null until loadWebView runs, so while offline every ?. call on it is skipped and
     * onBackPressed falls through to the base class.
     */
    private var webManager: WebManager? = null

    private var mPosition = -1
    /** 临时保存二维码原图 */
    private var picPath: String? = null

    public override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }

    public override fun initView(savedInstanceState: Bundle?) {
        mTitle = arguments?.getString(KEY_TITLE)
        mPosition = arguments?.getInt(KEY_POSITION, -1) ?: throw NullPointerException()

        mWebRoot = viewHelper?.getView(R.id.web_root)
        mProgressbar = viewHelper?.getView(R.id.progressbar)
        mStatusLayout = viewHelper?.getView(R.id.status_layout)

        // hasInternet!! throws if the fragment has no base activity. When offline, the error
        // status replaces the progress image, and retry checks the connection again: if it is
        // still offline nothing changes, otherwise the status hides, the progress shows and the
        // page loads.
        if (!baseActivity?.hasInternet!!) {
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
            loadWebView()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web
    }

    private fun loadWebView() {
        val startTime = System.currentTimeMillis()

        webView = WebPools.getInstance().acquireWebView(activity)
        println("TAG   PomegranateFragment -->>> = webView -->> $webView")
        webView?.id = R.id.bridgeWebView
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Index 0 places the web view below the progress image and status layout in the
        // FrameLayout's drawing order.
        mWebRoot?.addView(webView, 0, layoutParams)

        // Cookies for the club URL are synced before WebManager is built with the same URL; a
        // detached fragment (null context) throws here.
        CookieUtilsKt.syncX5Cookie(context ?: throw NullPointerException(), Urls.URL_POMEGRANATE_CLUB)
        println("TAG  PomegranateFragment ->  initWebViewTime ->> ${System.currentTimeMillis() - startTime } ")
        // A null viewHelper or webView throws NullPointerException instead of building a
        // half-wired manager.
        webManager = WebManager(mTitle, Urls.URL_POMEGRANATE_CLUB, viewHelper ?: throw NullPointerException(), webView ?: throw NullPointerException())
        webManager?.showFileChooser = (object : WebManager.onShowFileChooser {
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {

            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {

            }

            // The path goes into a field because access may only be granted later, through the
            // rationale dialog or onRequestPermissionsResult; permissionForExternalStorage reads
            // it back at that point.
            override fun savePostToAlum(picPath: String?) {
                this@PomegranateFragment.picPath = picPath
                permissionForExternalStorageWithPermissionCheck()
            }
        })
    }


    /**
     * 释放Webview
     */
    private fun resetWebview(position: Int) {
        webView?.destroy()
        mWebRoot?.removeViewAt(0)
        mProgressbar?.visibility = View.VISIBLE
        webView = WebPools.getInstance().acquireWebView(activity)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mWebRoot?.addView(webView, 0, layoutParams)

        CookieUtilsKt.syncX5Cookie(context ?: throw NullPointerException(), Urls.URL_POMEGRANATE_CLUB)
        webManager = WebManager(mTitle, Urls.URL_POMEGRANATE_CLUB, viewHelper ?: throw NullPointerException(), webView ?: throw NullPointerException())
    }

    public override fun isNeedRecycled(): Boolean {
        return true
    }


    /**
     * WebManager gets the first chance to handle back; if it returns false or is null, the base
     * fragment decides, otherwise the press counts as handled.
     */
    public override fun onBackPressed(): Boolean {

        return if (!(webManager?.onBackPressed() ?: false)) {
            super.onBackPressed()
        } else {
            true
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

    /**
     * The two-argument call resolves to the extension in PomegranateFragmentPermissionsDispatcher,
     * which sends the storage request code on to the save or to the denial handlers.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun needLazyLoad(): Boolean {
        return false
    }


    //**************************************消息通信*************************************************
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdatePost) {

    }

    /**
     * Only a UI_WXPAYRESULT event with the pay_state preference set causes a refresh: the page's
     * refleshNowPage handler is called with empty data and no callback, then the flag is cleared
     * so later events do nothing. With no manager yet, the flag stays set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(innerPoster: InnerPoster) {
        if (innerPoster.protocolType() === ProtocolType.UI_WXPAYRESULT) {
            if (AndroidKit.getBoolPreference("pay_state", false)) {
                if (webManager != null) {
                    println("TAG  ----- start notify ---   h5")
                    webManager?.callHandler("refleshNowPage", "", null)
                    println("TAG  ----- start notify ---   h5   222 ")
                    AndroidKit.setPreference("pay_state", false)
                }
            }
        }
    }
    ///////-------------------------- 相册权限处理 ------------------------------/
    /**
     * Permission check for [Manifest.permission.READ_EXTERNAL_STORAGE] &
     * [Manifest.permission.WRITE_EXTERNAL_STORAGE]
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionForExternalStorage() {
        // Reached through the dispatcher only once both permissions are held; picPath must already
        // be set by savePostToAlum, or this throws NullPointerException.
        QrCodeUtil.savePicture(context ?: throw NullPointerException(), picPath ?: throw NullPointerException())
    }

    /** Denied for [.permissionForExternalStorage].  */
    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForStorage() {
        // Shown when the user refuses in the rationale dialog, or denies the system prompt while a
        // rationale can still be shown.
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    /** Retry for [.permissionForExternalStorage].  */
    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationalForStorage(request: PermissionRequest?) {
        // The dispatcher always passes a new request object, so the !! holds on that path.
        showRationaleDialog("打开相册需要能访问存储权限", request!!)
    }

    /** 关于请求权限被拒绝时，弹出对话框（检查是否重试，或者告诉用户对话框授权存储权限）*/
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskAgain() {
        showNeverAsk()
    }

    /**
     * Used once the system will no longer prompt. Back and outside taps do not close it; Cancel
     * just dismisses it, and the neutral button opens this app's details page in system settings,
     * where access can be granted by hand.
     */
    private fun showNeverAsk() {
        val dialog = AlertDialog.Builder(activity ?: throw NullPointerException())
                .setTitle(R.string.permission_tip)
                .setMessage(R.string.permission_camera_never_ask)
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
                .setNeutralButton(R.string.go_to_setting) { dialog, which ->
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", activity?.packageName, null)
                    startActivity(intent)
                }
                .setCancelable(false)
                .create()
        dialog.show()
    }

    /**
     * This dialog is not cancelable either, so the user must choose: 拒绝 calls cancel, which ends
     * in showDeniedForStorage, and 同意 calls proceed, which asks the system for both permissions
     * again.
     */
    private fun showRationaleDialog(message: String, request: PermissionRequest) {
        AlertDialog.Builder(activity ?: throw NullPointerException())
                .setMessage(message)
                .setNegativeButton("拒绝") { _, _ ->
                    request.cancel()
                }
                .setPositiveButton("同意") { _, _ ->
                    request.proceed()
                }
                .setCancelable(false)
                .show()
    }


    companion object {

        /**
         * Bundle keys shared by newInstance and initView.
         */
        private val KEY_TITLE = "title"
        private val KEY_POSITION = "position"

        /**
         * @return allways return a not null instance.
         */
        @JvmStatic
        fun newInstance(
                title: String): PomegranateFragment {
            // Only the title is stored, so initView reads the KEY_POSITION default of -1.
            val fragment =
                    PomegranateFragment()
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }


}
