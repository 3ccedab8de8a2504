/*
 * Requires both read and write external-storage permissions, with request code 4, before
 * MultipleCardsShareDialog does its storage work. The check runs permissionForExternalStorage
 * directly when both are held. Otherwise it shows a rationale built around a new request object,
 * or asks the system. The result handler, fed from the dialog, runs the work on a full grant. On a
 * denial it shows either the never-ask-again or the denial message. No pending request is stored,
 * because the work takes no arguments.
 */
package com.pelbefen.century.dialog

import permissions.dispatcher.PermissionUtils

private const val MULTIPLE_CARDS_REQUEST_PERMISSIONFOREXTERNALSTORAGE = 4

private val MULTIPLE_CARDS_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")


fun MultipleCardsShareDialog.permissionForExternalStorageWithPermissionCheck() {
    val hasPermission = PermissionUtils.hasSelfPermissions(requireActivity(), *MULTIPLE_CARDS_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)
    if (hasPermission) {
        permissionForExternalStorage()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *MULTIPLE_CARDS_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
            showRationalForStorage(MultipleCardsShareDialogPermissionForExternalStoragePermissionRequest(this))
        } else {
            requestPermissions(MULTIPLE_CARDS_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, MULTIPLE_CARDS_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
        }
    }
}


fun MultipleCardsShareDialog.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        MULTIPLE_CARDS_REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                permissionForExternalStorage()
            } else {
                // A false rationale answer right after a denial is taken as the user having chosen
                // not to be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *MULTIPLE_CARDS_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
                    showNeverAskAgain()
                } else {
                    showDeniedForStorage()
                }
            }
        }
    }
}
