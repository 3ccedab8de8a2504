/*
 * Carries out the two outcomes of a permissions.dispatcher PermissionRequest for WebActivity.
 * proceed asks the system for PERMISSION_PERMISSIONFORREAD with request code 8, and cancel calls
 * showDeniedForRead.
 */
package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

/**
 * <p>PermissionRequest implementation for [WebActivity]</p>
 */
internal class WebActivityPermissionForReadPermissionRequest (target: WebActivity) : PermissionRequest {
    /**
     * Held weakly so that a pending request does not keep the activity alive. Both methods do
     * nothing once the activity is gone.
     */
    private val weakTarget: WeakReference<WebActivity> = WeakReference<WebActivity>(target)

    override fun proceed() {
        val target = weakTarget.get() ?:return
        ActivityCompat.requestPermissions(target, 
            PERMISSION_PERMISSIONFORREAD, 8
        )
    }

    override fun cancel() {
        val target = weakTarget.get() ?:return
        target.showDeniedForRead()
    }
    
}
