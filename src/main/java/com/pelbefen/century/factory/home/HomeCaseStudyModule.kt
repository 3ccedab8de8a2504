/*
 * Builds the home screen's case-study section: one featured case card on top of a single-column
 * list of more cases. initView binds the views of the layout named by getLayoutId, opens the video
 * detail of the stored case when the card is tapped, sets up the section title and its "more"
 * link, and attaches the list adapter. The two updateData overloads then fill the card and the
 * list, and both need initView to have run first. The card's price label depends on membership
 * status, parsed from a JSON preference string that is read once when the object is created.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.CaseListAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.HomeTitleView

class HomeCaseStudyModule(context: Context) : HomeViewFactory(context) {

    /**
     * Assigned only when memberString is non-empty, so every read below is guarded by
     * isInitialized.
     */
    lateinit var memberInfo: RetTypes.Member.MemberStatusInfo
    /**
     * Read once at construction, so a membership change stored later is not seen by this instance.
     */
    val memberString: String = AndroidKit.getStringPreference("member_info", "")

    /**
     * The case shown in the card, set by updateData(PageInfo); taps on the card do nothing while
     * it is null.
     */
    private var caseInfo: PageInfo? = null

    private var caseImage: HYImageView? = null
    private var caseTitle: TextView? = null
    private var caseSeeCount: TextView? = null
    private var caseSubTitle: TextView? = null
    private var casePlay: ImageView? = null
    protected var priceView: TextView? = null
    private var mAdapter: CaseListAdapter? = null

    protected var caseRecycleView: RecyclerView? = null

    private var mCaseTitleView: HomeTitleView? = null
    private var caseContainer: View? = null

    override fun initView(rootView: View?) {

        casePlay = rootView?.findViewById(R.id.only_two_play)
        // 无播放标志
        casePlay?.visibility = View.GONE
        priceView = rootView?.findViewById(R.id.only_two_price)
        caseImage = rootView?.findViewById(R.id.only_two_image)
        caseTitle = rootView?.findViewById(R.id.only_two_title)
        caseSeeCount = rootView?.findViewById(R.id.only_two_see)
        mCaseTitleView = rootView?.findViewById(R.id.home_case_title)
        caseContainer = rootView?.findViewById(R.id.month_case_study_layout)
        // The id is read when the tap happens, so the click always opens the case from the latest
        // updateData call.
        caseContainer?.setOnClickListener {
            if (caseInfo != null) {
                ViewUtil.popVideoDetail(context, caseInfo?.id.toString(), 0)
            }
        }

        /*
            设置标题
         */
        if (mCaseTitleView != null) {
            mCaseTitleView?.setTitle(context.resources.getString(R.string.case_study), context.resources.getColor(R.color.black_33), 19f)
            mCaseTitleView?.moreView?.setOnClickListener {
                AllCategoriesActivity.openToType(context, "categories_case_study", AllCategoriesActivity.LABEL_ALL)
            }
            mCaseTitleView?.setUpdateTipText(context.resources.getString(R.string.tip_case))
            mCaseTitleView?.setTipView(0)
            mCaseTitleView?.setTitleTextStyle(0, Typeface.SERIF, true)
            mCaseTitleView?.configLabel(R.drawable.icon_member)
        }

        caseRecycleView = rootView?.findViewById(R.id.case_recyclerView)

        if (caseRecycleView != null) {
            // With a span count of 1, the grid manager below lays the items out as a single
            // vertical column.
            mAdapter = CaseListAdapter(context, true, false)
            val gridLayoutManager = GridLayoutManager(context, 1)

            // Pixel sizes for the item spacing, keyed by the names that SpaceItemDecoration reads.
            val spaceMaps: HashMap<String, Int> = HashMap()
            spaceMaps["bottom_decoration"] = context.resources.getDimension(R.dimen.dp_20).toInt()
            spaceMaps["left_decoration"] = context.resources.getDimension(R.dimen.dp_10).toInt()
            spaceMaps["right_decoration"] = context.resources.getDimension(R.dimen.dp_10).toInt()

            caseRecycleView?.addItemDecoration(SpaceItemDecoration(spaceMaps))
            caseRecycleView?.layoutManager = gridLayoutManager
            caseRecycleView?.adapter = mAdapter
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_case_study_view
    }

    fun updateData(pageInfo: PageInfo?) {

        // Parsed again on each call, but only when the stored string is non-empty; otherwise
        // memberInfo keeps any earlier value or stays uninitialized.
        if (!TextUtils.isEmpty(memberString)) {
            memberInfo = Gson().fromJson(
                memberString,
                RetTypes.Member.MemberStatusInfo::class.java
            )

        }

        if (pageInfo != null) {

            caseInfo = pageInfo

            // The image is screen width minus dp_40, and its height is scaled from that, e.g. 1080
            // px wide with dp_40 at 120 px gives 960 and a height of (960 * 0.36631015).toInt() =
            // 351.
            val imageWidth = DeviceUtil.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_40)
            // This cast throws if caseImage was not bound or its parent is not a FrameLayout.
            val caseImageParam = caseImage?.layoutParams as FrameLayout.LayoutParams

            caseImageParam.height = (imageWidth * 0.36631015f).toInt()
            caseImage?.layoutParams = caseImageParam

            // Uses recommendImage when it is non-empty and falls back to cover.
            ImageUtil.setImage(
                context, null, null, caseImage!!,
                if (!TextUtils.isEmpty(pageInfo.recommendImage)) (pageInfo.recommendImage) else (pageInfo.cover),
                0.03125f,
                R.drawable.ic_default_video
            )

            caseTitle?.text = pageInfo.title

            caseSeeCount?.text =
                caseSeeCount?.let { String.format(context.resources.getString(R.string.nums_has_learn), pageInfo.defaultAmount) }

            // For an item with rights: type 1 shows "免费"; type 2 shows "会员免费" in red for members
            // or "已购买" in grey otherwise, and nothing changes if membership is unknown; type 3
            // shows "已购买"; other types leave the old text.
            if (pageInfo.isRights == 1) {
                when (pageInfo.rightsType) {
                    1 -> priceView?.text = "免费"
                    2 -> { // 是否 VIP
                        if (this::memberInfo.isInitialized) {
                            if (memberInfo.isInsideMember) {
                                priceView?.text = "会员免费"
                                priceView?.setTextColor(context.resources.getColor(R.color.F2270C))
                            } else {
                                priceView?.text = "已购买"
                                priceView?.setTextColor(context.resources.getColor(R.color.grey_66))
                            }
                        }
                    }
                    3 ->{
                        priceView?.text = "已购买"
                        priceView?.setTextColor(context.resources.getColor(R.color.grey_66))
                    }
                    else ->{}
                }
            } else {
                // 是否为 VIP
                if (this::memberInfo.isInitialized && priceView != null) {
                    // Without rights, members see an empty label for type 2, the price for type 3,
                    // and "免费" otherwise, e.g. price 99 with type 3 shows "99元". Non-members see
                    // the price for types 2 and 3.
                    priceView?.text = if (memberInfo.isInsideMember) {
                        if (pageInfo.rightsType == 2) ""
                        else if (pageInfo.rightsType == 3) "${pageInfo.price}元"
                        else "免费"
                    } else {
                        if (pageInfo.rightsType == 2 || pageInfo.rightsType == 3) "${pageInfo.price}元"
                        else "免费"
                    }
                }
            }
        }
    }

    /**
     * A null or empty list leaves the adapter's current items in place; otherwise they are cleared
     * and replaced.
     */
    fun updateData(pageLists: ArrayList<PageInfo>?) {
        if (pageLists != null && pageLists.size > 0) {
            mAdapter?.clearData()
            mAdapter?.swapData(pageLists)
        }
    }

}
