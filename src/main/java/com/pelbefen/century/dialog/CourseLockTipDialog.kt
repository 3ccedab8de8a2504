/*
 * Tells the user that a course is locked and offers a pay button whose label comes from the
 * content argument. Tapping that button calls toPayUi on the host activity, which onAttach
 * installs as the listener, while close only dismisses. The layout overrides centre the window,
 * give it zero inset and wrap its height.
 */
package com.pelbefen.century.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import kotlin.jvm.JvmStatic

class CourseLockTipDialog : BaseDialog() {

    private var mContent: String? = null

    /**
     * This field is public, but onAttach overwrites it with the host activity, so a value set
     * before the dialog attaches is replaced.
     */
    var courseLockListener: OnCourseLockListener? = null

    override fun getDialogTag(): String {
        return CourseLockTipDialog::class.java.simpleName
    }

    interface OnCourseLockListener {
        fun toPayUi()
    }

    override fun inset(): Int = 0

    override fun windowHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        courseLockListener = activity as OnCourseLockListener
    }

    override fun initView() {
        // Without arguments the content is null, and that null is passed to setText for btn_sure.
        mContent = if (arguments != null) {
            arguments!!.getString("content")
        } else {
            null
        }

        mHelper?.setClick(R.id.btn_sure) {
            if (courseLockListener != null) {
                courseLockListener!!.toPayUi()
            }
            dismiss()
        }
        mHelper?.setClick(R.id.close) {
            dismiss()
        }
        mHelper?.setText(R.id.btn_sure, mContent)
    }

    override fun gravity(): Int {
        return Gravity.CENTER
    }

    override fun getLayoutId(): Int = R.layout.dialog_course_lock_tip

    companion object {
        @JvmStatic
        fun newInstance(content: String): CourseLockTipDialog {
            return CourseLockTipDialog().apply {
                arguments = Bundle().apply {
                    putString("content", content)
                }
            }
        }
    }
}
