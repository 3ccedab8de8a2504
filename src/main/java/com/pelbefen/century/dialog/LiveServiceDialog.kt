/*
 * Shows a service image whose URL is read from the "service_image" preference, closes on a tap on
 * the root view, and saves the image on a long press. Saving renders the shown drawable to a
 * bitmap and passes it to the permission check in the dispatcher file. That check either saves at
 * once or goes through the public callbacks below, so those must keep their names and signatures.
 */
package com.pelbefen.century.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.utils.QrCodeUtil

import permissions.dispatcher.PermissionRequest

class LiveServiceDialog : BaseDialog() {

    companion object {
        @JvmStatic
        fun newInstance(qrImage: String = "") = LiveServiceDialog().apply {
            arguments = Bundle().apply {
            }
        }
    }


    private var serviceIv:ImageView? = null
    override fun getLayoutId(): Int = R.layout.dialog_live_service




    override fun getDialogTag(): String = LiveServiceDialog::class.java.name


    override fun initView(){
        // Empty when the preference was never set; then no image is loaded and the layout's own
        // content stays.
        val serviceUrl = AndroidKit.getStringPreference("service_image","")
        serviceIv = mHelper?.getView(R.id.service_image)

        if (!TextUtils.isEmpty(serviceUrl)){
            ImageUtil.setImage(context, null, null, serviceIv!!, serviceUrl, R.drawable.ic_qr_code)
        }

        mHelper.setLongClick(R.id.service_image) {
            saveServiceImage()
            true
        }
        mHelper.setClick(R.id.root_fl){
            this.dismiss()
        }
    }

    private fun saveServiceImage() {
        val serviceImage = view!!.findViewById<ImageView>(R.id.service_image)
        val drawable: Drawable = serviceImage.drawable
        this.serviceIv?.isDrawingCacheEnabled = true
        this.serviceIv?.drawingCache
        this.serviceIv?.isDrawingCacheEnabled = false
        // The bitmap is taken from whatever drawable the view shows at the moment of the long
        // press.
        val bitmap: Bitmap? = QrCodeUtil.getDrawableBitmap(drawable)
        permissionForExternalStorageWithPermissionCheck(bitmap)

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // With two arguments this call binds to the extension in the dispatcher file, not to this
        // override, so it does not recurse; the result is handled there and no super call is made.
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    /**
     * Reached only once both storage permissions are held, either directly from the check or
     * through the pending request's grant.
     */
    fun permissionForExternalStorage(bitmap: Bitmap?) {
        QrCodeUtil.savePictureByBitmap(context!!, bitmap)
    }


    fun showDeniedForStorage() {
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    fun showRationalForStorage(request: PermissionRequest?) {
        showRationaleDialog("需要能访问存储权限", request!!)
    }

    fun showNeverAskAgain() {
        showNeverAsk()
    }

    private fun showNeverAsk() {

        // The neutral button opens this app's system settings page, where the permission can still
        // be granted; the dialog cannot be dismissed by back or outside taps.
        val neverAskDialog = AlertDialog.Builder(context!!)
            .setTitle(R.string.permission_tip)
            .setMessage(R.string.permission_camera_never_ask)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setNeutralButton(R.string.go_to_setting) { _, _ ->

                Intent().apply {
                    this.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    this.data = Uri.fromParts("package", this@LiveServiceDialog.context?.packageName, null)
                    this@LiveServiceDialog.startActivity(this)
                }


            }
            .setCancelable(false).create()
        neverAskDialog.show()

    }
    private fun showRationaleDialog(
            content: String,
            request: PermissionRequest) {

        // The refuse button cancels the pending request, which shows the denial toast; the agree
        // button proceeds, which issues the system permission request.
        val builder = AlertDialog.Builder(context!!)
                .setMessage(content)
                .setNegativeButton("拒绝") { _, _ -> request.cancel() }
                .setPositiveButton("同意") { _, _ -> request.proceed() }
                .setCancelable(false)
        builder.show()

    }
}
