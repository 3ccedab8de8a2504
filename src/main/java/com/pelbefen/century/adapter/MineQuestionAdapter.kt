/*
 * Lists the user's questions with date, title and answer status, plus an answer preview when
 * answer content exists. Rows are bound straight from the questions list by position, and a tap
 * opens the answer details screen with the question's id. The list can start out null and is
 * filled through addData, which either adopts or appends and then refreshes. clearData empties it
 * without refreshing, while clearAndUpdateData also notifies the view.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AnswerDetailsActivity
import com.pelbefen.century.model.EquityQuestionInfo
import com.pelbefen.century.utils.IOUtil
import kotlinx.android.synthetic.main.item_mine_question_view.view.*
import java.util.ArrayList

class MineQuestionAdapter(
    val context: Context,
    var questions: ArrayList<EquityQuestionInfo>? = null
) : RecyclerView.Adapter<MineQuestionAdapter.MineQuestionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineQuestionHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_mine_question_view, parent, false)
        val holder = MineQuestionHolder(view)
        holder.itemView.setOnClickListener {
            // The tapped adapter position is shifted down by one before indexing, so a tap on
            // position 0 opens nothing and a tap on position 3 opens the question at index 2.
            if (holder.adapterPosition - 1 != -1) {
                val question = questions?.get(holder.adapterPosition - 1)
                question?.run {
                    AnswerDetailsActivity.open(context, id)
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: MineQuestionHolder, position: Int) {
        holder.bind(position)
    }


    override fun getItemCount(): Int {
        return questions?.size ?: 0
    }

    /**
     * The RecyclerView is not told about the change, so the caller must notify the adapter before
     * the next layout pass.
     */
    fun clearData() {
        questions?.run {
            if (size > 0) questions?.clear()
        }
    }

    fun clearAndUpdateData() {
        questions?.run {
            if (size > 0) questions?.clear()
        }
        notifyDataSetChanged()
    }

    fun addData(infos: ArrayList<EquityQuestionInfo>) {
        // A null list adopts the passed list object itself, so later clears and appends also
        // change the caller's list.
        if (questions == null) {
            questions = infos
        } else {
            questions?.addAll(infos)
        }
        notifyDataSetChanged()
    }

    inner class MineQuestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val info = questions?.get(position)
            info?.run {
                itemView.question_date.text = createTime
                itemView.question_title.text = title
                // When there is no answer content, the frame is hidden but keeps its space, while
                // the answer text is removed from layout entirely.
                if (!TextUtils.isEmpty(answerContent)) {
                    itemView.content_fl.visibility = View.VISIBLE
                    itemView.question_answer.visibility = View.VISIBLE
                    itemView.question_answer.text = info.described
                } else {
                    itemView.content_fl.visibility = View.INVISIBLE
                    itemView.question_answer.visibility = View.GONE
                }
                // Only an isAnswer of 0 counts as unanswered, shown in the FF5E25 colour; any
                // other value shows the answered label in the FF24C179 colour.
                if (isAnswer == 0) {
                    itemView.question_state.text = "未回答"
                    itemView.question_state.setTextColor(context.resources.getColor(R.color.FF5E25))
                } else {
                    itemView.question_state.text = "已回答"
                    itemView.question_state.setTextColor(context.resources.getColor(R.color.FF24C179))
                }
            }
        }

        /**
         * Inserts the content just before the closing body tag of the note.html asset; if the tag
         * is absent, the template loads unchanged with no base URL.
         */
        private fun loadWebViewData(content: String) {
            var text = IOUtil.readAssetText("note.html", context.resources.assets)
            text = if (text.contains("</body>")) text.replace("</body>", "$content</body>") else text
            itemView.content_web.setVerticalScrollBarEnabled(false)
            itemView.content_web.loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
        }

    }
}
