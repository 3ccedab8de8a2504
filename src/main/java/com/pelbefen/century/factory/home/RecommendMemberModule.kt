/*
 * Builds and fills a home-screen section of member content. initView binds the views of the
 * home_member_module_view layout and sets their click handlers. updateData then sends each column
 * of a MonthAreaDetail to one of three setters by matching the column's title against string
 * resources: the new-course card, the recommended-case card or the new-book area. Each setter
 * reads the stored member_info JSON, parses it with Gson, and combines it with the item's isRights
 * and rightsType to choose the price text and colour. The setters also save the shown item's id in
 * a field, and the click handlers read that field when tapped. initView must run before
 * updateData, because the setters use !! on the image views.
 */
package com.pelbefen.century.factory.home

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.adapter.StoryListAdapter
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ColumnList
import com.pelbefen.century.model.MonthAreaDetail
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DoubleUtil
import com.pelbefen.century.widget.HomeTitleView

/**
 * Every view is a nullable field that only initView fills. Before initView runs, any update that
 * goes through ?. leaves the screen unchanged.
 */
class RecommendMemberModule (context: Context) : HomeViewFactory(context) {

    private var mLabel : TextView? = null

    /**
     * Views of the recommended-case card. They are looked up inside month_case_layout, so they
     * stay separate from the course card's views, which use the same import_* ids.
     */
    private var cardView: RelativeLayout? = null
    private var cImage: ImageView? = null
    private var cTitle: TextView? = null
    private var cSubtitle: TextView? = null
    private var cSeeCount: TextView? = null
    private var cPrice: TextView? = null

    //新课
    private var cousreCardview : RelativeLayout? = null
    /**
     * Looked up from the whole root with the same import_* ids as the case card. Each one
     * therefore gets whichever matching view the hierarchy search reaches first.
     */
    private var courseImage: ImageView? = null
    private var courseTitle: TextView? = null
    private var courseSubtitle: TextView? = null
    private var courseSeeCount: TextView? = null
    private var coursePrice: TextView? = null

    //新书
    private var label4 : TextView? = null
    private var weekView: View? = null
    private var weekBookImage : ImageView? = null
    private var weekBookName : TextView? = null
    private var weekBookDesc : TextView? = null
    private var weekBookSCount : TextView? = null
    private var weekBookPrice : TextView? = null
    /**
     * Id of the item in the first new-book slot. It stays 0 until setOneWeekBook runs, and the
     * weekView click passes it on without checking it.
     */
    private var weeklyId = 0

    //最新
    private var lastRootView : FrameLayout? = null
    private var lastView: View? = null
    private var lastBookImage : ImageView? = null
    private var lastBookName : TextView? = null
    private var lastBookDesc : TextView? = null
    private var lastBookSCount : TextView? = null
    private var lastBookPrice : TextView? = null
    /**
     * Id of the item in the second new-book slot, set by setLastBook. The lastView click uses it
     * the same way.
     */
    private var lastId = 0

    private var mLabel2 : TextView? = null
    private var line5 : View? = null
    private var line6 : View? = null
    private var mStoryRecyclerView : RecyclerView? = null
    private var storyAdapter : StoryListAdapter? = null

    /**
     * Set by setMonthCaseInfo. The case card click sends it as a string, so a tap before any data
     * arrives opens with "0".
     */
    private var mCaseResId = 0
    /**
     * Here 0 means that no course has been set yet, and the course card click does nothing while
     * the value is 0.
     */
    private var mNewClassResId = 0

    //会员专区更多
    private var mMemberTitleView : HomeTitleView? = null
    private var content : TextView? = null
    private var content1 : TextView? = null

