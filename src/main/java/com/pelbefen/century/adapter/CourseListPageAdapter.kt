package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelbefen.century.fragment.course.CourseFragment

class CourseListPageAdapter(fm: FragmentManager, private var courseNames: Array<String>? = null) :
    FragmentPagerAdapter(fm) {

    private var isRight = 0

    override fun getItem(position: Int): Fragment {
        // FragmentPagerAdapter calls getItem only for positions with no fragment yet, so isRight
        // reaches only fragments created after it changes.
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
        notifyDataSetChanged()
    }
}
