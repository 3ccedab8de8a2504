/*
 * Shows a WeChat sign-in prompt that, on a confirmed tap, broadcasts a FinishPage(1) event through
 * EventBusUtil and closes itself; the close button only dismisses. A WxAuthManager is built in
 * initView and released in onDestroy.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.View
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.manager.WxAuthManager
import com.pelbefen.century.model.FinishPage
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil

class WechatLoginDialog : BaseDialog() {
    companion object {
        @JvmStatic
        fun newInstance(): WechatLoginDialog {
            // The arguments Bundle is attached empty, so the dialog carries no start-up
            // parameters.
            val dialog = WechatLoginDialog()
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }

    override fun getDialogTag(): String = WechatLoginDialog::class.java.simpleName

    /**
     * Nullable because it is only created once initView runs.
     */
    private var wxAuthManager: WxAuthManager? = null
    override fun getLayoutId(): Int = R.layout.layout_wx_login

    override fun initView() {
        wxAuthManager = WxAuthManager(requireContext())
        mHelper.setClick(R.id.wechat_login, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Repeated taps that AntiShakeUtil flags as invalid are dropped, so the event is
                // not posted twice.
                if (AntiShakeUtil.isInvalidClick(mHelper?.getView(R.id.wechat_login)!!)) {
                    return
                }
                EventBusUtil.post(FinishPage(1))
                dismiss()
            }
        })
        mHelper.setClick(R.id.close, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards the case where the dialog is destroyed before initView created the manager.
        if (wxAuthManager != null) {
            wxAuthManager?.onDestroy()
        }
    }

}
