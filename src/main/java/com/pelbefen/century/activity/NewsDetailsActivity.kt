/*
 * Shows one news or media item, with its title as text, its HTML content inside a WebView page
 * built from an asset template, and its update time as plain text. initAddUi inflates the layout
 * and binds the views. setResourceQuestion later fills them, so it relies on initAddUi having run
 * with a non-null mHelper. setQuestion has an empty body, so question models leave the screen
 * unchanged.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.ToolBarEx

class NewsDetailsActivity : DetailBaseActivity() {
    private lateinit var newsTitle: TextView
    private lateinit var newsContent: TextView
    private lateinit var newsLogo: HYImageView
    private lateinit var newsDate: TextView
    private lateinit var newsWeb: WebView

    companion object {
        const val KEY_ID = "id"

        @JvmStatic
        fun open(context: Context, id: Int): Boolean {
            val intent = Intent(context, NewsDetailsActivity::class.java)
            intent.putExtra(KEY_ID, id)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun initAddUi() {

        isNew = true
        mHelper?.let {
            // The layout is attached to rootChange before the lookups run, because the views are
            // fetched by id through mHelper rather than from the inflated view.
            LayoutInflater.from(this).inflate(R.layout.layout_news_details, rootChange, true).apply {
                newsTitle = it.getView(R.id.news_title) as TextView
                newsContent = it.getView(R.id.news_content) as TextView
                newsLogo = it.getView(R.id.news_image) as HYImageView
                newsDate = it.getView(R.id.news_date) as TextView
                newsWeb = it.getView(R.id.news_web) as WebView

            }
            findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(resources.getString(R.string.content_detail))
        }
    }

    override fun setQuestion(question: RetTypes.Equity.QuestionModel) {
    }

    override fun setResourceQuestion(resource: RetTypes.Media.MediaModel) {

        newsTitle.text = resource.title
        // Empty or null content skips the WebView load entirely, which also avoids the !! on the
        // next line.
        if (!TextUtils.isEmpty(resource.content)) {
            loadWebViewData(resource.content!!)
        }
        // The raw updateTime value is shown through toString with no date formatting.
        newsDate.text = resource.updateTime.toString()
    }

   /**
    * Despite the parameter name, the argument is HTML content that gets spliced into note.html
    * just before its closing body tag.
    */
   private fun loadWebViewData(url:String){
        var htmlContent = IOUtil.readAssetText("note.html", assets)
        // If the template has no closing body tag, the template loads as it is and the content is
        // dropped.
        if (htmlContent.contains("</body>")) {
            htmlContent = htmlContent.replace("</body>", url+"</body>")
        }

        newsWeb.isVerticalScrollBarEnabled = false
        newsWeb.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
    }
}
