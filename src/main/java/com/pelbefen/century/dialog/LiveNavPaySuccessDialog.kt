/*
 * Confirms a successful payment and lets the user jump to an order page. The column_firdid integer
 * preference picks both the hint text and the page: 5 goes to URL_LEARN_PURCHASED, and 75 goes to
 * URL_MINE_COURSE_ORDER with /0?type=1 appended.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import kotlin.jvm.JvmStatic

class LiveNavPaySuccessDialog : BaseDialog() {

    override fun getDialogTag(): String = LiveNavPaySuccessDialog::class.java.name

    override fun initView() {
        // Any value other than 5 or 75, including the default 0, keeps the layout's own tip text.
        when (AndroidKit.getIntPreference("column_firdid", 0)) {
            5 -> mHelper!!.setText(R.id.tip,"可在&#060;我的学习-已购&#062;查看该订单")
            75 -> mHelper!!.setText(R.id.tip, "可在&#060;我的-课程订单&#062;查看该订单")
        }
        mHelper!!.setClick(R.id.close) {
            dismiss()
        }
        mHelper!!.setClick(R.id.see_order) {
            // The preference is read again at click time, so a change made while the dialog is
            // open changes the target page. For any other value the click only dismisses.
            when (AndroidKit.getIntPreference("column_firdid", 0)) {
                5 -> WebActivity.open(context!!, Urls.URL_LEARN_PURCHASED)
                75 -> WebActivity.open(context!!, Urls.URL_MINE_COURSE_ORDER + "/0?type=1")
            }
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_nav_pay_success

    companion object {
        @JvmStatic
        fun newInstance(): LiveNavPaySuccessDialog = LiveNavPaySuccessDialog().apply {
            arguments = Bundle()
        }
    }
}
