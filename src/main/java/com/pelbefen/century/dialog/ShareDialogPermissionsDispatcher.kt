/*
 * Gates ShareDialog's storage-dependent action behind both external storage permissions. The check
 * runs permissionForExternalStorage directly when both are held, shows a rationale carrying a
 * request object when the system advises one, and otherwise asks the system. The result handler
 * receives the same request code, runs the action on grant, or picks a denial message.
 */
@file:JvmName("ShareDialogPermissionsDispatcher")

package com.pelbefen.century.dialog

import permissions.dispatcher.PermissionUtils

/**
 * The request code must be the same in every request and in the result handler; results with any
 * other code are ignored.
 */
internal const val SHARE_REQUEST_PERMISSIONFOREXTERNALSTORAGE = 9

internal val SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf(
	"android.permission.READ_EXTERNAL_STORAGE",
	"android.permission.WRITE_EXTERNAL_STORAGE"
)

fun ShareDialog.permissionForExternalStorageWithPermissionCheck() {
	if (PermissionUtils.hasSelfPermissions(requireActivity(), *SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
		permissionForExternalStorage()
	} else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
		showRationalForStorage(ShareDialogPermissionForExternalStoragePermissionRequest(this))
	} else {
		requestPermissions(SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, SHARE_REQUEST_PERMISSIONFOREXTERNALSTORAGE)
	}
}

fun ShareDialog.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
	when (requestCode) {
		SHARE_REQUEST_PERMISSIONFOREXTERNALSTORAGE -> {
			if (PermissionUtils.verifyPermissions(*grantResults)) {
				permissionForExternalStorage()
			} else {
				// After a denial, no rationale being advised means further prompts are suppressed,
				// so the never-ask-again message is shown instead of the plain denial.
				if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE)) {
					showNeverAskAgain()
				} else {
					showDeniedForStorage()
				}
			}
		}
	}
}
