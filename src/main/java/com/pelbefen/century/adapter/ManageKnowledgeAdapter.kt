/*
 * Shows PageInfo entries as RecyclerView rows with a cover image, title, subtitle, learner count
 * and an optional ad slot. onCreateViewHolder attaches click handlers once per holder, and each
 * handler works out the onlineLists index when the click happens; bind fills a row from
 * onlineLists. Cover and play-button taps go to knowledgeClickListener, title taps open a video
 * detail, and price and subtitle taps go through advertisePop. The list only grows through
 * swapData until clearData empties it.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.ViewUtil

import kotlinx.android.synthetic.main.item_manage_knowledge_view.view.*

class ManageKnowledgeAdapter(val context: Context, val isWrapper: Boolean = true) : RecyclerView.Adapter<ManageKnowledgeAdapter.OnlineHolder>() {
    // Both bind and the click handlers read this list; direct changes to it are not drawn until a
    // notify call such as the ones in swapData and clearData.
    val onlineLists = ArrayList<PageInfo>()
    // Optional; while null, cover and play-button taps do nothing.
    var knowledgeClickListener: OnKnowledgeClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.item_manage_knowledge_view, parent, false)
        val onlineHolder = OnlineHolder(root)
        // The index is computed at click time, not at creation, because a holder is reused for
        // different rows; with isWrapper true, adapterPosition 1 maps to onlineLists[0].
        root.placeholder.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(onlineHolder.itemView))
                knowledgeClickListener?.knowClick(onlineLists[if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition], if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition)
        }
        root.playback.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(onlineHolder.itemView))
                knowledgeClickListener?.knowClick(onlineLists[if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition], if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition)
        }

        // The title skips knowledgeClickListener and opens a video detail for the entry's id, with
        // 0 as the last argument.
        root.knowledge_title.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(onlineHolder.itemView)) {
                onlineLists[if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition]?.apply {
                    ViewUtil.popVideoDetail(context, "${this.id}", 0)
                }
            }
        }

        // Price and subtitle taps both open the entry's ad target, if it has one, through
        // advertisePop.
        root.knowledge_price.setOnClickListener{
            advertisePop(onlineLists[if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition])
        }

        root.knowledge_subtitle.setOnClickListener {
            advertisePop(onlineLists[if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition])
        }
        return onlineHolder
    }

    // Equals onlineLists.size, so an empty list gives 0 rows.
    override fun getItemCount() = if (onlineLists.size > 0) onlineLists.size else 0

    override fun onBindViewHolder(holder: OnlineHolder, position: Int) {
        // position is passed on unchanged, so bind indexes onlineLists directly, without the
        // isWrapper offset that the click handlers apply.
        holder.bind(position)
    }

    // Adds the new entries after the existing ones instead of replacing them, then redraws every
    // row; call clearData first to replace the list.
    fun swapData(data: ArrayList<PageInfo>) {
        onlineLists.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        // Skips the redraw when the list is already empty.
        if (onlineLists.size > 0) {
            onlineLists.clear()
            notifyDataSetChanged()
        }
    }

    inner class OnlineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val info = onlineLists[position]
            info?.apply {
                if (!TextUtils.isEmpty(this.cover)){
                    ImageUtil.setImage(context, null, null, itemView.placeholder,
                        ImageUtil.handleUrl(this.cover, ImageUtil.ImageType.BIG),
                        0.03125f,
                        R.drawable.ic_default_video)
                } else {
                    itemView.placeholder.setImageResource(R.drawable.ic_default_video)
                }
                itemView.knowledge_title.text = this.title
                itemView.knowledge_subtitle.text = this.subtitle
                // Runs in post so the title is laid out before its lines are counted; when
                // ViewUtil.overTwoLines returns false, the subtitle gets the larger dp_25 bottom
                // margin, otherwise dp_7.
                itemView.knowledge_subtitle.post {
                    (itemView.knowledge_subtitle.layoutParams as RelativeLayout.LayoutParams).apply {
                        bottomMargin = if (!ViewUtil.overTwoLines(itemView.knowledge_title)) {
                            context.resources.getDimension(R.dimen.dp_25).toInt()
                        } else {
                            context.resources.getDimension(R.dimen.dp_7).toInt()
                        }
                        itemView.knowledge_subtitle.layoutParams = this
                    }
                }
                // For example, a defaultAmount of 120 shows 120人已学习 ("120 people have studied").
                itemView.knowledge_learn_nums.text = "${this.defaultAmount}人已学习"

                // When an ad exists, its title replaces the subtitle set above. For example, an ad
                // in column 10 with resource id 0 gives 2, so the ad title shows and the price is
                // removed from the layout with GONE. A result of 0 hides both views but keeps
                // their space.
                when (adCanOpt(this)) {
                    0 -> {
                        itemView.knowledge_subtitle.visibility = View.INVISIBLE
                        itemView.knowledge_price.visibility = View.INVISIBLE
                    }
                    1 -> {
                        itemView.knowledge_subtitle.visibility = View.VISIBLE
                        itemView.knowledge_price.visibility = View.VISIBLE
                        itemView.knowledge_subtitle.text = this.onlineAdvertisingVO?.advertisingResourceTitle}
                    2 -> {
                        itemView.knowledge_subtitle.text = this.onlineAdvertisingVO?.advertisingResourceTitle
                        itemView.knowledge_subtitle.visibility = View.VISIBLE
                        itemView.knowledge_price.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun advertisePop(pageInfo: PageInfo?) {
        pageInfo?.apply {
            if (this.onlineAdvertisingVO != null) {
                // An activityCenter link takes priority over the column-based choice below.
                if (this.onlineAdvertisingVO!!.activityCenter != null) {
                    WebActivity.open(context, "${Urls.URL_GRANADA_DETAIL}/${this.onlineAdvertisingVO?.activityCenter?.id}")
                } else when(this.onlineAdvertisingVO?.advertisingResourceColumnFirId) {
                    3, 4 -> VideoPlayDetailActivity.open(context, "${this.onlineAdvertisingVO?.advertisingResourceId}", 0)
                    5, 60, 59 -> WebActivity.open(context, "${Urls.URL_COURSE_DETAIL}/${this.onlineAdvertisingVO?.advertisingResourceId}")
                }
            }
        }
    }

    // 0: no ad, 1: ad in column 75 or 10 with a positive resource id, 2: any other ad
    private fun adCanOpt(pageInfo: PageInfo): Int {
        if (pageInfo.onlineAdvertisingVO != null) {
            if (pageInfo.onlineAdvertisingVO?.advertisingResourceColumnFirId == 75 || pageInfo.onlineAdvertisingVO?.advertisingResourceColumnFirId == 10) {
                if (pageInfo.onlineAdvertisingVO?.advertisingResourceId != null && pageInfo.onlineAdvertisingVO?.advertisingResourceId!! > 0) {
                    return 1
                }
            }
            return 2
        }
        return 0
    }

    // The host implements this to handle cover and play-button taps; position is the onlineLists
    // index after the isWrapper offset.
    interface OnKnowledgeClickListener {
        fun knowClick(info: PageInfo, position: Int)
    }
}
