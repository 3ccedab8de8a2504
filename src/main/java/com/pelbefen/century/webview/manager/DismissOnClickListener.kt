/*
 * Dismisses the dialog on any button click; being an object, one shared instance serves every
 * dialog.
 */
package com.pelbefen.century.webview.manager

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.apply {
            dismiss()
        }
    }
}
