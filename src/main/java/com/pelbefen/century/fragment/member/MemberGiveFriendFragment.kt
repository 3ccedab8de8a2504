/*
 * A screen for buying a member item as a gift: it asks for the item's details, keeps a purchase
 * count, and sends the user to payment. The item details arrive through EventBus, not as a return
 * value, and are stored in goodInfo. The pay button, the total and the price views all read
 * goodInfo. The count can be changed three ways: the plus and minus buttons, or the preset radio
 * buttons. Each way updates mCurrentCount and then refreshes the count and total text views, while
 * the radio group and the count are kept in step with each other.
 */
package com.pelbefen.century.fragment.member

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberGiveFriendFragment :
    BaseFragment() {





    override fun getLayoutId(): Int {
        return (R.layout.fragment_member_give_friend)
    }

    override fun initView(savedInstanceState: Bundle?) {


        viewHelper?.setClick(
            R.id.pay_now,
            View.OnClickListener {
                // The checks run in order. With no login the user goes to the account screen. With
                // a login but no bound phone they go to phone login. With a count below 1 the
                // purchase is refused. A missing preference reads as 0, so it counts as not done.
                if (AndroidKit.getIntPreference("wx_login_state", 0) == 0) {
                    AccountActivity.open(requireContext())
                    return@OnClickListener
                }
                if (AndroidKit.getIntPreference("register_state", 0) == 0) {
                    ToastEx.show("请绑定手机号！！！")
                    AccountActivity.openToType(requireContext(), "account_login_phone")
                    return@OnClickListener
                }
                if (mCurrentCount < 1) {
                    ToastEx.show("数量不能小于1")
                    return@OnClickListener
                }
                // If the item details have not arrived yet, the tap does nothing. The order amount
                // is the count times the unit price, for example 10 × 30 = 300.
                goodInfo?.let {
                    PayActivity.open(requireContext(), OrderParam(it.id, 1, mCurrentCount * it.price, 3, mCurrentCount,
                        0, 0, 0, 0, OrderType.ORDER_TYPE_SEND_FRIEND.ordinal))
                }
        }
        )



        viewHelper?.setClick(
            R.id.subtract, View.OnClickListener
            {

                // Minus never goes below 1. The count starts at 0, though, so the pay check above
                // is still needed.
                if(mCurrentCount<=1){
                    ToastEx.show("数量不能小于1")
                }else{
                    mCurrentCount--

                    changeRadioButtonState()
                    changeBuyCount()
                }


            }
        )

        viewHelper?.setClick(
            R.id.add,
             View.OnClickListener

        {
            // There is no upper limit on the count.
            mCurrentCount++
            changeRadioButtonState()
            changeBuyCount()
        }
        )
    }


    private fun changeBuyCount()
    {
        // Every count change goes through here, so the count label and the total stay in step.
        requireView().findViewById<TextView>(R.id.count).text = mCurrentCount.toString()
        updatePrice()
    }


    private fun updatePrice()
    {
        goodInfo?.let {
            // Before the item details arrive, the total is left as it is.
            requireView().findViewById<TextView>(R.id.total_price).text = (mCurrentCount*it.price).toString()
        }
    }


    private fun changeRadioButtonState() {
        // Only the counts 3, 10, 20 and 50 match a preset. Any other count unchecks every button,
        // so no preset looks selected. Checking a button here fires the group listener in init,
        // which sets the same count again and refreshes the views.
        when (mCurrentCount) {
            50 -> {
                requireView().findViewById<RadioButton>(R.id.rb_1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_2).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_4).isChecked = true
            }
            20 -> {
                requireView().findViewById<RadioButton>(R.id.rb_1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_2).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_3).isChecked = true
                requireView().findViewById<RadioButton>(R.id.rb_4).isChecked = false
            }
            10 -> {
                requireView().findViewById<RadioButton>(R.id.rb_1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_2).isChecked = true
                requireView().findViewById<RadioButton>(R.id.rb_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_4).isChecked = false
            }
            3 -> {
                requireView().findViewById<RadioButton>(R.id.rb_1).isChecked = true
                requireView().findViewById<RadioButton>(R.id.rb_2).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_4).isChecked = false
            }
            else -> {
                requireView().findViewById<RadioButton>(R.id.rb_1).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_2).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_3).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rb_4).isChecked = false
            }
        }
    }

    override fun init(savedInstanceState: Bundle?) {

        // The bus is registered before the request is sent, so the reply can reach the handlers
        // below.
        register_bus()

//        网络请求
        Requestor.Member.getMemberGoodsInfo("cont/rights/get/super")

        // The root view must already exist when init runs, because mRootView is force-unwrapped.
        val radioGroup: RadioGroup = mRootView!!.findViewById(R.id.rb_group)

        // Each preset button maps to a fixed count. Events for a button that is not checked,
        // such as none checked, are ignored and leave the count as it is.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (group.findViewById<RadioButton>(checkedId)?.isChecked != true) return@setOnCheckedChangeListener
            val checkedText = when (checkedId) {
                R.id.rb_1 -> {
                    "3"
                }
                R.id.rb_2 -> {
                    "10"
                }
                R.id.rb_3 -> {
                    "20"
                }
                R.id.rb_4 -> {
                    "50"
                }
                else -> {
                    "0"
                }

            }
            // An unknown button id gives a count of 0, which the pay button then refuses.
            mCurrentCount= checkedText.toInt()

            changeBuyCount()
        }

    }

//    网络请求回来
    private var goodInfo: RetTypes.Member.MemberGoodsInfo? = null

    /**
     * This value is shared by the buttons, the radio group, the total and the order.
     */
    private var mCurrentCount: Int = 0

    /**
     * The reply is handled on the main thread, so the views can be updated directly. goodInfo is
     * set before the views are filled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocel(ret: RetTypes.Member.MemberGoodsInfo) {
        goodInfo = ret
        setGoodsInfo(ret)
        mIsDataLoaded = true
    }


    private fun setGoodsInfo(ret: RetTypes.Member.MemberGoodsInfo) {
        ImageUtil.setImage(
            null, null, this,
            requireView().findViewById<ImageView>(R.id.member_logo),
            ret.cover, 1f / 32f
        )

        requireView().findViewById<TextView>(R.id.member_type).text = ret.name
        // This text is fixed and does not come from the reply.
        requireView().findViewById<TextView>(R.id.invalid_date).text = "有效期：一年"

        requireView().findViewById<TextView>(R.id.price).text = "￥" + ret.price.toString()
    }

    /**
     * This has the same name as the handler above. EventBus picks a handler by its parameter type,
     * so error replies only show a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocel(error: RetTypes.Error) {
        ToastEx.show(error.errorMsg)
    }



    companion object {
        @JvmStatic
        fun newInstance() =
            MemberGiveFriendFragment().apply {
                // The fragment is given an empty arguments bundle and takes no parameters.
                arguments = Bundle()
            }
    }
}
