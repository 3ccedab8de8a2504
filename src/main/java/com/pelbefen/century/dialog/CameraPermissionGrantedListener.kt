/*
 * Opens the dialog's camera once the permission request started by CameraClickListener reports its
 * permissions as granted.
 */
package com.pelbefen.century.dialog

import com.easefun.polyv.foundationsdk.permission.PolyvOnGrantedListener

internal class CameraPermissionGrantedListener(private val clickListener: CameraClickListener) :
    PolyvOnGrantedListener {

    override fun afterPermissionsOnGranted() {
        clickListener.dialog.openCamera()
    }
}
