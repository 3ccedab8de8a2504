/*
 * Requires both read and write external-storage permissions before MaterialShareDialog does its
 * storage work. The check function runs permissionForExternalStorage at once when both permissions
 * are held. Otherwise it stores a request object carrying the flags in a file-level variable, then
 * either shows a rationale or asks the system with code 3. The result function, fed from the
 * dialog, grants the stored request or shows a never-ask-again or denial message, and then clears
 * the stored request.
 */
package com.pelbefen.century.dialog

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

private const val MATERIAL_SHARE_REQUEST_PERMISSIONFOREXTERNALSTORAGE = 3

private val MATERIAL_SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * There is one slot for all dialog instances, so a newer check overwrites an older pending
 * request.
 */
private var PENDING_PERMISSIONFOREXTERNALSTORAGE: GrantableRequest? = null

fun MaterialShareDialog.permissionForExternalStorageWithPermissionCheck(single: Boolean,isShort:Boolean) {
    val hasPermission = PermissionUtils.hasSelfPermissions(requireActivity(), *MATERIAL_SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)
    if (hasPermission) {
        permissionForExternalStorage(single,isShort)
    } else {
        PENDING_PERMISSIONFOREXTERNALSTORAGE =
                MaterialShareDialogPermissionForExternalStoragePermissionRequest(this,single,isShort)
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *MATERIAL_SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
            val pendingRequest = PENDING_PERMISSIONFOREXTERNALSTORAGE
            if (pendingRequest != null) {
                showRationalForStorage(pendingRequest)
            }
        } else {
            requestPermissions(MATERIAL_SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, MATERIAL_SHARE_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
        }
    }
}


fun MaterialShareDialog.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        MATERIAL_SHARE_REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_PERMISSIONFOREXTERNALSTORAGE?.grant()
            } else {
                // After a denial, a false rationale answer is taken to mean the user chose not to
                // be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *MATERIAL_SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
                    showNeverAskAgain()
                } else {
                    showDeniedForStorage()
                }
            }
            PENDING_PERMISSIONFOREXTERNALSTORAGE = null
        }
    }
}
