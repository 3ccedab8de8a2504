/*
 * Builds a home-screen section that shows a two-column grid of PageInfo items under a title bar;
 * the title's more button opens the all-categories screen. initView must run first: it finds the
 * title and grid, adds spacing and the adapter, and hides the title. updateData then refills the
 * adapter and shows the title only while the list has at least one item.
 */
package com.pelbefen.century.factory.home

import android.content.Context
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
import java.util.ArrayList
import java.util.HashMap

class HomeOnlineModule(context: Context) : HomeViewFactory(context) {

    private var onlineAdapter: OnlineSeeAdapter? = null

    private var mOnlineTitleView: HomeTitleView? = null
    private var mOnlineRecyclerView: RecyclerView? = null

    override fun initView(rootView: View?) {

        mOnlineTitleView = rootView?.findViewById(R.id.online_title_view)
        mOnlineTitleView?.setTitle(context?.resources!!.getString(R.string.free_see),
                context?.resources?.getColor(R.color.black_44)!!, 17f)
        mOnlineTitleView?.moreView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AllCategoriesActivity.openToType(context, "categories_hot_spot", AllCategoriesActivity.LABEL_ALL)
            }

        })
        // The title starts hidden, and updateData shows it once items arrive.
        mOnlineTitleView?.visibility = View.GONE
        // The property is copied into a local val so that, after the first dimension lookup's !!
        // throws on a null chain, the compiler treats context as non-null and the later lookups
        // can use a plain dot.
        val context = this@HomeOnlineModule.context
        mOnlineRecyclerView = rootView?.findViewById(R.id.online_recyclerview)
        val gridLayoutManager = GridLayoutManager(context, 2)
        mOnlineRecyclerView?.layoutManager = gridLayoutManager
        // These are the keys passed to SpaceItemDecoration. getDimension returns pixels as a float
        // and toInt truncates them, giving dp_17 above and below each item and dp_7 on each side.
        val params = HashMap<String, Int>()
        params["bottom_decoration"] = context?.resources?.getDimension(R.dimen.dp_17)?.toInt()!!
        params["top_decoration"] = context.resources?.getDimension(R.dimen.dp_17)?.toInt()!!
        params["left_decoration"] = context.resources?.getDimension(R.dimen.dp_7)?.toInt()!!
        params["right_decoration"] = context.resources?.getDimension(R.dimen.dp_7)?.toInt()!!
        val spaceItemDecoration = SpaceItemDecoration(params)
        mOnlineRecyclerView?.addItemDecoration(spaceItemDecoration)
        onlineAdapter = OnlineSeeAdapter(context, false)
        mOnlineRecyclerView?.adapter = onlineAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.home_online_module_view
    }

    fun updateData(data: ArrayList<PageInfo>?) {
        if (null != data && data.size > 0) {
            mOnlineTitleView?.visibility = View.VISIBLE
            // Old items are cleared before the new list is swapped in. On a null or empty list
            // only the title is hidden, and the adapter keeps the items it had.
            onlineAdapter?.clearData()
            onlineAdapter?.swapData(data)
        } else {
            mOnlineTitleView?.visibility = View.GONE
        }
    }
}
