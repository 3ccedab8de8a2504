/*
 * Shows one answered question. initAddUi inflates the answer layout into rootChange, binds its
 * views and wires the expand, collapse and recommendation clicks. setQuestion then fills those
 * views from a QuestionModel, so it depends on initAddUi having bound the lateinit views first.
 * The answer body is shown as HTML in a WebView by splicing it into an asset template. open builds
 * the launching Intent from a question id and a lock flag.
 */
package com.pelbefen.century.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.net.RetTypes.Equity.QuestionModel
import com.pelbefen.century.net.RetTypes.Media.MediaModel
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.ToolBarEx

class AnswerDetailsActivity : DetailBaseActivity() {
    private lateinit var contentWeb: WebView
    private lateinit var questionTitle: TextView
    private lateinit var questionContent: TextView
    private lateinit var questionerName: TextView
    private lateinit var questionerLogo: HYImageView
    private lateinit var answerName: TextView
    private lateinit var answerLogo: HYImageView
    private lateinit var recommendTopic: TextView
    private lateinit var llRecommend: LinearLayout
    private lateinit var foldTextContainer: LinearLayout
    private lateinit var collapseContainer: RelativeLayout
    private lateinit var foldView: TextView//展开
    private lateinit var publishDate: TextView
    /**
     * Holds the last model given to setQuestion. It stays null until then, and the recommendation
     * click passes it to FunctionHelper.popPages as it is.
     */
    private var mQuestion: QuestionModel? = null


    override fun initAddUi() {
        isNew = false
        // When mHelper is null nothing is inflated or bound, and any later access to the lateinit
        // views throws UninitializedPropertyAccessException.
        val helper = mHelper ?: return
        val mInflater = LayoutInflater.from(this)
        // The layout is attached to rootChange right away, so the getView lookups below can find
        // its views.
        mInflater.inflate(R.layout.layout_answer_details, rootChange, true)
        contentWeb = helper.getView(R.id.content_web) as WebView
        questionTitle = helper.getView(R.id.question_title) as TextView
        questionContent = helper.getView(R.id.question_content) as TextView
        questionerName = helper.getView(R.id.questioner_name) as TextView
        questionerLogo = helper.getView(R.id.questioner_logo) as HYImageView
        answerName = helper.getView(R.id.answer_name) as TextView
        answerLogo = helper.getView(R.id.answer_logo) as HYImageView
        recommendTopic = helper.getView(R.id.recommend_topic) as TextView
        llRecommend = helper.getView(R.id.ll_recommend) as LinearLayout
        foldTextContainer = helper.getView(R.id.fold_ll) as LinearLayout
        collapseContainer = helper.getView(R.id.collapse_rl) as RelativeLayout
        foldView = helper.getView(R.id.fold) as TextView
        publishDate = helper.getView(R.id.publish_date) as TextView
        findViewById<ToolBarEx>(R.id.toolbar_ex).title = resources.getString(R.string.answer_detail)
        // Collapse limits the question text to one line ending in an ellipsis, then hides the
        // collapse control and shows the expand control.
        helper.setClick(R.id.collapse) {
            questionContent.run {
                //折叠
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }
            foldView.visibility = View.VISIBLE
            collapseContainer.visibility = View.GONE
            foldTextContainer.visibility = View.VISIBLE
        }
        // Expand lifts the single-line limit and swaps the two controls back.
        helper.setClick(R.id.fold) {
            questionContent.run {
                //展开
                isSingleLine = false
            }
            foldView.visibility = View.GONE
            collapseContainer.visibility = View.VISIBLE
            foldTextContainer.visibility = View.VISIBLE
        }

        helper.setClick(R.id.ll_recommend) {
            FunctionHelper.popPages(this, mQuestion)
        }


    }


    override fun setQuestion(question: QuestionModel) {
        mQuestion = question
        setQuestionInfo(question)
        questionTitle.text = question.title
        questionContent.text = question.content
        val userNickName = question.userNickName
        questionerName.text = "$userNickName" + "提交"
        // The questioner avatar comes from the stored "user_avatar" preference, not from the
        // question, and ic_girl is the placeholder image.
        val userAvater = AndroidKit.getStringPreference("user_avatar", "")
        ImageUtil.setImage(null, this, null, questionerLogo, userAvater, R.drawable.ic_girl)
        // INVISIBLE rather than GONE keeps the space reserved, so the surrounding layout does not
        // shift when there is no answerer.
        if (!TextUtils.isEmpty(question.answerName)) {
            answerName.visibility = View.VISIBLE
            answerName.text = question.answerName + "    " + "回答"
        } else {
            answerName.visibility = View.INVISIBLE
        }
        if (!TextUtils.isEmpty(question.answerHeadImg)) {
            answerLogo.visibility = View.VISIBLE
            val answerImg = question.answerHeadImg
            ImageUtil.setImage(null, this, null, answerLogo, answerImg, R.drawable.ic_girl)
        } else {
            answerLogo.visibility = View.INVISIBLE
        }
        //是否推荐话题
        if (!TextUtils.isEmpty(question.resourceTitle)) {
            llRecommend.visibility = View.VISIBLE
            recommendTopic.text = question.resourceTitle
        } else {
            llRecommend.visibility = View.INVISIBLE
        }

    }

    /**
     *回答信息
     */
    @SuppressLint("StringFormatInvalid")
    private fun setQuestionInfo(question: QuestionModel?) {
        question?.run {
            val content = answerContent
            // The publish date is shown only when answer content exists. If updateTime is empty,
            // the date view is made visible but keeps whatever text it already had.
            if (!TextUtils.isEmpty(answerContent)) {
                loadWebViewData(content)
                publishDate.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(updateTime)) {
                        publishDate.text =
                            "发布于" + TimeUtil.serverTimeToDay(updateTime)
                    }
            }else{
                publishDate.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the note.html asset and puts the answer right before every "</body>". For example,
     * "<body><p>x</p></body>" with content "A" becomes "<body><p>x</p>A</body>". If the template
     * has no "</body>", the content is dropped and only the template is loaded.
     */
    private fun loadWebViewData(content: String) {
        var data =
            IOUtil.readAssetText("note.html", assets)
        val end = "</body>"
        if (data.contains(end)) {
            data = data.replace(end, "$content$end")
        }
        contentWeb.isVerticalScrollBarEnabled = false
        contentWeb.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
    }


    /**
     * Empty, so resource questions change nothing on this screen.
     */
    override fun setResourceQuestion(resource: MediaModel) {
    }

    companion object {
        const val KEY_ID = "id"
        const val KEY_LOCK_AREA = "area"

        @JvmStatic
        fun open(context: Context, questionId: Int, lockComment: Boolean = false): Boolean {
            val intent = Intent(context, AnswerDetailsActivity::class.java)
            intent.putExtra(KEY_ID, questionId)
            intent.putExtra(KEY_LOCK_AREA, lockComment)
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
