package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.pelbefen.century.fragment.course.CourseFragment

class CourseListPageAdapter(fm: FragmentManager, private var courseNames: Array<String>? = null) :
    FragmentPagerAdapter(fm) {

    private var isRight = 0

    private var version = 0L

    override fun getItemId(position: Int): Long {
        return (version shl 32) + position
    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        // FragmentPagerAdapter calls getItem only for positions with no fragment yet; updateName
        // bumps version, so every page gets a new item id and is built again with the new isRight.
        return CourseFragment.newInstance(courseNames?.get(position),isRight)
    }

    override fun getCount(): Int {
        return courseNames?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return courseNames?.get(position)
    }

    fun updateName(names: Array<String>? = null, right: Int) {
        this.courseNames = names
        this.isRight = right
        version++
        notifyDataSetChanged()
    }
}
