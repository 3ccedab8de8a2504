/*
 * Builds two modal permission dialogs with AlertDialog. The first hands the user's answer to a
 * PermissionsDispatcher request. The second offers to open this app's details page in system
 * settings. Neither dialog can be closed by a back press or an outside tap.
 */
package com.pelbefen.century.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.pelbefen.century.R
import permissions.dispatcher.PermissionRequest

object PermissionUtil {

    /**
     * Rejecting calls cancel on the request and agreeing calls proceed, so the request is settled
     * only through one of the two buttons.
     */
    fun showRationaleDialog(context: Context, content: String, request: PermissionRequest) {
        AlertDialog.Builder(context)
                .setMessage(content)
                .setNegativeButton("拒绝"){_,_->
                    request.cancel()
                }
                .setPositiveButton("同意"){_,_->
                    request.proceed()
                }
                .setCancelable(false)
                .show()
    }

    fun showNeverAsk(context: Context) {
        val alertDialog = AlertDialog.Builder(context)
                .setTitle(R.string.permission_tip)
                .setMessage(R.string.permission_camera_never_ask)
                .setNegativeButton( R.string.cancel,
                ) { d: DialogInterface, _ -> d.dismiss() }
                .setNeutralButton(
                        R.string.go_to_setting,
                ) { _, _ ->
                    val i = Intent()
                    // The settings action string, together with a package-scheme URI built from
                    // this app's package name, targets this app's application details screen.
                    i.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    i.data = Uri.fromParts("package", context.packageName, null)
                    context.startActivity(i)
                }
                .setCancelable(false)
                .create()
        alertDialog.show()
    }
}
