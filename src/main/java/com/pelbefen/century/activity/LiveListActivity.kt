/*
 * Shows a tabbed screen of live listings. init fits the toolbar to the window insets and then
 * builds the pager, with one LiveListFragment for each fixed title in mTabList. Other screens
 * start it through open.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommonPagerAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.fragment.LiveListFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import kotlinx.android.synthetic.main.activity_live_list.*

class LiveListActivity : BaseActivity() {

    // Tab titles in display order. The number of entries sets how many pages and fragments
    // setTabList creates.
    private val mTabList = arrayListOf("全部","免费","回看","VIP免费","已报名")

    override fun init(savedInstanceState: Bundle?) {
        doOnApplyWindowInsets(toolbar_ex)
        setTabList(null)
    }

    override fun getContentId() = R.layout.activity_live_list

    private fun loadTabContent() {
        var params = hashMapOf<String,Int>()
        params["parentId"] = 1
        params["isEnable"] = 1
        call = Requestor.Found.CommonRecord("cont/column/page",params, 10, 1, "sort", "desc")

    }

    // Builds one fragment per title, so page i shows LiveListFragment.newInstance(i). The five
    // titles give indices 0 to 4.
    private fun setTabList(list: ArrayList<PageInfo>?) {
        val nums: Int = mTabList.size
        val fragmentList = ArrayList<LiveListFragment>(nums)
        for (i in 0 until nums){
            fragmentList.add(LiveListFragment.newInstance(i))
        }
        val adapter = CommonPagerAdapter(supportFragmentManager, mTabList)
        viewpager.apply {
            currentItem = 0
            // Keeps the pages on either side of the visible one alive.
            offscreenPageLimit = 1
            setAdapter(adapter)
        }
        // The tabs take their titles from the adapter already attached to the pager.
        tabLayout.setupWithViewPager(viewpager)

        adapter.updateFragmentLists(fragmentList)
    }

    companion object {
        @JvmStatic
        fun open(context: Context): Boolean {
            return IntentHelper.OpenIntent(context, Intent(context, LiveListActivity::class.java))
        }
    }

}
