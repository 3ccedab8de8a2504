/*
 * Builds a home-screen section with a titled two-column grid of PageInfo stories, whose more
 * button starts ListenBookActivity. initView stores the label, title and grid and attaches a
 * StoryListAdapter. updateData then shows the title and label together with the items, or hides
 * both when the list is null or empty.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.ListenBookActivity
import com.pelbefen.century.adapter.StoryListAdapter
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView
import java.util.ArrayList

class HomeStoryModule(context: Context) : HomeViewFactory(context) {

    private var mLabel2: TextView? = null
    private var mStoryTitleView: HomeTitleView? = null
    private var mStoryRecyclerView: RecyclerView? = null

    private var storyAdapter: StoryListAdapter? = null




    override fun initView(rootView: View?) {
        mLabel2 = rootView?.findViewById(R.id.label2)
        mStoryTitleView = rootView?.findViewById(R.id.story_title_view)
        mStoryTitleView?.setTitle("会员专区")
        // moreView is asserted non-null, so the title view must be present in the layout.
        // context?.apply skips the launch when context is null.
        mStoryTitleView?.moreView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                context?.apply {
                    startActivity(Intent(this@HomeStoryModule.context,ListenBookActivity::class.java))
                }
            }

        })
        mStoryRecyclerView = rootView?.findViewById(R.id.story_recycler)
        val gridLayoutManager = GridLayoutManager(context, 2)
        mStoryRecyclerView?.layoutManager = gridLayoutManager

        // The adapter needs a non-null context, so a null one throws here.
        storyAdapter = StoryListAdapter(context!!)
        mStoryRecyclerView?.adapter = storyAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.home_story_module_view
    }

    fun updateData(data: ArrayList<PageInfo>?) {
        if (null != data && data.size > 0) {
            mStoryTitleView?.visibility = View.VISIBLE
            mLabel2?.visibility = View.VISIBLE
            // The new list goes straight to swapData with no clearData call before it, unlike the
            // online module.
            storyAdapter?.swapData(data)
        } else {
            // The adapter is emptied so rows from an earlier non-empty list are not left bound.
            storyAdapter?.swapData(ArrayList<PageInfo>())
            mLabel2?.visibility = View.GONE
            mStoryTitleView?.visibility = View.GONE
        }
    }
}
