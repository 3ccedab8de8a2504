/*
 * Gives a ViewPager one tab per entry in courseNames, and each tab shows a cache list fragment
 * built from the shared mediaModel. updatePage swaps in new data and asks the pager to refresh.
 */
package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelbefen.century.fragment.cache.VideoCacheListFragment
import com.pelbefen.century.net.RetTypes

class VideoCachePageAdapter(
    fm: FragmentManager,
    var courseNames: Array<String>? = null,
    var mediaModel: RetTypes.Media.MediaModel? = null,
    var withRun:Boolean = false
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Position is not read, so every tab gets the same rights flag and chapter list.
        // mediaModel must be set before a page is created, or the !! throws.
        return VideoCacheListFragment.newInstance(mediaModel?.isRights!!,mediaModel?.chapterList)
    }

    override fun getCount(): Int {
        return courseNames?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return courseNames?.get(position)
    }


    fun updatePage(names: Array<String>? = null, model: RetTypes.Media.MediaModel?,withRun:Boolean) {
        courseNames = names
        mediaModel = model
        this.withRun = withRun
        notifyDataSetChanged()
    }
}
