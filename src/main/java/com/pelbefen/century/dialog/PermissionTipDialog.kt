/*
 * Shows a permission tip dialog whose message and title come from arguments stored by newInstance
 * and read back in initView. The type code picks the title and is handed unchanged to
 * permissionListener when the confirm button is pressed, while the cancel button only dismisses.
 * Set permissionListener before the user can tap confirm, since it is read at click time.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog

/**
 * 权限提示
 */
class PermissionTipDialog : BaseDialog() {

    private var tipContent: String? = null
    private var mContent: TextView? = null
    /**
     * Stays -1 until initView reads the argument, and -1 falls through to an empty title.
     */
    private var permissionType = -1

    /**
     * Null is allowed, in which case the confirm button only dismisses.
     */
    var permissionListener: OnPermissionListener? = null

    interface OnPermissionListener {
        fun goPermission(type: Int)
    }

    override fun getDialogTag(): String = PermissionTipDialog::class.java.simpleName

    companion object {
        const val KEY_CONTENT = "content"
        const val KEY_PERMISSION_TYPE = "type"

        @JvmStatic
        fun newInstance(content: String, type: Int = -1) = PermissionTipDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_CONTENT, content)
                putInt(KEY_PERMISSION_TYPE, type)
            }
        }
    }

    override fun initView() {
        val bundle = arguments
        tipContent = bundle?.getString(KEY_CONTENT)
        permissionType = bundle?.getInt(KEY_PERMISSION_TYPE, -1)!!

        mHelper?.run {
            mContent = getView<TextView>(R.id.tip_content)
            mContent?.text = tipContent
            // 0: general permission title, 1: brightness permission title
            val title = when (permissionType) {
                0 -> resources.getString(R.string.permission_tip_title)
                1 -> resources.getString(R.string.permission_tip_title_brightness)
                else -> ""
            }
            setText(R.id.title, title)
            setClick(R.id.action_0) { dismiss() }
            setClick(R.id.action_1) {
                permissionListener?.goPermission(permissionType)
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission_tip

    override fun windowHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun gravity(): Int = Gravity.CENTER
}
