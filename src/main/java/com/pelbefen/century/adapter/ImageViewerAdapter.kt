/*
 * Serves one ImageFragment per image URL to a ViewPager, passing each fragment its URL, its
 * position, the compose value and the total count. Because getItemPosition always returns
 * POSITION_NONE, updateImages followed by notifyDataSetChanged recreates every page instead of
 * keeping old fragments.
 */
package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.pelbefen.century.fragment.ImageFragment

class ImageViewerAdapter(fm: FragmentManager, images: List<String>? = null, imageType: Int = -1)
    : FragmentStatePagerAdapter(fm){

    var images: List<String>? = null
    var compose = -1

    init {
        this.images = images
        this.compose = imageType
    }

    override fun getCount(): Int {
        // A null list reports 0 pages, so getItem is not asked for a page while images is null.
        return  if (images!=null) images!!.size else 0
    }

    override fun getItem(position: Int): Fragment {
        val url = if (images != null) images!![position] else null
        // url!! throws if the list is null, and the current count is passed so each fragment knows
        // the page total.
        return ImageFragment.newInstance(url!!,position,compose,count)
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    fun updateImages(list:List<String>?){
        images = null
        images = list
        notifyDataSetChanged()
    }
}
