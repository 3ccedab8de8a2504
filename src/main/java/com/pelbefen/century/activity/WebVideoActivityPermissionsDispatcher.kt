/*
 * Runs the storage permission flow for WebVideoActivity: the check saves at once when both
 * permissions are held, shows the rationale dialog when Android advises it, or else asks the
 * system directly.
 */
package com.pelbefen.century.activity

import android.Manifest

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * Only results carrying this code are handled below; any other request code is ignored.
 */
internal const val WEB_VIDEO_REQUEST_PERMISSIONFOREXTERNALSTORAGE = 12

internal val WEB_VIDEO_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun WebVideoActivity.permissionForExternalStorageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *WEB_VIDEO_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
        permissionForExternalStorage()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *WEB_VIDEO_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
            showRationalForStorage(WebVideoActivityPermissionForExternalStoragePermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, WEB_VIDEO_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, WEB_VIDEO_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
        }
    }
}

fun WebVideoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        WEB_VIDEO_REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
            // verifyPermissions needs every entry granted, so one refusal out of the two counts as
            // denial.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                permissionForExternalStorage()
            } else {
                // A refusal with no rationale advised means the user chose not to be asked again,
                // so the settings dialog is shown instead of the toast.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *WEB_VIDEO_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
                    showNeverAskAgain()
                } else {
                    showDeniedForStorage()
                }
            }
        }
    }
}
