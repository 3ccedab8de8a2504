/*
 * Shows seven fixed tabs in a pager linked to the tab layout. Each tab is backed by a
 * MustListenFragment built with its tab index. All setup happens once in init, and no network
 * request is made.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommonPagerAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.fragment.MustListenFragment
import kotlinx.android.synthetic.main.activity_online_see.*

class MustListenActivity : BaseActivity() {

    private val mTabList = mutableListOf("全部","经营","管理","营销","人才","财务","职场")

    override fun init(savedInstanceState: Bundle?) {

        val nums: Int = mTabList.size
        val fragmentList = ArrayList<MustListenFragment>(nums)
        // Fragment i matches title i, so the fragment list and mTabList always have the same
        // length and order.
        for (i in 0 until nums){
            fragmentList.add(MustListenFragment.newInstance(i))
        }
        val adapter = CommonPagerAdapter(supportFragmentManager, mTabList)
        viewpager.apply {
            currentItem = 0
            offscreenPageLimit = 1
            setAdapter(adapter)
        }
        tabLayout.setupWithViewPager(viewpager)

        adapter.updateFragmentLists(fragmentList)
    }

    override fun getContentId() = R.layout.activity_online_see


}
