/*
 * Feeds a ViewPager four fixed material fragments, taking the page count and tab titles from
 * dictionaryLists. Position 0 gives DailyMustFragment, 1 gives CircleFragment, 2 gives
 * SoftTextFragment and every later position gives a new VideoCaseFragment. Titles match their
 * fragments only when the list is ordered the same way.
 */
package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelbefen.century.fragment.material.CircleFragment
import com.pelbefen.century.fragment.material.DailyMustFragment
import com.pelbefen.century.fragment.material.SoftTextFragment
import com.pelbefen.century.fragment.material.VideoCaseFragment
import com.pelbefen.century.model.ThemeInfo

class MaterialPagerAdapter(fm: FragmentManager, private var dictionaryLists: ArrayList<ThemeInfo>? = null) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> DailyMustFragment.newInstance()
            1 -> CircleFragment.newInstance()
            2 -> SoftTextFragment.newInstance()
            else -> {
                VideoCaseFragment.newInstance()
            }
        }
    }

    override fun getCount(): Int {
        // A null list gives zero pages, so no fragment is created.
        return if (dictionaryLists != null) {
            dictionaryLists!!.size
        } else {
            0
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return dictionaryLists?.get(position)?.title
    }

}
