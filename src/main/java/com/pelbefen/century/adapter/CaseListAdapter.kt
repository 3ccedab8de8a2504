/*
 * Lists PageInfo entries as cards with a banner image, title, learner count and a price or access
 * label. A tap either triggers an existing floating player for that entry or opens the video
 * detail screen. Rows live in an adapter-owned list that swapData appends to and clearData
 * empties, and each change triggers a full refresh. With isWrapper set, click positions are
 * shifted by one, while bind uses the position it is given. Each bind parses member status from
 * stored preferences and combines it with isRights and rightsType to choose the label.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.HYImageView

/**
 * isHome marks the first row with the new flag and an indented title. isWrapper controls the click
 * position offset.
 */
class CaseListAdapter(context: Context, isHome: Boolean = false, isWrapper: Boolean = true) : RecyclerView.Adapter<CaseListAdapter.OnlineHolder>() {

    val context: Context = context
    val isHome: Boolean = isHome
    val isWrapper: Boolean = isWrapper
    /**
     * The list is never replaced, only appended to or cleared.
     */
    val onlineLists: ArrayList<PageInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_online_view, parent, false)
        val holder = OnlineHolder(itemView)
        holder.itemView.setOnClickListener {
            if (AntiShakeUtil.isInvalidClick(holder.itemView)) {
                return@setOnClickListener
            }
            onlineLists?.let {
                // the wrapping adapter puts a header in front, so shift the position back by one
                val item = it[
                        if (isWrapper) {
                            holder.adapterPosition - 1
                        } else {
                            holder.adapterPosition
                        }
                ]

                // The same id string is the lookup key for the floating player and the argument to
                // the detail screen.
                var id = item.id.toString()
                var superPlayer = FunctorHelper.findFloatPlayerView(id)
                // If a floating player exists for this id and has a control view, that view's
                // click is simulated and the detail screen is not opened.
                if(null!=superPlayer){
                    var superPlayerMini = superPlayer.controlFloatView
                    if(null!=superPlayerMini){
                        superPlayerMini.performClick()
                        return@setOnClickListener
                    }
                }
                VideoPlayDetailActivity.open(context, id, 0)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // A non-empty list returns its size and an empty one returns 0, which equals the list size
        // either way.
        return if (onlineLists != null && onlineLists.size > 0) {
            onlineLists.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: OnlineHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(data: ArrayList<PageInfo>) {
        // Appends to the current rows, so passing the same page twice shows each entry twice. Call
        // clearData first to replace the rows instead.
        onlineLists?.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        // Notifies only when rows were actually removed, so clearing an empty list does not
        // refresh.
        if (onlineLists != null && onlineLists.size > 0) {
            onlineLists.clear()
            notifyDataSetChanged()
        }
    }

    inner class OnlineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Captures the layout's original price colours once per holder. Each bind resets to them
         * before a branch applies grey or red, so a recycled holder does not keep the previous
         * row's colour.
         */
        private val defaultPriceColors = itemView.findViewById<TextView>(R.id.tv_price).textColors

        fun bind(position: Int) {
            val pageInfo = onlineLists?.get(position)
            // Member info is read and parsed on every bind. An empty preference leaves member
            // null.
            val json = AndroidKit.getStringPreference("member_info", "")
            pageInfo?.let { mis ->

                var member: RetTypes.Member.MemberStatusInfo? = null
                if (!TextUtils.isEmpty(json)) {
                    member = Gson().fromJson(json, RetTypes.Member.MemberStatusInfo::class.java)
                }

                // The banner uses coverHorizontal when non-empty, otherwise cover. An empty url
                // skips image loading.
                val url = if (TextUtils.isEmpty(mis.coverHorizontal)) {
                    mis.cover
                } else {
                    mis.coverHorizontal ?: ""
                }
                // Worked example: a screen width of 1080 px with dp_40 resolving to 120 px gives
                // 960 × 0.36631015 ≈ 351.66, which truncates to a height of 351 px.
                val screenWidth = DeviceUtil.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_40)
                val params = itemView.findViewById<HYImageView>(R.id.placeholder).layoutParams as FrameLayout.LayoutParams
                params.height = (screenWidth * 0.36631015f).toInt()
                itemView.findViewById<HYImageView>(R.id.placeholder).layoutParams = params
                if (!TextUtils.isEmpty(url)){
                    ImageUtil.setImage(
                        context,
                        null,
                        null,
                        itemView.findViewById<HYImageView>(R.id.placeholder),
                        ImageUtil.handleUrl(url, ImageUtil.ImageType.BIG),
                        0.03125f,
                        R.drawable.ic_default_video
                    )
                }

                // Both branches set the flag visibility and the title because holders are recycled
                // between the first row and the others.
                if (isHome && position == 0) {
                    itemView.findViewById<TextView>(R.id.online_title).text = "        " + (mis.title ?: "")
                    itemView.findViewById<TextView>(R.id.flag_new).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.flag_new).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.online_title).text = mis.title
                }

                // Shows defaultAmount followed by the text for people who have studied it.
                itemView.findViewById<TextView>(R.id.online_learn_count).text = mis.defaultAmount.toString() + "人已学习"

                itemView.findViewById<TextView>(R.id.tv_price).text = ""
                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(defaultPriceColors)
                // With isRights 1, rightsType 1 shows free and 3 shows purchased in grey. Any
                // other rightsType leaves the label empty.
                if (mis.isRights == 1) {
                    when (mis.rightsType) {
                        1 -> itemView.findViewById<TextView>(R.id.tv_price).text = "免费"
                        // With no member info, rightsType 2 leaves tv_price empty.
                        2 -> if (member != null) {
                            // A member who is not an inside member sees purchased in grey, while
                            // an inside member sees member-free in red.
                            if (!member.isInsideMember) {
                                itemView.findViewById<TextView>(R.id.tv_price).text = "已购买"
                                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(context.resources.getColor(R.color.grey_66))
                            } else {
                                itemView.findViewById<TextView>(R.id.tv_price).text = "会员免费"
                                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(context.resources.getColor(R.color.F2270C))
                            }
                        }
                        3 -> {
                            itemView.findViewById<TextView>(R.id.tv_price).text = "已购买"
                            itemView.findViewById<TextView>(R.id.tv_price).setTextColor(context.resources.getColor(R.color.grey_66))
                        }
                    }
                } else if (member != null) {
                    itemView.findViewById<TextView>(R.id.tv_price).text =
                        if (member.isInsideMember) {
                            when (mis.rightsType) {
                                2 -> ""
                                3 -> mis.price.toString() + "元"
                                else -> "免费"
                            }
                        } else {
                            when (mis.rightsType) {
                                2, 3 -> mis.price.toString() + "元"
                                else -> "免费"
                            }
                        }
                }
            }
        }
    }
}
