/*
 * Shows a weekly listening page. Setup styles the toolbar, sends one paged request for the
 * weekly-listening column and attaches an empty list adapter. Replies arrive as event-bus events
 * on the main thread. Each handler returns unless needHandle accepts the event against the call
 * stored by setCall, then clears that call. A successful reply fills the header from its first
 * record and the list from the rest, while an error reply shows its message as a toast.
 */
package com.pelbefen.century.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.ListenBookAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.ToolBarEx

import kotlinx.android.synthetic.main.activity_listen_book.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListenBookActivity : BaseActivity() {

    private var mAdapter: ListenBookAdapter? = null

    override fun init(savedInstanceState: Bundle?) {
        // Registering before the request is sent lets the reply events reach the handleProtocol
        // methods.
        register_bus()
        toolbar_ex.doOnApplyWindowInsets()
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        toolbar_ex.setTitle("每周听书")
        val dataMap = HashMap<String,Any>()
        dataMap["columnFirId"] = FunctionHelper.ColumnFirId_Weekly_Listening
        // Sorts by createTime descending, with 10 and 1 passed as the paging arguments; the stored
        // call is what the handlers compare replies against.
        setCall(Requestor.Found.CommonRecord("cont/resource/page",dataMap,10,1,"createTime","desc"))

        mAdapter = ListenBookAdapter(book_recyclerview.context)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(book_recyclerview.context,RecyclerView.VERTICAL,false)
        book_recyclerview.layoutManager = layoutManager
        book_recyclerview.adapter = mAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun  handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(getCall()))return
        setCall(null)
        // An empty list leaves the header untouched; the adapter is still updated.
        ret.list.firstOrNull()?.let { updateCurrentCaseData(it) }
          // The first item fills the header; the remaining items go to the list.
          var i = 0
          // With four records, record 0 fills the header and records 1 to 3 go to the adapter.
          // With one record, the adapter receives an empty list.
          mAdapter?.swapData(ArrayList<PageInfo>().apply {
              ret.list.forEach {
                  if (i !=0){
                      add(it)
                  }
                  i ++
              }
          })
    }

    override fun getContentId(): Int {
       return R.layout.activity_listen_book
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun  handleProtocol(ret: RetTypes.Error) {
        if (!ret.needHandle(getCall()))return
        setCall(null)
        ToastEx.show(ret.errorMsg)
    }


    /**
     * The string templates turn a null updateTime or viewCount into the text "null".
     */
    private fun updateCurrentCaseData(coursePageInfo: PageInfo?) {
        book_title.text = "本月名人故事 ${coursePageInfo?.updateTime} 上新"
        ImageUtil.setImage(
                null,
                this,
                null,
                story_logo,
                coursePageInfo?.cover,
                1.0f / 32f
        )

        story_name.text = coursePageInfo?.title
        story_content.text = coursePageInfo?.subtitle
        story_learn_count.text = "播放量${coursePageInfo?.viewCount.toString()}"
    }
}
