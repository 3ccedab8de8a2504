/*
 * Guards PlaybackListActivity.permissionForPhoneState behind the READ_PHONE_STATE permission. The
 * check function runs the action at once when the permission is held. Otherwise it stores a
 * pending request and either hands it to the rationale UI or asks the system directly. The
 * activity must forward permission results to onRequestPermissionsResult, which grants the pending
 * request or shows a denial and then clears it.
 */
@file:JvmName("PlaybackListActivityPermissionsDispatcher")

package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat

import com.tencent.liteav.demo.play.SuperPlayerModel

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * The result handler matches on this code, so any request sent with a different code is ignored.
 */
private const val PLAYBACK_REQUEST_PERMISSIONFORPHONESTATE = 11

internal val PLAYBACK_PERMISSION_PERMISSIONFORPHONESTATE = arrayOf("android.permission.READ_PHONE_STATE")

/**
 * This is a single top-level slot shared by every PlaybackListActivity instance, so a newer check
 * replaces an older pending request.
 */
private var PENDING_PERMISSIONFORPHONESTATE: GrantableRequest? = null

fun PlaybackListActivity.permissionForPhoneStateWithPermissionCheck(playerModel: SuperPlayerModel?) {
    if (PermissionUtils.hasSelfPermissions(this, *PLAYBACK_PERMISSION_PERMISSIONFORPHONESTATE)) {
        permissionForPhoneState(playerModel)
    } else {
        PENDING_PERMISSIONFORPHONESTATE = PlaybackListActivityPermissionForPhoneStatePermissionRequest(this, playerModel)

        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PLAYBACK_PERMISSION_PERMISSIONFORPHONESTATE)) {
            // The rationale UI receives the request object and continues the flow by calling
            // proceed or cancel on it.
            PENDING_PERMISSIONFORPHONESTATE?.also { this.showRationalForPhoneState(it) }
        } else {
            ActivityCompat.requestPermissions(this, PLAYBACK_PERMISSION_PERMISSIONFORPHONESTATE, PLAYBACK_REQUEST_PERMISSIONFORPHONESTATE)
        }

    }

}

fun PlaybackListActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        PLAYBACK_REQUEST_PERMISSIONFORPHONESTATE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_PERMISSIONFORPHONESTATE?.grant()
            } else {
                // When the permission is denied and no rationale is offered, the request is
                // treated as never-ask-again rather than a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PLAYBACK_PERMISSION_PERMISSIONFORPHONESTATE)) {
                    showNeverAskAgain()
                } else {
                    showDeniedForPhoneState()
                }
            }
            // The slot is cleared after each result for this code, so a stale request cannot be
            // granted later.
            PENDING_PERMISSIONFORPHONESTATE = null
        }
    }
}
