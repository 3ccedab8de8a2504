/*
 * Shows a list of PageInfo entries as cards with a cover image, title and subtitle, and opens the
 * audio detail screen for the tapped entry. The rows come from a nullable list field that
 * updateData replaces as a whole, followed by a full refresh. A null list gives zero rows. The
 * click listener is set once per holder and looks up the entry when the tap happens.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.widget.HYImageView

/**
 * The context is used to inflate rows, load images and launch the detail screen. The bookList may
 * start out null.
 */
class BusinessBookAdapter(context: Context, bookList: ArrayList<PageInfo>? = null) : RecyclerView.Adapter<BusinessBookAdapter.BusinessBookHolder>() {
    val context: Context = context
    var bookList: ArrayList<PageInfo>? = bookList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusinessBookHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_business_book, parent, false)
        val holder = BusinessBookHolder(itemView)
        holder.itemView.setOnClickListener {
            // When AntiShakeUtil reports the click as invalid for this view, the tap is ignored.
            if (AntiShakeUtil.isInvalidClick(holder.itemView)) {
                return@setOnClickListener
            }

            // The position is read at tap time rather than captured at creation, so a recycled
            // holder opens the entry it currently shows.
            val item = bookList?.get(holder.adapterPosition)
            item?.let { book ->
                AudioPlayDetailActivity.open(context, book.id)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return bookList?.size ?: 0
    }

    override fun onBindViewHolder(holder: BusinessBookHolder, position: Int) {
        holder.bind(position)
    }

    fun updateData(pageInfos: ArrayList<PageInfo>?) {
        // Stores the caller's list reference itself, not a copy, so the adapter reads that same
        // list on later binds. notifyDataSetChanged then rebinds every row.
        bookList = pageInfos
        notifyDataSetChanged()
    }

    inner class BusinessBookHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val item = bookList?.get(position)
            // The cover falls back from coverVertical to cover and then to an empty string. For
            // example, an empty coverVertical with cover set loads cover.
            item?.let { book ->
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    itemView.findViewById<HYImageView>(R.id.author_logo),
                    if (!TextUtils.isEmpty(book.coverVertical)) {
                        book.coverVertical
                    } else if (!TextUtils.isEmpty(book.cover)) {
                        book.cover
                    } else {
                        ""
                    },
                    0.03125f,
                    R.drawable.ic_default_audio
                )

                // The view with id author receives the title, and the view with id title receives
                // the subtitle.
                itemView.findViewById<TextView>(R.id.author).text = book.title

                itemView.findViewById<TextView>(R.id.title).text = book.subtitle
            }
        }
    }
}
