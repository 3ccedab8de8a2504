/*
 * Shows PageInfo entries as item_book_view rows in a RecyclerView. It follows the same flow as a
 * replace-and-notify list: swapData copies the caller's entries into bookLists and redraws
 * everything. bind then fills the cover, title, subtitle and view count for the row at that
 * position.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import kotlinx.android.synthetic.main.item_book_view.view.*

class ListenBookAdapter(val context: Context) : RecyclerView.Adapter<ListenBookAdapter.BookHolder>() {
    // The adapter's own copy of the data. The row count and binding both read from it, so it is
    // changed only through swapData.
    val bookLists = arrayListOf<PageInfo>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_book_view, parent, false)
        return BookHolder(view).also {
            holder -> holder.itemView.setOnClickListener{
        }
        }
    }

    override fun getItemCount() = if (bookLists.size>0) bookLists.size else 0


    override fun onBindViewHolder(holder: BookHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(data: ArrayList<PageInfo>) {
        // Clearing first means the new data fully replaces the old rather than being appended to
        // it.
        if (bookLists.size>0) bookLists.clear()
        bookLists.addAll(data)
        notifyDataSetChanged()
    }

    inner class BookHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position : Int) = with(itemView) {

            ImageUtil.setImage(this@ListenBookAdapter.context, null, null, story_logo, bookLists[position].cover, 0.03125f)
            story_name.text = bookLists[position].title
            story_content.text = bookLists[position].subtitle
            // String plus calls toString on the count, so a viewCount of 120 shows as "播放量120".
            story_learn_count.text = "播放量" + bookLists[position].viewCount
            apply.text = "播放"
        }
    }
}
