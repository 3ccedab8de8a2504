/*
 * Requests storage permission on click, and leaves photo selection to
 * PhotoPermissionGrantedListener once the request reports the permission as granted.
 */
package com.pelbefen.century.dialog

import android.Manifest
import android.view.View

import com.pelbefen.century.exts.ToastEx

internal class PhotoClickListener(val dialog: LiveDiscussionDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        //存储权限
        val isPermission = dialog.permissionManager!!.permissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .opstrs(-1)
            .meanings("存储权限")
            .setOnGrantedListener(PhotoPermissionGrantedListener(this)) //申请权限
            .request()

        // When request() returns false, a toast asks the user to allow storage permission.
        if (!isPermission) {
            ToastEx.show("请允许存储权限后再选择图片")
        }
    }
}
