/*
 * Pages fragments from a list of DictionaryMap entries, where each tab title is the entry's key.
 * Every entry except the last opens a RecordCommonFragment built from its value and index, and the
 * last entry opens a RecordLiveFragment. updateMaps swaps in a new list, or null for no pages, and
 * refreshes the pager.
 */
package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelbefen.century.fragment.RecordCommonFragment
import com.pelbefen.century.fragment.RecordLiveFragment
import com.pelbefen.century.model.DictionaryMap

class LearnPagerAdapter(fm: FragmentManager, private var dictionaryLists: ArrayList<DictionaryMap>? = null ) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // With three entries, positions 0 and 1 get RecordCommonFragment and position 2 gets
        // RecordLiveFragment.
        return  if (position==dictionaryLists!!.size-1)  RecordLiveFragment.newInstance()
        else RecordCommonFragment.newInstance(dictionaryLists?.get(position)?.value!!,position)
    }

    override fun getCount(): Int {
        return if (dictionaryLists != null) dictionaryLists!!.size else 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return dictionaryLists?.get(position)?.key
    }
    fun updateMaps(dictionarys: ArrayList<DictionaryMap>? = null){
        this.dictionaryLists = dictionarys
        notifyDataSetChanged()
    }

}
