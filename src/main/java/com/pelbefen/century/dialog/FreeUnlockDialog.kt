/*
 * Shows a full-image promotional dialog in one of two variants, chosen by the type argument. Type
 * 0 shows the free-unlock image and opens the invite-share page with type=1. Any other type shows
 * the auth image and passes type=3. Tapping the image or the close icon sets the "canvass_pop"
 * preference to false and then dismisses the dialog.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.View

import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit

class FreeUnlockDialog : BaseDialog() {

    private var mType: Int = 0

    companion object {
        const val KEY_TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): FreeUnlockDialog {
            val dialog = FreeUnlockDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_free_unlock
    }

    override fun getDialogTag(): String {
        return FreeUnlockDialog::class.java.simpleName
    }

    override fun initView() {
        arguments?.let {
            // A missing key makes getInt return 0, which selects the free-unlock variant.
            mType = it.getInt(KEY_TYPE)
        }
        mHelper?.setImage(R.id.bg_iv, if (mType == 0) R.drawable.ic_free_unlock else R.drawable.ic_free_auth)
        // For example, type 2 gives paramType 3, so the opened URL ends in "?type=3".
        val paramType: Int = if (mType == 0) 1 else 3
        mHelper.setClick(R.id.bg_iv, object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebActivity.open(context!!, Urls.URL_MINE_INVITE_SHARE + "?type=" + paramType)
                // The preference is cleared on both paths, so it is set to false whether the user
                // follows the link or just closes the dialog.
                AndroidKit.setPreference("canvass_pop", false)
                dismiss()
            }
        })
        mHelper.setClick(R.id.iv_close, object : View.OnClickListener {
            override fun onClick(v: View?) {
                AndroidKit.setPreference("canvass_pop", false)
                dismiss()
            }
        })
    }
}
