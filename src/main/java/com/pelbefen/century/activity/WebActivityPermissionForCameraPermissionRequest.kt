/*
 * Pending camera permission prompt for WebActivity, held through a WeakReference so it does not
 * keep a finished activity alive.
 */
package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class WebActivityPermissionForCameraPermissionRequest(target: WebActivity) : PermissionRequest {
    private val weakTarget: WeakReference<WebActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // The answer returns to the activity's onRequestPermissionsResult with request code 10,
        // and nothing happens if the activity is gone.
        ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORCAMERA, 10)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForCamera()
    }
}
