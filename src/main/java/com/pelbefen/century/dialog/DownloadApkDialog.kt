/*
 * Shows a download-progress dialog that the user cannot cancel by tapping outside it or pressing
 * back. A caller builds it with newInstance, registers an OnClickActionListener and then feeds
 * progress values through updateProgress. The two buttons only forward their taps to that
 * listener. The "force_update" preference, read once in initView, decides whether the row of
 * options is shown.
 */
package com.pelbefen.century.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.helper.AndroidKit

class DownloadApkDialog: BaseDialog() {

    companion object {
        @JvmStatic
        fun newInstance(): DownloadApkDialog {
            val dialog = DownloadApkDialog()
            val bundle = Bundle()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Receives the cancel and back button taps; while it is null, taps on those buttons do
     * nothing.
     */
    private var clickActionListener: OnClickActionListener? = null

    /**
     * Stays null until initView runs, so progress updates sent before then are dropped.
     */
    private var mProgressBar: ProgressBar? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_download_apk
    }

    override fun getDialogTag(): String {
        return DownloadApkDialog::class.java.simpleName
    }

    override fun cancelAble(): Boolean {
        return false
    }

    override fun initView() {
        // When "force_update" is true, the options row with the cancel and back buttons is hidden,
        // so the dialog stays open until the caller closes it.
        val forceUpdate = AndroidKit.getBoolPreference("force_update", false)
        mHelper.setVisible(forceUpdate == false, R.id.opt_ll)

        mProgressBar = mHelper?.getView(R.id.progress_download)

        mHelper.setClick(R.id.download_cancel, object : View.OnClickListener{
            override fun onClick(v: View?) {
                clickActionListener?.cancelDownload()
            }
        })

        mHelper.setClick(R.id.download_back, object : View.OnClickListener{
            override fun onClick(v: View?) {
                clickActionListener?.backDownload()
            }
        })

        // Consume the back key so the download dialog cannot be dismissed
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener{
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the first back-key event is consumed; repeat events return false and pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                    return true
                }
                return false
            }
        })
    }

    /**
     * Sets the bar's progress to the given value, with the range defined by the layout's
     * ProgressBar.
     */
    fun updateProgress(progress: Int) {
        if (mProgressBar == null || mProgressBar == null)
            return
        mProgressBar?.progress = progress
    }

    fun getClickActionListener(): OnClickActionListener? {
        return clickActionListener
    }

    fun setClickActionListener(clickActionListener: OnClickActionListener?) {
        this.clickActionListener = clickActionListener
    }

    interface OnClickActionListener {
        fun cancelDownload()

        fun backDownload()
    }
}
