/*
 * Guards permissionForExternalStorage on AppUpdateActivity. If both storage permissions are held,
 * it runs at once; otherwise it shows a rationale carrying a request object or asks the system
 * directly. The activity passes its request result to the handler below, which runs the action on
 * a grant or shows a denial message.
 */
@file:JvmName("AppUpdateActivityPermissionsDispatcher")

package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

internal val PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
/**
 * This code ties a system permission result back to this check in the handler's when.
 */
internal const val REQUEST_PERMISSIONFOREXTERNALSTORAGE = 0

  fun AppUpdateActivity.permissionForExternalStorageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
      permissionForExternalStorage()
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
        showRationalForStorage(AppUpdateActivityPermissionForExternalStoragePermissionRequest(this))
      } else {
        ActivityCompat.requestPermissions(this, PERMISSION_PERMISSIONFOREXTERNALSTORAGE, REQUEST_PERMISSIONFOREXTERNALSTORAGE)
      }
    }
  }

  fun AppUpdateActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
      REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
          permissionForExternalStorage()
        } else {
          // After a denial, no rationale usually means the user chose not to be asked again, so
          // the never-ask message is shown; otherwise the plain denial message is shown.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
            showNeverAskAgain()
          } else {
            showDeniedForStorage()
          }
          return
        }
      }

    }
  }
