/*
 * Shows a bottom-anchored dialog that renders caller-supplied HTML text inside a WebView.
 * newInstance stores the text in the fragment arguments, and initView reads it back. initView then
 * loads the note.html asset as a template, splices the text in just before the closing body tag
 * and loads the merged page.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.IOUtil
import com.tencent.smtt.sdk.WebView

class RunCourseIntroDialog : BaseDialog() {

    companion object {
        const val KEY_CONTENT = "content"

        @JvmStatic
        fun newInstance(content: String) = RunCourseIntroDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_CONTENT, content)
            }
        }
    }

    private var mWebView: WebView? = null
    private var content: String? = null

    override fun initView() {
        arguments?.let {
            content = it.getString(KEY_CONTENT)
        }

        mHelper?.setClick(R.id.close, object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        mWebView = mHelper?.getView(R.id.webView)

        // The text is inserted only when the template contains "</body>"; otherwise the template
        // is shown alone. A missing argument is concatenated as the literal text "null".
        var html: String = IOUtil.readAssetText("note.html", context?.assets)
        if (html.contains("</body>")) {
            html = html.replace("</body>", content + "</body>")
        }

        mWebView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    override fun getDialogTag(): String {
        return RunCourseIntroDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_run_course_intro
    }

    /**
     * The height is 60% of the screen height, truncated; for example, a 2000 px screen gives a
     * 1200 px dialog.
     */
    override fun windowHeight(): Int {
        val height: Double = DeviceUtil.getScreenHeight(context).toDouble()
        return (height * 0.6).toInt()
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
}
