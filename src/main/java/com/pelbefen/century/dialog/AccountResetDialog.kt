/*
 * Asks the user to agree to or decline an account reset and reports the choice to the host
 * activity, which onAttach installs as the listener. action_agree sends true and action_unuse
 * sends false, and both close the dialog.
 */
package com.pelbefen.century.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog

class AccountResetDialog : BaseDialog() {

    private var tipContent: TextView? = null

    private var clickListener: OnAccountResetClickedListener? = null

    interface OnAccountResetClickedListener {
        fun clickOpt(use: Boolean)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity has to implement OnAccountResetClickedListener for this cast to
        // succeed.
        clickListener = activity as OnAccountResetClickedListener?
    }

    override fun getDialogTag(): String = AccountResetDialog::class.java.simpleName

    override fun initView() {
        mHelper?.setClick(R.id.action_unuse) {
            if (clickListener != null) {
                clickListener!!.clickOpt(false)
            }
            dismiss()
        }
        mHelper?.setClick(R.id.action_agree) {
            if (clickListener != null) {
                clickListener!!.clickOpt(true)
            }
            dismiss()
        }
    }

    /**
     * The dialog is not cancelable, so the user has to answer through one of the two buttons.
     */
    override fun cancelAble(): Boolean = false

    override fun getLayoutId(): Int = R.layout.dialog_logoff

    companion object {
        fun newInstance(): AccountResetDialog {
            val dialogFragment = AccountResetDialog()
            val bundle = Bundle()
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
