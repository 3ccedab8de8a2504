/*
 * Shows the user's learning history. The most recent entry is shown as a header card and the full
 * list below it. `init` styles the two section titles, sets up a vertical list with dividers, and
 * starts the learn-record request, keeping its handle in `call`. The record and error subscribers
 * act only when `needHandle(call)` accepts the event, and each clears `call` afterwards. A record
 * reply is stored in `mLearnRecord`, and `updateRecordList` then either fills the header and list
 * or hides both sections when there are no records.
 */
package com.pelbefen.century.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.adapter.LearnRecordAdapterEx
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.RecordInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.TimeUtil

import kotlinx.android.synthetic.main.activity_learn_record.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LearnRecordActivity : BaseActivity() {

    private var recordAdapter: LearnRecordAdapterEx? = null
    private var mLearnRecord: RetTypes.User.LearnRecord? = null
    private var lastLearnLayout: RelativeLayout? = null

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        toolbar_ex.doOnApplyWindowInsets()
        title_last_learn.setTitle(resources.getString(R.string.last_learning),resources.getColor(R.color.black_03),19f)
        title_last_learn.moreView.visibility = View.GONE
        title_last_learn.setTitleTextStyle(Typeface.BOLD)

        title_history_record.setTitle(resources.getString(R.string.history_record),resources.getColor(R.color.black_03),19f)
        title_history_record.moreView.visibility = View.GONE
        title_history_record.setTitleTextStyle(Typeface.BOLD)

        // `mHelper` may be null, which leaves this null; every later use checks for that.
        lastLearnLayout = mHelper?.getView(R.id.last_learn_layout) as RelativeLayout?

        record_recyclerview.layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false)
        recordAdapter = LearnRecordAdapterEx(this)
        //添加分割线
        record_recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        record_recyclerview.adapter = recordAdapter

        // The handle stored here is what both subscribers later compare incoming events against.
        call = Requestor.Account.learnRecord("sys/user/learnRecord")
    }

    override fun getContentId(): Int {
         return R.layout.activity_learn_record
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LearnRecord) {
        // Events that `needHandle` rejects for the current call are dropped. Clearing `call` after
        // acceptance is done the same way in the error handler.
        if (!ret.needHandle(call)) return
        call = null
        this.mLearnRecord = ret
        updateRecordList()
    }

    private fun updateRecordList() {
        val recordList: ArrayList<RecordInfo>? = mLearnRecord?.recordList

        // A null or empty list takes the else branch, which hides the header card and both titles.
        if (recordList != null && recordList.size > 0) {

            /**
             * 最近一次
             */

            learn_date.text = TimeUtil.getFormatTime(recordList[0].lastViewTime.toLong())
            learn_title.text = recordList[0].columnFirName
            learn_subtitle.text = recordList[0].resourceName

            // Exactly 100 shows the finished label; anything else shows the number, so a progress
            // of 45 reads "45%".
            if (recordList[0].progress == 100) {
                learn_state.text = "已学完"
            }else{
                learn_state.text = "${recordList[0].progress}%"
            }

            if (lastLearnLayout != null) { lastLearnLayout!!.visibility = View.VISIBLE }
            title_last_learn.visibility = View.VISIBLE
            title_history_record.visibility = View.VISIBLE


            if (mLearnRecord != null) {
                // The whole list is passed, so the newest record appears both in the header card
                // and as the first row.
                recordAdapter?.swap(recordList)
            }

        }else {
            // The adapter is not cleared here, so rows from an earlier non-empty reply would
            // remain.
            if (lastLearnLayout != null) { lastLearnLayout!!.visibility = View.GONE }
            title_last_learn.visibility = View.GONE
            title_history_record.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // Only errors that `needHandle` accepts for the pending learn-record call are shown, so
        // errors from other requests stay silent on this screen.
        if (!ret.needHandle(call)) return
        call = null
        ToastEx.show(ret.errorMsg)
    }



}
