/*
 * Shows a tab bar whose first tab is fixed and whose other tabs come from the server. init
 * registers on the event bus and sends the column request, storing it in call. handleProtocol
 * receives the matching reply on the main thread. setTabList then turns the reply's list into
 * titles, fragments and the pager.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommonPagerAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.fragment.MustListenFragment
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import kotlinx.android.synthetic.main.activity_online_see.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MustListenListActivity : BaseActivity() {

    private val mTabList = arrayListOf("全部")

    override fun init(savedInstanceState: Bundle?) {

        // Registers first so that handleProtocol can receive the reply to the request sent next.
        register_bus()
        loadTabContent()

    }

    override fun getContentId() = R.layout.activity_online_see

    private fun loadTabContent() {
        doOnApplyWindowInsets(toolbar_ex)
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        toolbar_ex.setTitle("每日必听")

        // Asks for enabled columns under parent 1. The request is kept in call so that the reply
        // can be matched to it.
        var params = hashMapOf<String,Int>()
        params["parentId"] = 1
        params["isEnable"] = 1
        call = Requestor.Found.CommonRecord("cont/column/page",params, 10, 1, "sort", "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        // Only a reply that needHandle accepts for the stored call is used. call is cleared before
        // the tabs are built. A null list throws at the !! below.
        if (ret.needHandle(call)){
            call = null
            setTabList(ret.list!!)
        }
    }

    private fun setTabList(list: ArrayList<PageInfo>) {
        // server columns are inserted after the fixed first tab
        var index = 0
        // ++index places the names at positions 1, 2 and so on, in the order received. For
        // example, a list [A, B] turns ["全部"] into ["全部", A, B], which gives fragments 0 to 2. An
        // empty list leaves only the first tab.
        list.forEach {
            mTabList.add(++index,it.name)
        }
        val nums: Int = mTabList.size
        val fragmentList = ArrayList<MustListenFragment>(nums)
        // Fragment indices follow the final title order, so the fixed first tab is always index 0.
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

}
