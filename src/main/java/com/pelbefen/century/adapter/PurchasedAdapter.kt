/*
 * Lists PageInfo entries in one of two row styles. When position is 0, rows use the course layout;
 * otherwise they use the news layout, and bind follows the same split. flag picks the bought
 * variant (0) or the favorites variant (1), which changes the price or button text, the styling
 * and which controls are visible. Data lives in purchasedLists, and callers append pages through
 * swapData, which notifies the view. clear only empties the list, so a reload should call clear
 * before swapData so that one refresh covers both.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HYImageView

import java.util.ArrayList

/**
 * 描述 ：我购买的
 */
class PurchasedAdapter(
        val context: Context,
        val position: Int,
        val flag: Int
) : RecyclerView.Adapter<PurchasedAdapter.CourseHolder>() {

    /**
     * The backing list belongs to the adapter. getItemCount and bind read it directly, and it
     * changes only through clear and swapData.
     */
    val purchasedLists: ArrayList<PageInfo> = ArrayList()

    inner class CourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val pageInfo = purchasedLists.get(position)
            // The branch is decided by the adapter-level position, not by the row index parameter,
            // so every row of one adapter takes the same path.
            if (this@PurchasedAdapter.position == 0) { // 精品课程
                // On each bind, the course image is resized to the dp_131 by dp_80 dimensions,
                // converted to whole pixels by toInt, which rounds down.
                val layoutParams = itemView.findViewById<HYImageView>(R.id.course_imge).layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = context.resources.getDimension(R.dimen.dp_131).toInt()
                layoutParams.height = context.resources.getDimension(R.dimen.dp_80).toInt()
                itemView.findViewById<HYImageView>(R.id.course_imge).layoutParams = layoutParams
                ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.course_imge), pageInfo.goodsCover, 0.03125f)

                itemView.findViewById<TextView>(R.id.course_title).text = pageInfo.goodsName
                itemView.findViewById<TextView>(R.id.course_title).setLines(1)
                itemView.findViewById<TextView>(R.id.course_subtitle).text = pageInfo.goodsSubtitle
                itemView.findViewById<TextView>(R.id.course_subtitle).textSize = 12f

                // For example, a view count of 1200 shows as "1200人已学习".
                itemView.findViewById<TextView>(R.id.course_see_count).text = pageInfo.goodsViewCount.toString() + "人已学习"
                itemView.findViewById<TextView>(R.id.course_see_count).textSize = 10f
                if (flag == 0) { // 购买
                    itemView.findViewById<TextView>(R.id.course_price).text = "赠送"
                    itemView.findViewById<TextView>(R.id.course_price).setPadding(15, 8, 15, 8)
                    itemView.findViewById<TextView>(R.id.course_price).setTextColor(context.resources.getColor(R.color.white))
                    itemView.findViewById<TextView>(R.id.course_price).textSize = 13f
                    itemView.findViewById<TextView>(R.id.course_price).setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_member_bg_r20))
                }else { // 收藏
                    itemView.findViewById<TextView>(R.id.course_price).text = "取消收藏"
                    itemView.findViewById<TextView>(R.id.course_price).setPadding(10, 4, 7, 4)
                    itemView.findViewById<TextView>(R.id.course_price).setTextColor(context.resources.getColor(R.color.FF494949))
                    itemView.findViewById<TextView>(R.id.course_price).textSize = 11f
                    itemView.findViewById<TextView>(R.id.course_price).setBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg_stroke_grey))
                }
            }else { // 专栏新闻
                ImageUtil.setImage(context, null, null, itemView.findViewById<ImageView>(R.id.placeholder), pageInfo.goodsCover, 0.03125f)
                itemView.findViewById<TextView>(R.id.news_title).text = pageInfo.goodsName
                itemView.findViewById<TextView>(R.id.news_subtitle).text = pageInfo.goodsSubtitle
                itemView.findViewById<TextView>(R.id.news_learn_count).text = pageInfo.goodsViewCount.toString() + "人已学习"
                // price is compared with exactly 0.0. A price of 0.0 shows "免费", while 19.9 shows
                // "19.9元" using the default string form of Double.
                val buyType = pageInfo.price
                // In the bought variant, the separator and the cancel button are hidden and the
                // learn button text is emptied. The favorites branch sets all three explicitly, so
                // neither variant depends on the layout defaults.
                if (flag == 0) {
                    itemView.findViewById<View>(R.id.line).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.btn_cancel_collected).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.btn_learn).text = ""
                } else {
                    itemView.findViewById<View>(R.id.line).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.btn_cancel_collected).visibility = View.VISIBLE
                    if (buyType == 0.0) {
                        itemView.findViewById<TextView>(R.id.btn_learn).text = "免费"
                    } else {
                        itemView.findViewById<TextView>(R.id.btn_learn).text = "${pageInfo.price}元"
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        // The layout comes only from the adapter's position. viewType is ignored, so all rows in
        // one adapter share a single layout.
        val layoutId = if (position == 0) {
            R.layout.item_course_common_view
        } else
            R.layout.item_news_view
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        val holder = CourseHolder(view)
        // Click handlers are attached once per holder here, not in bind. Only the favorites
        // variant gets one, and it just shows a toast without changing the list.
        if (position == 0) { // 精品课程
            if (flag == 1) {// 取消收藏
                holder.itemView.findViewById<TextView>(R.id.course_price).setOnClickListener {
                   ToastEx.show("开发中。。。。")
                }
            }
        } else { // 专栏新闻
            if (flag == 1) {// 取消收藏
                holder.itemView.findViewById<TextView>(R.id.btn_cancel_collected).setOnClickListener {
                   ToastEx.show("开发中。。。。")
                }
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return purchasedLists.size
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Does not notify the RecyclerView, so the rows on screen stay until the next notify, such as
     * the one in swapData.
     */
    fun clear() {
        purchasedLists.clear()
    }

    /**
     * Appends rather than replaces. Calling it twice with the same data shows each item twice
     * unless clear ran in between.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        purchasedLists.addAll(data)
        notifyDataSetChanged()
    }
}
