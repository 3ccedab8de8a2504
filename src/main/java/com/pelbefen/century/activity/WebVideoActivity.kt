/*
 * Hosts a pooled BridgeWebView that shows the URL passed in the intent, and hands page behaviour,
 * back navigation and lifecycle calls to a WebManager. init reads the URL, puts the web view first
 * in the web root container, syncs X5 cookies for that URL, then builds the manager and installs
 * callbacks whose save-to-album hook starts the storage permission flow. ImageReceiver events
 * arriving over EventBus are decoded from Base64 and shown in a share dialog, but only while the
 * is_live_H5 preference is true. Permission results pass through the dispatcher extension
 * functions declared alongside, which call back into the annotated methods here.
 */
package com.pelbefen.century.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.ImageReceiver
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.utils.QrCodeUtil
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.ToolBarEx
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

class WebVideoActivity : BaseActivity() {

    private var mWebRoot: FrameLayout? = null
    private var webView: BridgeWebView? = null

    private var url: String? = null
    private var mWebManager: WebManager? = null
    private var mProgressbar: ImageView? = null
    /**
     * Path handed over by savePostToAlum and read only once storage access is confirmed; it is
     * never cleared, so a later grant saves the last path again.
     */
    private var picPath: String? = null
    private var shareDialog: ShareDialog? = null

    override fun getContentId(): Int {
        return R.layout.activity_web
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()

        // open() always sets this extra; an intent without it leaves url null and the url!! calls
        // below throw.
        url = intent.getStringExtra(KEY_URL)
        val rootView = findViewById<LinearLayout>(R.id.root_view)
        rootView.doOnApplyWindowInsets()

        // A no-op listener makes the toolbar clickable, so taps on it are consumed instead of
        // reaching views underneath.
        findViewById<ToolBarEx>(R.id.toolbar_ex).setOnClickListener { }

        mProgressbar = mHelper?.getView(R.id.progress_bar)
        mWebRoot = mHelper?.getView(R.id.web_root)

        // The view comes from WebPools, not the layout, so it needs an id assigned by hand for
        // lookups by R.id.bridgeWebView.
        webView = WebPools.getInstance().acquireWebView(this)
        webView?.id = R.id.bridgeWebView
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Index 0 puts the web view below the container's other children in drawing order, and
        // resetWebView relies on it sitting at index 0.
        mWebRoot?.addView(webView, 0, params)
        CookieUtilsKt.syncX5Cookie(this, url!!)

        mWebManager = WebManager("", url!!, mHelper!!, webView!!)
        mWebManager?.showFileChooser = object : WebManager.onShowFileChooser{
            override fun openFileChooser(valueCallback: ValueCallback<Uri>?) {

            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {

            }

            // If storage permission is already held the picture is saved at once; otherwise the
            // save waits for the rationale dialog or the system prompt and happens only if
            // permission is granted.
            override fun savePostToAlum(path: String?) {
                picPath = path
                permissionForExternalStorageWithPermissionCheck()
            }

        }
        mWebManager?.setContext(this)
    }


    /**
     * Runs on the main thread because it builds and shows a dialog; image is assumed non-null and
     * a null value throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(imageReceiver: ImageReceiver) {
        val isH5Live = AndroidKit.getBoolPreference("is_live_H5", false)
        println("TAG  WebVideoActivity  --->>> isH5Live :: $isH5Live")
        if (isH5Live) {
            decodeBitmap(imageReceiver.image!!)
        }
    }

    /**
     * The two-argument call resolves to the dispatcher extension, which handles only its own
     * request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionForExternalStorage() {
        // A null or empty path skips the save even when permission was granted.
        if (!TextUtils.isEmpty(picPath)) {
            QrCodeUtil.savePicture(baseContext, picPath!!)
        }
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationalForStorage(request: PermissionRequest?) {
        showRationaleDialog("打开相册需要能访问存储权限", request!!)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForStorage() {
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskAgain() {
        showNeverAsk()
    }

    /**
     * Offered once the user has blocked further prompts; the neutral button opens this app's
     * system settings page through a package URI, and the dialog cannot be dismissed by tapping
     * outside it.
     */
    private fun showNeverAsk() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.permission_tip)
            .setMessage(R.string.permission_camera_never_ask)
            .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
            .setNeutralButton(R.string.go_to_setting) { dialog, which ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                startActivity(intent)
            }.setCancelable(false).create()
        dialog.show()
    }

    /**
     * Denying calls request.cancel(), which shows the denial toast, and agreeing calls
     * request.proceed(), which asks the system for both permissions.
     */
    private fun showRationaleDialog(content: String, request: PermissionRequest) {
        AlertDialog.Builder(this).setMessage(content)
            .setNegativeButton("拒绝") { dialog, which -> request.cancel() }
            .setPositiveButton("同意") { dialog, which -> request.proceed() }.setCancelable(false).show()
    }

    /**
     * BitmapFactory returns null when the bytes are not a decodable image, and that null bitmap is
     * passed straight to the share dialog.
     */
    private fun decodeBitmap(imageStr: String) {
        val imageBytes = Base64.decode(imageStr, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        shareDialog = ShareDialog.newInstance(null, bitmap, ShareDialog.ShareType.H5_Share.ordinal)
        shareDialog?.show(this)
    }

    /**
     * Destroys the current view, takes a fresh one from the pool at index 0 and builds a new
     * manager; unlike init it sets neither the view id nor the file-chooser callbacks.
     */
    private fun resetWebView() {
        webView?.destroy()
        mWebRoot?.removeViewAt(0)
        mProgressbar?.setVisibility(View.VISIBLE)

        webView = WebPools.getInstance().acquireWebView(this)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mWebRoot?.addView(webView, 0, params)

        CookieUtilsKt.syncX5Cookie(this, url!!)

        mWebManager = WebManager("", url!!, mHelper!!, webView!!)
        mWebManager?.setContext(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()
        mWebManager?.onResume()
    }

    /**
     * The manager is torn down before super.onDestroy so it still works against a live activity.
     */
    override fun onDestroy() {
        mWebManager?.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The manager returns true when it has handled the press itself; only otherwise does the
        // activity close. It must be set, so this relies on init having run.
        if (!mWebManager!!.onBackPressed()) super.onBackPressed()
    }


    companion object {

        const val KEY_URL = "url"

        @JvmStatic
        fun open(context: Context, url: String): Boolean {
            val intent = Intent(context, WebVideoActivity::class.java)
            println("TAG  WebVideoActivity ->  open ->> $url")
            intent.putExtra(KEY_URL, url)
            // NEW_TASK lets a non-activity context such as the application start this screen; the
            // result is whatever IntentHelper.OpenIntent reports.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
