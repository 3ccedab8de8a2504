/*
 * PermissionRequest handed to the rationale dialog, holding the activity weakly: proceed asks the
 * system for both storage permissions, cancel shows the denial toast, and both do nothing once the
 * activity is gone.
 */
package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class WebVideoActivityPermissionForExternalStoragePermissionRequest(target: WebVideoActivity) : PermissionRequest {

    private val weakTarget: WeakReference<WebVideoActivity> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.let {
            ActivityCompat.requestPermissions(it, WEB_VIDEO_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, WEB_VIDEO_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
        }
    }

    override fun cancel() {
        weakTarget.get()?.let {
            it.showDeniedForStorage()
        }
    }
}
