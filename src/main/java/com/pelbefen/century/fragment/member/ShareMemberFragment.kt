/*
 * Shows a membership purchase screen whose layout and button labels come from two network replies
 * delivered as EventBus events. init registers on the bus, reads the "action" argument and fires a
 * status request and a goods request. The replies are handled on the main thread: status info
 * picks the button layout and labels, goods info fills the cover, name and price, and errors
 * become toasts. When action equals "member_buy_team_up", both handlers switch to the three-person
 * team-up layout.
 */
package com.pelbefen.century.fragment.member

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.activity.MemberActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes

import java.text.ParseException
import java.text.SimpleDateFormat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareMemberFragment : BaseFragment() {

    /**
     * Read from arguments in init. It stays null if the key is absent, which selects the
     * non-team-up paths in both handlers.
     */
    private var action: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_share
    }

    /**
     * Assigned only when a status reply arrives, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var statusInfo: RetTypes.Member.MemberStatusInfo

    override fun initView(savedInstanceState: Bundle?) {
        viewHelper?.setClick(R.id.btn_give_friend) {
            // 送给朋友
            MemberActivity.openToType(context, "member_buy_give_friend")
        }

        viewHelper?.setClick(R.id.btn_buy_share) {
            ToastEx.show("此功能在开发中！！")

        }

        // The handler branches on the button's current text, which the reply handlers set. "去学习"
        // appears for members with more than 9 days left, and "立即支付" appears in team-up mode. Any
        // other label, including the initial one, opens the team-up purchase screen.
        viewHelper?.setClick(R.id.btn_team_up) {
            // 三人成团

            val content = requireView().findViewById<TextView>(R.id.btn_team_up).text.toString()
            if (content == "去学习") {
                ToastEx.show("暂时不知道去哪儿！！")
            } else if (content.contains("立即支付")) {
                ToastEx.show("此功能在开发中！！")
            } else {

                MemberActivity.openToType(context, "member_buy_team_up")

            }
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // The !! throws if the fragment was built without arguments; newInstance always supplies
        // them.
        action = arguments!!.getString("action")

        // The bus is registered first so the reply events of these two requests find this
        // subscriber.
        Requestor.Member.getMemberStatusInfo("cont/user/rights/get/super/v2")
        Requestor.Member.getMemberGoodsInfo("cont/rights/get/super")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(ParseException::class)
    fun handle_protocol(ret: RetTypes.Member.MemberStatusInfo) {
        statusInfo = ret

        // Team-up mode skips the date logic entirely. A null or empty expiryEndTime leaves both
        // buttons as the layout defines them.
        if (action == "member_buy_team_up") {
            configTeamupLayout()
        } else if (!TextUtils.isEmpty(ret.expiryEndTime)) {
            // The date is parsed at midnight in the default time zone. A malformed date raises
            // ParseException out of the handler.
            val format = SimpleDateFormat("yyyy-MM-dd").parse(ret.expiryEndTime)
            val time = format.time - System.currentTimeMillis()

            // The division truncates toward zero. For example, 9.5 days (820800000 ms) gives 9,
            // which is not above 9, so the layout stays unchanged. An already expired date gives 0
            // or a negative count.
            setMembershipPeriodButtonState(time / (24 * 60 * 60 * 1000))

            setMemberBuyButtonText(ret, time)

        }


    }

    /**
     * 更改布局为三人团布局
     */
    private fun configTeamupLayout() {

        // Only the quota text and the team-up button remain in the row. The margins are cleared
        // and the weight is set to 1 so the button fills the space left by the hidden views.
        requireView().findViewById<TextView>(R.id.quota_left).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.btn_give_friend).visibility = View.GONE
        requireView().findViewById<View>(R.id.line2).visibility = View.GONE
        requireView().findViewById<View>(R.id.line4).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.btn_original_price).visibility = View.GONE

        val layoutParams =
            requireView().findViewById<TextView>(R.id.btn_team_up).layoutParams as LinearLayout.LayoutParams
        layoutParams.bottomMargin = 0
        layoutParams.topMargin = 0
        layoutParams.rightMargin = 0
        layoutParams.leftMargin = 0
        layoutParams.weight = 1f

        requireView().findViewById<TextView>(R.id.btn_team_up).layoutParams = layoutParams
        requireView().findViewById<TextView>(R.id.btn_team_up)
            .setBackgroundDrawable(context?.resources?.getDrawable(R.drawable.shape_rect_bg_f63935))

    }

    /**
     * 设置 购买按钮 文本
     */
    private fun setMemberBuyButtonText(
        ret: RetTypes.Member.MemberStatusInfo,
        time: Long
    ) {
        var btnOriginPriceText = ""
        var btnTeamUpText = ""
        // Non-members get only a price label. For members, a future expiry more than 9 days away
        // gives a renew-plus-date label and "去学习". A closer expiry gives both price labels. If
        // time is 0 or less, both strings stay empty and both buttons are cleared.
        if (ret.isRights == 0) {
            btnOriginPriceText = "${ret.price}元/年 立即入学"
        } else {

            if (time > 0) {

                // 已经是会员的情况
                if (time / (24 * 60 * 60 * 1000) > 9) {
                    btnOriginPriceText = " 立即续费 \n${ret.expiryEndTime}到期"
                    btnTeamUpText = "去学习"
                } else {
                    btnOriginPriceText = "${ret.price}元/年 立即续费"
                    btnTeamUpText = "${ret.groupPrice}元/年 3人组队入学"
                }

            }

        }


        val spannableString = SpannableStringBuilder(btnOriginPriceText)
        // Every label in this branch starts with the price, so the spans index from it. With price
        // 199 the text is "199元/年 立即续费": characters 0–3 are scaled 1.6x, 3–6 ("元/年") are scaled
        // 1.2x, and 0–6 are colored.
        if (btnOriginPriceText.isNotEmpty() && !btnOriginPriceText.contains("到期")) {

            spannableString.setSpan(
                RelativeSizeSpan(1.6f),
                0,
                ret.price.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannableString.setSpan(
                RelativeSizeSpan(1.2f),
                ret.price.toString().length,
                ret.price.toString().length + 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#F6501D")),
                0,
                ret.price.toString().length + 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

        } else if (btnOriginPriceText.contains("到期")) {
            // The first 6 characters are " 立即续费 ", counting the leading and trailing spaces. They
            // are enlarged, while the expiry date on the second line keeps the normal size.
            spannableString.setSpan(RelativeSizeSpan(1.5f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 显示到期日期时的字体颜色
            requireView().findViewById<TextView>(R.id.btn_original_price)
                .setTextColor(Color.parseColor("#846454"))
        }

        requireView().findViewById<TextView>(R.id.btn_original_price).text = spannableString

        val spannableString2 = SpannableStringBuilder(btnTeamUpText)
        if (btnTeamUpText.isNotEmpty() && !btnTeamUpText.contains("去学习")) {
            // Only the group price label reaches here. The first space follows "元/年", so the
            // single character after it, the "3", is enlarged.
            val indexOf = spannableString2.indexOf(" ")

            spannableString2.setSpan(
                RelativeSizeSpan(1.9f / 1.4f),
                indexOf + 1,
                indexOf + 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        requireView().findViewById<TextView>(R.id.btn_team_up).text = spannableString2


    }

    /**
     * 重置价格购买按钮状态
     */
    private fun setMembershipPeriodButtonState(day: Long) {

        // The same more-than-9-days threshold as setMemberBuyButtonText, so this two-button layout
        // appears together with the renew-and-date labels.
        if (day > 9) {
            // 会员剩余超过9天时，隐藏分隔线并调整两个按钮的布局

            requireView().findViewById<View>(R.id.line2).visibility = View.GONE
            requireView().findViewById<View>(R.id.line4).visibility = View.GONE

            var layoutParams = requireView().findViewById<TextView>(R.id.btn_original_price).layoutParams as LinearLayout.LayoutParams
            layoutParams.bottomMargin = 0
            layoutParams.topMargin = 0
            layoutParams.weight = 1f
            requireView().findViewById<TextView>(R.id.btn_original_price).layoutParams = layoutParams

            requireView().findViewById<TextView>(R.id.btn_original_price)
                .setBackgroundDrawable(context?.resources?.getDrawable(R.drawable.shape_rect_bg_fef9f3))

            layoutParams = requireView().findViewById<TextView>(R.id.btn_team_up).layoutParams as LinearLayout.LayoutParams
            layoutParams.bottomMargin = 0
            layoutParams.topMargin = 0
            layoutParams.rightMargin = 0
            layoutParams.weight = 1f
            requireView().findViewById<TextView>(R.id.btn_team_up).layoutParams = layoutParams
            requireView().findViewById<TextView>(R.id.btn_team_up)
                .setBackgroundDrawable(context?.resources?.getDrawable(R.drawable.shape_rect_bg_f63935))

        }
    }


    /**
     * handle_protocal is overloaded by parameter type, and EventBus calls the one whose parameter
     * class matches the posted event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocal(ret: RetTypes.Member.MemberGoodsInfo) {
        setMemberInfo(ret)

    }

    private fun setMemberInfo(ret: RetTypes.Member.MemberGoodsInfo) {
        ImageUtil.setImage(
            null,
            null,
            this@ShareMemberFragment,
            requireView().findViewById(R.id.logo),
            ret.cover,
            .03125f,
            R.drawable.ic_default_video
        )

        requireView().findViewById<TextView>(R.id.member_type).text = ret.name
        requireView().findViewById<TextView>(R.id.membership_validity).text = "${ret.name} 一年 会期"
        // In team-up mode the button label contains "立即支付", which the click handler in initView
        // checks. configTeamupLayout never sets the text, so the order of the two replies does not
        // change this label.
        if (action == "member_buy_team_up") {
            requireView().findViewById<TextView>(R.id.membership_price).text = "需要支付：${ret.groupPrice}元"
            requireView().findViewById<TextView>(R.id.btn_team_up).text = "${ret.groupPrice}元 立即支付"
            requireView().findViewById<TextView>(R.id.im_content).text = context?.resources?.getString(R.string.member_explain_content_one)

        } else {
            requireView().findViewById<TextView>(R.id.membership_price).text = "需要支付：${ret.price}元"
        }
    }

    /**
     * Failed requests arrive as this event type and only show their message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocal(error: RetTypes.Error) {
        ToastEx.show(error.errorMsg)
    }

    companion object {
        /**
         * The action string stored here is the one init reads back under the same "action" key.
         */
        @JvmStatic
        fun newInstance(action: String) =
            ShareMemberFragment().apply {
                arguments = Bundle().apply {
                    putString("action", action)
                }
            }
    }
}
