/*
 * Shows each ColumnGroup as one card in a RecyclerView. The card is a LinearLayout sized to a
 * share of the screen width and filled with one course view per PageInfo in the group. The adapter
 * holds the group list and passes positions to the inner RecentClassHolder, which rebuilds the
 * card's children from scratch on every bind. Each course view gets an image, title, subtitle,
 * learner count and a rights corner mark. It also gets a click handler that passes its PageInfo to
 * FunctionHelper.popPagesEx.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ColumnGroup
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.HYImageView

class RecentClassAdapter(val context: Context, var mColumnGroupLists: List<ColumnGroup>? = null) : RecyclerView.Adapter<RecentClassAdapter.RecentClassHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentClassHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_recent_class_view, parent, false)
        return RecentClassHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list yields no cards.
        return mColumnGroupLists?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecentClassHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Keeps the list by reference and rebinds every card. Unlike the constructor, it only accepts
     * a non-null list.
     */
    fun swapData(data: List<ColumnGroup>) {
        this.mColumnGroupLists = data
        notifyDataSetChanged()
    }

    inner class RecentClassHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rebuilds the card for this position, setting its width first and then adding a fresh set
         * of course views. When the entry at the position is null, nothing runs, and the reused
         * holder keeps whatever it showed last.
         */
        fun bind(position: Int) {

            val data = mColumnGroupLists?.get(position)
            if (data != null) {
                val groupList: List<PageInfo>? = data.groupList

                val parent = itemView.findViewById<LinearLayout>(R.id.group_container).parent
                // The cast works only when group_container is the item's root view, because only a
                // direct child of the RecyclerView carries RecyclerView.LayoutParams.
                val layoutParams = itemView.findViewById<LinearLayout>(R.id.group_container).layoutParams as RecyclerView.LayoutParams

                // Each card takes 84% of the screen width. On a screen 1080 px wide that is (1080
                // * 0.84).toInt() = 907 px.
                layoutParams.width = (DeviceUtil.getScreenWidth(context) * 0.84f).toInt()
                itemView.findViewById<LinearLayout>(R.id.group_container).layoutParams = layoutParams

                // Holders are reused, so clearing first stops course views from piling up across
                // binds, and a null or empty groupList leaves the container empty.
                itemView.findViewById<LinearLayout>(R.id.group_container).removeAllViews()
                if (groupList != null && groupList.size > 0) {
                    for (info in groupList) {
                        // Inflating with a null root drops the layout root's own params. The
                        // course view gets LinearLayout params when it is added at the end of the
                        // loop.
                        val pageView = LayoutInflater.from(context).inflate(R.layout.item_course_common_view, null)
                        val courseImage = pageView.findViewById<HYImageView>(R.id.course_imge)
                        val courseTitle = pageView.findViewById<TextView>(R.id.course_title)
                        val courseSubtitle = pageView.findViewById<TextView>(R.id.course_subtitle)
                        val courseSeeCount = pageView.findViewById<TextView>(R.id.course_see_count)
                        val play = pageView.findViewById<ImageView>(R.id.playback)
                        val flagNew = pageView.findViewById<TextView>(R.id.flag_new)
                        val cornerMark = pageView.findViewById<TextView>(R.id.corner_mark_one)

                        val recommendImage = info.recommendImage
                        // recommendImage is preferred, and cover is used whenever recommendImage
                        // is null or empty.
                        if (!TextUtils.isEmpty(recommendImage)) {
                            ImageUtil.setImage(context, null, null, courseImage, recommendImage, 0.03125f, R.drawable.ic_default_video)
                        } else {
                            ImageUtil.setImage(context, null, null, courseImage, info.cover, 0.03125f, R.drawable.ic_default_video)
                        }

                        var drawable: Drawable? = null
                        var cornerMarkText: String = ""
                        // Holds a color resource id rather than an ARGB value. The getColor call
                        // below resolves it.
                        var textColor: Int = 0
                        // rightsType picks the corner mark. Types 1 and 2 share the VIP shape but
                        // differ in text and color, and type 3 uses the second shape. Any other
                        // value leaves empty text, a null background and textColor 0.
                        when (info.rightsType) {
                            1 -> {
                                drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                                cornerMarkText = "限时免费"
                                textColor = R.color.white
                            }
                            2 -> {
                                drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_vip)
                                cornerMarkText = "VIP"
                                textColor = R.color.Ff864B00
                            }
                            3 -> {
                                drawable = context.resources.getDrawable(R.drawable.shape_corner_mark_two)
                                cornerMarkText = "精品付费"
                                textColor = R.color.white
                            }
                        }
                        cornerMark.text = cornerMarkText
                        cornerMark.setBackgroundDrawable(drawable)
                        // No color resource for other rights types
                        if (textColor != 0) {
                            cornerMark.setTextColor(context.resources.getColor(textColor))
                        }

                        // These null checks allow for a course layout that lacks the view. The
                        // play view has no such check, so item_course_common_view must contain
                        // playback.
                        if (courseTitle != null) {
                            courseTitle.text = info.title
                        }
                        if (courseSubtitle != null) {
                            courseSubtitle.text = info.subtitle
                        }
                        if (courseSeeCount != null) {
                            // Fills the nums_has_learn format string with defaultAmount.
                            courseSeeCount.text = String.format(context.resources.getString(R.string.nums_has_learn), info.defaultAmount)
                        }
                        if (flagNew != null) {
                            flagNew.visibility = View.GONE
                        }
                        play.visibility = android.view.View.GONE
                        val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // getDimension returns pixels as a float, which is truncated here. The
                        // same dp_12 margin is applied to all four sides.
                        layoutParams.leftMargin = context.resources.getDimension(R.dimen.dp_12).toInt()
                        layoutParams.rightMargin = context.resources.getDimension(R.dimen.dp_12).toInt()
                        layoutParams.topMargin = context.resources.getDimension(R.dimen.dp_12).toInt()
                        layoutParams.bottomMargin = context.resources.getDimension(R.dimen.dp_12).toInt()
                        // The lambda captures this iteration's info, so each course view opens its
                        // own PageInfo and not the last one in the group.
                        val listener = View.OnClickListener {
                            FunctionHelper.popPagesEx(context, info)
                        }
                        pageView.setOnClickListener(listener)
                        itemView.findViewById<LinearLayout>(R.id.group_container).addView(pageView, layoutParams)
                    }
                }
            }
        }
    }

    /**
     * Caches the six course views of one item_course_common_view, looking each one up once in
     * init.
     */
    inner class ColumnHolder(pageView: View) {
        private val courseImage: HYImageView
        val courseTitle: TextView
        val courseSubtitle: TextView
        val courseSeeCount: TextView
        val playback: ImageView
        val flagNew: TextView

        init {
            courseImage = pageView.findViewById(R.id.course_imge)
            courseTitle = pageView.findViewById(R.id.course_title)
            courseSubtitle = pageView.findViewById(R.id.course_subtitle)
            courseSeeCount = pageView.findViewById(R.id.course_see_count)
            playback = pageView.findViewById(R.id.playback)
            flagNew = pageView.findViewById(R.id.flag_new)
        }
    }
}
