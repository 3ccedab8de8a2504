/*
 * Shows a list of question-and-answer entries, each row with its own horizontal strip of images.
 * Click listeners are attached once when a holder is created, and they look up the row's current
 * item only when a click happens. Some clicks post EquityActionParams through EventBusUtil, and
 * the others open AnswerDetailsActivity. The questions list is swapped in by addData and emptied
 * in place by the clear methods. Each holder owns a CircleImageAdapter and reposts its picture
 * taps as a ViewParams event.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AnswerDetailsActivity
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.EquityActionParams
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.HYImageView

class EquityHomeQuestionAnswerAdapter(
    val context: Context,
    var questions: java.util.ArrayList<PageInfo>? = null
) : RecyclerView.Adapter<EquityHomeQuestionAnswerAdapter
.DailyEquityHolder>() {


    // Copied into every EquityActionParams this adapter posts. It stays 0 unless the owner sets
    // it.
    var parentPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyEquityHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_question_answer_view, parent, false)
        val dailyViewHolder = DailyEquityHolder(view)
        // adapterPosition is read at click time, so a rebound holder reports its current row.
        // getOrNull yields null for NO_POSITION (-1) or an index past the list's end, and the
        // click then does nothing.
        view.findViewById<TextView>(R.id.share).setOnClickListener {
            val info = questions?.getOrNull(dailyViewHolder.adapterPosition)
            if (info != null)
                // The first argument is 3 here and 0 for the like button. The rest of the
                // arguments match.
                EventBusUtil.post(
                    EquityActionParams(3, parentPosition, dailyViewHolder.adapterPosition, pageInfo = info))
        }
        view.findViewById<TextView>(R.id.like).setOnClickListener {
            val info = questions?.getOrNull(dailyViewHolder.adapterPosition)
            if (info != null)
                EventBusUtil.post(
                    EquityActionParams(0, parentPosition, dailyViewHolder.adapterPosition, pageInfo = info))

        }
        view.findViewById<TextView>(R.id.question).setOnClickListener {
            val info = questions?.getOrNull(dailyViewHolder.adapterPosition)
            // Passes true as the third argument, unlike the whole-row click below, which opens the
            // same screen without it.
            if (info != null) AnswerDetailsActivity.open(context, info.id, true)
        }
        view.setOnClickListener {
            val info = questions?.getOrNull(dailyViewHolder.adapterPosition)
            if (info != null) AnswerDetailsActivity.open(context, info.id)
        }

        view.findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener {
            val info = questions?.getOrNull(dailyViewHolder.adapterPosition)
            // info reaches popPages even when null, because there is no null check here.
            FunctionHelper.popPages(context, info)
        }
        return dailyViewHolder
    }

    override fun onBindViewHolder(holder: DailyEquityHolder, position: Int) {
        holder.bind(position)

    }

    override fun getItemCount(): Int {
        return questions?.size ?: 0
    }

    // Empties the list in place without any notify call, so the RecyclerView still shows old rows
    // until something notifies it.
    fun clearData() {
        if (questions != null) {
            if (questions!!.size > 0) {
                questions?.clear()
            }
        }
    }

    fun clearAndUpdateData() {
        if (questions != null) {
            if (questions!!.size > 0) {
                questions?.clear()
            }
        }
        notifyDataSetChanged()
    }

    // Keeps the caller's list object itself rather than a copy, so later edits to infos show up
    // here.
    fun addData(infos: java.util.ArrayList<PageInfo>) {
        questions = infos
        notifyDataSetChanged()
    }

    // An inner class, so it reads the adapter's context and questions directly.
    inner class DailyEquityHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        CircleImageAdapter.PictureViewerListener {
        lateinit var imageAdapter: CircleImageAdapter
        /**
         * The image strip's layout manager, spacing and adapter are set once per holder. bind only
         * feeds it new data.
         */
        init {
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.image_container)
            val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = manager
            val itemDecorationParams: HashMap<String, Int> = HashMap()
            itemDecorationParams["left_decoration"] = context.resources.getDimension(R.dimen.dp_3).toInt()
            itemDecorationParams["right_decoration"] = context.resources.getDimension(R.dimen.dp_3).toInt()
            recyclerView.addItemDecoration(SpaceItemDecoration(itemDecorationParams))
            imageAdapter = CircleImageAdapter(context, isCircle = false)
            imageAdapter.viewerListener = this
            recyclerView.adapter = imageAdapter
        }

        fun bind(position: Int) {
            // get rather than getOrNull: this depends on RecyclerView binding only positions below
            // getItemCount.
            val info = questions?.get(position)
            if (info != null) {
                itemView.findViewById<TextView>(R.id.title).text = info.title
                itemView.findViewById<TextView>(R.id.answer_name).text = info.answerName + "回答"
                itemView.findViewById<TextView>(R.id.answer_date).text = info.enableTime
                itemView.findViewById<TextView>(R.id.description).text = info.described
                itemView.findViewById<TextView>(R.id.recommend_topic).text = info.resourceTitle
                itemView.findViewById<TextView>(R.id.like).text = info.likeNum.toString()
                itemView.findViewById<TextView>(R.id.like).isSelected = info.isLike == 1
                itemView.findViewById<TextView>(R.id.question).text = info.commentCount.toString()
                // Hides the divider on the last row only. For example, with 5 items, position 4
                // gets GONE and positions 0 to 3 get VISIBLE.
                itemView.findViewById<View>(R.id.space_line).visibility = if (position == questions!!.size - 1)
                    View.GONE else View.VISIBLE
                ImageUtil.setImage(
                    context, null, null,
                    itemView.findViewById<HYImageView>(R.id.questor_logo), info.answerHeadImg, R.drawable.ic_default_man)
                if (!TextUtils.isEmpty(info.answerImg)) {
                    itemView.findViewById<View>(R.id.image_container).visibility = View.VISIBLE
                    // A value such as "a,b" splits into two entries. When answerImg is empty, the
                    // strip is hidden and keeps its previous data.
                    val list = info.answerImg?.split(",")
                    imageAdapter.addData(list!!)
                } else {
                    itemView.findViewById<View>(R.id.image_container).visibility = View.GONE
                }

            }
        }

        /**
         * Called through viewerListener. Here position is the index within picList, not the row's
         * position.
         */
        override fun viewPicture(position: Int, picList: List<String>) {
            EventBusUtil.post(ViewParams(true, position, picList))
        }
    }
}
