/*
 * Holds the AppUpdateActivity weakly so that a pending rationale does not keep it alive. proceed
 * asks the system for the storage permissions and cancel shows the denial message, and each does
 * nothing once the activity is gone.
 */
package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class AppUpdateActivityPermissionForExternalStoragePermissionRequest(target: AppUpdateActivity) : PermissionRequest {
  private val weakTarget: WeakReference<AppUpdateActivity> = WeakReference(target)

  override fun proceed() {
val target = weakTarget.get() ?: return
    ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFOREXTERNALSTORAGE, REQUEST_PERMISSIONFOREXTERNALSTORAGE)
  }

  override fun cancel() {
val target = weakTarget.get() ?: return
    target.showDeniedForStorage()
  }
}
