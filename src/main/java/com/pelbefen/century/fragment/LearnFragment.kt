/*
 * Shows the user's learning summary: total online time, a card for the first learning record, and
 * all records in a list. Records are requested on every resume and whenever an
 * UpdateSelectedModule event carries position 1, with the call kept in mCall. Replies arrive over
 * EventBus on the main thread, where handleProtocol accepts only those that needHandle matches to
 * mCall, keeps them in mLearnRecord and redraws through updateRecordList. Tapping the card reads
 * that stored first record again, so it does nothing until a reply with records has arrived. The
 * other buttons open web pages or the record activity, each guarded against rapid repeat taps by
 * AntiShakeUtil.
 */
package com.pelbefen.century.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.LearnRecordActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.adapter.LearnRecordAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.manager.WxAuthManager
import com.pelbefen.century.model.UpdateSelectedModule
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil

import kotlinx.android.synthetic.main.layout_fragment_learn.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LearnFragment : BaseFragment() {

    /**
     * Latest accepted reply, read both by updateRecordList and by the card's click handler.
     */
    private var mLearnRecord: RetTypes.User.LearnRecord? = null
    private var learningLayout: RelativeLayout? = null
    private var reyclerview: RecyclerView? = null
    private var recordAdapter: LearnRecordAdapter? = null
    private var wxAuthManager: WxAuthManager? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_learn
    }

    override fun initView(savedInstanceState: Bundle?) {
        // initView relies on the fragment being attached, since context!! throws otherwise.
        wxAuthManager = WxAuthManager(context!!)

        learningLayout = viewHelper?.getView<RelativeLayout>(R.id.learning_layout)
        learningLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap that AntiShakeUtil judges too close to the previous one on this view is
                // dropped.
                if (AntiShakeUtil.isInvalidClick(learningLayout!!)) return
                var record =  mLearnRecord?.recordList
                // Nothing opens before a reply has arrived or when the reply has no records.
                if (record == null || record.size == 0) return
                // The first entry is the same record that updateRecordList shows on the card.
                record[0]?.also {
                    // Audio columns open the audio player, video columns the video player
                    when (it.columnFirId) {
                        1, 2 -> {
                            AudioPlayDetailActivity.open(context!!, it.resourceId)
                        }
                        3, 4, 5, 59, 60 -> {
                            VideoPlayDetailActivity.open(context!!, it.resourceId.toString(), it.chapterId)
                        }
                        // Column 8 only shows a toast, and any id not listed here falls through,
                        // so the tap does nothing.
                        8 -> {
                            ToastEx.show("开发中")
                        }
                    }
                }
            }
        })
        // Each button below follows the same pattern: an anti-shake check on its own view, then a
        // page from Urls.
        viewHelper?.setClick(R.id.tv_buy, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper!!.getView(R.id.tv_buy) as View)) return@OnClickListener

            WebActivity.open(context!!, Urls.URL_LEARN_PURCHASED)
        })
        viewHelper?.setClick(R.id.tv_collect, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper!!.getView(R.id.tv_collect) as View)) return@OnClickListener

            WebActivity.open(context!!, Urls.URL_LEARN_COLLECTION)
        })

        viewHelper?.setClick(R.id.tv_send, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper!!.getView(R.id.tv_send) as View)) return@OnClickListener

            WebActivity.open(context!!, Urls.URL_PRESENTATION)
        })

        viewHelper?.setClick(R.id.tv_learn_record, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper!!.getView(R.id.tv_learn_record) as View)) return@OnClickListener

            startActivity(Intent(activity, LearnRecordActivity::class.java))
        })

        viewHelper?.setClick(R.id.go_report, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper!!.getView(R.id.go_report) as View)) return@OnClickListener

            WebActivity.open(context!!, Urls.URL_MAIN_LEARN_RECORD)
        })

        // The adapter is created once here and refilled by swap in updateRecordList.
        reyclerview = viewHelper?.getView(R.id.reyclerview) as RecyclerView?
        reyclerview?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            recordAdapter = LearnRecordAdapter(context!!)
            it.adapter = recordAdapter
        }

    }

    override fun init(savedInstanceState: Bundle?) {
        // Without this registration the @Subscribe handlers never run and no record is ever shown.
        register_bus()
    }

    override fun onResume() {
        super.onResume()
        // A new request is sent on every resume, so coming back from a player opened here fetches
        // the records again.
        loadLearnRecord()
    }

    private fun loadLearnRecord() {
        // The call is kept in mCall, which both handlers pass to needHandle before acting on a
        // reply.
        mCall = Requestor.Account.learnRecord("sys/user/learnRecord")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleProtocol(ret: RetTypes.User.LearnRecord) {
        // mCall is cleared once its reply has been accepted.
        if (!ret.needHandle(mCall)) return
        mCall = null

        mLearnRecord = ret
        if (mLearnRecord != null) {
            updateRecordList()
        }

        // Set after any accepted reply, whether or not it holds records.
        mIsDataLoaded = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleClickUpdate(selectedModule: UpdateSelectedModule) {
        // A selection event with any other position is ignored here.
        if (selectedModule.position == 1) {
            loadLearnRecord()
        }
    }

    private fun updateRecordList() {
        val recordList = mLearnRecord?.recordList
        view!!.learn_total_time.text = "在线学习总时长：" + (mLearnRecord?.timeCount ?: null) + "分钟"
        // An empty list hides the learning card and both labels, and the adapter is given the
        // empty list.
        if (recordList == null || recordList.size <= 0) {
            // A null list leaves the adapter's previous rows in place; only an empty list is
            // swapped in.
            if (recordList != null) recordAdapter?.swap(recordList)
            learningLayout?.visibility = View.GONE
            view!!.label_learning.visibility = (View.GONE)
            view!!.label_history_learn.visibility = (View.GONE)
            return
        }

        // A null first entry skips all of this, so the card, the labels and the adapter keep their
        // previous state.
        recordList[0]?.let {
            // For example, chapterSort 3 gives 第3集 followed by the watched time that
            // TimeUtil.formatTime makes from currentTimes.
            view!!.tv_learn_episode.text = "第" + it.chapterSort + "集  已观看" + TimeUtil.formatTime(it.currentTimes)
            view!!.tv_total_episode.text = "共" + it.chapterCount + "集"
            // TextUtils.isEmpty is also true for null, so a missing chapter name falls back to the
            // resource name.
            if (!TextUtils.isEmpty(it.chapterName)) {
                view!!.tv_learn_content.text = it.chapterName
            } else {
                view!!.tv_learn_content.text = it.resourceName
            }
            // A maximum of 100 makes progress a percentage: progress 40 fills 40 percent of the
            // bar.
            view!!.pb_learn_progress.max = 100

            // The vertical cover is preferred, and the resource cover is used when it is null or
            // empty.
            var cover = if (!TextUtils.isEmpty(it.coverVertical)) {
                it.coverVertical
            } else {
                it.resourceCover
            }
            ImageUtil.setImage(null, null, this, view!!.listen_logo, cover, 0.03125f, R.drawable.ic_default_audio)
            view!!.pb_learn_progress.progress = it.progress

            if (mLearnRecord != null) {
                // The adapter receives the whole list, including the first entry shown on the
                // card.
                recordAdapter?.swap(recordList)
            }
            learningLayout?.visibility = View.VISIBLE
            view!!.label_learning.visibility = View.VISIBLE
            view!!.label_history_learn.visibility = View.VISIBLE

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleProtocol(ret: RetTypes.Error) {
        // Errors that needHandle does not match to this fragment's pending call are ignored.
        if (!ret.needHandle(mCall)) return
        mCall = null
        ToastEx.show(ret.errorMsg)

        System.out.println("LearnFragment --> handleProtocol -> Error.ret = " + ret.errorMsg)
    }
}
