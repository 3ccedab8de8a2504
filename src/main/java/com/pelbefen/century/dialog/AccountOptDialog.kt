/*
 * Shows a small prompt whose behaviour is picked by an integer type argument: 0 offers changing
 * the bound phone number, 1 changing the bound WeChat account, and 2 only shows the passed content
 * with a single confirm button. newInstance packs type and content into the arguments Bundle, and
 * initView reads them back to set texts, button layout and click handlers. The confirm click
 * either opens AccountActivity, starts WeChat authorisation through a WxAuthManager or just closes
 * the dialog. That manager is created in onCreate and released in onDestroy.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.manager.WxAuthManager

/** 修改绑定的手机号或微信号对话框 */
class AccountOptDialog : BaseDialog() {

    private var mType: Int = 0

    private var mContent: String = ""

    /**
     * Only type 1 clicks use this manager; it stays null until onCreate runs.
     */
    private var wxAuthManager: WxAuthManager? = null

    override fun getDialogTag(): String = AccountOptDialog::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxAuthManager = WxAuthManager(context!!)
    }

    override fun initView() {
        mType = arguments!!.getInt(MODIFY_TYPE, 0)
        // A null content from newInstance still yields the empty default here, because
        // Bundle.getString returns the default for a stored null as well as for a missing key.
        mContent = arguments?.getString(CONTENT, "")!!
        mHelper?.run {
            setVisible(mType != 2, R.id.btn_cancel)
            setText(R.id.btn_modify, if (mType == 2) "确定" else "修改")
            // Type 2 hides the cancel button, so the confirm button gets a fixed dp_96 width and
            // its rl_opt container shrinks to wrap it.
            if (mType == 2) {
                val mLayoutParams = (getView(R.id.btn_modify) as TextView).layoutParams
                mLayoutParams.width = resources.getDimension(R.dimen.dp_96).toInt()
                (getView(R.id.btn_modify) as TextView).layoutParams = mLayoutParams

                val mRLParams = (getView(R.id.rl_opt) as LinearLayout).layoutParams
                mRLParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                (getView(R.id.rl_opt) as LinearLayout).layoutParams = mRLParams
            }

            setText(androidx.media.R.id.title, if (mType == 0) "修改绑定的手机号" else "修改绑定的微信号")
            val phoneNum: String = AndroidKit.getStringPreference("mobile_num", "")
            val nickName = AndroidKit.getStringPreference("nick_name", "")
            // For type 2 the subtitle is the passed content; type 0 shows the mobile_num
            // preference and any other type the nick_name preference.
            setText(R.id.subtitle, if (mType == 0) "当前绑定的手机号为\n     $phoneNum" else
                if (mType == 2) mContent else "当前绑定的微信号为\n    $nickName")
            setClick(R.id.btn_cancel, View.OnClickListener {
                dismiss()
            })
            setClick(R.id.btn_modify, View.OnClickListener {
                // Type 2 matches neither branch, so its button only dismisses.
                if (mType == 0) {
                    AccountActivity.openToType(context!!, "account_manage_phone")
                } else if (mType == 1) {
                    wxAuthManager?.auth()
                }
                dismiss()
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_account_opt

    override fun onDestroy() {
        super.onDestroy()
        if (wxAuthManager != null) {
            wxAuthManager?.onDestroy()
        }
    }

    companion object {

        const val MODIFY_TYPE = "type"

        const val CONTENT = "content"

        fun newInstance(type: Int, content: String? = null): AccountOptDialog {
            return AccountOptDialog().apply {
                arguments = Bundle().apply {
                    putInt(MODIFY_TYPE, type)
                    putString(CONTENT, content)
                }
            }
        }
    }
}
