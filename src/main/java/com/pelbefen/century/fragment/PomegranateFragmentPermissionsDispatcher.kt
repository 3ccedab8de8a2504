/*
 * Drives the storage permission flow for saving a poster. If both permissions are already held,
 * the check runs the save at once; otherwise it shows the rationale dialog when Android asks for
 * one, or else opens the system prompt. The result handler then saves when all results are
 * granted. It shows the settings dialog when no rationale can be shown any more, and the denial
 * toast otherwise.
 */
@file:JvmName("PomegranateFragmentPermissionsDispatcher")

package com.pelbefen.century.fragment

import permissions.dispatcher.PermissionUtils

/**
 * Must match the branch in onRequestPermissionsResult; results with any other code are ignored.
 */
internal const val REQUEST_PERMISSIONFOREXTERNALSTORAGE = 8


internal val PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Permission check for [Manifest.permission.READ_EXTERNAL_STORAGE] &
 * [Manifest.permission.WRITE_EXTERNAL_STORAGE]
 */
fun PomegranateFragment.permissionForExternalStorageWithPermissionCheck() {
    val context = requireActivity()

    if (PermissionUtils.hasSelfPermissions(context, *PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
        permissionForExternalStorage()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
            showRationalForStorage(PomegranateFragmentPermissionForExternalStoragePermissionRequest(this))
        } else {
            requestPermissions( PERMISSION_PERMISSIONFOREXTERNALSTORAGE, REQUEST_PERMISSIONFOREXTERNALSTORAGE)
        }
    }
}

fun PomegranateFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                permissionForExternalStorage()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
                    showNeverAskAgain()
                } else {
                    showDeniedForStorage()
                }
            }
        }
    }
}
