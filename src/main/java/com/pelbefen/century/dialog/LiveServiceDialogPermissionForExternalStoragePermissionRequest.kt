/*
 * Holds a pending storage-permission request for the dialog together with the bitmap to save:
 * proceed asks the system again, cancel shows the denial toast, and grant saves the bitmap. The
 * dialog is held weakly, so each call does nothing once it has been collected.
 */
package com.pelbefen.century.dialog

import android.graphics.Bitmap

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class LiveServiceDialogPermissionForExternalStoragePermissionRequest(target: LiveServiceDialog, private val bitmap: Bitmap?) : GrantableRequest {
  private val weakTarget: WeakReference<LiveServiceDialog> = WeakReference(target)
  override fun proceed() {
    weakTarget.get()?.requestPermissions(
            LIVE_SERVICE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE,
            LIVE_SERVICE_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
  }

  override fun cancel() {
    weakTarget.get()?.showDeniedForStorage()
  }

  override fun grant() {
    weakTarget.get()?.permissionForExternalStorage(bitmap)
  }
}
