/*
 * Shows PageInfo theme resources in a RecyclerView using item_categories_general_view rows. A tap
 * opens AudioPlayDetailActivity with the resourceId once AntiShakeUtil lets the click through.
 * swapData appends to the current items rather than replacing them, so clearData must run first to
 * start a fresh list. Both trigger a full refresh.
 */
package com.pelbefen.century.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.ViewUtil
import kotlinx.android.synthetic.main.item_categories_general_view.view.*

class ThemeAdapter(val context: Context) : RecyclerView.Adapter<ThemeAdapter.ThemeHolder>(){
    // Grows with every swapData call and is emptied only by clearData.
    val themeList = arrayListOf<PageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeHolder {
        return ThemeHolder(LayoutInflater.from(context).inflate(R.layout.item_categories_general_view, parent, false)).apply {
            itemView.setOnClickListener {
                //防止短时间内重复点击
                if (!AntiShakeUtil.isInvalidClick(it) && adapterPosition >= 0) {
                    themeList[adapterPosition].let {
                        AudioPlayDetailActivity.open(context, it.resourceId)
                    }
                }
            }
        }
    }

    // Returns the list size, and 0 when the list is empty.
    override fun getItemCount() = if (themeList.size > 0) {
        themeList.size
    } else 0

    override fun onBindViewHolder(holder: ThemeHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * 主题教育列表数据交换
     * @param data 数据源
     */
    fun swapData(data: ArrayList<PageInfo>) {
        // Appends to the existing items: with 10 rows loaded, another swapData of 10 gives 20
        // rows.
        themeList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 清空主题列表
     */
    fun clearData() {
        // Refreshes only when something was actually removed.
        if (themeList.size > 0) {
            themeList.clear()
            notifyDataSetChanged()
        }
    }

    inner class ThemeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(position: Int) {
            val theme = themeList[position]
            val verticalCover = theme.resourceCoverVertical
            // Prefers resourceCoverVertical and falls back to resourceCover when the vertical
            // value is null or empty.
            ImageUtil.setImage(context, null, null, itemView.general_logo,
                    ImageUtil.handleUrl(if (TextUtils.isEmpty(verticalCover)) theme.resourceCover else verticalCover, ImageUtil.ImageType.MIDDLE),
                    0.03125f, R.drawable.ic_default_audio)
            itemView.general_title.text = theme.resourceTitle
            // Posting defers the check until after the title has been laid out. The subtitle is
            // then blanked when ViewUtil.overTwoLines reports true for the title.
            itemView.general_subtitle.post {
                itemView.general_subtitle.text = if (ViewUtil.overTwoLines(itemView.general_title)) "" else theme.resourceSubtitle
            }
            itemView.general_learn.text = "${theme.viewCount}人已学习"
            // Price and state views are hidden on every theme row.
            itemView.general_price.visibility = View.GONE
            itemView.general_state.visibility = View.GONE
        }
    }
}
