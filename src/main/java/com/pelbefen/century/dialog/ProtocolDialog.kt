/*
 * Shows the protocol consent dialog, where two clickable ranges in the tip text open the user
 * agreement and privacy web pages, and two buttons report the user's choice to the host activity.
 * The listener is taken from the activity in onAttach, so the host must implement
 * OnProtocolClickedListener or the cast throws ClassCastException. Agreeing also runs the
 * application's initialization calls before closing.
 */
package com.pelbefen.century.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.app.AppApplication
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls

class ProtocolDialog : BaseDialog() {

    private var clickListener: OnProtocolClickedListener? = null

    interface OnProtocolClickedListener {
        fun clickOpt(use: Boolean)
    }

    companion object {
        fun newInstance() = ProtocolDialog().apply {
            arguments = Bundle()
        }
    }

    private lateinit var tipContent: TextView

    override fun initView() {
        // Declining only reports false and closes, and none of the initialization calls below run.
        mHelper?.setClick(R.id.action_unuse) {
            clickListener?.clickOpt(false)
            dismiss()
        }
        mHelper?.setClick(R.id.action_agree) {
            clickListener?.clickOpt(true)
            // The listener is told first, then these initialization calls run in this order, and
            // configX5 runs after dismiss.
            AppApplication.getInstance().UmConfigureInit()
            AppApplication.getInstance().initDeviceIdentifier()
            AppApplication.getInstance().PolyvInit()
            AppApplication.getInstance().initXGPush()
            dismiss()
            AppApplication.getInstance().configX5()
        }

        mHelper?.run {
            tipContent = getView<TextView>(R.id.tip_content)
        }


        val ssb = SpannableStringBuilder(resources.getString(R.string.tip_protocol_one))
        val protocolClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.open(context!!, Urls.URL_POLICY_USER)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.FF4800)
            }
        }

        val privacyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.open(context!!, Urls.URL_PRIVACY)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.FF4800)
            }
        }

        // The offsets are fixed character positions in tip_protocol_one (4 to 12 and 13 to 19, end
        // exclusive). Editing that string means updating them, and setSpan throws if they pass its
        // length.
        ssb.setSpan(protocolClickableSpan, 4, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(privacyClickableSpan, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tipContent.text = ssb
        // Without LinkMovementMethod the spans are drawn but taps on them are not delivered.
        tipContent.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getDialogTag(): String = ProtocolDialog::class.java.simpleName


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        clickListener = activity as OnProtocolClickedListener
    }

    override fun cancelAble(): Boolean = false

    override fun getLayoutId(): Int = R.layout.dialog_protocol

}
