/*
 * Runs permissionForPhoneState only when READ_PHONE_STATE is held. Otherwise it asks for the
 * permission, first showing a rationale if the system suggests one. The fragment must forward its
 * permission results to onRequestPermissionsResult here. The pending request is a single
 * file-level variable shared by every fragment instance.
 */
@file:JvmName("LabelTypeFragmentPermissionsDispatcher")

package com.pelbefen.century.fragment.material

import android.Manifest

import com.tencent.liteav.demo.play.SuperPlayerModel

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

private const val REQUEST_PERMISSIONFORPHONESTATE = 1

internal val PERMISSION_PERMISSIONFORPHONESTATE = arrayOf(Manifest.permission.READ_PHONE_STATE)

private var PENDING_PERMISSIONFORPHONESTATE: GrantableRequest? = null


fun LabelTypeFragment.permissionForPhoneStateWithPermissionCheck(playerModel: SuperPlayerModel?) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_PERMISSIONFORPHONESTATE)) {
        permissionForPhoneState(playerModel)
    } else {
        // Stored so a later grant can run with the same player model.
        PENDING_PERMISSIONFORPHONESTATE = LabelTypeFragmentPermissionForPhoneStatePermissionRequest(this, playerModel)
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFORPHONESTATE)) {
            // showRationalForPhoneState receives the request and can call proceed or cancel on it.
            PENDING_PERMISSIONFORPHONESTATE?.let { showRationalForPhoneState(it) }
        } else {
            requestPermissions(PERMISSION_PERMISSIONFORPHONESTATE, REQUEST_PERMISSIONFORPHONESTATE)
        }
    }
}

fun LabelTypeFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_PERMISSIONFORPHONESTATE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_PERMISSIONFORPHONESTATE?.grant()
            } else {
                // A denial with no rationale to show is treated as the user choosing never to be
                // asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFORPHONESTATE)) {
                    showNeverAskAgain()
                } else {
                    showDeniedForPhoneState()
                }
            }
            // Cleared after every result for this code, so an old request cannot be granted later.
            PENDING_PERMISSIONFORPHONESTATE = null
        }
    }
}
