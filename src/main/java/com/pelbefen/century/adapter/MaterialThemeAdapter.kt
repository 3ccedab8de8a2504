/*
 * Shows a list of theme entries as selectable tabs and highlights the one whose index equals
 * initPosition. A row click is handled only when a listener is attached. It first moves
 * initPosition to that row and redraws every row, then reports the row index to the listener.
 * Binding reads initPosition, so a change to it shows only after a notify call such as the one in
 * updatePosition.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.model.ThemeInfo
import kotlinx.android.synthetic.main.item_material_theme_view.view.*
import java.util.ArrayList

class MaterialThemeAdapter(
    val context: Context,
    var initPosition: Int = 0,
    var themeList: ArrayList<ThemeInfo>? = null
) : RecyclerView.Adapter<MaterialThemeAdapter.ThemeHolder>() {

    /**
     * Receives the index of the tapped row after the highlight has already moved there.
     */
    interface OnTabClickListener {

        fun tabClick(position: Int)

    }

    var onTabClick: OnTabClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_material_theme_view, parent, false)
        val holder = ThemeHolder(view)
        holder.itemView.setOnClickListener {
            // With no listener attached, the tap is ignored and the highlight stays where it was.
            if (onTabClick != null) {
                updatePosition(holder.layoutPosition)
                onTabClick?.tabClick(holder.layoutPosition)
            }
        }
        return holder
    }

    /**
     * Rebinds all rows because both the old and the new selected row must change look; an index
     * outside the list just leaves no row highlighted.
     */
    fun updatePosition(layoutPosition: Int) {
        initPosition = layoutPosition
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ThemeHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return themeList?.size ?: 0
    }

    inner class ThemeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val info = themeList?.get(position)
            info?.run {
                itemView.theme_name.text = title
                // The selected row gets selected state, bold text and the tab-selected background;
                // every other row gets normal text and the white rounded background.
                itemView.theme_name.isSelected = initPosition == position
                itemView.theme_name.typeface = if (initPosition == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                if (initPosition == position) {
                    itemView.theme_root.setBackgroundDrawable(context.resources.getDrawable(R.drawable.icon_tab_selected))
                } else {
                    itemView.theme_root.setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg_white_r7))
                }
            }
        }

    }

}
