/*
 * Shows a daily new-releases section: the first item of the list fills a single featured card, and
 * the rest fill a two-column grid under a titled header. initView binds views and builds the grid,
 * and updateData then splits the list and toggles visibility. The stored id lets a tap on the card
 * open AudioPlayDetailActivity, and a tap on the header's more view goes to listener.
 */
package com.pelbefen.century.factory.categories

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.adapter.StoryListAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.HomeTitleView

class CategoriesDailyView(context: Context) : HomeViewFactory(context) {
    private var dailyNewTitle: TextView? = null
    private var general_logo: HYImageView? = null
    private var general_title: TextView? = null
    private var general_subtitle: TextView? = null
    private var general_price: TextView? = null
    private var general_learn: TextView? = null
    private var general_state: TextView? = null
    private var dailyRecentlyRoot: RelativeLayout? = null
    private var recentlyUpTitle: HomeTitleView? = null
    /**
     * Id of the featured item. It stays -1 until setLatestInfo stores one, and while it is -1 taps
     * on the card do nothing.
     */
    private var dailyRecentlyId = -1
    private var bookAdapter: StoryListAdapter? = null
    private var recentlyUpRecyclerview: RecyclerView? = null

    override fun getLayoutId() = R.layout.categories_daily_view

    override fun initView(rootView: View?) {
        general_logo = rootView?.findViewById(R.id.general_logo)
        general_title = rootView?.findViewById(R.id.general_title)
        general_subtitle = rootView?.findViewById(R.id.general_subtitle)
        general_price = rootView?.findViewById(R.id.general_price)
        general_learn = rootView?.findViewById(R.id.general_learn)
        general_state = rootView?.findViewById(R.id.general_state)
        dailyNewTitle = rootView?.findViewById(R.id.label_daily_up)
        dailyRecentlyRoot = rootView?.findViewById(R.id.weekly_new_book)
        dailyRecentlyRoot?.setOnClickListener {
            if (dailyRecentlyId != -1) {
                AudioPlayDetailActivity.open(context, dailyRecentlyId)
            }
        }
        recentlyUpTitle = rootView?.findViewById(R.id.title_recently_up)
        recentlyUpTitle?.let {
            it.setTitle(context.resources.getString(R.string.latest_up_new), context.resources.getColor(R.color.black), 16f)
            it.setTitleTextStyle(Typeface.BOLD)
            it.setLabelLightVisible(false)
            // The non-null assertion throws if the title view has no more view.
            it.moreView!!.visibility = View.VISIBLE
            // listener is read when the tap happens, so it may be assigned after createView.
            it.moreView?.setOnClickListener { listener?.moreClick() }
        }

        setAllRecyclerView()

    }

    private fun setAllRecyclerView() {
        // getRootView works here because createView stores mRootView before it calls initView.
        recentlyUpRecyclerview = getRootView().findViewById(R.id.recently_up_recyclerview)
        recentlyUpRecyclerview?.let {
            val layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 2)//// 多列显示
            it.layoutManager = layoutManager
            // Left and right spacing of dp_7 for each grid item, passed by key to
            // SpaceItemDecoration.
            val spaceMap = hashMapOf<String, Int>().apply {
                this["right_decoration"] = context.resources.getDimension(R.dimen.dp_7).toInt()
                this["left_decoration"] = context.resources.getDimension(R.dimen.dp_7).toInt()
            }
            val itemDecoration = SpaceItemDecoration(spaceMap)
            it.addItemDecoration(itemDecoration)
            bookAdapter = StoryListAdapter(context, true)
            it.adapter = bookAdapter
        }
    }

    /**本周上新 第一本为最新的一本，其余显示在列表中*/
    fun updateData(data: ArrayList<PageInfo>?) {
        // Null and empty lists take the else branch and hide the whole section.
        if (data != null && data.size > 0) {
            dailyRecentlyRoot?.visibility = View.VISIBLE
            dailyNewTitle?.visibility = View.VISIBLE
            setLatestInfo(data[0])
            // This removes the first element from the caller's own list, so that list is changed.
            // With five items, item 0 fills the card and the remaining four reach the grid; with a
            // single item the list becomes empty, and the grid and its title are hidden.
            data.removeAt(0)
            if (data.size > 0) {
                recentlyUpTitle?.visibility = View.VISIBLE
                recentlyUpRecyclerview?.visibility = View.VISIBLE
                bookAdapter?.swapData(data)
            } else {
                recentlyUpTitle?.visibility = View.GONE
                recentlyUpRecyclerview?.visibility = View.GONE
            }
        } else {
            dailyRecentlyRoot?.visibility = View.GONE
            recentlyUpTitle?.visibility = View.GONE
            recentlyUpRecyclerview?.visibility = View.GONE
            dailyNewTitle?.visibility = View.GONE
        }
    }

    private fun setLatestInfo(pageInfo: PageInfo?) {
        if (pageInfo != null) {
            dailyRecentlyId = pageInfo.id
            // general_logo is asserted non-null, so this throws if the layout has no general_logo
            // view.
            ImageUtil.setImage(context, null, null, general_logo!!, pageInfo.coverVertical)
            general_title?.text = pageInfo.title
            // The view count is joined to a fixed text suffix to form the label.
            general_learn?.text = pageInfo.viewCount.toString() + "人已学习"
            general_subtitle?.text = pageInfo.subtitle
            // The subtitle is filled in yet hidden with INVISIBLE, which keeps its space in the
            // layout; the state label is hidden the same way.
            general_subtitle?.visibility = View.INVISIBLE
            general_state?.visibility = View.INVISIBLE
        }
    }

    var listener: MoreClickListener? = null

    interface MoreClickListener {
        fun moreClick()
    }
}
