/*
 * Shows reward entries as rows, each with an avatar, a name, a pay time and a price taken from
 * PageInfo. When isRewardPrice is false, the first three positions get a rank badge image. The
 * backing list grows only through swapData, which appends, and clearData empties it. Both methods
 * trigger a full rebind.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo

class RewardAdapter(val context: Context, val isRewardPrice: Boolean = false) :
    RecyclerView.Adapter<RewardAdapter.RewardHolder>() {

    private val rewardLists: ArrayList<PageInfo> = ArrayList()

    inner class RewardHolder(item: View) : RecyclerView.ViewHolder(item) {
        fun bind(position: Int) {
            // Badges follow adapter position, so the ranks reflect list order. Every branch sets
            // the label's visibility, which stops a recycled row from keeping a stale badge.
            // INVISIBLE still reserves the badge's space in the row, but GONE in price mode
            // removes it from the layout.
            rewardLists[position].let {
                ImageUtil.setCircleImage(context, null, null, itemView.findViewById(R.id.user_logo), it.headImgUrl)
                itemView.findViewById<TextView>(R.id.user_name).text = it.nickName
                itemView.findViewById<TextView>(R.id.tv_date).text = it.payTime
                // The price is inserted as-is after a ￥ sign. For example, a price of 5 shows as
                // "￥5".
                itemView.findViewById<TextView>(R.id.reward_price).text = "￥${it.price}"

                if (!isRewardPrice) {
                    when (position) {
                        0 -> {
                            itemView.findViewById<ImageView>(R.id.iv_label).visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(R.id.iv_label).setImageResource(R.drawable.ic_rank_one)
                        }
                        1 -> {
                            itemView.findViewById<ImageView>(R.id.iv_label).visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(R.id.iv_label).setImageResource(R.drawable.ic_rank_two)
                        }
                        2 -> {
                            itemView.findViewById<ImageView>(R.id.iv_label).visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(R.id.iv_label).setImageResource(R.drawable.ic_rank_three)
                        }
                        else -> itemView.findViewById<ImageView>(R.id.iv_label).visibility = View.INVISIBLE
                    }
                } else itemView.findViewById<ImageView>(R.id.iv_label).visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardHolder {
        val item = LayoutInflater.from(context).inflate(R.layout.item_reward_view, parent, false)
        return RewardHolder(item)
    }

    override fun getItemCount(): Int {
        // A list size is never negative, so this always returns rewardLists.size.
        return if (rewardLists.size > 0) rewardLists.size else 0
    }

    override fun onBindViewHolder(holder: RewardHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * This appends rather than replaces, so passing the same page twice duplicates its rows. Call
     * clearData first to start over.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        rewardLists.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Skips the rebind when the list is already empty.
     */
    fun clearData() {
        if (rewardLists.size > 0) {
            rewardLists.clear()
            notifyDataSetChanged()
        }
    }
}
