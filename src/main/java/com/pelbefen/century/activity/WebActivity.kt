package com.pelbefen.century.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.utils.QrCodeUtil
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.widget.ToolBarEx
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest

/**
 * The in-app browser: a pooled BridgeWebView run by WebManager for the page at KEY_URL. A page's
 * file input picks an image or takes a photo (camera and storage permission), and a long-pressed
 * image is saved to the album (storage permission).
 */
open class WebActivity : BaseActivity() {

    private var mWebRoot: FrameLayout? = null
    private var webView: BridgeWebView? = null
    private var url: String? = null
    private var mWebManager: WebManager? = null
    private var picPath: String? = null

    /**
     * The page's pending file input. Exactly one of the two is set while a choice is open; it must
     * always be answered, with null when nothing was chosen.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mUploadMessage: ValueCallback<Uri>? = null
    private var mCameraUri: Uri? = null

    override fun getContentId(): Int {
        return R.layout.activity_web
    }

    /**
     * The title shown in the toolbar; the page's own title bar is used when it is empty.
     */
    open fun getPageTitle(): String = intent.getStringExtra(KEY_TITLE) ?: ""

    override fun init(savedInstanceState: Bundle?) {
        url = intent.getStringExtra(KEY_URL)
        if (TextUtils.isEmpty(url)) {
            finish()
            return
        }
        findViewById<ToolBarEx>(R.id.toolbar_ex).doOnApplyWindowInsets()
        mWebRoot = mHelper?.getView(R.id.web_root)

        // Index 0 keeps the web view below the other children of web_root.
        webView = WebPools.getInstance().acquireWebView(this)
        webView?.id = R.id.bridgeWebView
        mWebRoot?.addView(
            webView, 0,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        // Cookies for the url are synced before the manager loads it.
        CookieUtilsKt.syncX5Cookie(this, url!!)

        mWebManager = WebManager(getPageTitle(), url!!, mHelper!!, webView!!)
        mWebManager?.showFileChooser = object : WebManager.onShowFileChooser {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ) {
                cancelFileChooser()
                mFilePathCallback = filePathCallback
                permissionForCameraWithPermissionCheck()
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                cancelFileChooser()
                mUploadMessage = uploadMsg
                permissionForCameraWithPermissionCheck()
            }

            override fun savePostToAlum(path: String?) {
                // Kept in a field: permissionForExternalStorage may run only after the user
                // answers the permission prompt.
                picPath = path
                permissionForExternalStorageWithPermissionCheck()
            }
        }
        mWebManager?.setContext(this)
    }

    /**
     * Offers the photo albums and the camera in one chooser. The camera writes into a new album
     * entry, which is why storage permission comes with the camera.
     */
    @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionForCamera() {
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
        val chooser = Intent.createChooser(pickIntent, "选择图片")

        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "web_" + System.currentTimeMillis() + ".jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        mCameraUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        mCameraUri?.let {
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, it)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(captureIntent))
        }
        startActivityForResult(chooser, REQUEST_FILE_CHOOSER)
    }

    @OnShowRationale(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationalForCamera(request: PermissionRequest) {
        showRationaleDialog("选择或拍摄图片需要相机和存储权限", request)
    }

    @OnPermissionDenied(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForCamera() {
        cancelFileChooser()
        ToastEx.show("相机许可被拒绝，请考虑授予它才可以选择图片")
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskAgainForCamera() {
        cancelFileChooser()
        showNeverAsk()
    }

    /**
     * Saves the long-pressed image. A null or empty picPath saves nothing.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionForExternalStorage() {
        if (!TextUtils.isEmpty(picPath)) {
            QrCodeUtil.savePicture(baseContext, picPath!!)
        }
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationalForStorage(request: PermissionRequest) {
        showRationaleDialog("保存图片到相册需要存储权限", request)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForStorage() {
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以保存图片")
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskAgain() {
        showNeverAsk()
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showDeniedForRead() {
        ToastEx.show("读取存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_FILE_CHOOSER) return
        // A picked image comes back as data; a photo was written to mCameraUri.
        val result: Uri? = if (resultCode == Activity.RESULT_OK) data?.data ?: mCameraUri else null
        if (result != mCameraUri) {
            mCameraUri?.let { contentResolver.delete(it, null, null) }
        }
        mCameraUri = null
        mFilePathCallback?.onReceiveValue(if (result == null) null else arrayOf(result))
        mUploadMessage?.onReceiveValue(result)
        mFilePathCallback = null
        mUploadMessage = null
    }

    /**
     * Answers a pending file input with nothing, so the page can ask again.
     */
    private fun cancelFileChooser() {
        mFilePathCallback?.onReceiveValue(null)
        mUploadMessage?.onReceiveValue(null)
        mFilePathCallback = null
        mUploadMessage = null
    }

    /**
     * The dialog can't be cancelled, so the user must pick Cancel or open this app's details page
     * in Settings.
     */
    private fun showNeverAsk() {
        AlertDialog.Builder(this)
            .setTitle(R.string.permission_tip)
            .setMessage(R.string.permission_camera_never_ask)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setNeutralButton(R.string.go_to_setting) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }.setCancelable(false).create().show()
    }

    /**
     * Every request ends in proceed() or cancel(), since the dialog can't be dismissed.
     */
    private fun showRationaleDialog(content: String, request: PermissionRequest) {
        AlertDialog.Builder(this).setMessage(content)
            .setNegativeButton("拒绝") { _, _ -> request.cancel() }
            .setPositiveButton("同意") { _, _ -> request.proceed() }
            .setCancelable(false).show()
    }

    override fun onResume() {
        super.onResume()
        mWebManager?.onResume()
    }

    override fun onDestroy() {
        cancelFileChooser()
        mWebManager?.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The manager goes back in the page's history first; the screen closes only when there
        // is nothing to go back to.
        if (mWebManager?.onBackPressed() != true) super.onBackPressed()
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"
        private const val REQUEST_FILE_CHOOSER = 1001

        @JvmStatic
        fun open(context: Context?, url: String?): Boolean {
            if (context == null || TextUtils.isEmpty(url)) return false
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(KEY_URL, url)
            // NEW_TASK lets a non-Activity context start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
