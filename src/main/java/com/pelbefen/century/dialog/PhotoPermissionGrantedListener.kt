/*
 * Calls the dialog's selectPhoto once the storage permission requested by PhotoClickListener is
 * granted.
 */
package com.pelbefen.century.dialog

import com.easefun.polyv.foundationsdk.permission.PolyvOnGrantedListener

internal class PhotoPermissionGrantedListener(private val clickListener: PhotoClickListener) :
    PolyvOnGrantedListener {
    override fun afterPermissionsOnGranted() {
        clickListener.dialog.selectPhoto()
    }
}
