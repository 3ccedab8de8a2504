/*
 * Guards permissionForPhoneState behind READ_PHONE_STATE, using the PermissionsDispatcher
 * library's PermissionUtils. If the permission is already held, the call goes straight through.
 * Otherwise a pending request is saved, and either the rationale is shown or the system dialog is
 * opened. The activity must pass its permission result to onRequestPermissionsResult, which grants
 * the pending request or shows a denial message and then drops it.
 */
@file:JvmName("VideoPlayDetailActivityPermissionsDispatcher")

package com.pelbefen.century.activity

import android.Manifest
import androidx.core.app.ActivityCompat
import com.pelbefen.century.net.RetTypes
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal val PERMISSION_PERMISSIONFORPHONESTATE = arrayOf(
    Manifest.permission.READ_PHONE_STATE)

internal const val REQUEST_PERMISSIONFORPHONESTATE = 14


/**
 * There is a single file-level slot shared by all activity instances, so a second call made before
 * the result arrives overwrites the first call's model and auto.
 */
private var PENDING_PERMISSIONFORPHONESTATE: GrantableRequest? = null

internal fun VideoPlayDetailActivity.permissionForPhoneStateWithPermissionCheck(
        model: RetTypes.Media.VideoModel,
        auto: Boolean
) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_PERMISSIONFORPHONESTATE)) {
        permissionForPhoneState(model, auto)
    } else {
        PENDING_PERMISSIONFORPHONESTATE =
                VideoPlayDetailActivityPermissionForPhoneStatePermissionRequest(this, model, auto)
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFORPHONESTATE)) {
            PENDING_PERMISSIONFORPHONESTATE?.let {
                // The rationale gets the pending request; the activity then chooses proceed to ask
                // the system or cancel to show the denial.
                showRationalForPhoneState(it)
            }
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_PERMISSIONFORPHONESTATE, REQUEST_PERMISSIONFORPHONESTATE)
        }
    }
}

/**
 * Only code 14 is handled; results for any other request code are ignored.
 */
internal fun VideoPlayDetailActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_PERMISSIONFORPHONESTATE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_PERMISSIONFORPHONESTATE?.grant()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFORPHONESTATE)) {
                    // Permission has been denied and the named permissions should never ask again.
                    showNeverAskAgain()
                } else {
                    // Permission has been denied before, but not never ask again.
                    showDeniedForPhoneState()
                }
            }

            // The slot is cleared whether the permission was granted or denied, so a later result
            // cannot replay stale arguments.
            PENDING_PERMISSIONFORPHONESTATE = null
        }

        else -> {
        }
    }
}
