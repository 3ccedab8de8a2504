/*
 * Shows a list of video cards, each with cover, title, share count, comment count and like count,
 * and routes taps on a card to a player, a discussion web page or a listener. swap appends
 * PageInfo items and redraws; bind reads them by position. Every click handler is set once in
 * onCreateViewHolder and finds its item from adapterPosition at click time, one lower when
 * isWrapper is true. Like taps report the old state to likeActionListener, flip the item locally
 * and redraw all rows; share taps only go to the listener.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.SingleVideoPlayActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil

import kotlinx.android.synthetic.main.item_discover_video_view.view.*

import java.util.ArrayList

class DiscoverVideoAdapter(val context: Context, val isWrapper: Boolean = false) :
    RecyclerView.Adapter<DiscoverVideoAdapter.DiscoverHolder>() {


    /**
     * Like state passed to likeAction: set from the tapped item just before its toggle, or from
     * updateLikeState; bind never reads it.
     */
    private var hasLike = false
    /**
     * Only swap adds to this list and only clearData empties it; bind indexes it with the raw bind
     * position.
     */
    private var pageInfoList: ArrayList<PageInfo> = arrayListOf()

    /**
     * When null, like taps still flip the item locally, but share taps do nothing.
     */
    var likeActionListener: OnLikeActionListener? = null


    inner class DiscoverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {

            val info = pageInfoList[position]
            info?.let {
                ImageUtil.setImage(context, null, null, itemView.discover_image, it.cover, R.drawable.ic_default_video)

                itemView.discover_title.text = it.title
                itemView.discover_share.text = it.giveCount.toString()
                itemView.discover_ask.text = it.commentCount.toString()
                // Only isLike == 1 counts as liked; any other value shows the unselected state.
                itemView.discover_like.isSelected = it.isLike == 1

                itemView.discover_like.text = it.likeCount.toString()
            }

        }
    }


    /**
     * Listeners read holder.adapterPosition when tapped rather than capturing a position, so a
     * recycled holder acts on the item it currently shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverHolder {
        val holder = LayoutInflater.from(context).inflate(R.layout.item_discover_video_view, parent, false)
            .run { DiscoverHolder(this) }

        holder.itemView.setOnClickListener {
            // AntiShakeUtil decides whether this tap on this view is ignored as a repeat.
            if (!AntiShakeUtil.isInvalidClick(holder.itemView)) {
                // With isWrapper true, a tap at adapter position 3 opens pageInfoList[2]; with it
                // false, pageInfoList[3]. A null videoUrl throws at the !! below.
                val info = if (isWrapper) pageInfoList[holder.adapterPosition - 1] else pageInfoList[holder.adapterPosition]
                info?.let { it ->
                    SingleVideoPlayActivity.open(context, it.videoUrl!!)
                }
            }
        }

        holder.itemView.discover_ask.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(holder.itemView.discover_ask)) {
                // The discussion page address is the URL_FOUND_VIDEO_DISCUSS base, a slash and the
                // item id.
                val info = if (isWrapper) pageInfoList[holder.adapterPosition - 1] else pageInfoList[holder.adapterPosition]
                info?.let { it ->
                    WebActivity.open(context, "${Urls.URL_FOUND_VIDEO_DISCUSS}/${it.id}")
                }
            }
        }

        holder.itemView.discover_like.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(holder.itemView.discover_like)) {
                val info = if (isWrapper) pageInfoList[holder.adapterPosition - 1] else pageInfoList[holder.adapterPosition]
                info?.let {

                    // Captured before the toggle, so the listener gets true when a liked item is
                    // being un-liked.
                    hasLike = it.isLike == 1

                    likeActionListener?.likeAction(hasLike, if (isWrapper) holder.adapterPosition - 1 else holder.adapterPosition, it)
                    // Example: isLike 1 with likeCount 10 becomes isLike 0 with likeCount 9;
                    // isLike 0 with 10 becomes 1 with 11.
                    if (it.isLike == 1) {
                        it.isLike = 0
                        it.likeCount--
                    } else {
                        it.isLike = 1
                        it.likeCount++
                    }
                    // Redraws every row, so the changed count and selected state appear at once.
                    notifyDataSetChanged()
                }
            }
        }

        holder.itemView.discover_share.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(holder.itemView.discover_share)) {
                val info = if (isWrapper) pageInfoList[holder.adapterPosition - 1] else pageInfoList[holder.adapterPosition]
                info?.let {
                    // Nothing changes locally here; the listener gets the same shifted index and
                    // item as likeAction does.
                    likeActionListener?.shareAction(if (isWrapper) holder.adapterPosition - 1 else holder.adapterPosition, it)
                }
            }
        }

        return holder
    }

    /**
     * Returns the list size, and 0 for an empty list.
     */
    override fun getItemCount(): Int {
        if (pageInfoList != null && pageInfoList?.size!! > 0) {
            return pageInfoList?.size!!
        }
        return 0
    }

    override fun onBindViewHolder(holder: DiscoverHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Appends rather than replaces; call clearData first to show a new set.
     */
    fun swap(data: ArrayList<PageInfo>) {
        pageInfoList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying RecyclerView, so rows update only on the next notify,
     * such as the one in swap.
     */
    fun clearData() {
        if (pageInfoList != null && pageInfoList?.size!! > 0) {
            pageInfoList?.clear()
        }
    }


    interface OnLikeActionListener {
        fun likeAction(hasLike: Boolean, adapterPosition: Int, pageInfo: PageInfo)
        fun shareAction(adapterPosition: Int, pageInfo: PageInfo)
    }


    /**
     * Stores the flag and redraws all rows; rows show each item's own isLike, not this flag.
     */
    fun updateLikeState(like: Boolean) {
        this.hasLike = like
        notifyDataSetChanged()
    }
}
