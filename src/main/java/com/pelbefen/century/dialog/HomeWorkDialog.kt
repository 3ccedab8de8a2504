/*
 * Shows a bottom-anchored dialog listing the questions of one paper, either for answering and
 * submitting or, when the paper was already answered, for review with the stored answers. initView
 * reads the paper id and answered flag from the arguments and sends one of two requests. In review
 * mode the results arrive first, are kept in mQuestionResultLists, and trigger the question-list
 * request so each question can be merged with its result. Responses come back as EventBus events
 * on the main thread. Each handler acts only while its matching Call field is non-null, then
 * clears it so a response is handled once. Submitting collects the adapter's answers into an
 * AnswerSubmit and posts it.
 */
package com.pelbefen.century.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.HomeWorkAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.model.AnswerInfo
import com.pelbefen.century.model.AnswerSubmit
import com.pelbefen.century.model.QuestionResultInfo
import com.pelbefen.century.model.UpdateMediaData
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class HomeWorkDialog : BaseDialog() {

    /**
     * Read back from the arguments in initView; the submit click parses it with toInt, so it must
     * hold a numeric string.
     */
    private var mPaperId: String? = ""
    /**
     * 1 means the paper was already answered; -1 is the fallback when the argument is absent, and
     * any value other than 1 opens the answering mode.
     */
    private var examed: Int? = null
    /**
     * Kept so the submit button can be restyled after a successful submission.
     */
    private var submitBtn: TextView? = null

    /**
     * 80% of the screen height, e.g. 2000 px gives 1600.
     */
    override fun windowHeight(): Int {
        return (DeviceUtil.getScreenHeight(context) * 0.8).toInt()
    }

    companion object {
        const val KEY_PAPER_ID = "paper_id"
        const val KEY_EXAMED = "exame"

        @JvmStatic
        fun newInstance(paperId: String, examed: Int): HomeWorkDialog {
            val dialog = HomeWorkDialog()
            val args = Bundle()
            args.putString(KEY_PAPER_ID, paperId)
            args.putInt(KEY_EXAMED, examed)
            dialog.arguments = args
            return dialog
        }
    }

    override fun initView() {
        register_bus()
        mPaperId = arguments?.getString(KEY_PAPER_ID)
        examed = arguments?.getInt(KEY_EXAMED, -1)
        submitBtn = mHelper?.getView(R.id.homework_submit)
        // Answering mode loads the questions directly; review mode fetches the results first and
        // hides the submit button, since nothing can be resent.
        if (examed != 1) {
            loadHomeWorkTask(mPaperId)
        } else {
            getAnswerResultRequest(mPaperId)
            mHelper?.setVisible(false, R.id.homework_submit)
        }

        homeworkRv = mHelper?.getView(R.id.rv_homework)
        mHelper?.setClick(R.id.down_arrow, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        mHelper?.setClick(R.id.homework_submit, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Built once on the first click with id 0 and reused by later clicks; only its
                // answer list is replaced.
                if (mAnswerSubmit == null) {
                    mAnswerSubmit = AnswerSubmit(0, mPaperId!!.toInt(), null)
                }
                // Emptied first so that a repeated click does not append the same answers twice.
                if (mAnswerList != null && mAnswerList.isNotEmpty()) {
                    mAnswerList.clear()
                }
                // Each map value becomes one AnswerInfo in the submission; the keys are not used.
                val answerMap = homeworkAdapter?.answerMaps
                for ((key, value) in answerMap!!) {
                    mAnswerList.add(value)
                }
                mAnswerSubmit?.answerList = mAnswerList

                submitAnswerAction()
            }
        })

        homeworkRv?.apply {
            layoutManager = LinearLayoutManager(this@HomeWorkDialog.context, RecyclerView.VERTICAL, false)
            addItemDecoration(DividerItemDecoration(this@HomeWorkDialog.context!!, DividerItemDecoration.VERTICAL))
            // The adapter is given the answered flag so it can render either mode.
            homeworkAdapter = HomeWorkAdapter(this@HomeWorkDialog.context!!, examed)
            adapter = homeworkAdapter
        }

    }

    override fun getDialogTag(): String {
        return HomeWorkDialog::class.java.simpleName
    }

    /**
     * A non-null Call marks a request from this dialog as pending; the event handlers use it to
     * ignore responses they did not ask for.
     */
    private var mHomeworkCall: Call<String>? = null
    private var submitAnswerCall: Call<String>? = null
    private var answerResultCall: Call<String>? = null
    private var homeworkAdapter: HomeWorkAdapter? = null
    private var homeworkRv: RecyclerView? = null
    private var mAnswerSubmit: AnswerSubmit? = null
    private var mAnswerList: ArrayList<AnswerInfo> = ArrayList()
    private var mQuestionResultLists: ArrayList<QuestionResultInfo>? = null
    /**
     * Only starts the request; the response is delivered through the HomeWorkModel event handler.
     */
    private fun loadHomeWorkTask(paperId: String?) {
        mHomeworkCall = Requestor.Media.homeWorkAction("univ/exam/paper/questionList", paperId)
    }

    private fun submitAnswerAction() {
        submitAnswerCall = Requestor.Media.submitHomeWorkAction("univ/exam/examAnswer", mAnswerSubmit)
    }

    private fun getAnswerResultRequest(paperId: String?) {
        answerResultCall = Requestor.Media.getHomeWorkResult("univ/exam/paper/result", paperId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.HomeWorkModel) {
        if (mHomeworkCall == null) {
            return
        }

        mHomeworkCall = null
        if (ret.result == 1) {
            if (examed != 1) {
                if (ret.data != null && ret.data.size > 0) {
                    if(homeworkAdapter != null){
                        var list = ret.data
                        for (item in list) {
                            val optionList = item.optionList
                            if(optionList != null && optionList.size > 0){
                                for (i in 0 until optionList.size) {
                                    val info = optionList[i]
                                    // Letters follow position: index 0 gives "A" and index 6 gives
                                    // "G"; index 7 and above all get "H", so with 9 options the
                                    // last two are both "H".
                                    info.optContent = when (i) {
                                        0 -> "A"
                                        1 -> "B"
                                        2 -> "C"
                                        3 -> "D"
                                        4 -> "E"
                                        5 -> "F"
                                        6 -> "G"
                                        else -> "H"
                                    }
                                }
                            }
                        }
                        homeworkAdapter?.updateList(list)
                    }

                }
            } else {
                //已经答过的试题
                val list = ret.data
                if(homeworkAdapter != null){
                    if (list != null) {
                        for (item in list) {
                            val optionList = item.optionList
                            if(optionList != null && optionList.size > 0){
                                for (i in 0 until optionList.size) {
                                    val info = optionList[i]
                                    info.optContent = when (i) {
                                        0 -> "A"
                                        1 -> "B"
                                        2 -> "C"
                                        3 -> "D"
                                        4 -> "E"
                                        5 -> "F"
                                        6 -> "G"
                                        else -> "H"
                                    }
                                }
                            }
                            // Matches by question id against the stored results; with no results
                            // fetched, orEmpty leaves the question unchanged.
                            for (answerItem in mQuestionResultLists.orEmpty()){
                                if (item.id == answerItem.questionId){
                                    item.refAnswer = answerItem.refAnswer
                                    item.userAnswer = answerItem.userAnswer
                                }
                            }

                        }
                    }
                    homeworkAdapter?.updateList(list)

                }

            }

        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.HomeWorkResultModel) {
        if (answerResultCall == null) {
            return
        }

        answerResultCall = null
        if (ret.result == 1) {
            // The question list is requested only after a successful result response, so review
            // mode never loads questions without a result response first.
            loadHomeWorkTask(mPaperId)
            val resultData = ret.data[0]
            if (resultData != null) {
                mQuestionResultLists = resultData.questionResultList
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.SubmitHomeworkModel) {
        if (submitAnswerCall == null) {
            return
        }

        submitAnswerCall = null
        if (ret.result == 1) {
            ToastEx.show(ret.message)
            homeworkAdapter?.submitUpdateAnswerState(1)
            mHelper?.setEnable(false, R.id.homework_submit)
            val drawable = resources.getDrawable(R.drawable.shape_bg_grey_c9_r6)
            // Both branches apply the same drawable; the branch only picks the setter for the
            // running API level.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                submitBtn?.background = drawable
            }else{
                submitBtn?.setBackgroundDrawable(drawable)
            }
            submitBtn?.text = "已提交"
            submitBtn?.setTextColor(resources.getColor(R.color.white))
            EventBusUtil.post(UpdateMediaData())
            dismiss()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // The error message is shown only for this dialog's own pending requests, and clearing them
        // means the same error is shown once.
        if (!(ret.needHandle(mCall) || ret.needHandle(mHomeworkCall) || ret.needHandle(submitAnswerCall) || ret.needHandle(answerResultCall))) return

        mCall = null
        mHomeworkCall = null
        submitAnswerCall = null
        answerResultCall = null
        ToastEx.show(ret.errorMsg)
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_home_work_dialog
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
}
