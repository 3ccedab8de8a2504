/*
 * Runs the check, explain, then request flow for WebActivity's two permission groups: camera plus
 * storage, and storage alone. Each "WithPermissionCheck" extension calls the activity's action at
 * once when every permission in its group is held. If the user has denied before, it hands the
 * activity's rationale method a request object; otherwise it asks the system with the group's
 * request code. WebActivity must forward its permission results to onRequestPermissionsResult,
 * which maps the code back to its group and picks the granted, denied or never-ask-again callback.
 */
@file:JvmName("WebActivityPermissionsDispatcher")

package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * This code links a camera request to its result; it must differ from 11, or the results of the
 * two groups would be confused.
 */
private const val REQUEST_PERMISSIONFORCAMERA = 10

/**
 * The camera action also needs both storage permissions, and all three must be granted together
 * before it runs.
 */
internal val PERMISSION_PERMISSIONFORCAMERA = arrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

private const val WEB_REQUEST_PERMISSIONFOREXTERNALSTORAGE = 11

internal val WEB_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

internal val PERMISSION_PERMISSIONFORREAD = arrayOf("android.permission.READ_EXTERNAL_STORAGE")

fun WebActivity.permissionForCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_PERMISSIONFORCAMERA)) {
        permissionForCamera()
    } else {
        // Android reports true here only after an earlier denial without "don't ask again", so a
        // first request goes straight to the system dialog.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFORCAMERA)) {
            showRationalForCamera(WebActivityPermissionForCameraPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_PERMISSIONFORCAMERA, REQUEST_PERMISSIONFORCAMERA)
        }
    }
}

fun WebActivity.permissionForExternalStorageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *WEB_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
        permissionForExternalStorage()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *WEB_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
            showRationalForStorage(WebActivityPermissionForExternalStoragePermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, WEB_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, WEB_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
        }
    }
}

fun WebActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Any other request code falls through with no effect.
    when (requestCode) {
        REQUEST_PERMISSIONFORCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                permissionForCamera()
            } else {
                // The user has just denied the request, so no rationale here means "don't ask
                // again" was chosen and only the never-ask-again callback fits.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFORCAMERA)) {
                    showNeverAskAgainForCamera()
                } else {
                    showDeniedForCamera()
                }
            }
        }
        WEB_REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                permissionForExternalStorage()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *WEB_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
                    showNeverAskAgain()
                } else {
                    showDeniedForStorage()
                }
            }
        }
    }
}
