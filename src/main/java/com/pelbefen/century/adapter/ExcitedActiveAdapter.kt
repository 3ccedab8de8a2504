/*
 * Shows activity entries as image cards in a RecyclerView and opens a web detail page when a card
 * is tapped. Entries collect in a private list that swapData fills and clearData empties. The
 * holder binds the cover, title, update time and counts from the entry at its bound position. A
 * click listener, set once per created view, looks up an entry from the holder's current adapter
 * position to build the detail URL.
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
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo

class ExcitedActiveAdapter(val context: Context) :
    RecyclerView.Adapter<ExcitedActiveAdapter.ExcitedActiveHolder>() {

    /**
     * Backing store for every row; swapData appends to it, so items from repeated calls add up
     * until clearData empties it.
     */
    private val activiteList = arrayListOf<PageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExcitedActiveHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_excite_active_view, parent, false)
        val holder = ExcitedActiveHolder(view)
        // The listener is attached once, when the view is created, so it reads the holder's
        // position at click time instead of capturing a bind position that changes as views are
        // recycled.
        view.setOnClickListener {
            activiteList[holder.adapterPosition - 1]?.apply {
                // The detail URL is the constant base, a slash, then the entry id.
                WebActivity.open(
                    context,
                    Urls.URL_FOUND_ACTIVE_DETAIL + "/" + this.id
                )
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        if (activiteList.size > 0) {
            return activiteList.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: ExcitedActiveHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(data: ArrayList<PageInfo>) {
        activiteList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        if (activiteList.size > 0) activiteList.clear()
    }

    inner class ExcitedActiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            activiteList[position]?.apply {
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    itemView.findViewById<ImageView>(R.id.active_image),
                    this.cover,
                    0.03125f
                )
                itemView.findViewById<TextView>(R.id.active_title).text = this.title
                itemView.findViewById<TextView>(R.id.active_date).text = this.updateTime
                // Concatenating with an empty string turns each count into text for the TextView.
                itemView.findViewById<TextView>(R.id.active_ask).text = "" + this.commentCount
                itemView.findViewById<TextView>(R.id.active_like).text = "" + this.likeCount
            }
        }
    }
}
