/*
 * Weakly wraps a MultipleCardsShareDialog for the rationale buttons. proceed asks again for both
 * storage permissions with code 4, and cancel shows the denial message. Both do nothing if the
 * dialog has been collected, and there is no grant step.
 */
package com.pelbefen.century.dialog

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

private val MULTIPLE_CARDS_PERMISSION_PERMISSIONFOREXTERNALSTORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

internal class MultipleCardsShareDialogPermissionForExternalStoragePermissionRequest(target: MultipleCardsShareDialog) : PermissionRequest {
    private val weakTarget: WeakReference<MultipleCardsShareDialog> = WeakReference(target)


    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(MULTIPLE_CARDS_PERMISSION_PERMISSIONFOREXTERNALSTORAGE, 4)
    }
    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForStorage()
    }

}
