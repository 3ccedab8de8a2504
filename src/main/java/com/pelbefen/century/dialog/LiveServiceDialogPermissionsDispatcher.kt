/*
 * Gates saving the image on the READ and WRITE external storage permissions. The check either
 * saves at once, or stores a pending request in one file-level variable shared by every dialog
 * instance and then shows a rationale or asks the system. The result handler completes or rejects
 * that request and then clears it.
 */
package com.pelbefen.century.dialog

import android.graphics.Bitmap

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val LIVE_SERVICE_REQUEST_PERMISSIONFOREXTERNALSTORAGE = 1

internal val LIVE_SERVICE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Only one request can be pending; a new check overwrites it, and a result for code 1 clears it.
 */
private var PENDING_PERMISSIONFOREXTERNALSTORAGE: GrantableRequest? = null

fun LiveServiceDialog.permissionForExternalStorageWithPermissionCheck(bitmap: Bitmap?) {
  val activity = requireActivity()
  if (PermissionUtils.hasSelfPermissions(activity, *LIVE_SERVICE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
    permissionForExternalStorage(bitmap)
  } else {
    PENDING_PERMISSIONFOREXTERNALSTORAGE = LiveServiceDialogPermissionForExternalStoragePermissionRequest(this, bitmap)
    if (PermissionUtils.shouldShowRequestPermissionRationale(this, *LIVE_SERVICE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
      PENDING_PERMISSIONFOREXTERNALSTORAGE?.let { showRationalForStorage(it) }
    } else {
      requestPermissions(LIVE_SERVICE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, LIVE_SERVICE_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
    }
  }
}

fun LiveServiceDialog.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  when (requestCode) {
    LIVE_SERVICE_REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        PENDING_PERMISSIONFOREXTERNALSTORAGE?.grant()
      } else {
        // A denial with no rationale due is treated as "never ask again", so the settings dialog
        // is shown instead of the toast.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *LIVE_SERVICE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
          showNeverAskAgain()
        } else {
          showDeniedForStorage()
        }
      }
      PENDING_PERMISSIONFOREXTERNALSTORAGE = null
    }
  }
}
