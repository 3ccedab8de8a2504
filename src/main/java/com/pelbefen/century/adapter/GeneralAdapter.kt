/*
 * Shows a list of PageInfo items as cards in a RecyclerView and opens a detail screen when a card
 * is tapped. The constructor flags decide how each card looks: logo size, which cover image to
 * use, the count line, and whether price labels are hidden. The flags also decide which screen a
 * tap opens. Callers fill the list through swapData and empty it through clearData, and each call
 * redraws the whole list. While binding, each card reads the stored member status so it can choose
 * between member and regular price labels.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.RecommendTopicActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView

/**
 * isBigLogo resizes the logo and changes the count text, isSquare refines that layout, isWrapper
 * shifts the tapped index by one, and fromLabel chooses the vertical cover for the big non-square
 * layout.
 */
class GeneralAdapter(val context: Context, val isBigLogo: Boolean = false
                     , val isSquare: Boolean = false, val isWrapper: Boolean = true,
                     val fromLabel: Boolean = false) : RecyclerView.Adapter<GeneralAdapter.GeneralHolder>() {

    /**
     * Holds the items in display order, and both binding and tap handling index straight into it.
     */
    val bookLists = ArrayList<PageInfo>()
    private var mHasHeader: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_categories_general_view, parent, false)
        val generalHolder = GeneralHolder(view)
        // The listener is attached once per holder and reads adapterPosition only when tapped, so
        // it follows the item currently shown rather than the one bound first.
        generalHolder.itemView.setOnClickListener {
            // A tap is dropped whenever AntiShakeUtil reports it as invalid for this view.
            if (!AntiShakeUtil.isInvalidClick(generalHolder.itemView)) {
                val bookInfo: PageInfo? = if (isWrapper) {
                    // With isWrapper the list index is one less than the adapter position, so a
                    // tap at position 3 reads bookLists[2].
                    val position = generalHolder.adapterPosition - 1
                    bookLists?.get(position)
                } else bookLists?.get(generalHolder.adapterPosition)
                if (bookInfo != null) {
                    when {
                        // Square big-logo cards always open a topic screen and skip the column
                        // check below.
                        isBigLogo && isSquare -> {
                            RecommendTopicActivity.open(context, bookInfo.id)
                        }
                        else -> {
                            // Any columnFirId not listed here leaves the tap with no effect.
                            when (bookInfo.columnFirId) {
                                FunctionHelper.ColumnFirId_Must_Listen_Daily, FunctionHelper.ColumnFirId_Weekly_Listening -> {
                                    AudioPlayDetailActivity.open(context, bookInfo.id)
                                }
                                FunctionHelper.ColumnFirId_Case_Study, FunctionHelper.ColumnFirId_Free_knowledge -> VideoPlayDetailActivity.open(context, bookInfo.id.toString(), 0)
                                FunctionHelper.ColumnFirId_Quality_Course -> {
                                    // The course detail URL is the base course URL plus "/" and
                                    // the item id, so id 42 appends "/42".
                                    val url = "${Urls.URL_COURSE_DETAIL}/${bookInfo.id}"
                                    WebActivity.open(context, url)
                                }
                            }
                        }
                    }
                }
            }
        }
        return generalHolder
    }

    override fun getItemCount(): Int {
        // Returns the list size, or 0 when the list is empty.
        return if (bookLists != null && bookLists.size > 0) {
            bookLists.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: GeneralHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Adds the new items after the existing ones instead of replacing them, then redraws every
     * row.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        bookLists?.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        // Notifies the adapter only when there was something to remove.
        if (bookLists != null && bookLists.size > 0) {
            bookLists.clear()
            notifyDataSetChanged()
        }
    }


    fun setHasHeader(hasHeader: Boolean) {
        mHasHeader = hasHeader
    }


    inner class GeneralHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(position: Int) {

            // Rebuilt on every bind, so a change to the stored member status shows up the next
            // time a row is bound.
            val loadMemberString = AndroidKit.getStringPreference("member_info", "")
            // If parsing yields null, the fallback parses "{}" into an object with default fields,
            // so memberInfo is never null below.
            val memberInfo =
                Gson().fromJson<RetTypes.Member.MemberStatusInfo>(loadMemberString, RetTypes.Member.MemberStatusInfo::class.java)
                    ?: Gson().fromJson<RetTypes.Member.MemberStatusInfo>("{}", RetTypes.Member.MemberStatusInfo::class.java)

            val generalItemBean = if (bookLists != null) {
                bookLists.get(position)
            } else null

            if (generalItemBean != null) {
                // Big-logo cards set the logo size from dimension resources: 79 by 79 when square,
                // and 73 wide by 98 tall otherwise.
                if (isBigLogo) {
                    val generalLogoParams = itemView.findViewById<HYImageView>(R.id.general_logo).layoutParams
                            as FrameLayout.LayoutParams
                    generalLogoParams.width = if (isSquare) context.resources.getDimension(R.dimen.dp_79).toInt()
                    else context.resources.getDimension(R.dimen.dp_73).toInt()
                    generalLogoParams.height = if (isSquare) context.resources.getDimension(R.dimen.dp_79).toInt()
                    else context.resources.getDimension(R.dimen.dp_98).toInt()
                    itemView.findViewById<HYImageView>(R.id.general_logo).layoutParams = generalLogoParams

                    // Square cards show the item's content count, and other cards show how many
                    // people have studied it.
                    itemView.findViewById<TextView>(R.id.general_learn).text = if (isSquare) {
                        generalItemBean.detailAmount.toString() + "个内容"
                    } else {
                        generalItemBean.viewCount.toString() + "人已学习"
                    }

                    // The image source is coverUrl for square cards, coverVertical when fromLabel
                    // is set, and cover otherwise.
                    val imagePath = if (isSquare) generalItemBean.coverUrl else if (fromLabel) generalItemBean.coverVertical else generalItemBean.cover

                    ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.general_logo), ImageUtil.handleUrl
                    (imagePath, ImageUtil.ImageType.MIDDLE), R.drawable.ic_default_audio)

                } else {
                    // The default layout always uses the vertical cover and the study count.
                    ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.general_logo), ImageUtil.handleUrl
                    (generalItemBean.coverVertical, ImageUtil.ImageType.MIDDLE), R.drawable.ic_default_audio)
                    itemView.findViewById<TextView>(R.id.general_learn).text = generalItemBean.viewCount.toString() + "人已学习"
                }
                itemView.findViewById<TextView>(R.id.general_title).text = generalItemBean.title
                // The subtitle is hidden when the title already spans more than two lines
                itemView.findViewById<TextView>(R.id.general_subtitle).post {
                    if (ViewUtil.overTwoLines(itemView.findViewById<TextView>(R.id.general_title))) {
                        itemView.findViewById<TextView>(R.id.general_subtitle).text = ""
                    } else {
                        itemView.findViewById<TextView>(R.id.general_subtitle).text = generalItemBean.subtitle
                    }
                }
                val isRights = generalItemBean.isRights
                val rightsType = generalItemBean.rightsType
                // isRights equal to 1 means the user already has access to the item, and any other
                // value shows prices based on membership.
                if (isRights == 1) {
                    setRightsState(rightsType, generalItemBean)
                } else {
                    setNoRightsState(memberInfo, rightsType, generalItemBean)
                }
                // Runs after the rights logic, so it overrides any visibility that logic set and
                // removes both price labels on square big-logo cards.
                if (isSquare && isBigLogo) {
                    itemView.findViewById<TextView>(R.id.general_state).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.general_price).visibility = View.GONE
                }
            }
        }

        /**
         * Type 1 shows "free", type 2 shows "free for members" with the original price struck
         * through, and type 3 shows "purchased". Any other type leaves the labels unchanged.
         */
        private fun setRightsState(rightsType: Int, generalItemBean: PageInfo) {
            when (rightsType) {
                1 -> {
                    itemView.findViewById<TextView>(R.id.general_state).text = "免费"
                    itemView.findViewById<TextView>(R.id.general_price).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.general_state).text = "会员免费"
                    val price = "原价￥${generalItemBean.price}"
                    // The price view is cleared, then given the spanned text, so the strikethrough
                    // covers only the new string.
                    itemView.findViewById<TextView>(R.id.general_price).text = ""
                    val span = SpannableStringBuilder(price)
                    // The span covers the whole string; for a price of 99 the text "原价￥99" is 5
                    // characters, so the span runs from 0 to 5.
                    span.setSpan(StrikethroughSpan(), 0, price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    itemView.findViewById<TextView>(R.id.general_price).text = span
                    itemView.findViewById<TextView>(R.id.general_price).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.general_state).text = "已购买"
                    itemView.findViewById<TextView>(R.id.general_price).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                }
            }
        }

        /**
         * Used when the user has no access. isInsideMember chooses between member-focused and
         * regular price labels.
         */
        private fun setNoRightsState(memberInfo: RetTypes.Member.MemberStatusInfo, rightsType: Int, generalItemBean: PageInfo) {
            if (memberInfo.isInsideMember) {
                when (rightsType) {
                    2 -> {
                        // Members see their member price, and the second label adds that the item
                        // is free for members.
                        itemView.findViewById<TextView>(R.id.general_state).text = "会员￥${generalItemBean.memberPrice}"
                        itemView.findViewById<TextView>(R.id.general_price).text = "会员免费"
                        itemView.findViewById<TextView>(R.id.general_price).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                    }
                    3 -> {
                        itemView.findViewById<TextView>(R.id.general_state).text = "会员￥${generalItemBean.memberPrice}"
                        itemView.findViewById<TextView>(R.id.general_price).text = "原价￥${generalItemBean.price}"
                        itemView.findViewById<TextView>(R.id.general_price).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.general_price).text = "免费"
                        itemView.findViewById<TextView>(R.id.general_price).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.general_state).visibility = View.INVISIBLE
                    }
                }
            } else {
                // Both labels are made visible before the branch, so each case only sets text.
                itemView.findViewById<TextView>(R.id.general_price).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                when (rightsType) {
                    2 -> {
                        // Non-members see the full price first, and the second label shows the
                        // member offer: free for type 2, the member price for type 3.
                        itemView.findViewById<TextView>(R.id.general_state).text = "￥${generalItemBean.price}"
                        itemView.findViewById<TextView>(R.id.general_price).text = "会员免费"
                    }
                    3 -> {
                        itemView.findViewById<TextView>(R.id.general_state).text = "￥${generalItemBean.price}"
                        itemView.findViewById<TextView>(R.id.general_price).text = "会员￥${generalItemBean.memberPrice}"
                    }
                    else -> {
                        // For other types the state label is emptied and the price view shows
                        // "free".
                        itemView.findViewById<TextView>(R.id.general_state).text = ""
                        itemView.findViewById<TextView>(R.id.general_price).text = "免费"
                    }
                }
            }
        }
    }
}
