/*
 * Shows a list of daily learning questions in a RecyclerView, binding each question's title, date,
 * description and like count into one row. Tapping a row opens a detail screen, while share and
 * like taps go to a listener that the host sets. The question list may start null. addData fills
 * it, the clear methods empty it, and getItemCount treats null as empty.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.DailyLearnDetailActivity
import com.pelbefen.century.model.EquityQuestionInfo
import kotlinx.android.synthetic.main.item_daily_learn_view.view.*

class DailyLearningAdapter(
    val context: Context,
    var questions: ArrayList<EquityQuestionInfo>? = null
) :
    RecyclerView.Adapter<DailyLearningAdapter.DailyEquityHolder>() {
    // Optional; share and like taps do nothing while it is null.
    var dailyLearnListener: OnDailyLearnListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyEquityHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_daily_learn_view, parent, false)
        val holder = DailyEquityHolder(view)

        // Listeners are attached once per holder when it is created and read the holder's adapter
        // position at click time, so a recycled holder uses the row it currently shows.
        holder.itemView.share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                questions?.get(holder.adapterPosition - 1)?.let {
                    if (dailyLearnListener != null) {
                        dailyLearnListener?.share(it, holder.adapterPosition - 1)
                    }
                }
            }

        })
        holder.itemView.like.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                questions?.get(holder.adapterPosition - 1)?.let {
                    if (dailyLearnListener != null) {
                        dailyLearnListener?.like(it, holder.adapterPosition - 1)
                    }
                }
            }

        })
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                questions?.get(holder.adapterPosition - 1)?.let {
                    // Only the question's id is passed to the detail screen.
                    DailyLearnDetailActivity.open(context, it.id)
                }
            }

        })
        return holder
    }

    override fun onBindViewHolder(holder: DailyEquityHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return questions?.size ?: 0
    }

    // Empties the list without notifying the RecyclerView, so rows already on screen stay until
    // the next notify call.
    fun clearData() {
        questions?.let {
            if (it.size > 0) {
                it.clear()
            }
        }
    }

    fun clearAndUpdateData() {
        questions?.let {
            if (it.size > 0) {
                it.clear()
            }
        }
        notifyDataSetChanged()
    }

    // When no list exists yet, the passed list itself is kept rather than copied, so later addData
    // or clear calls also change the caller's list.
    fun addData(infos: ArrayList<EquityQuestionInfo>) {
        if (questions == null) {
            questions = infos
        } else {
            questions?.addAll(infos)
        }
        notifyDataSetChanged()
    }

    inner class DailyEquityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            questions?.get(position)?.let {
                itemView.quiz_title.text = it.title
                itemView.date.text = it.enableTime
                itemView.content.text = it.described
                itemView.like.text = "${it.likeNum}"
                // An isLike of 1 marks the like button selected; any other value leaves it
                // unselected.
                itemView.like.isSelected = it.isLike == 1

            }
        }

    }

    public interface OnDailyLearnListener {
        fun share(questionInfo: EquityQuestionInfo, position: Int);
        fun like(questionInfo: EquityQuestionInfo, position: Int);
    }
}
