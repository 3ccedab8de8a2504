/*
 * Builds the home-screen block for monthly listening books: a styled title bar and a horizontal
 * book list. initView looks up both views, wires the title's "more" action to
 * AllCategoriesActivity and sets up the RecyclerView with its adapter and spacing. updateData
 * later feeds page items to that adapter and shows or hides the title based on whether any items
 * arrived.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.adapter.BusinessBookAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView
import java.util.ArrayList
import java.util.HashMap

class HomeBusinessBookModule(context: Context) : HomeViewFactory(context) {
    private var businessBookAdapter: BusinessBookAdapter? = null
    private var dailyRecyclerView: RecyclerView? = null
    override fun getLayoutId(): Int = R.layout.home_business_book_module_view
    private var mDailyTitleView: HomeTitleView? = null
    /**
     * Must run before updateData, since the adapter and title view are only assigned here.
     */
    override fun initView(rootView: View?) {
        mDailyTitleView = rootView?.findViewById(R.id.home_daily_title)
        mDailyTitleView?.apply {
            moreView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens the category screen with a fixed type key and the all-label filter.
                    AllCategoriesActivity.openToType(
                        this@HomeBusinessBookModule.context,
                        "categories_weekly_listen_book",
                        AllCategoriesActivity.LABEL_ALL
                    )
                }
            })
            // The title uses the month_listen_book string and the black_24 colour at size 19f,
            // then is set to bold serif.
            setTitle(
                this@HomeBusinessBookModule.context.resources.getString(R.string.month_listen_book),
                this@HomeBusinessBookModule.context.resources.getColor(R.color.black_24),
                19f
            )
            setTitleTextStyle(typeface = Typeface.SERIF, isBold = true)
            configLabel(R.drawable.icon_audio)
        }
        dailyRecyclerView = rootView?.findViewById(R.id.daily_recycler)
        dailyRecyclerView?.apply {
            // Horizontal and not reversed, so books scroll sideways from the start.
            val linearLayoutManager = LinearLayoutManager(
                this@HomeBusinessBookModule.context,
                RecyclerView.HORIZONTAL, false
            )
            businessBookAdapter = BusinessBookAdapter(this@HomeBusinessBookModule.context)
            layoutManager = linearLayoutManager
            // getDimension returns pixels as a float; toInt truncates it, and the same dp_6 value
            // is used for both the left and right keys.
            val spaceDecoration = SpaceItemDecoration(
                HashMap<String, Int>().apply {
                    put("left_decoration", this@HomeBusinessBookModule.context.resources.getDimension(R.dimen.dp_6).toInt())
                    put("right_decoration", this@HomeBusinessBookModule.context.resources.getDimension(R.dimen.dp_6).toInt())
                }
            )
            addItemDecoration(spaceDecoration)
            adapter = businessBookAdapter
        }
    }

    /**
     * An empty list only hides the title; the adapter is not updated and keeps any earlier items.
     */
    fun updateData(data: ArrayList<PageInfo>) {
        data?.apply {
            if (this.size > 0) {
                mDailyTitleView?.visibility = View.VISIBLE
                businessBookAdapter?.updateData(this)
            } else {
                mDailyTitleView?.visibility = View.GONE
            }
        }
    }
}
