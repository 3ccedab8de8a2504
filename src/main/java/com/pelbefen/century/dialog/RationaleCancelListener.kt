/*
 * A rationale-dialog button handler that cancels the given permission request, whatever the button
 * index.
 */
package com.pelbefen.century.dialog

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest

internal class RationaleCancelListener(private val request: PermissionRequest) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        request.cancel()
    }
}
