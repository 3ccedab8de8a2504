/*
 * Shows answered questions in a RecyclerView, one card per EquityQuestionInfo with title,
 * answerer, date, text, like and comment counts and a horizontal strip of answer images. Each
 * holder builds its image strip once and refills it on every bind. Click handlers set in
 * onCreateViewHolder look up the item when tapped and then do one of three things: forward share
 * and like to an OnDailyLearnListener, open AnswerDetailsActivity, or pass the item to
 * FunctionHelper.popPages. Picture taps go out on the event bus as ViewParams. Data comes in
 * through addData and is emptied through clearData or clearAndUpdateData.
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
import com.pelbefen.century.model.EquityQuestionInfo
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.HYImageView

class QuestionAnswerAdapter(
    val context: Context,
    var questions: ArrayList<EquityQuestionInfo>? = null
) : RecyclerView.Adapter<QuestionAnswerAdapter.DailyEquityHolder>() {

    /**
     * Receives share and like taps; while it is null those taps do nothing.
     */
    var dailyLearnListener: OnDailyLearnListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyEquityHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_question_answer_view, parent, false)
        val holder = DailyEquityHolder(view)

        // Handlers are attached once per holder, so each reads adapterPosition at tap time instead
        // of capturing a bound item, which keeps them pointing at the right item after the holder
        // is recycled.
        holder.itemView.findViewById<TextView>(R.id.share).setOnClickListener {
            questions?.get(holder.adapterPosition - 1)?.let { data ->
                dailyLearnListener?.share(data, holder.adapterPosition - 1)
            }
        }

        holder.itemView.findViewById<TextView>(R.id.like).setOnClickListener {
            questions?.get(holder.adapterPosition - 1)?.let { data ->
                dailyLearnListener?.like(data, holder.adapterPosition - 1)
            }
        }

        // Tapping the comment count opens the details with the extra true flag, while a tap
        // elsewhere on the card opens them without it.
        holder.itemView.findViewById<TextView>(R.id.question).setOnClickListener {
            questions?.get(holder.adapterPosition - 1)?.let { data ->
                AnswerDetailsActivity.open(context, data.id, true)
            }
        }

        holder.itemView.setOnClickListener {
            questions?.get(holder.adapterPosition - 1)?.let { data ->
                AnswerDetailsActivity.open(context, data.id)
            }
        }

        holder.itemView.findViewById<LinearLayout>(R.id.ll_recommend).setOnClickListener {
            val data = questions?.get(holder.adapterPosition - 1)
            FunctionHelper.popPages(context, data)
        }

        return holder
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = questions?.size ?: 0

    override fun onBindViewHolder(holder: DailyEquityHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Also acts as the image strip's viewer listener, so taps on its pictures arrive in
     * viewPicture.
     */
    inner class DailyEquityHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        CircleImageAdapter.PictureViewerListener {
        lateinit var imageAdapter: CircleImageAdapter

        /**
         * Layout manager, spacing and image adapter are created once per holder and kept across
         * binds; only the data fed into the image adapter changes.
         */
        init {
            val imageContainer = itemView.findViewById<RecyclerView>(R.id.image_container)
            imageContainer.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val itemMap: MutableMap<String, Int> = hashMapOf()
            // Equal left and right spacing of the dp_3 dimension, converted from pixels to Int by
            // truncation, is handed to SpaceItemDecoration.
            itemMap["left_decoration"] = context.resources.getDimension(R.dimen.dp_3).toInt()
            itemMap["right_decoration"] = context.resources.getDimension(R.dimen.dp_3).toInt()
            imageContainer.addItemDecoration(SpaceItemDecoration(itemMap))
            imageAdapter = CircleImageAdapter(context, isCircle = false)
            imageAdapter.viewerListener = this
            imageContainer.adapter = imageAdapter
        }

        fun bind(position: Int) {
            val data = questions?.get(position)
            data?.let { itemData ->
                itemView.findViewById<TextView>(R.id.title).text = itemData.title
                itemView.findViewById<TextView>(R.id.answer_name).text = "${itemData.answerName}回答"
                itemView.findViewById<TextView>(R.id.answer_date).text = itemData.createTime
                itemView.findViewById<TextView>(R.id.description).text = itemData.described
                itemView.findViewById<TextView>(R.id.recommend_topic).text = itemData.resourceTitle
                itemView.findViewById<TextView>(R.id.like).text = itemData.likeNum.toString()
                // The like button shows as selected only when isLike is exactly 1.
                itemView.findViewById<TextView>(R.id.like).isSelected = itemData.isLike == 1
                itemView.findViewById<TextView>(R.id.question).text = itemData.commentCount.toString()
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    itemView.findViewById<HYImageView>(R.id.questor_logo),
                    itemData.answerHeadImg,
                    R.drawable.ic_default_man
                )
                // answerImg holds comma-separated image entries, so "a.jpg,b.jpg" yields a list of
                // two. When it is null or empty, null is passed instead of a split list, so the
                // strip is still refilled for every bound item.
                if (!TextUtils.isEmpty(itemData.answerImg)) {
                    imageAdapter.addData(itemData.answerImg?.split(",")!!)
                } else {
                    imageAdapter.addData(null)
                }
            }
        }

        /**
         * Sends the tapped index and the whole picture list as ViewParams on the event bus.
         */
        override fun viewPicture(position: Int, picList: List<String>) {
            EventBusUtil.post(ViewParams(true, position, picList))
        }
    }

    interface OnDailyLearnListener {
        fun comment(questionInfo: EquityQuestionInfo, position: Int)

        fun like(questionInfo: EquityQuestionInfo, position: Int)

        fun share(questionInfo: EquityQuestionInfo, position: Int)
    }

    /**
     * Empties the list in place without notifying, so the RecyclerView keeps showing old rows
     * until a notify call or addData follows.
     */
    fun clearData() {
        if (questions?.size ?: 0 > 0) {
            questions?.clear()
        }
    }

    /**
     * Same as clearData but also refreshes the whole list, even when it was already empty.
     */
    fun clearAndUpdateData() {
        if (questions?.size ?: 0 > 0) {
            questions?.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * The first call adopts the given list itself rather than a copy, so later changes the caller
     * makes to it show up here. Later calls append to it. Either way the whole list is refreshed.
     */
    fun addData(infos: ArrayList<EquityQuestionInfo>) {
        if (questions == null) {
            this.questions = infos
        } else {
            questions?.addAll(infos)
        }
        notifyDataSetChanged()
    }
}
