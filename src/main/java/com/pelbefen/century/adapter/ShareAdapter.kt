/*
 * Lists share platforms as icon-and-name rows and forwards taps to shareActionListener with the
 * tapped row's position and platform. sharePlatforms is the adapter's only data; removeItem
 * changes it and redraws every row.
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
import com.pelbefen.century.model.SharePlatform

class ShareAdapter(val context: Context, val sharePlatforms: ArrayList<SharePlatform>) : RecyclerView.Adapter<ShareAdapter.ShareHolder>() {

    var shareActionListener: OnShareActionListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_share_view, parent, false)
        val shareHolder = ShareHolder(layout)
        // The position is read at click time, not when the holder is created, so it follows rows
        // that have moved since the holder was built. Nothing happens when no listener is set.
        shareHolder.itemView.setOnClickListener {
            shareActionListener?.apply {
                shareAction(shareHolder.adapterPosition, sharePlatforms[shareHolder.adapterPosition])
            }
        }
        return shareHolder
    }

    override fun onBindViewHolder(holder: ShareHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return if (sharePlatforms.size > 0) sharePlatforms.size else 0
    }

    /**
     * Removes the item from the list passed to the constructor, so the caller's list changes too.
     * An index outside the list throws.
     */
    fun removeItem(position: Int) {
        sharePlatforms.removeAt(position)
        notifyDataSetChanged()
    }

    inner class ShareHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(position: Int){
            val platformImage = itemView.findViewById<ImageView>(R.id.platform_image)
            // icon is used as a drawable resource id.
            platformImage.setImageDrawable(context.resources.getDrawable(sharePlatforms[position].icon))
            val platformName = itemView.findViewById<TextView>(R.id.platform_name)
            platformName.text = sharePlatforms[position].name
        }
    }

    interface OnShareActionListener{
        fun shareAction(position: Int, share: SharePlatform)
    }
}
