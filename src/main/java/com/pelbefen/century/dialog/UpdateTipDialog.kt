/*
 * Shows an update prompt built from three arguments set by newInstance: the update text, the
 * download URL and a force flag. initView reads them back, fills the text and wires the two
 * buttons. The force flag hides the cancel button and makes cancelAble report false, and the key
 * listener swallows the first back press. Confirming stores the flag in preferences and opens
 * AppUpdateActivity with the URL.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.pelbefen.century.R
import com.pelbefen.century.activity.AppUpdateActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.helper.AndroidKit

class UpdateTipDialog : BaseDialog() {
    private var updateContent: String? = null
    private var downloadUrl: String? = null
    private var forceUpdate: Boolean? = false
    override fun getDialogTag(): String = UpdateTipDialog::class.java.simpleName

    /**
     * Before initView runs this returns true, because forceUpdate starts as false until the
     * argument replaces it.
     */
    override fun cancelAble() = !forceUpdate!!

    override fun getLayoutId() = R.layout.dialog_update_tip

    override fun initView() {
        downloadUrl = arguments?.getString(DOWNLOAD_URL)
        updateContent = arguments?.getString(UPDATE_CONTENT)
        forceUpdate = arguments?.getBoolean(FORCE_UPDATE)
        mHelper.setText(R.id.tv_update_content, updateContent)
        mHelper.setVisible(!forceUpdate!!, R.id.btn_update_cancel)

        // Both buttons clear update_pop, but only confirming also records force_update, and it
        // needs a non-null context and URL to open AppUpdateActivity.
        mHelper.setClick(R.id.btn_update_sure, View.OnClickListener {
            AndroidKit.setPreference("force_update", forceUpdate!!)
            AndroidKit.setPreference("update_pop", false)
            AppUpdateActivity.open(context!!, downloadUrl!!)
            dismiss()
        })

        mHelper.setClick(R.id.btn_update_cancel, View.OnClickListener {
            AndroidKit.setPreference("update_pop", false)
            dismiss()
        })

        // Consume the back key so the dialog can't be dismissed with it
        dialog?.setOnKeyListener { _, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0
        }
    }

    companion object {
        const val UPDATE_CONTENT = "update_content"
        const val DOWNLOAD_URL = "download_url"
        const val FORCE_UPDATE = "force_update"

        fun newInstance(content: String, url: String, forceUpdate: Boolean): UpdateTipDialog {
            val dialog = UpdateTipDialog()
            val bundle = Bundle()
            bundle.putString(UPDATE_CONTENT, content)
            bundle.putString(DOWNLOAD_URL, url)
            bundle.putBoolean(FORCE_UPDATE, forceUpdate)
            dialog.arguments = bundle
            return dialog
        }
    }
}
