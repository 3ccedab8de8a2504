/*
 * Builds the premium course tabs from a server column list. init registers the event bus and sends
 * a paged request, and keeps the returned call. The matching CommonInfo reply adds one tab title
 * per item after a fixed first tab. It then creates one QualityCourseFragment per title, indexed
 * by tab position, and binds them to the ViewPager and tab layout.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommonPagerAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.fragment.QualityCourseFragment
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import kotlinx.android.synthetic.main.activity_quality_course.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 精品课程 列表
 *
 */
class QualityCourseListActivity : BaseActivity() {

    /**
     * Starts with the fixed first title; setTabList inserts into it without clearing, so a second
     * reply would add more titles.
     */
    private val mTabList = arrayListOf("全部")


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        // Clearing call after the match means a later CommonInfo event is checked against null
        // instead of this request.
        if (!ret.needHandle(call)) return
        call = null

        setTabList(ret.list)
    }

    private fun setTabList(data: ArrayList<PageInfo>) {
        // Inserting at index + 1 keeps the reply order after the fixed tab, e.g. names A, B give
        // [fixed, A, B].
        data.forEachIndexed { index, pageInfo ->
            mTabList.add(index + 1, pageInfo.name)
        }
        val mFragmentList = ArrayList<QualityCourseFragment>(mTabList.size)
        // Fragment index equals tab position, so index 0 is the fixed first tab.
        mTabList.forEachIndexed { index, s ->
            mFragmentList.add(QualityCourseFragment.newInstance(index))
        }

        val mPageAdapter = CommonPagerAdapter(supportFragmentManager, mTabList)

        viewpager.currentItem=0
        viewpager.offscreenPageLimit=1
        viewpager.adapter = mPageAdapter
        tabLayout.setupWithViewPager(viewpager)

        // The fragments are handed over only after the adapter is attached and the tabs are
        // linked.
        mPageAdapter.updateFragmentLists(mFragmentList)
    }

    override fun init(savedInstanceState: Bundle?) {

        // 注册EventBus
        register_bus()

        loadTabContent()
    }

    private fun loadTabContent() {

        doOnApplyWindowInsets(toolbar_ex)

        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))

        toolbar_ex.setTitleSize(17)

        toolbar_ex.setTitle("精品课程")

        //加载标签
        val params = HashMap<String, Any>()
        params["parentId"] = 5
        params["isEnable"] = 1

        // The returned call is kept so handleProtocol can tell its own reply from other CommonInfo
        // events.
        call = Requestor.Found.CommonRecord(
            "cont/column/page", params, 10, 1, "sort", "desc"
        )
    }

    override fun getContentId(): Int {
        return R.layout.activity_quality_course
    }
}
