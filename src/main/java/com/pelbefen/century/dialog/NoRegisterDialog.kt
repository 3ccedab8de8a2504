/*
 * A prompt dialog with a close icon and a tappable background image. Tapping the background stores
 * tip_bind as true, routes to login or phone binding, and then dismisses.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.View
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.LoginActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.utils.ViewUtil

class NoRegisterDialog : BaseDialog() {


    override fun getLayoutId(): Int {
        return R.layout.dialog_no_register
    }

    override fun getDialogTag(): String {
        return NoRegisterDialog::class.java.name
    }

    companion object {

        @JvmStatic
        fun newInstance(): NoRegisterDialog {

            val newTipDialog = NoRegisterDialog()
            // The bundle stays empty because initView reads no arguments.
            val args = Bundle()

            newTipDialog.arguments = args

            return newTipDialog
        }
    }

    override fun initView() {
        mHelper?.setClick(R.id.iv_reject, object : View.OnClickListener {
            override fun onClick(view: View) {
                this@NoRegisterDialog.dismiss()
            }
        })

        mHelper?.setClick(R.id.bg_iv,object : View.OnClickListener {
            override fun onClick(view: View) {
                // This is stored before any navigation, so it is set even when the tap only
                // dismisses.
                AndroidKit.setPreference("tip_bind", true)
                // Login opens when hasWxBind() is false. Phone binding opens only when that passes
                // and hasRegister() is false. Otherwise the tap only dismisses.
                if (!ViewUtil.hasWxBind()) {
                    // activity!! expects the dialog to still be attached when the tap arrives.
                    LoginActivity.open(activity!!)
                } else if (!ViewUtil.hasRegister()) {
                    AccountActivity.openToType(activity!!, "account_bind_phone")
                }
                this@NoRegisterDialog.dismiss()

            }
        })


    }

}
