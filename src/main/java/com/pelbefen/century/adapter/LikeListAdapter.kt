/*
 * Shows a list of PageInfo entries as item_like_view rows in a RecyclerView. The caller hands over
 * new data through swapData, which replaces the adapter's own list and redraws every row. bind
 * then reads each row's fields by position from that list. The click listener is attached once per
 * holder when it is created. It looks up the row at click time and shows a toast chosen by the
 * entry's type.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil
import kotlinx.android.synthetic.main.item_like_view.view.*

class LikeListAdapter(val context: Context) : RecyclerView.Adapter<LikeListAdapter.LikeListHolder>() {
    // Owned by the adapter and changed here only by swapData. Binding and clicks both index into
    // it by adapter position, so it must match what the RecyclerView was last told about.
    val msgLists = arrayListOf<PageInfo>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikeListAdapter.LikeListHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_like_view, parent, false)
        return LikeListHolder(view).also {
            holder -> holder.itemView.setOnClickListener {
                // The position is read when the click happens, not when the holder is created,
                // because a recycled holder shows different rows over time. NO_POSITION covers
                // clicks that land while the row is being removed or before layout settles.
                if (!AntiShakeUtil.isInvalidClick(holder.itemView) && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    // Types other than 1 and 2 match no branch, so clicking those rows does
                    // nothing.
                    when (msgLists[holder.adapterPosition].type) {
                        1 -> {
                            ToastEx.show("1")
                        }
                        2 -> {
                            ToastEx.show("2")
                        }
                    }
                }
            }
        }
    }

    // Evaluates to msgLists.size in every case; an empty list gives 0 rows.
    override fun getItemCount() = if (msgLists.size>0) msgLists.size else 0

    override fun onBindViewHolder(holder: LikeListAdapter.LikeListHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(data: ArrayList<PageInfo>) {
        if (msgLists.size>0) msgLists.clear()
        // Copies the elements into msgLists, so later adds or removes on the caller's list don't
        // show until swapData is called again.
        msgLists.addAll(data)
        // Redraws all rows at once, with no per-item change animations.
        notifyDataSetChanged()
    }

    inner class LikeListHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position : Int) = with(itemView) {
            ImageUtil.setCircleImage(this@LikeListAdapter.context, null, null, iv_msg, msgLists[position].targetHeadImgUrl)
            like_title.text = msgLists[position].title
            like_date.text = msgLists[position].createTime
            like_content.text = msgLists[position].content
            ImageUtil.setImage(this@LikeListAdapter.context, null, null, coure_logo, msgLists[position].targetHeadImgUrl, 0.03125f)
            course_title.text = msgLists[position].createTime
            course_subtitle.text = msgLists[position].createTime
            label.text = msgLists[position].createTime
            course_note.text = msgLists[position].createTime
            like_count.text = msgLists[position].receiveLike.toString()
        }
    }
}
