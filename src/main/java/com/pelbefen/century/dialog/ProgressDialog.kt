/*
 * Shows the progress layout with nothing to bind in initView. It keeps the base gravity and
 * reports itself as not cancelable to the base dialog.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog

/**
 * 进度条对话框
 */
class ProgressDialog : BaseDialog() {

    companion object {
        @JvmStatic
        fun newInstance(): ProgressDialog = ProgressDialog().apply {
            arguments = Bundle()
        }
    }

    override fun initView() {

    }

    override fun getDialogTag(): String = ProgressDialog::class.java.simpleName

    override fun getLayoutId(): Int = R.layout.dialog_progress

    override fun gravity(): Int = super.gravity()

    override fun cancelAble(): Boolean = false

}
