/*
 * Shows PageInfo stories in a RecyclerView, one item_story_view row each, and opens
 * AudioPlayDetailActivity with the story id when a row is tapped. swapData replaces the whole
 * backing list and redraws every row. On each bind the row reads the member_info preference and
 * parses it with Gson. It then picks the price label from the story's isRights and rightsType and
 * from whether the member isInsideMember. isVertical chooses the vertical cover and skips the
 * first-row label logic.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import kotlinx.android.synthetic.main.item_story_view.view.*

/**
 * 故事列表配置器
 * @param context 相关设备主体数据
 * @param isVertical 垂直工图分风格标识
 */
class StoryListAdapter(val context: Context, val isVertical: Boolean = false) : RecyclerView.Adapter<StoryListAdapter.StoryHolder>() {
    // Backing list for every position, read by both the click handler and bind. swapData refills
    // this same list object rather than replacing it.
    val mStoryLists = arrayListOf<PageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryHolder {
        // The listener is attached once per holder and reads adapterPosition at click time, so a
        // recycled holder opens the story it currently shows.
        return StoryHolder(LayoutInflater.from(context).inflate(R.layout.item_story_view, parent, false)).apply {
            itemView.setOnClickListener {
                // adapterPosition is negative while the item is being removed or a layout is
                // pending, and this guard ignores such clicks.
                if (adapterPosition >= 0) {
                    mStoryLists[adapterPosition].apply {
                        AudioPlayDetailActivity.open(context, id)
                    }
                }
            }
        }
    }

    override fun getItemCount() = mStoryLists.size

    override fun onBindViewHolder(holder: StoryHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * 故事列表数据交换
     * @param data 故事数据
     */
    fun swapData(data: ArrayList<PageInfo>) {
        // Clearing and then adding replaces the contents while keeping the same list instance, so
        // outside references to mStoryLists stay valid.
        if (mStoryLists.size > 0) {
            mStoryLists.clear()
        }
        mStoryLists.addAll(data)
        // Full refresh with no per-item change animations.
        notifyDataSetChanged()
    }

    inner class StoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val story = mStoryLists[position]
            // Parsed again on every bind, so a changed preference shows on the next bind. It is
            // null when nothing parses.
            val daoPapaMemberInfo = Gson().fromJson(AndroidKit.getStringPreference("member_info", ""), RetTypes.Member.MemberStatusInfo::class.java)
            if (!isVertical) {
                itemView.book_price.text = "￥${story.price}"
                itemView.book_price.visibility = View.GONE
                // With 4 or more stories, only position 0 shows rect_label: with 5 items, row 0 is
                // visible and rows 1 to 4 are hidden. With fewer than 4 stories, the label keeps
                // whatever state the layout or an earlier bind left.
                if (mStoryLists.size >= 4) {
                    if (position == 0) {
                        itemView.rect_label.visibility = View.VISIBLE
                    } else {
                        itemView.rect_label.visibility = View.GONE
                    }
                }
            } else {
                itemView.book_price.visibility = View.GONE
            }

            itemView.book_desc.text = story.title
            itemView.book_see_count.text = "${story.viewCount}人已学习"
            // The vertical style loads coverVertical and otherwise loads cover, with
            // ic_default_audio as the placeholder.
            ImageUtil.setImage(context, null, null, itemView.book_logo, if (isVertical) story.coverVertical else story.cover, R.drawable.ic_default_audio)
            itemView.up_new_label.visibility = View.GONE

            //是否数据  1.是  0.否
            if (story.isRights == 1) {//已经购买或订阅
                //规则类型
                when(story.rightsType) {
                    1 -> {//1.免费
                        itemView.book_price.text = "免费"
                    }
                    2 -> {//2.会员  批量单集
                        // Without parsed member info, binding stops here and the price text keeps
                        // the value set earlier in bind.
                        if (daoPapaMemberInfo == null) return
                        if (!daoPapaMemberInfo.isInsideMember) {//不是会员 显示已购买
                            itemView.book_price.text = "已购买"
                            itemView.book_price.setTextColor(context.resources.getColor(R.color.grey_66))
                        } else {
                            itemView.book_price.text = "会员免费"//已经是会员不显示零钱
                            itemView.book_price.setTextColor(context.resources.getColor(R.color.F2270C))
                        }
                    }
                    3 -> {//3.单点
                        itemView.book_price.text = "已购买"
                        itemView.book_price.setTextColor(context.resources.getColor(R.color.grey_66))
                    }
                }
            } else {//未购买
                // For unbought stories, a member sees blank text for rightsType 2, the price for
                // rightsType 3 and 免费 otherwise. A non-member sees the price for both 2 and 3. For
                // example, price 9.9 with rightsType 2 for a non-member gives "9.9元".
                if (daoPapaMemberInfo == null) return
                if (daoPapaMemberInfo.isInsideMember){
                    when(story.rightsType) {
                        2 -> {//会员
                            itemView.book_price.text = ""
                        }
                        3 -> {//3.单点
                            itemView.book_price.text = "${story.price}元"
                        }
                        else -> {//1.免费
                            itemView.book_price.text = "免费"
                        }
                    }
                } else {
                    when(story.rightsType) {
                        2 -> {//2.会员   批量单集
                            itemView.book_price.text = "${story.price}元"//批量单集显示价格
                        }
                        3 -> {//3.单点
                            itemView.book_price.text = "${story.price}元"
                        }
                        else -> {//1.免费
                            itemView.book_price.text = "免费"
                        }
                    }
                }
            }
        }
    }
}
