/*
 * Offers two buttons that each open their Urls constant in WebActivity and dismiss the dialog
 * right after.
 */
package com.pelbefen.century.dialog

import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls

class MineTipDialog : BaseDialog() {
    override fun getLayoutId(): Int = R.layout.layout_mine_tip

    override fun getDialogTag(): String = MineTipDialog::class.java.simpleName


    override fun initView() {
        mHelper.setClick(R.id.sign_up) {
            WebActivity.open(context!!, Urls.URL_STOCK_SIGN)
            dismiss()

        }
        mHelper.setClick(R.id.auth_scholar) {
            WebActivity.open(context!!, Urls.URL_MINE_AUTHEN)
            dismiss()

        }
    }
}
