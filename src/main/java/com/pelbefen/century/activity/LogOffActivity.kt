/*
 * Runs account cancellation as a staged screen: step one shows the masked phone number and the
 * agreement link, step two collects a reason and free-text advice, step three runs a ten-second
 * countdown that can still be stopped, and step four shows the result. Confirming in step two
 * opens AccountResetDialog, and its clickOpt callback starts the countdown. When the timer
 * finishes it sends the cancel request. A successful LoginOffModel event triggers loginOut, which
 * resets local preferences and logs in again by terminal number. The matching LoginModel event
 * then reveals step four. The two Call fields link bus events back to the requests this screen
 * sent.
 */
package com.pelbefen.century.activity

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.AccountResetDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LoginOutPost
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import java.util.HashMap
import java.util.UUID
import kotlinx.android.synthetic.main.activity_log_off.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class LogOffActivity : BaseActivity(), AccountResetDialog.OnAccountResetClickedListener {

    private lateinit var stepOneLayout: LinearLayout
    private lateinit var stepTwoLayout: LinearLayout
    private lateinit var stepThreeLayout: LinearLayout
    private lateinit var stepFourLayout: LinearLayout

    private lateinit var phoneView: TextView
    private lateinit var logoutBtn: TextView
    private lateinit var protocalView: TextView
    private lateinit var stopLogoffView: TextView

    private lateinit var rbGroupView: RadioGroup
    private lateinit var inputView: EditText

    /**
     * Stays empty until a radio button is checked. While it is empty, the confirm press only shows
     * a toast, and its value is sent with the cancel request.
     */
    private var selectReason = ""
    /**
     * Read from the input only when the dialog is confirmed, so text edited during the countdown
     * is not sent.
     */
    private var userAdvice = ""

    /**
     * Non-null while the matching request is pending. The event handlers clear it and use it to
     * tell this screen's responses apart.
     */
    private var mLoginOutCall: Call<String>? = null
    private var mLoginOffCall: Call<String>? = null

    private lateinit var accountResetDialog: AccountResetDialog

    override fun getContentId(): Int {
        return R.layout.activity_log_off
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        container.doOnApplyWindowInsets()
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        // With the empty default, the phone line keeps its layout text.
        val phoneNum = AndroidKit.getStringPreference("mobile_num", "")
        mHelper?.apply {
            stepOneLayout = this.getView(R.id.step_one_layout)
            stepTwoLayout = this.getView(R.id.step_two_layout)
            stepThreeLayout = this.getView(R.id.step_three_layout)
            stepFourLayout = this.getView(R.id.step_four_layout)
            logoutBtn = this.getView(R.id.next_tv)
            protocalView = this.getView(R.id.logoff_protocal)
            phoneView = this.getView(R.id.content)
            rbGroupView = this.getView(R.id.rg_group)
            inputView = this.getView(R.id.view_input)
            stopLogoffView = this.getView(R.id.stop_logoff)
            this.setClick(R.id.next_tv, object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The button label doubles as the step state: step_next means step one is
                    // showing, logoff_ok means step two is showing.
                    if (logoutBtn.text == resources.getString(R.string.step_next)) {
                        stepTwoLayout.visibility = View.VISIBLE
                        stepOneLayout.visibility = View.GONE
                        protocalView.visibility = View.GONE
                        logoutBtn.text = resources.getString(R.string.logoff_ok)
                    } else if (logoutBtn.text == resources.getString(R.string.logoff_ok)) {
                        if (!TextUtils.isEmpty(selectReason)) {
                            // A new dialog is built on every press, and its isShow is checked
                            // before showing.
                            accountResetDialog = AccountResetDialog.newInstance()
                            if (!accountResetDialog.isShow) {
                                accountResetDialog.show(this@LogOffActivity)
                            }
                        } else {
                            ToastEx.show("请选择你的注销理由！")
                        }
                    }
                }
            })

            this.setClick(R.id.stop_logoff, object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Cancelling here keeps onFinish from running, so no cancel request goes out.
                    // This only helps while the countdown is still running.
                    if (countDownTimer != null) {
                        countDownTimer?.cancel()
                    }
                    ToastEx.show(resources.getString(R.string.cancel_success))
                    finish()
                }
            })
            if (!TextUtils.isEmpty(phoneNum)) {
                // Keeps the first three and last three characters, e.g. 13812345678 becomes
                // 138*****678.
                val showPhoneNum = StringBuilder()
                showPhoneNum.append("将")
                    .append(phoneNum.substring(0, 3))
                    .append("*****")
                    .append(phoneNum.substring(phoneNum.length - 3, phoneNum.length))
                    .append("所绑定的账号注销")
                phoneView.text = showPhoneNum
            }
            val ss = SpannableStringBuilder(resources.getString(R.string.tip_log_protocal))
            // the protocol link part of the tip starts at offset 13
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    ProtocolActivity.open(this@LogOffActivity, ProtocolActivity.TYPE_AGREEMENT)
                }

                // Only the color is set and super is not called, so the default link underline is
                // not drawn.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#FF2A00")
                }
            }, 13, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            protocalView.text = ss
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
            protocalView.movementMethod = LinkMovementMethod.getInstance()
            rbGroupView.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // Ids rb_0 to rb_4 map to strings opt_rb_1 to opt_rb_5. Any other id resets
                    // the reason to empty, which blocks confirmation again.
                    selectReason = when (checkedId) {
                        R.id.rb_0 -> {
                            resources.getString(R.string.opt_rb_1)
                        }
                        R.id.rb_1 -> {
                            resources.getString(R.string.opt_rb_2)
                        }
                        R.id.rb_2 -> {
                            resources.getString(R.string.opt_rb_3)
                        }
                        R.id.rb_3 -> {
                            resources.getString(R.string.opt_rb_4)
                        }
                        R.id.rb_4 -> {
                            resources.getString(R.string.opt_rb_5)
                        }
                        else -> ""
                    }
                    println("TAG    OnCheckedChange  -->> selectReason -->> $selectReason")
                }

            })
        }
    }

    /**
     * Built with the activity but started only from clickOpt. It ticks once a second for 10
     * seconds, and the text shows millisUntilFinished / 1000, e.g. 9990 ms shows 9.
     */
    private var countDownTimer: CountDownTimer? = object : CountDownTimer(10 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            stopLogoffView.text =
                String.format(resources.getString(R.string.click_stop_reset), millisUntilFinished / 1000)
        }

        // Reached only if the ten seconds run out without stop_logoff. The reply arrives as a
        // LoginOffModel or Error event.
        override fun onFinish() {
            mLoginOffCall =
                Requestor.Account.loginOff("sys/user/cancel", selectReason, userAdvice)
        }
    }

    /**
     * A false argument changes nothing, so the user stays on step two.
     */
    override fun clickOpt(use: Boolean) {
        if (use) {
            userAdvice = inputView.text.toString()
            stepThreeLayout.visibility = View.VISIBLE
            stepTwoLayout.visibility = View.GONE
            stepOneLayout.visibility = View.GONE
            protocalView.visibility = View.GONE
            logoutBtn.visibility = View.GONE
            countDownTimer?.start()
        }
    }

    /**
     * Cancelling and clearing the timer keeps onFinish from sending the cancel request or touching
     * views after the activity is gone.
     */
    override fun onDestroy() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginOffModel) {
        if (ret.result == 1) {
            mLoginOffCall = null
            if (ret.isData) {
                loginOut()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
        // Acts only when needHandle accepts mLoginOutCall. It hides every earlier step, shows step
        // four, broadcasts LoginOutPost and sets normal_login.
        if (ret.needHandle(mLoginOutCall)) {
            mLoginOutCall = null

            stepThreeLayout.visibility = View.GONE
            stepTwoLayout.visibility = View.GONE
            stepOneLayout.visibility = View.GONE
            protocalView.visibility = View.GONE
            logoutBtn.visibility = View.GONE

            stepFourLayout.visibility = View.VISIBLE

            EventBusUtil.post(LoginOutPost())

            AndroidKit.setPreference("normal_login", true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (null != mLoginOffCall) {
            if (error.code != 1) {
                mLoginOffCall = null
                ToastEx.show(error.errorMsg)
            }
        }
        if (error.needHandle(mLoginOutCall)) {
            mLoginOutCall = null
        }
    }

    private fun loginOut() {
        // A fresh random UUID becomes the new terminal number. It is stored first, the stored
        // counters and flags are reset to defaults, and then the same UUID is sent to log in by
        // terminal number.
        val uuid = UUID.randomUUID().toString()
        AndroidKit.setPreference("uuid", uuid)
        AndroidKit.setPreference("record_count", 0)
        AndroidKit.setPreference("auth_pop", false)
        AndroidKit.setPreference("regist_pop", false)
        AndroidKit.setPreference("auth_canvassing", false)
        AndroidKit.setPreference("register_canvassing", false)
        AndroidKit.setPreference("time_stamp", 0L)
        AndroidKit.setPreference("record_ids", "")
        AndroidKit.setPreference("record_tweet_edit", false)
        AndroidKit.setPreference("task_state", -1)
        val map = HashMap<String, String>()
        map["terminalNo"] = uuid
        mLoginOutCall = Requestor.Account.Login("login/byTerminalNo", map)
    }

}