    override fun initView(rootView: View?) {
        cardView = rootView?.findViewById(R.id.month_case_layout)
        //新书
        label4 = rootView?.findViewById(R.id.label4)
        mLabel2 = rootView?.findViewById(R.id.label2)
        mLabel = rootView?.findViewById(R.id.label)
        line5 = rootView?.findViewById(R.id.line5)
        line6 = rootView?.findViewById(R.id.line6)

        content = rootView?.findViewById(R.id.content)
        content1 = rootView?.findViewById(R.id.content1)

        weekView = rootView?.findViewById(R.id.week_new_book_layout)
        // The lambda reads weeklyId when the card is tapped, not when the listener is set. A tap
        // therefore opens the book that the most recent setOneWeekBook stored.
        weekView?.setOnClickListener {
            AudioPlayDetailActivity.open(context, weeklyId)
        }
        // Searching inside weekView keeps these views separate from lastView's views, which share
        // the same ids (bookImage, book_name and the others).
        weekBookImage = weekView?.findViewById(R.id.bookImage)
        weekBookName = weekView?.findViewById(R.id.book_name)
        weekBookDesc = weekView?.findViewById(R.id.book_desc)
        weekBookSCount = weekView?.findViewById(R.id.book_study_count)
        weekBookPrice = weekView?.findViewById(R.id.book_price)

        //新书
        lastRootView = rootView?.findViewById(R.id.last_root)
        lastView = rootView?.findViewById(R.id.last_new_book_layout)
        lastView?.setOnClickListener {
            AudioPlayDetailActivity.open(context, lastId)
        }
        lastBookImage = lastView?.findViewById(R.id.bookImage)
        lastBookName = lastView?.findViewById(R.id.book_name)
        lastBookDesc = lastView?.findViewById(R.id.book_desc)
        lastBookSCount = lastView?.findViewById(R.id.book_study_count)
        lastBookPrice = lastView?.findViewById(R.id.book_price)

        courseImage = rootView?.findViewById(R.id.import_image)
        courseTitle = rootView?.findViewById(R.id.import_title)
        courseSubtitle = rootView?.findViewById(R.id.import_subtitle)
        courseSeeCount = rootView?.findViewById(R.id.import_see_count)
        coursePrice = rootView?.findViewById(R.id.import_price)

        cousreCardview = rootView?.findViewById(R.id.month_new_class_layout)
        cousreCardview?.setOnClickListener {
            // For example, an id of 57 opens Urls.URL_COURSE_DETAIL + "/57" in WebActivity.
            if (mNewClassResId != 0) {
                val url = Urls.URL_COURSE_DETAIL + "/" + mNewClassResId
                WebActivity.open(context, url)
            }
        }

        cImage = cardView?.findViewById(R.id.import_image)
        cTitle = cardView?.findViewById(R.id.import_title)
        cSubtitle = cardView?.findViewById(R.id.import_subtitle)
        cSeeCount = cardView?.findViewById(R.id.import_see_count)
        cPrice = cardView?.findViewById(R.id.import_price)
        cardView?.setOnClickListener {
            // Unlike the course card, there is no zero check here. The click always opens
            // VideoPlayDetailActivity with the current id and 0 as the last argument.
            VideoPlayDetailActivity.open(context, mCaseResId.toString(), 0)
        }

        //会员专区更多
        mMemberTitleView = rootView?.findViewById(R.id.story_title_view)
        mMemberTitleView?.let {
            it.setTitle(context.resources.getString(R.string.member_area), context.resources.getColor(R.color.black_24), 18f)
            // The "more" view of the title bar opens the page of all member-only content, whatever
            // data is loaded.
            it.moreView.setOnClickListener {
                WebActivity.open(context, Urls.URL_MEMBER_ONLY_ALL)
            }
            it.setTitleTextStyle(Typeface.BOLD)
            it.configLabel(R.drawable.icon_member)
        }

        mStoryRecyclerView = rootView?.findViewById(R.id.story_recycler_view)
        mStoryRecyclerView?.let {
            // Two-column grid. The adapter is created once here and reused by setNewBookInfo
            // through swapData, so the list is replaced in place instead of rebound.
            it.layoutManager = GridLayoutManager(context, 2)
            storyAdapter = StoryListAdapter(context)
            it.adapter = storyAdapter
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_member_module_view
    }

    /**
     * A null data leaves every view exactly as the previous call left it.
     */
    @SuppressLint("SetTextI18n")
    fun updateData(data: MonthAreaDetail?) {
        data?.let {
            val spannableString = SpannableStringBuilder(it.year.toString() + "年\n" + it.month.toString() + "月")

            mLabel?.text = "本月\n学习"
            // subtitle goes to content and title goes to content1.
            content?.text = it.subtitle
            content1?.text = it.title

            // A null or empty columnList skips all three setters. Columns whose title matches none
            // of the three resources are ignored. If two columns match the same title, both run in
            // list order and the later one's values stay on screen.
            it.columnList?.let { cList ->
                if (cList.size > 0) {
                    for (i in 0 until cList.size) {
                        val columnList = cList[i]
                        val title = columnList.title
                        if (title == context.resources.getString(R.string.month_new_class)) {
                            setMonthClassInfo(columnList)
                        } else if (title == context.resources.getString(R.string.month_new_book)) {
                            setNewBookInfo(columnList)
                        } else if (title == context.resources.getString(R.string.month_new_case)) {
                            setMonthCaseInfo(columnList)
                        }
                    }
                }
            }
        }
    }

    /**
     * 会员新课
     */
    @SuppressLint("SetTextI18n")
    private fun setMonthClassInfo(columnList: ColumnList) {
        // The member info is read and parsed again on every call, so a changed stored membership
        // shows on the next updateData.
        val memInfo = AndroidKit.getStringPreference("member_info", "")
        // statusInfo can be null. In that case the rightsType 2 and non-rights branches below
        // return early, and the price keeps whatever text it had before.
        val statusInfo = Gson().fromJson(memInfo, RetTypes.Member.MemberStatusInfo::class.java)

        // An empty resourceList or a null first element gives a null pageInfo, and nothing below
        // is filled.
        val pageInfo =
                columnList.resourceList.getOrNull(0)

        pageInfo?.also {
            // Stored first, so the course card follows this course even when the price is left unset.
            mNewClassResId = it.id
            // The !! requires initView to have found import_image; otherwise this line throws.
            ImageUtil.setSpecialImage(context, null, null, courseImage!!, ImageUtil.handleUrl(it.cover, ImageUtil.ImageType.BIG), 1f / 32, R.drawable.ic_default_video)

            courseTitle?.text = it.title
            courseSubtitle?.text = it.subtitle

            if (courseSeeCount != null) {
                val format = context.resources.getString(R.string.nums_has_learn)
                // viewCount is put into the nums_has_learn format string. For example, a count of
                // 120 fills that resource's placeholder with 120.
                val str = String.format(format, it.viewCount)
                courseSeeCount!!.text = str
            }

            // the price of the new class is written to the course card's price view
            if (it.isRights === 1) {
                // When isRights is 1, type 1 shows "免费" and type 3 shows "已购买" in grey. Type 2
                // depends on membership: members see "会员免费" in F2270C, others see "已购买" in grey.
                // Any other type leaves the price untouched.
                when (it.rightsType) {
                    1 -> coursePrice?.text = "免费"
                    2 -> if (statusInfo == null)
                        return
                    else if (statusInfo.isInsideMember) {
                        coursePrice?.text = "会员免费"
                        coursePrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.F2270C))
                    } else {
                        coursePrice?.text = "已购买"
                        coursePrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                    }
                    3 -> {
                        coursePrice?.text = "已购买"
                        coursePrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                    }
                }
            } else {
                // Without rights, a member sees an empty price for type 2 and the formatted price
                // plus "元" for type 3. A non-member sees the price for both types. Every other
                // type shows "免费". For example, a non-member with type 2 gets
                // DoubleUtil.format2(price) followed by "元".
                if (statusInfo == null)
                    return
                else if (statusInfo.isInsideMember) {
                    when (it.rightsType) {
                        2 -> coursePrice?.text = ""
                        3 -> coursePrice?.text = DoubleUtil.format2(it.price) + "元"
                        else -> coursePrice?.text = "免费"
                    }
                } else {
                    when (it.rightsType) {
                        2 -> coursePrice?.text = DoubleUtil.format2(it.price) + "元"
                        3 -> coursePrice?.text = DoubleUtil.format2(it.price) + "元"
                        else -> coursePrice?.text = "免费"
                    }
                }
            }
        }
    }

    /**
     * 本月推荐
     */
    @SuppressLint("SetTextI18n")
    private fun setMonthCaseInfo(columnList: ColumnList) {
        // Parsed the same way as in setMonthClassInfo, with the same early returns when statusInfo
        // is null.
        val memInfo = AndroidKit.getStringPreference("member_info", "")
        val statusInfo = Gson().fromJson(memInfo, RetTypes.Member.MemberStatusInfo::class.java)

        val pageInfo =
                columnList.resourceList.getOrNull(0)

        pageInfo?.also {
            // Stored before the price logic, so the card click targets this item even if a return
            // below skips the price.
            mCaseResId = it.id
            ImageUtil.setSpecialImage(context, null, null, cImage!!, ImageUtil.handleUrl(it.cover, ImageUtil.ImageType.BIG), 1f / 32, R.drawable.ic_default_video)

            cTitle?.text = it.title
            cSubtitle?.text = it.subtitle

            if (cSeeCount != null) {
                val format = context.resources.getString(R.string.nums_has_learn)
                val str = String.format(format, it.viewCount)
                cSeeCount!!.text = str
            }
            // The price view is hidden before its text is chosen, and nothing in this method shows
            // it again. The text set below is kept but stays invisible unless other code changes
            // the visibility.
            cPrice?.visibility = View.INVISIBLE
            if (it.isRights === 1) {
                when (it.rightsType) {
                    1 -> cPrice?.text = "免费"
                    2 -> if (statusInfo == null)
                        return
                    else if (statusInfo.isInsideMember) {
                        cPrice?.text = "会员免费"
                        cPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.F2270C))
                    } else {
                        cPrice?.text = "已购买"
                        cPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                    }
                    3 -> {
                        cPrice?.text = "已购买"
                        cPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                    }
                }
            } else {
                if (statusInfo == null)
                    return
                else if (statusInfo.isInsideMember) {
                    when (it.rightsType) {
                        2 -> cPrice?.text = ""
                        3 -> cPrice?.text = DoubleUtil.format2(it.price) + "元"
                        else -> cPrice?.text = "免费"
                    }
                } else {
                    when (it.rightsType) {
                        2 -> cPrice?.text = DoubleUtil.format2(it.price) + "元"
                        3 -> cPrice?.text = DoubleUtil.format2(it.price) + "元"
                        else -> cPrice?.text = "免费"
                    }
                }
            }

        }
    }

    @SuppressLint("SetTextI18n")
    private fun setNewBookInfo(columnList: ColumnList?) {
        columnList?.let {
            val resourceList = columnList.resourceList
            // A null or empty list hides both book slots, their labels and line5. The method
            // returns before any item is read.
            if (resourceList == null || resourceList.size <= 0) {
                label4?.visibility = View.GONE
                mLabel2?.visibility = View.GONE
                line5?.visibility = View.GONE
                lastRootView?.visibility = View.GONE

                weekView?.visibility = View.GONE
                return
            }

            val size = resourceList.size
            when (size) {
                // With one item, only the first slot shows. The recycler and lastView are not
                // touched here, so they keep whatever visibility an earlier call gave them.
                1 -> {
                    mLabel2?.visibility = View.GONE
                    line5?.visibility = View.GONE
                    lastRootView?.visibility = View.GONE

                    label4?.visibility = View.VISIBLE
                    weekView?.visibility = View.VISIBLE
                    setOneWeekBook(resourceList[0])
                }
                // With two items, both single cards show: the first item in the week slot and the
                // second in the last slot. The grid is hidden.
                2 -> {
                    mLabel2?.visibility = View.VISIBLE
                    line5?.visibility = View.VISIBLE
                    lastRootView?.visibility = View.VISIBLE

                    label4?.visibility = View.VISIBLE
                    weekView?.visibility = View.VISIBLE
                    lastView?.visibility = View.VISIBLE
                    mStoryRecyclerView?.visibility = View.GONE
                    setOneWeekBook(resourceList[0])
                    setLastBook(resourceList[1])
                }
                // With three items, the first goes to the week card and the other two go to the
                // grid. For example, [A, B, C] shows A in the card and B and C in the list.
                3 -> {
                    mLabel2?.visibility = View.VISIBLE
                    line5?.visibility = View.VISIBLE
                    lastRootView?.visibility = View.VISIBLE

                    label4?.visibility = View.VISIBLE
                    weekView?.visibility = View.VISIBLE
                    lastView?.visibility = View.GONE
                    mStoryRecyclerView?.visibility = View.VISIBLE
                    setOneWeekBook(resourceList[0])

                    //应该显示列表的情况
                    storyAdapter?.let {
                        val page = ArrayList<PageInfo>()
                        var i = 0
                        // The counter i skips only index 0, so the adapter gets every item after
                        // the one already shown in the week card.
                        for (j in resourceList) {
                            if (i != 0) {
                                page.add(j)
                            }
                            i++
                        }
                        it.swapData(page)
                    }
                }
                else -> {
                    // With four or more items, no single card is shown and the grid receives the
                    // whole list. This branch also sets mLabel2's text and hides line6. No other
                    // branch sets either of them back, so both changes stay for later calls.
                    mLabel2?.visibility = View.VISIBLE
                    mLabel2?.text = context.resources.getString(R.string.month_new_book)
                    line5?.visibility = View.VISIBLE
                    lastRootView?.visibility = View.VISIBLE
                    line6?.visibility = View.GONE

                    label4?.visibility = View.GONE
                    weekView?.visibility = View.GONE
                    lastView?.visibility = View.GONE
                    mStoryRecyclerView?.visibility = View.VISIBLE
                    storyAdapter?.swapData(resourceList)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setLastBook(pageInfo: PageInfo) {

        // Stored before the member lookup, so the lastView click still opens this book when the
        // price part returns early.
        lastId = pageInfo.id
        val memInfo = AndroidKit.getStringPreference("member_info", "")
        val statusInfo = Gson().fromJson(memInfo, RetTypes.Member.MemberStatusInfo::class.java)

        // The !! requires initView to have found bookImage inside last_new_book_layout.
        ImageUtil.setImage(context, null, null, lastBookImage!!, ImageUtil.handleUrl(pageInfo.cover, ImageUtil.ImageType.BIG), 1f / 32, R.drawable.ic_default_video)

        lastBookName?.text = pageInfo.title
        lastBookDesc?.text = pageInfo.subtitle

        if (lastBookSCount != null) {
            val format = context.resources.getString(R.string.nums_has_learn)
            val str = String.format(format, pageInfo.viewCount)
            lastBookSCount!!.text = str
        }

        // The rights branch follows the same type 1, 2 and 3 mapping and colours as the other
        // setters. A null statusInfo with type 2 returns and leaves the old price text.
        if (pageInfo.isRights === 1) {
            when (pageInfo.rightsType) {
                1 -> lastBookPrice?.text = "免费"
                2 -> if (statusInfo == null)
                    return
                else if (statusInfo.isInsideMember) {
                    lastBookPrice?.text = "会员免费"
                    lastBookPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.F2270C))
                } else {
                    lastBookPrice?.text = "已购买"
                    lastBookPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                }
                3 -> {
                    lastBookPrice?.text = "已购买"
                    lastBookPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                }
            }
        } else {
            // Without rights, a null statusInfo returns and the price shown by an earlier call
            // stays in place.
            if (statusInfo == null)
                return
            else {
                // The text is built in str and then set once. A member with type 2 gets an empty
                // price. Types 2 and 3 for non-members, and type 3 for members, get format2 of the
                // price plus "元". Other types get "免费".
                var str = ""
                if (statusInfo.isInsideMember) {
                    when (pageInfo.rightsType) {
                        2 -> str = ""
                        3 -> str = DoubleUtil.format2(pageInfo.price) + "元"
                        else -> str = "免费"
                    }
                } else {
                    when (pageInfo.rightsType) {
                        2 -> str = DoubleUtil.format2(pageInfo.price) + "元"
                        3 -> str = DoubleUtil.format2(pageInfo.price) + "元"
                        else -> str = "免费"
                    }
                }
                lastBookPrice?.text = str
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setOneWeekBook(pageInfo: PageInfo) {

        // Stored first, so the weekView click follows this book even if the price logic returns
        // early.
        weeklyId = pageInfo.id
        val memInfo = AndroidKit.getStringPreference("member_info", "")
        val statusInfo = Gson().fromJson(memInfo, RetTypes.Member.MemberStatusInfo::class.java)

        // The !! requires initView to have found bookImage inside week_new_book_layout.
        ImageUtil.setImage(context, null, null, weekBookImage!!, ImageUtil.handleUrl(pageInfo.cover, ImageUtil.ImageType.BIG), 1f / 32, R.drawable.ic_default_video)

        weekBookName?.text = pageInfo.title
        weekBookDesc?.text = pageInfo.subtitle

        if (weekBookSCount != null) {
            val format = context.resources.getString(R.string.nums_has_learn)
            val str = String.format(format, pageInfo.viewCount)
            weekBookSCount!!.text = str
        }

        // Same rights mapping as setLastBook, applied to weekBookPrice. Red marks "会员免费" and grey
        // marks "已购买".
        if (pageInfo.isRights === 1) {
            when (pageInfo.rightsType) {
                1 -> weekBookPrice?.text = "免费"
                2 -> if (statusInfo == null)
                    return
                else if (statusInfo.isInsideMember) {
                    weekBookPrice?.text = "会员免费"
                    weekBookPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.F2270C))
                } else {
                    weekBookPrice?.text = "已购买"
                    weekBookPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                }
                3 -> {
                    weekBookPrice?.text = "已购买"
                    weekBookPrice?.setTextColor(context.resources.getColor(com.pelbefen.century.R.color.grey_66))
                }
            }
        } else {
            // A null statusInfo returns here, leaving the previous price text and colour on the
            // week card.
            if (statusInfo == null)
                return
            else {
                // Built the same way as in setLastBook. For example, a member with type 3 sees
                // format2 of the price followed by "元".
                var str = ""
                if (statusInfo.isInsideMember) {
                    when (pageInfo.rightsType) {
                        2 -> str = ""
                        3 -> str = DoubleUtil.format2(pageInfo.price) + "元"
                        else -> str = "免费"
                    }
                } else {
                    when (pageInfo.rightsType) {
                        2 -> str = DoubleUtil.format2(pageInfo.price) + "元"
                        3 -> str = DoubleUtil.format2(pageInfo.price) + "元"
                        else -> str = "免费"
                    }
                }
                weekBookPrice?.text = str
            }
        }
    }


}
