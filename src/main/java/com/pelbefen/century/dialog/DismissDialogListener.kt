/*
 * A shared click listener that dismisses whichever dialog sent the click, whatever the button
 * index.
 */
package com.pelbefen.century.dialog

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
