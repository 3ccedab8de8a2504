/*
 * Shows a centred dialog with a text passed to newInstance and one button that closes it. The
 * window height wraps its content, and initView puts the stored text into the layout's content
 * view. The view id for that text comes from the R class of the com.tencent.smtt.sdk package, not
 * from the app's own R.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog

class HomeworkTipDialog : BaseDialog() {

    override fun inset(): Int {
        return 0
    }

    override fun windowHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Null when the arguments lack the content key; it is passed to setText as is.
     */
    private var mContent: String? = null

    companion object {
        private const val  KEY_CONTENT = "content"

        @JvmStatic
        fun newInstance( content: String): HomeworkTipDialog {
            val dialog = HomeworkTipDialog()
            val args = Bundle()
            args.putString(KEY_CONTENT, content)
            dialog.arguments = args
            return dialog
        }
    }

    override fun initView() {
        mContent = arguments?.getString(KEY_CONTENT)
        mHelper?.setClick(R.id.btn_sure, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        mHelper?.setText(com.tencent.smtt.sdk.R.id.content, mContent)
    }

    override fun getDialogTag(): String {
        return HomeworkTipDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_homework_tip
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }
}
