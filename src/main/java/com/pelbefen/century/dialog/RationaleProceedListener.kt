/*
 * A rationale-dialog button handler that lets the given permission request proceed, whatever the
 * button index.
 */
package com.pelbefen.century.dialog

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest

internal class RationaleProceedListener(private val request: PermissionRequest) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        request.proceed()
    }
}
