/*
 * Shows PageInfo entries in a RecyclerView as cards with a cover image, title, subtitle, view
 * count and a price label. The label depends on the entry's isRights, rightsType and price, and on
 * member status parsed from the "member_info" string preference on every bind. swapData appends to
 * the shared onlineLists and clearData empties it, while bind and the click listener both index
 * into that list. A click resolves the entry id and hands it to an existing float player's control
 * view when FunctorHelper finds one. Otherwise the click opens VideoPlayDetailActivity.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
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
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView

import java.util.ArrayList

class OnlineSeeAdapter(context: Context, isWrapper: Boolean = true) :
    RecyclerView.Adapter<OnlineSeeAdapter.OnlineHolder>() {

    /**
     * Backing list. swapData only appends to it, and clearData is the only way to empty it.
     */
    val onlineLists: ArrayList<PageInfo> = arrayListOf()
    val context: Context = context
    /**
     * When true, the click listener reads the entry one before the adapter position, so position 3
     * opens onlineLists[2]. bind still uses the position as given.
     */
    val isWrapper: Boolean = isWrapper

    inner class OnlineHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Read once from the freshly inflated layout so that each bind can restore the layout's
         * price colour on a recycled row that an earlier bind tinted.
         */
        private val defaultPriceColors = v.findViewById<TextView>(R.id.tv_price).textColors

        fun bind(position: Int) {
            var memberInfo: RetTypes.Member.MemberStatusInfo? = null
            val jsonString = onlineLists.get(position)
            // An empty stored value leaves memberInfo null, and the two label branches below
            // handle a null memberInfo differently.
            val memberJson = AndroidKit.getStringPreference("member_info", "")
            // Colour and text are reset first because several branches below set neither, such as
            // rightsType 2 without member info. Without this reset, a recycled row would keep the
            // previous row's label.
            itemView.findViewById<TextView>(R.id.tv_price).setTextColor(defaultPriceColors)
            itemView.findViewById<TextView>(R.id.tv_price).text = ""
            with(itemView) {
                if (null != jsonString) {
                    if (!TextUtils.isEmpty(memberJson)) {
                        memberInfo = Gson().fromJson(memberJson, RetTypes.Member.MemberStatusInfo::class.java)
                    }
                    val pic = jsonString!!.cover
                    if (!TextUtils.isEmpty(pic)) {
                        val iv: HYImageView = itemView.findViewById(R.id.placeholder)
                        val resizeUrl: String =
                            ImageUtil.handleUrl(pic, ImageUtil.ImageType.BIG)
                        ImageUtil.setImage(
                            this@OnlineSeeAdapter.context,
                            null,
                            null,
                            iv,
                            resizeUrl,
                            0.03125f,
                            R.drawable.ic_default_video
                        )
                    }

                    val title: TextView = this.findViewById(R.id.online_title)
                    title.text = jsonString.title

                    val subtitle: TextView = this.findViewById(R.id.online_subtitle)
                    subtitle.text = jsonString.subtitle

                    // Subtitle margin depends on whether the title wraps past two lines, known only after layout
                    itemView.findViewById<TextView>(R.id.online_subtitle).post(Runnable {
                        val slp: RelativeLayout.LayoutParams? = itemView.findViewById<TextView>(R.id.online_subtitle).layoutParams as RelativeLayout.LayoutParams
                        slp?.bottomMargin = if (ViewUtil.overTwoLines(itemView.findViewById<TextView>(R.id.online_title))) {
                            this@OnlineSeeAdapter.context.resources.getDimension(R.dimen.dp_7)
                        } else {
                            this@OnlineSeeAdapter.context.resources.getDimension(R.dimen.dp_25)
                        }.toInt()
                        // Reassigning layoutParams requests a new layout, so the changed bottom
                        // margin takes effect.
                        itemView.findViewById<TextView>(R.id.online_subtitle).layoutParams = slp
                    })

                    val learnCount: TextView = this.findViewById(R.id.online_learn_count)
                    // For example, a viewCount of 120 gives "120人已学习".
                    learnCount.text = "${jsonString.viewCount}人已学习"

                    // An isRights of 1 picks a status label by rightsType, and any other value
                    // falls to the price branch below. With rights, a rightsType outside 1 to 3
                    // leaves the label empty in the default colour from the reset above.
                    if (1 == jsonString.isRights) {
                        when (jsonString.rightsType) {
                            1 -> { //免费
                                val tvPrice: TextView = this.findViewById(R.id.tv_price)
                                tvPrice.text = "免费"
                            }
                            2 -> {
                                // Without member info, rightsType 2 leaves tv_price text empty
                                // and colour at the layout default.
                                memberInfo?.let {
                                    // Members get the red member-free label, and other users get
                                    // the grey purchased label.
                                    if (it.isInsideMember()) {
                                        val tvPrice: TextView = this.findViewById(R.id.tv_price)
                                        tvPrice.text = "会员免费"
                                        itemView.findViewById<TextView>(R.id.tv_price)
                                            .setTextColor(this@OnlineSeeAdapter.context.resources.getColor(R.color.F2270C))
                                    } else {
                                        val tvPrice: TextView = this.findViewById(R.id.tv_price)
                                        tvPrice.text = "已购买"
                                        itemView.findViewById<TextView>(R.id.tv_price)
                                            .setTextColor(this@OnlineSeeAdapter.context.resources.getColor(R.color.grey_66))
                                    }
                                }

                            }
                            // Type 3 shows the grey purchased label whether or not member info
                            // exists.
                            3 -> {
                                val tvPrice: TextView = this.findViewById(R.id.tv_price)
                                tvPrice.text = "已购买"
                                itemView.findViewById<TextView>(R.id.tv_price)
                                    .setTextColor(this@OnlineSeeAdapter.context.resources.getColor(R.color.grey_66))
                            }
                        }
                    } else {
                        // Without rights, the label is a price or free. Members see an empty label
                        // for rightsType 2, and non-members see the price. Types other than 1 to 3
                        // show free. Text colour is not set here, so it stays at the layout
                        // default.
                        memberInfo.let {
                            val tvPrice: TextView = this.findViewById(R.id.tv_price)
                            // Comparing with true makes a null memberInfo take the non-member
                            // branch. So with no stored member JSON, types 2 and 3 both show the
                            // price, e.g. a price of 30 gives "30元".
                            tvPrice.text = if (it?.isInsideMember() == true) {
                                when (jsonString.rightsType) {
                                    1 -> "免费"
                                    2 -> ""
                                    3 -> "${jsonString.price}元"
                                    else -> "免费"
                                }
                            } else {
                                when (jsonString.rightsType) {
                                    1 -> "免费"
                                    2 -> "${jsonString.price}元"
                                    3 -> "${jsonString.price}元"
                                    else -> "免费"
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return if (null != onlineLists && onlineLists.size > 0) {
            onlineLists.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_online_view, parent, false)
        val onlineHolder = OnlineHolder(v)
        onlineHolder.itemView.setOnClickListener {
            // Clicks that AntiShakeUtil.isInvalidClick reports for this view are ignored.
            if (!AntiShakeUtil.isInvalidClick(onlineHolder.itemView)) {
                if (null != onlineLists) {
                    val id: String = onlineLists?.get(
                        if (isWrapper) onlineHolder.adapterPosition - 1 else onlineHolder.adapterPosition
                    )?.id.toString()
                    // An existing float player view for this id takes the click through its
                    // control view, and the detail screen is then not opened.
                    val currentView = FunctorHelper.findFloatPlayerView(id)
                    if (null != currentView && null != currentView.controlFloatView) {
                        currentView.controlFloatView.performClick()
                        return@setOnClickListener
                    }
                    // Reached only when no float player view with a control view matches the id.
                    VideoPlayDetailActivity.open(context, id, 0)
                }
            }
        }
        return onlineHolder
    }

    override fun onBindViewHolder(holder: OnlineHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Appends to what is already held, so successive pages accumulate. Call clearData first to
     * show a fresh list. Rows are redrawn even when data is empty.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        if (null != onlineLists) {
            onlineLists?.addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * Notifies only when entries were removed, so on an empty list it does nothing.
     */
    fun clearData() {
        if (null != onlineLists && onlineLists.size > 0) {
            onlineLists?.clear()
            notifyDataSetChanged()
        }
    }

}
