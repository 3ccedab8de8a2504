/*
 * Holds a pending storage-permission request for a MaterialShareDialog through a weak reference,
 * so the request does not keep the dialog alive. Each callback does nothing once the dialog has
 * been collected, and grant replays the saved single and isShort flags.
 */
package com.pelbefen.century.dialog

import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

private val MATERIAL_SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

internal class MaterialShareDialogPermissionForExternalStoragePermissionRequest(target: MaterialShareDialog,private val single: Boolean,private val isShort: Boolean) : GrantableRequest {
    private val weakTarget: WeakReference<MaterialShareDialog> = WeakReference(target)


    override fun proceed() {
        val target = weakTarget.get() ?: return
        // Code 3 matches the dispatcher's request code, so onRequestPermissionsResult routes the
        // answer back to this request.
        target.requestPermissions(MATERIAL_SHARE_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, 3)
    }
    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForStorage()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.permissionForExternalStorage(single,isShort)
    }
}
