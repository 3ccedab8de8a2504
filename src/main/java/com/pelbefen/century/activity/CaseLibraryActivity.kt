/*
 * Shows a case library: one request fetches case records, the first record fills a header card and
 * the rest fill a two-column grid. init issues the request through loadCaseRequest, stores it in
 * call, then builds the grid. Replies reach the handleProtocol subscribers on the main thread;
 * each acts only on a reply that matches call, and then clears call.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.pelbefen.century.R
import com.pelbefen.century.adapter.OnlineSeeAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import kotlinx.android.synthetic.main.activity_case_library.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CaseLibraryActivity : BaseActivity() {

    private var mAdapter: OnlineSeeAdapter? = null

    override fun getContentId(): Int {
        return R.layout.activity_case_library
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        toolbar_ex.doOnApplyWindowInsets()
        loadCaseRequest()

        case_recyclerview.apply {
            mAdapter = OnlineSeeAdapter(context!!, false)
            val manager = GridLayoutManager(this.context, 2)
            // Item spacing is dp_13 above and below and dp_7 on each side, passed to
            // SpaceItemDecoration under these key names.
            addItemDecoration(SpaceItemDecoration(
                hashMapOf(Pair("top_decoration", context?.resources?.getDimension(R.dimen.dp_13)!!.toInt()),
                    Pair("bottom_decoration", context?.resources?.getDimension(R.dimen.dp_13)!!.toInt()),
                    Pair("left_decoration", context?.resources?.getDimension(R.dimen.dp_7)!!.toInt()),
                    Pair("right_decoration", context?.resources?.getDimension(R.dimen.dp_7)!!.toInt())
                )
            ))
            layoutManager = manager
            adapter = mAdapter
        }
    }

    private fun loadCaseRequest(){
        val map = HashMap<String, Any>().apply {
            this["columnFirId"] = FunctionHelper.ColumnFirId_Case_Study
        }
        // Only the case study column is asked for, by its column id.
        call = Requestor.Found.CommonRecord("cont/resource/page", map, 3, 1, "createTime", "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo){
        if (!ret.needHandle(call)){
            return
        }
        call = null
        // 如果没有数据就不做操作，保持空界面
        if (ret.list.isEmpty()){
            return
        }
        // The first record becomes the header and the grid gets every other record; with three
        // records the grid shows records 1 and 2, and with one record the grid is cleared to
        // empty.
        updateCurrentCaseData(ret.list[0])
        mAdapter?.clearData()
        mAdapter?.swapData(ret.list.filterIndexed(){
            index, _ ->
            index != 0
        }.toCollection(ArrayList()))
    }

    private fun updateCurrentCaseData(item: PageInfo?){
        // updateTime and viewCount are placed into fixed Chinese text for the header labels.
        current_case_title.text = "本期案例 ${item?.updateTime} 上新"
        ImageUtil.setImage(null, this, null, boss_logo, item?.cover, 0.03125f)
        boss_course_name.text = item?.title
        boss_course_content.text = item?.subtitle
        boss_learn_count.text = "${item?.viewCount}人已学习"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // Only errors for this screen's own call are shown.
        if (!ret.needHandle(call)) return
        call = null
        ToastEx.show(ret.errorMsg)
    }
}
