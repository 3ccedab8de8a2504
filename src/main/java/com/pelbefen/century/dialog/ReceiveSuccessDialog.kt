/*
 * Dialog that shows one of two images, chosen by a type integer passed through newInstance's
 * arguments; its i_know button writes false to the canvass_pop preference and dismisses.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.helper.AndroidKit

class ReceiveSuccessDialog : BaseDialog() {
    private var mType: Int = 0


    override fun getLayoutId(): Int {
        return R.layout.dialog_receive_success
    }

    override fun getDialogTag(): String {
        return ReceiveSuccessDialog::class.java.simpleName
    }

    override fun initView() {

        arguments?.run {
            mType = getInt(KEY_TYPE)
        }

        // Type 7 selects the auth image; 6 and every other value, including 0 when no argument is
        // set, fall back to the default tip image.
        val resId = when (mType) {
            6 -> R.drawable.ic_receive_tip
            7 -> R.drawable.ic_receive_tip_auth
            else -> R.drawable.ic_receive_tip
        }
        mHelper?.run {
            // The cast is nullable, so a missing iv_show view leaves the image unset rather than
            // throwing.
            val imvShow = getView(R.id.iv_show) as ImageView?
            imvShow?.setImageResource(resId)

        }

        mHelper?.setClick(R.id.i_know, View.OnClickListener {
            //今后不再弹出，存到本地
            AndroidKit.setPreference("canvass_pop", false)
            dismiss()
        })
    }


    companion object {
        const val KEY_TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): ReceiveSuccessDialog {
            val fragment = ReceiveSuccessDialog()
            val args = Bundle()
            args.putInt(KEY_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
