/*
 * Shows EquityQuestionInfo items as cards with a title, text and an image, and opens
 * NewsDetailsActivity with the item's id when a card is tapped. The adapter holds one nullable
 * list. addData fills or extends it, and the clear methods empty it. getItemCount and bind read
 * the list directly, so a null list counts as zero rows. Each NewsHolder keeps its current Glide
 * target so that rebinding cancels the old load first.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import com.pelbefen.century.R
import com.pelbefen.century.activity.NewsDetailsActivity
import com.pelbefen.century.model.EquityQuestionInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.HYImageView

class EquityNewsAdapter(val context: Context, var questions: ArrayList<EquityQuestionInfo>? = null) :
        RecyclerView.Adapter<EquityNewsAdapter.NewsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_equity_news, parent, false)

        val newsHolder = NewsHolder(itemView)

        // The listener is set once per holder and reads adapterPosition at tap time, so it follows
        // whichever item the recycled holder now shows; the list index used is that position minus
        // one.
        newsHolder.itemView.setOnClickListener {
            var info:EquityQuestionInfo? = null
            if(questions!=null){
                info =questions!![newsHolder.adapterPosition-1]
            }
            if(info!=null){
                NewsDetailsActivity.open(context,info.id)
            }
        }

        return newsHolder
    }

    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        if(questions!=null){
            return questions!!.size
        }
        return 0
    }

    /**
     * Empties the list in place without notifying the RecyclerView; clearAndUpdateData below does
     * the same and then redraws.
     */
    fun clearData() {
        if (questions != null) {
            if (questions!!.size > 0) {
                questions!!.clear()
            }
        }
    }

    fun clearAndUpdateData() {
        if (questions != null) {
            if (questions!!.size > 0) {
                questions!!.clear()
            }
        }
        notifyDataSetChanged()
    }

    /**
     * With no list yet, the passed list itself becomes the adapter's list, so later addAll calls
     * also grow the caller's list. Otherwise the items are appended to the existing list.
     */
    fun addData(infos: ArrayList<EquityQuestionInfo>){
        if(questions==null){
            questions = infos
        }else{
            questions!!.addAll(infos)
        }
        notifyDataSetChanged()
    }

    inner class NewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the last load started for this holder, so the next bind can cancel it before that
         * load delivers a bitmap to a recycled row.
         */
        private var imageTarget: SimpleTarget<Bitmap>? = null

        fun bind(position: Int) {
            var info:EquityQuestionInfo? = null
            if(questions!=null){
                info = questions!![position]
            }
            if(info!=null){
                itemView.findViewById<TextView>(R.id.news_title).text = info.title
                itemView.findViewById<TextView>(R.id.news_content).text = info.content
                // The old load is cancelled and the placeholder restored first, so an item without
                // shareImg never keeps the previous item's picture.
                Glide.with(context).clear(imageTarget)
                imageTarget = null
                itemView.findViewById<HYImageView>(R.id.image).setImageResource(R.drawable.ic_default_video)

                if(!TextUtils.isEmpty(info.shareImg)){
                    imageTarget = Glide.with(context)
                            .asBitmap()
                            .load(info.shareImg)
                            .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                    // Width is the screen width minus dp_50, and height keeps the
                                    // bitmap's ratio. For example, a 1080 px screen with a 100 px
                                    // margin gives 980 px, and an 800×400 bitmap (scale 0.5) gets
                                    // 490 px.
                                    val imageWidth = DeviceUtil.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_50)
                                    val scale = bitmap.height * 1f / bitmap.width
                                    val params = itemView.findViewById<HYImageView>(R.id.image).layoutParams as LinearLayout.LayoutParams
                                    params.width = imageWidth.toInt()
                                    params.height = (imageWidth * scale).toInt()
                                    itemView.findViewById<HYImageView>(R.id.image).layoutParams = params
                                    itemView.findViewById<HYImageView>(R.id.image).setImageBitmap(bitmap)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                }
                            })
                }
            }

        }
    }
}
