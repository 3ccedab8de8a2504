/*
 * Shows one question item: it reads an int id from the launching intent, requests that question
 * over the network, and receives either the question or an error through EventBus handlers that
 * run on the main thread. The shared call field links each response to the pending request, and
 * both handlers act only when needHandle(call) accepts the event, then clear it. A loaded question
 * fills the title, date and web content, and it is also the data the toolbar's right button
 * shares.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.IOUtil
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_daily_learn_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyLearnDetailActivity : BaseActivity() {

    private lateinit var learnTitle: TextView
    private lateinit var learnDate: TextView
    private lateinit var webView: WebView

    /**
     * Stays -1 when the intent has no KEY_ID extra, and is then sent to the server as the string
     * "-1".
     */
    private var answerTextId = -1

    private var questionInfo: RetTypes.Equity.QuestionModel? = null

    private var shareInfo: ShareInfo? = null
    private var shareDialog: MaterialShareDialog? = null

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        toolbar_ex.doOnApplyWindowInsets()

        answerTextId = intent.getIntExtra(KEY_ID, -1)

        // Views are bound before the request starts because the success handler writes to these
        // lateinit fields.
        initUI()
        getQuestionInfo()
    }

    private fun initUI() {
        mHelper?.run {
            learnTitle = getView(R.id.title) as TextView
            learnDate = getView(R.id.date) as TextView
            webView = getView(R.id.webview) as WebView
            setClick(R.id.tv_right) {
                // Sharing does nothing until a question has loaded, since questionInfo is set only
                // in the success handler.
                if (null == questionInfo) {
                    return@setClick
                }

                // The last argument is a path built from the question id; for example, id 42 gives
                // "everydayStockDetail/42".
                shareInfo = ShareInfo(questionInfo?.title, questionInfo?.content, questionInfo?.shareImg, questionInfo?.described, 0, questionInfo?.id, 0, 0, questionInfo?.columnFirId!!, -1, "", "everydayStockDetail/${questionInfo?.id}")
                shareDialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Equity.ordinal)
                // A new dialog is built on every tap, but show is called only when isShow is
                // false.
                if (!shareDialog!!.isShow) {
                    shareDialog?.show(this@DailyLearnDetailActivity)
                }
            }

        }
    }

    private fun loadWebViewData(content: String) {
        var strHtml = IOUtil.readAssetText("note.html", assets)
        // Kotlin's replace inserts the content before every "</body>" in the template; without
        // that tag, the template loads with no content at all.
        strHtml = if (strHtml.contains("</body>")) {
            strHtml.replace("</body>", content + "</body>")
        } else {
            strHtml
        }
        webView.isVerticalScrollBarEnabled = false
        webView.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8",null);
    }

    fun getQuestionInfo() {
        var param = hashMapOf<String, String>()
        param["id"] = answerTextId.toString()

        // The returned call is kept so that the handlers below can match the response to this
        // request.
        call = Requestor.Equity.getQuestionRequest("sys/question/get", param)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(question: RetTypes.Equity.QuestionModel) {
        if (question.needHandle(call)) {
            call = null
            questionInfo = question

            learnTitle.text = question.title ?: ""
            learnDate.text = question.enableTime ?: ""
            loadWebViewData(question.content )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(call)) {
            call = null
            // An error with an empty or null message is consumed silently, with no toast.
            if (!TextUtils.isEmpty(error.errorMsg)) {
                ToastEx.show(error.errorMsg)
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context, id: Int): Boolean {
            val intent = Intent(context, DailyLearnDetailActivity::class.java)
            intent.putExtra(KEY_ID, id)
            return IntentHelper.OpenIntent(context, intent)
        }

        const val KEY_ID = "id"
    }


    override fun getContentId(): Int =
        R.layout.activity_daily_learn_detail
}
