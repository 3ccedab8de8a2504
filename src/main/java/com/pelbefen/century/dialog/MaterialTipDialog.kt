/*
 * A dialog that the user cannot cancel, whose content depends on an is_video flag passed through
 * newInstance's arguments. By default the second action opens WeChat if it is installed, or shows
 * a toast asking for it. In video mode the first action is hidden, the text and the second
 * button's label are replaced, and the second action only dismisses. A tap on either action ends
 * by dismissing.
 */
package com.pelbefen.century.dialog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.manager.WXUtil

class MaterialTipDialog : BaseDialog() {
    private var isVideo: Boolean? = false
    private lateinit var action1View: TextView

    override fun getLayoutId(): Int {
        return R.layout.dialog_material_tip
    }

    override fun getDialogTag(): String {
        return MaterialTipDialog::class.java.simpleName
    }

    companion object {
        const val KEY_VIDEO = "is_video"

        @JvmStatic
        fun newInstance(isVideo: Boolean): MaterialTipDialog {

            val dialog = MaterialTipDialog()
            val bundle = Bundle()
            bundle.putBoolean(KEY_VIDEO, isVideo)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun initView() {
        // newInstance always puts the key. The default false applies only when arguments exist
        // without it, and missing arguments give null.
        this.isVideo = arguments?.getBoolean(KEY_VIDEO, false)
        mHelper.setClick(R.id.action_0, object : View.OnClickListener {
            override fun onClick(view: View) {
                this@MaterialTipDialog.dismiss()
            }
        })

        action1View = mHelper.getView(R.id.action_1)

        if (isVideo!!) {
            mHelper.setVisible(false, R.id.action_0)
            mHelper.setText(R.id.text2, resources.getString(R.string.text2))
            mHelper.setText(R.id.action_1, resources.getString(R.string.i_know_la))

        }

        mHelper.setClick(R.id.action_1, object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!isVideo!!) {
                    if (WXUtil.installWx()) {
                        launchWechat()
                    } else {
                        ToastEx.show("请先安装微信")
                    }
                }
                this@MaterialTipDialog.dismiss()
            }
        })


    }

    fun launchWechat() {
        // This is null when no launchable activity exists for the package, and then nothing opens.
        val intent: Intent? = context?.packageManager?.getLaunchIntentForPackage("com.tencent.mm")
        if (intent != null) {
            startActivity(intent)
        }
    }

    override fun cancelAble(): Boolean = false

}
