/*
 * First-run guide made of three swipeable pages, ending on a page where the user must accept the
 * agreement before moving on. On init, if no user_info preference is stored, it saves a fresh
 * random uuid and issues a terminal-number login whose reply arrives as a bus event. The start
 * button works only when the checkbox is ticked. It then stores first_install, opens
 * AccountActivity or MainActivity depending on wx_login_state, and finishes. Selecting the third
 * page shows the agreement row and raises the page indicator, and other pages reverse this.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup

import androidx.percentlayout.widget.PercentFrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.rd.PageIndicatorView

import java.util.UUID

import kotlinx.android.synthetic.main.activity_bsguide.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GuideActivity : BaseActivity() {

    override fun getContentId(): Int {
        return R.layout.activity_bsguide
    }

    override fun needFullScreen(): Boolean {
        return true
    }

    /**
     * Set in onPageSelected and true only at position 2, the last of the three pages in `array`.
     */
    private var isLastPage: Boolean = false

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // 初始化账号
        val info = AndroidKit.getStringPreference("user_info", "")
        // TextUtils.isEmpty covers both a missing value (the default here is "") and a stored
        // empty string. Each time this branch runs, a new uuid overwrites the stored one.
        if (TextUtils.isEmpty(info)) {
            val uuid = UUID.randomUUID().toString()
            AndroidKit.setPreference("uuid", uuid)
            val attr = HashMap<String, Any>()
            attr["terminalNo"] = uuid
            // The LoginModel handler below is empty, so a successful login changes nothing here.
            // Failures reach the RetTypes.Error handler.
            Requestor.Account.Login("login/byTerminalNo", attr)
        }

        val inflater = layoutInflater
        val view1 = inflater.inflate(R.layout.item_view_guide1, null)
        val view2 = inflater.inflate(R.layout.item_view_guide2, null)
        val view3 = inflater.inflate(R.layout.item_view_guide3, null)
        // List order is page order, so view3 sits at index 2, which is the position onPageSelected
        // treats as the last page.
        val array = mutableListOf<View>(view1, view2, view3)

        getMHelper()?.setClick(R.id.start_open, View.OnClickListener {
            val isSelected: Boolean = check_btn.isChecked
            if (isSelected) {
                AndroidKit.setPreference("first_install", true)

                val wxLoginState =
                    AndroidKit.getIntPreference("wx_login_state", 0)
                // A value of 0, which is also the default when unset, opens AccountActivity; any
                // other value opens MainActivity. Either way the guide finishes.
                if (wxLoginState == 0) {
                    AccountActivity.open(this)
                } else {
                    MainActivity.open(this)
                }
                finish()
            } else {
                ToastEx.show("请先同意并勾选协议政策")
            }
        })

        // Span end offsets are exclusive. In this 21-character text, 3..14 covers indices 3 to 13,
        // the first bracketed title including its brackets, and 15..21 covers indices 15 to 20,
        // the second title up to the last character. Editing the text means recomputing both
        // pairs.
        val ssb = SpannableStringBuilder("已同意《知呀许可及服务协议》及《隐私政策》")
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ProtocolActivity.open(this@GuideActivity, ProtocolActivity.TYPE_AGREEMENT)
            }

            override fun updateDrawState(ds: TextPaint) {
                // 不调用 super，取消下划线
                ds.color = Color.parseColor("#D6424A")
            }
        }
        val secondClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ProtocolActivity.open(this@GuideActivity, ProtocolActivity.TYPE_PRIVACY)
            }

            override fun updateDrawState(ds: TextPaint) {
                // 不调用 super，取消下划线
                ds.color = Color.parseColor("#D6424A")
            }
        }

        ssb.setSpan(clickableSpan, 3, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(secondClick, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tip_protocol.text = ssb
        // Without LinkMovementMethod the TextView does not dispatch touches to
        // ClickableSpan.onClick, so neither protocol link would open.
        tip_protocol.movementMethod = LinkMovementMethod.getInstance()

        val adapter = ViewPagerAdapter(array)
        viewpager.adapter = adapter
        // Links the indicator to the pager. onPageSelected also sets the selection explicitly.
        pageIndicatorView.setViewPager(viewpager)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                pageIndicatorView.selection = position
                isLastPage = (position == 2)
                // On the last page the indicator's bottom margin grows to 56dp to make room for
                // ll_opt; other pages restore 29dp and hide ll_opt. The cast assumes the
                // indicator's parent is a PercentFrameLayout.
                if (isLastPage) {
                    ll_opt.visibility = View.VISIBLE
                    val layoutParams =
                        pageIndicatorView.layoutParams as PercentFrameLayout.LayoutParams
                    layoutParams.bottomMargin =
                        resources.getDimension(R.dimen.dp_56).toInt()
                    pageIndicatorView.layoutParams = layoutParams
                } else {
                    val layoutParams1 =
                        pageIndicatorView.layoutParams as PercentFrameLayout.LayoutParams
                    layoutParams1.bottomMargin =
                        resources.getDimension(R.dimen.dp_29).toInt()
                    pageIndicatorView.layoutParams = layoutParams1
                    ll_opt.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Holds pre-inflated views instead of creating them. instantiateItem returns the view itself
     * as the page key, so isViewFromObject is an identity check, and destroyItem detaches that
     * same instance.
     */
    class ViewPagerAdapter(private val viewList: List<View>) : PagerAdapter() {

        override fun getCount(): Int = viewList.size

        override fun isViewFromObject(view: View, o: Any): Boolean = o === view

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(viewList[position])
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position], 0)
            return viewList[position]
        }
    }

    override fun onDestroy() {
        // Clears the guide flag before the base class tears down.
        FunctorHelper.setGuideEnable(false)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Unlike the list screen, no needHandle filter is applied here, so every RetTypes.Error
        // event delivered while registered triggers reLoginTerminal and a toast.
        reLoginTerminal(error.code)
        ToastEx.show(error.errorMsg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
    }

    companion object {

        fun open(context: Context): Boolean {
            val intent = Intent(context, GuideActivity::class.java)
            // CLEAR_TOP finishes activities above an existing GuideActivity in the task instead of
            // stacking a second one. The return value is whatever IntentHelper.OpenIntent reports.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
