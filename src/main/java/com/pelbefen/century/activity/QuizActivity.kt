/*
 * Lets the user write and submit a question with a required title and an optional description,
 * each showing a live character counter. init wires the views, counters and click handlers; a
 * submit tap passes through the click filter and isTitleFilled, then submitQuestion disables the
 * button and hands the request to setCall. The reply arrives later as a SubmitQuestionModel event
 * in handleProtocol, which clears the call and re-enables the button. It then closes the screen a
 * second after a success message, or shows the server's message so the user can retry.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.widget.ToolBarEx
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuizActivity : BaseActivity() {

    private lateinit var titleInputEt: EditText
    private lateinit var descriptionInputEt: EditText

    private lateinit var titleTip: TextView
    private lateinit var descriptionTip: TextView

    private lateinit var submit: TextView

    /**
     * Callers start this screen through open rather than building the Intent themselves, and get
     * back the Boolean that IntentHelper.OpenIntent returns.
     */
    companion object {
        @JvmStatic
        fun open(context: Context): Boolean {
            return IntentHelper.OpenIntent(context, Intent(context, QuizActivity::class.java))
        }
    }

    override fun init(savedInstanceState: Bundle?) {

        // handleProtocol is an EventBus subscriber, so the activity must be registered on the bus
        // before any request can be answered.
        register_bus()

        val toolbarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolbarEx.doOnApplyWindowInsets()

        mHelper?.apply {
            titleTip = getView<TextView>(R.id.counts_tip_title)
            descriptionTip = getView<TextView>(R.id.counts_tip_description)
            titleInputEt = getView<EditText>(R.id.input_title)
            submit = getView<TextView>(R.id.submit_tv)
            titleInputEt.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // s is the whole current text, so typing 12 characters shows "12/50". The
                        // counter is only rewritten after the first edit, so until then it shows
                        // whatever the layout set.
                        titleTip.text = "${s?.length}/50"
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                }
            )

            descriptionInputEt = getView<EditText>(R.id.input_description)
            descriptionInputEt.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Same counter scheme as the title, against 500 characters.
                        descriptionTip.text = "${s?.length}/500"
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                }
            )

            setClick(
                R.id.how_quiz_fl,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Clicks that AntiShakeUtil treats as invalid are ignored, so rapid taps
                        // open the explanation screen at most once per accepted click.
                        if (!AntiShakeUtil.isInvalidClick(this@QuizActivity.mHelper?.getView<View>(R.id.how_quiz_fl)!!)) {
                            QuizExplanationActivity.open(this@QuizActivity)
                        }
                    }
                }
            )
            setClick(
                R.id.submit_tv,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The anti-shake check runs first. The title check runs only for accepted
                        // clicks, so the empty-title toast is not repeated on rapid taps.
                        if (!AntiShakeUtil.isInvalidClick(submit) && isTitleFilled()) {
                            submitQuestion()
                        }
                    }
                }
            )
        }
    }

    fun isTitleFilled(): Boolean {
        // Only a zero-length title is rejected. A title made only of spaces passes.
        if (TextUtils.isEmpty(titleInputEt.text.toString())) {
            ToastEx.show("问题标题不为空")
            return false
        }
        return true
    }

    fun submitQuestion() {
        // Disabled until handleProtocol receives the reply, so a second tap cannot send a
        // duplicate question while one is pending.
        submit.isClickable = false

        // Falls back to 0 when no user_id preference is stored.
        var userId = AndroidKit.getIntPreference("user_id", 0)
        setCall(
            Requestor.Equity.submitQuestionRequest(
                "sys/question/add",
                HashMap<String, Any>().apply {
                    put("title", titleInputEt.text.toString())
                    put("content", descriptionInputEt.text.toString())
                    // The type value is fixed; the user cannot change it.
                    put("type", 2)
                    put("userId", userId)
                }
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Equity.SubmitQuestionModel) {

        // Clears the call that submitQuestion set, now that its reply has arrived.
        setCall(null)

        submit.isClickable = true
        // Only a result of 1 counts as success; every other value is shown as a failure using the
        // server's message.
        if (ret.result == 1) {
            ToastEx.showCustomView(
                this,
                "提交成功，我们已收到您\n的提问，会做进一步筛选\n及安排讲师解答。",
                -1
            )

            // Closing is delayed by 1000 ms rather than done at once, so the success toast is
            // shown before the screen goes away.
            submit?.postDelayed({
                finish()
            }, 1000)
        } else {
            ToastEx.show(ret.message)
        }
    }

    override fun getContentId() = R.layout.activity_quiz
}
