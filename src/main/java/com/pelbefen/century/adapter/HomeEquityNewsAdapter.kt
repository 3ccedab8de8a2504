/*
 * Shows PageInfo items as news cards with a title, subtitle and cover image, and opens
 * NewsDetailsActivity with the item's id on tap. The adapter holds one nullable list. addData
 * replaces it and the clear methods empty it. When isWrapper is true, tap positions are read one
 * lower to match the list index. Each NewsHolder keeps its current Glide target so a rebind
 * cancels the previous cover load before starting another, and it sizes the image area whether or
 * not a cover exists.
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
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.HYImageView

class HomeEquityNewsAdapter(val context: Context,
                            var newsList: ArrayList<PageInfo>? = null, var isWrapper: Boolean = false) :
        RecyclerView.Adapter<HomeEquityNewsAdapter.NewsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_equity_news, parent, false)
        val newsHolder = NewsHolder(itemView)

        newsHolder.itemView.setOnClickListener {
            var info: PageInfo? = null
            // A holder being removed or not yet laid out reports NO_POSITION, and the tap is then
            // ignored instead of indexing the list with it.
            if (newsHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            if (newsList != null) {
                 // when wrapped, adapter positions are shifted by one
                 info = if(isWrapper){
                     newsList!![newsHolder.adapterPosition - 1]
                }else{
                     newsList!![newsHolder.adapterPosition]
                }
            }
            if (info != null) {
                NewsDetailsActivity.open(context, info.id)
            }
        }

        return newsHolder
    }

    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        if (newsList != null) {
            return newsList!!.size
        }
        return 0
    }

    fun clearData() {
        if (newsList != null) {
            if (newsList!!.size > 0) {
                newsList!!.clear()
            }
        }
    }

    fun clearAndUpdateData() {
        if (newsList != null) {
            if (newsList!!.size > 0) {
                newsList!!.clear()
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list reference rather than appending, so each call shows only the given
     * items; the caller's list becomes the adapter's list.
     */
    fun addData(infos: ArrayList<PageInfo>) {
        newsList = infos
        notifyDataSetChanged()
    }

    inner class NewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Tracks the cover load in flight for this holder; bind clears it so a late result cannot
         * land on a row now bound to a different item.
         */
        private var coverTarget: SimpleTarget<Bitmap>? = null

        fun bind(position: Int) {
            var info: PageInfo? = null
            if (newsList != null) {
                info = newsList!![position]
            }
            if (info != null) {
                itemView.findViewById<TextView>(R.id.news_title).text = info.title
                itemView.findViewById<TextView>(R.id.news_content).text = info.subtitle
                // Computed once per bind and captured by the load callback, so both the loaded and
                // the no-cover branches give the image the same width.
                val imageWidth = DeviceUtil.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_50)

                // Separator visibility is hidden for the last item.
                itemView.findViewById<View>(R.id.space_line).visibility = if (position == newsList!!.size - 1) View.GONE else View.VISIBLE
                itemView.findViewById<HYImageView>(R.id.image).setImageResource(R.drawable.ic_default_video)
                // clear is only called when an earlier load exists. Resetting to null means a row
                // without a cover holds no stale target.
                coverTarget?.let { Glide.with(context).clear(it) }
                coverTarget = null

                if (!TextUtils.isEmpty(info.cover)) {
                    coverTarget = Glide.with(context)
                            .asBitmap()
                            .load(info.cover)
                            .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                                    // Height follows the cover's own ratio. For example, a 600×300
                                    // cover gives scale 0.5, so a 980 px wide image becomes 490 px
                                    // tall.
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
                } else {
                    // no cover: keep a fixed aspect ratio for the image area
                    val params = itemView.findViewById<HYImageView>(R.id.image).layoutParams as LinearLayout.LayoutParams
                    params.width = imageWidth.toInt()
                    // The height is the width times a fixed factor, so a 980 px width gives 359
                    // px. This keeps coverless rows in the same layout as rows whose cover is
                    // still loading.
                    params.height = (imageWidth * 0.36639118f).toInt()
                    itemView.findViewById<HYImageView>(R.id.image).layoutParams = params
                }
            }

        }
    }


}
