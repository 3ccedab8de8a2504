/*
 * Supplies pages and tab titles to a ViewPager. Page count and titles come from titleList. Each
 * page is either a fragment handed in through updateFragmentLists or, for positions that list
 * doesn't cover, one from a fixed position mapping. getItemPosition and updateFragmentLists work
 * together so handing in fragments rebuilds the shown pages.
 */
package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pelbefen.century.fragment.MemberFragment
import com.pelbefen.century.fragment.OfflineFragment
import com.pelbefen.century.fragment.PomegranateFragment
import com.pelbefen.century.fragment.RecommendFragment
import com.pelbefen.century.fragment.ScholarFragment
import com.pelbefen.century.fragment.WebFragment
import com.pelbefen.century.fragment.home.GoodsLiveFragment

class CommonPagerAdapter(
    fm: FragmentManager,
    private val titleList: List<String>
) : FragmentStatePagerAdapter(fm) {

    /**
     * Stays empty until updateFragmentLists runs, so until then every page comes from the mapping.
     */
    private var fragmentList:ArrayList<Fragment> = ArrayList()

    override fun getItem(position: Int): Fragment {
        // Fragments handed in by updateFragmentLists take the place of the fixed mapping.
        if (position < fragmentList.size) return fragmentList[position]
        // For example, position 3 gives GoodsLiveFragment, and every position from 6 up gets a
        // WebFragment built with 6, not with its own position.
        when (position) {
            0 -> return RecommendFragment.newInstance()
            1 -> return ScholarFragment.newInstance("")
            2 -> return MemberFragment.newInstance("")
            3 -> return GoodsLiveFragment.newInstance()
            4 -> return OfflineFragment.newInstance("")
            5 -> return PomegranateFragment.newInstance("")
            else -> return WebFragment.newInstance(6, "")
        }
    }

    /**
     * Pages made before updateFragmentLists are dropped on its notifyDataSetChanged, so the handed-in
     * fragments replace them.
     */
    override fun getItemPosition(`object`: Any): Int {
        return if (fragmentList.isEmpty() || fragmentList.contains(`object`)) POSITION_UNCHANGED else POSITION_NONE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }

    override fun getCount(): Int {
        // Tying the count to titleList means every position the pager asks for has a title in
        // getPageTitle.
        return titleList.size
    }

    //更改fragment
    fun updateFragmentLists(fragmentLists: ArrayList<out Fragment>?){
        // Clearing first means a shorter new list leaves no old fragments behind. Positions beyond
        // the new list fall back to the mapping.
        fragmentList.clear()
        // A null argument throws NullPointerException here.
        fragmentList.addAll(fragmentLists!!)
        notifyDataSetChanged()
    }
}
