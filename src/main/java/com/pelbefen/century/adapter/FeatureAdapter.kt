/*
 * Lists featured notes in a RecyclerView, each with the author's avatar, name, update time,
 * expandable note text and like count. Notes collect in a private list through swapData and are
 * dropped by clearData, and the holder reads the note at its bound position. Tapping the join
 * button on any row calls the optional addMineNoteListener. That callback receives no row data, so
 * the host decides which note to add.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.ExpandableTextView
import com.pelbefen.century.widget.HYImageView

class FeatureAdapter(val context: Context) :
    RecyclerView.Adapter<FeatureAdapter.FeatureHolder>() {

    private var featureNoteList = arrayListOf<PageInfo>()

    /**
     * Set by the host; while it is null, taps on the join button do nothing.
     */
    var addMineNoteListener: OnAddMineNoteListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeatureHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_featured_comment, parent, false)
        val holder = FeatureHolder(view)

        //添加Mine笔记
        holder.itemView.findViewById<TextView>(R.id.join_note).setOnClickListener {
            holder.adapterPosition
            addMineNoteListener?.addMineNote()
        }
        //展开按钮
        holder.itemView.findViewById<TextView>(R.id.btn_expand).setOnClickListener {

        }
        return holder
    }

    override fun getItemCount(): Int {
        if (featureNoteList.size > 0) {
            return featureNoteList.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: FeatureHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(data: ArrayList<PageInfo>) {
        // Appends rather than replaces, so existing notes stay until clearData runs;
        // notifyDataSetChanged then rebinds every visible row.
        featureNoteList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        if (featureNoteList.size > 0) featureNoteList.clear()
    }

    inner class FeatureHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            featureNoteList[position]?.apply {
                //头像
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    itemView.findViewById<HYImageView>(R.id.note_man),
                    this.headImgUrl
                )
                itemView.findViewById<TextView>(R.id.note_name).text = this.nickName
                itemView.findViewById<TextView>(R.id.note_date).text = this.updateTime
                itemView.findViewById<ExpandableTextView>(R.id.note_content).setText(this.note)
                itemView.findViewById<TextView>(R.id.note_like).text = this.likeCount.toString()
                // Only an isLike value of 1 selects the like count, and any other value clears it.
                // Setting it both ways on every bind resets views that were recycled from a liked
                // row.
                itemView.findViewById<TextView>(R.id.note_like).isSelected = this.isLike == 1
            }
        }
    }

    /**
     * Callback for the join action, implemented by whoever owns the adapter.
     */
    interface OnAddMineNoteListener {
        fun addMineNote()
    }
}
