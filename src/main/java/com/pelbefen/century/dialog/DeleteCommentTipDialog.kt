/*
 * Confirms the deletion of a comment by reusing the shared layout_mine_tip layout and replacing
 * its texts. sign_up becomes the cancel button and auth_scholar the confirm button.
 */
package com.pelbefen.century.dialog

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog

class DeleteCommentTipDialog : BaseDialog() {

    interface DeleteSureListener {
        fun sureOpt()
    }

    /**
     * The caller sets this after newInstance; if it is left null, confirming only closes the
     * dialog.
     */
    var deleteSureListener: DeleteSureListener? = null

    override fun getDialogTag(): String {
        return DeleteCommentTipDialog::class.java.simpleName
    }

    override fun initView() {
        mHelper!!.setClick(R.id.sign_up) { dismiss() }
        mHelper!!.setClick(R.id.auth_scholar) {
            if (deleteSureListener != null) {
                deleteSureListener!!.sureOpt()
            }
            dismiss()
        }
        // All three texts come from string resources, so the layout's own texts are replaced each
        // time initView runs.
        mHelper!!.setText(R.id.sign_up, resources.getString(R.string.cancel))
        mHelper!!.setText(R.id.auth_scholar, resources.getString(R.string.sure))
        mHelper!!.setText(R.id.tip_content, resources.getString(R.string.tip_delete_comment))
    }

    override fun getLayoutId(): Int = R.layout.layout_mine_tip

    companion object {
        fun newInstance(): DeleteCommentTipDialog {
            return DeleteCommentTipDialog()
        }
    }
}
