/*
 * Sets up the home page's hot section: a bold title view with a video icon and a more link, above
 * a two-column grid fed by OnlineSeeAdapter. initView must run before updateData, because
 * updateData acts only on the title view and adapter that initView assigns. The more link opens
 * AllCategoriesActivity with the categories_hot_spot type and LABEL_ALL.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.OnlineSeeAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView

class HomeHotModule constructor(context: Context) : HomeViewFactory(context) {
    private var mOnlineTitleView: HomeTitleView? = null
    private var mOnlineRecyclerView: RecyclerView? = null
    private var onlineAdapter: OnlineSeeAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.home_hot_module_view
    }

    override fun initView(rootView: View?) {
        mOnlineTitleView = rootView?.findViewById(R.id.hot_title_view)
        mOnlineTitleView?.let {
            it.setTitle(
                context.resources.getString(R.string.hot_see),
                context.resources.getColor(R.color.black_44),
                18f
            )
            it.moreView.setOnClickListener {
                AllCategoriesActivity.openToType(
                    context,
                    "categories_hot_spot",
                    AllCategoriesActivity.LABEL_ALL
                )
            }
            it.setTitleTextStyle(Typeface.BOLD)
            it.configLabel(R.drawable.icon_video)
        }

        mOnlineRecyclerView = rootView?.findViewById(R.id.online_recyclerview)
        // Every resource lookup and the adapter below use the list's own context rather than the
        // factory's.
        mOnlineRecyclerView?.let { onlineRecyclerView ->
            onlineRecyclerView.layoutManager =
                GridLayoutManager(onlineRecyclerView.context, 2)
            // Grid spacing in pixels from dimension resources, truncated to Int; the left and
            // right keys both use dp_7.
            val spaceMap = HashMap<String, Int>()
            spaceMap["bottom_decoration"] =
                onlineRecyclerView.context.resources.getDimension(R.dimen.dp_16).toInt()
            spaceMap["top_decoration"] =
                onlineRecyclerView.context.resources.getDimension(R.dimen.dp_8).toInt()
            spaceMap["left_decoration"] =
                onlineRecyclerView.context.resources.getDimension(R.dimen.dp_7).toInt()
            spaceMap["right_decoration"] =
                onlineRecyclerView.context.resources.getDimension(R.dimen.dp_7).toInt()
            onlineRecyclerView.addItemDecoration(SpaceItemDecoration(spaceMap))
            onlineAdapter = OnlineSeeAdapter(
                onlineRecyclerView.context!!,
                false
            )
            onlineRecyclerView.adapter = onlineAdapter
        }
    }

    /**
     * Non-empty data makes the title visible and replaces the adapter contents through clearData
     * and then swapData. Null or empty data only hides the title, and the grid and its adapter are
     * left as they were.
     */
    fun updateData(data: ArrayList<PageInfo>?) {
        if (data != null && data.size > 0) {
            mOnlineTitleView?.visibility = View.VISIBLE
            onlineAdapter?.clearData()
            onlineAdapter?.swapData(data)
        } else {
            mOnlineTitleView?.visibility = View.GONE
        }
    }
}
