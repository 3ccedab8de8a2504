/*
 * Shows five fixed tabs in a pager tied to the tab layout. Each page is a QualityCourseFragment
 * created with its tab index. All of it is built in init, with no server data involved.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommonPagerAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.fragment.QualityCourseFragment
import kotlinx.android.synthetic.main.activity_quality_course.*

class QualityCourseActivity : BaseActivity() {

    private val mTabList = mutableListOf("全部","阿米巴","股权激励","商业模式","财税安全")

    override fun init(savedInstanceState: Bundle?) {

        val nums: Int = mTabList.size
        val fragmentList = ArrayList<QualityCourseFragment>(nums)
        // The fragment list is built in the same order as mTabList, so page i always matches title
        // i.
        for (i in 0 until nums){
            fragmentList.add(QualityCourseFragment.newInstance(i))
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

    override fun getContentId() = R.layout.activity_quality_course

}
