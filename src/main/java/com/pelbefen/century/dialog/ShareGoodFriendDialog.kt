/*
 * Shows an invitation dialog that displays the remaining gift slots and a button that opens a
 * ShareDialog of the Share type. initView reads an optional ShareInfo from the arguments and
 * builds the ShareDialog eagerly, even when the ShareInfo is null. It then fills two
 * HTML-formatted text views and wires the share and close buttons, both of which dismiss this
 * dialog.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.model.ShareInfo
import com.tencent.smtt.sdk.R

class ShareGoodFriendDialog: BaseDialog() {
    companion object {
        const val KEY_SHARE_INFO = "share_info"
        fun newInstance(shareParams: ShareInfo?): ShareGoodFriendDialog {
            val bundle = Bundle()
            bundle.putSerializable(KEY_SHARE_INFO, shareParams)
            val fragment = ShareGoodFriendDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
    private var shareParams: ShareInfo? = null
    private var shareDialog: ShareDialog? = null
    private var content: TextView? = null
    private var nowShare: TextView? = null
    override fun initView() {
        if (arguments != null) {
            shareParams = arguments!!.getSerializable(KEY_SHARE_INFO) as ShareInfo?
        }
        shareDialog = ShareDialog.newInstance(shareParams, shareType = ShareDialog.ShareType.Share.ordinal)
        // Unqualified R here is the com.tencent.smtt.sdk import, so R.id.content is taken from
        // that class, while the other ids name the app's R explicitly.
        content = mHelper?.getView(R.id.content) as TextView?
        nowShare = mHelper?.getView(com.pelbefen.century.R.id.now_share) as TextView?
        setShareContent()
        nowShare?.setOnClickListener {
            // The host activity must be a BaseActivity for the cast to succeed. The ShareDialog is
            // shown before this dialog closes.
            if (shareDialog != null) shareDialog?.show(activity as BaseActivity)
            dialog?.dismiss()
        }
        mHelper?.setClick(com.pelbefen.century.R.id.close_btn, View.OnClickListener { dialog?.dismiss() })
    }

    /**
     * 设置分享文本内容
     */
    private fun setShareContent() {
        // The total of 3 is fixed text, and only the remaining count comes from ShareInfo; for
        // example, leftNum 2 renders "2人", and a null leftNum leaves the number blank.
        val content = "共<font color=#FF2F00>3个</font>赠送名额，还可以发送给<font color=#FF2F00>${shareParams?.leftNum ?: ""}人" +
                "</font>"
        mHelper?.getView<TextView>(R.id.content)?.let {
            // Html.fromHtml turns the font tags into colored spans; without it the tags would
            // appear as literal text.
            it.text = Html.fromHtml(content)
        }
        mHelper?.getView<TextView>(com.pelbefen.century.R.id.tip)?.let {
            it.text = Html.fromHtml("每1位好友领取，你均可得<font color=#FF2F00>9</font>天会员(仅限新用户)")
        }
    }

    override fun getLayoutId(): Int {
        return com.pelbefen.century.R.layout.custom_invite_view
    }

    override fun getDialogTag(): String = ShareGoodFriendDialog::class.java.simpleName
}
