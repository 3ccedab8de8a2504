/*
 * Holds a ShareDialog weakly and resumes or abandons its storage permission flow after a
 * rationale: proceed sends the system request with the shared request code, and cancel shows the
 * denial message. Both return silently once the dialog is gone.
 */
package com.pelbefen.century.dialog

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class ShareDialogPermissionForExternalStoragePermissionRequest(
	target: ShareDialog
) : PermissionRequest {
	private val weakTarget: WeakReference<ShareDialog> = WeakReference(target)

	override fun proceed() {
		val target = weakTarget.get() ?: return
		target.requestPermissions(SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, SHARE_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
	}

	override fun cancel() {
		val target = weakTarget.get() ?: return
		target.showDeniedForStorage()
	}
}
