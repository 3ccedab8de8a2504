/*
 * Requests storage and camera permissions when its view is clicked, and leaves opening the camera
 * to CameraPermissionGrantedListener once the request reports both as granted.
 */
package com.pelbefen.century.dialog

import android.Manifest
import android.view.View

import com.pelbefen.century.exts.ToastEx

internal class CameraClickListener(val dialog: LiveDiscussionDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        //拍照权限
        val isPermission = dialog.permissionManager!!.permissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
            .opstrs(-1, 26)
            .meanings("存储权限", "相机权限")
            .setOnGrantedListener(CameraPermissionGrantedListener(this))
            .request()
        // When request() returns false, a toast asks the user to allow both permissions.
        if (!isPermission) {
            ToastEx.show("请允许存储和相机权限后再拍摄")
        }
    }

}
