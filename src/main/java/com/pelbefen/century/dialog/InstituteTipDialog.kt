/*
 * Shows a non-cancelable tip saying a course is locked, choosing its texts and buttons from an
 * integer type. `newInstance` stores the type in the arguments, and `initView` reads it back, so
 * the dialog must be built through `newInstance`. Types 1 and 3 and every unknown type show a
 * two-button row. Type 2 shows only the single `action_2` button. The `action_1` click decides
 * where to go by reading its own label, so the labels set in the `when` also control navigation.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls

class InstituteTipDialog : BaseDialog() {

    private var dialogType = 0
    private var action0: TextView? = null
    private var action1: TextView? = null
    private var action2: TextView? = null
    private var twoAction: LinearLayout? = null

    companion object {
        const val DIALOG_TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): InstituteTipDialog {
            return InstituteTipDialog().apply {
                arguments = Bundle().apply {
                    putInt(DIALOG_TYPE, type)
                }
            }
        }
    }

    override fun cancelAble() = false

    override fun getLayoutId() = R.layout.dialog_institute_tip

    override fun getDialogTag() = InstituteTipDialog::class.java.simpleName

    override fun initView() {
        // `arguments!!` throws if the dialog was created without arguments. If the key is missing,
        // `getInt` returns 0, which falls through to the `else` branch.
        dialogType = arguments!!.getInt(DIALOG_TYPE)
        action0 = mHelper.getView(R.id.action_0)
        action1 = mHelper.getView(R.id.action_1)
        action2 = mHelper.getView(R.id.action_2)
        twoAction = mHelper.getView(R.id.two_action)
        // Types 1 to 3 keep this default headline, and only the `else` branch replaces it.
        var content = "您还未解锁该课程"
        var content2 = ""
        when (dialogType) {
            1 -> {
                mHelper.setText(R.id.action_0, "我知道了")
                mHelper.setText(R.id.action_1, "预约上课")
                twoAction?.visibility = View.VISIBLE
                action2?.visibility = View.GONE
                content2 = "请预约【股权激励精华落地班】并上完课可解锁"
            }
            2 -> {
                // Type 2 hides the two-button row and also the buttons inside it, so only
                // `action_2` stays visible.
                twoAction?.visibility = View.GONE
                action0?.visibility = View.GONE
                action1?.visibility = View.GONE
                action2?.visibility = View.VISIBLE

                content2 = "【股权激励精华落地班】上完课可解锁"
            }
            3 -> {
                mHelper.setText(R.id.action_0, "我知道了")
                mHelper.setText(R.id.action_1, "预约复训")
                twoAction?.visibility = View.VISIBLE
                action2?.visibility = View.GONE

                content2 = "请复训【股权激励精华落地班】后即可解锁"
            }
            else -> {
                // Any type other than 1, 2 or 3, including the default 0, ends up here with the
                // course-introduction wording.
                mHelper.setText(R.id.action_0, "再逛逛")
                mHelper.setText(R.id.action_1, "查看课程介绍")
                twoAction?.visibility = View.VISIBLE
                action2?.visibility = View.GONE
                content = "认证为华一学员免费学习"
                content2 = "点击“查看课程介绍”了解更多信息"
            }
        }

        mHelper.setText(R.id.tip_content, content)
        mHelper.setText(R.id.tip_content_2, content2)
        mHelper.setClick(R.id.action_0) {
            dismiss()
        }
        mHelper.setClick(R.id.action_1) {
            // The destination comes from the visible label. "课程介绍" is only set by the `else`
            // branch and opens the sign page. Type 1's "预约上课" and type 3's "预约复训" both contain
            // "预约" and open the sign-up page. Any other label only dismisses.
            val target = mHelper.getTextViewText(R.id.action_1)
            if (target.contains("课程介绍"))
                WebActivity.open(context!!, Urls.URL_STOCK_SIGN)
            else if (target.contains("复训") || target.contains("预约"))
                WebActivity.open(context!!, "${Urls.BASE_URL_H5}toSignUp/19?type=2")

            // The dialog is dismissed after every `action_1` click, whether or not a page was
            // opened.
            dismiss()
        }
        mHelper.setClick(R.id.action_2) {
            dismiss()
        }
    }
}
