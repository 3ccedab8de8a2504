/*
 * Lets the user pick a number of points from a bottom sheet and turns them into a deduction at 100
 * points per yuan. `newInstance` passes in the balance, and `initView` clamps it and builds a
 * three-column grid. The adapter callback stores the picked amount in `mIntegral` and updates the
 * preview line. The confirm button then checks `mIntegral` again against the balance and reports
 * `(true, money, points)` through `selectIntegralListener`. Closing the sheet reports `(false, 0f,
 * 0)`, so the listener must be set before the user taps.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.IntegralAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.utils.DeviceUtil

class IntegralDialog : BaseDialog() {

    companion object {
        private const val KEY_INTEGRAL = "integral"

        /**
         * @param integral 用户剩余积分
         */
        @JvmStatic
        fun newInstance(integral: Int): IntegralDialog {
            return IntegralDialog().apply {
                arguments = Bundle().apply {
                    putInt(KEY_INTEGRAL, integral)
                }
            }
        }
    }

    private var availableIntegral: TextView? = null
    private var integralConvert: TextView? = null
    private var integralRecyclerView: RecyclerView? = null
    /**
     * These six labels are handed to the adapter, and with three columns they fill two rows.
     */
    private var amountList: List<String> = mutableListOf("200积分", "400积分", "600积分", "800积分", "1000积分", "输入积分")
    private var integralAdapter: IntegralAdapter? = null
    private var userIntegral: Int = 0//用户剩余积分
    /**
     * The adapter callback writes this value and the confirm button reads it. Every failed confirm
     * resets it to 0.
     */
    private var mIntegral: Int = 0//用户选择的积分
    /**
     * This is only set when confirm succeeds, for example 300 points gives 3.0.
     */
    private var mCovertAmount: Float = 0f//积分兑换的金额
    var selectIntegralListener: OnSelectIntegralListener? = null     //积分选择接口

    override fun getDialogTag() = IntegralDialog::class.java.simpleName

    override fun initView() {
        arguments?.let {
            userIntegral = it.getInt(KEY_INTEGRAL)
            // A negative balance is treated as 0, so `hasEnough` reports that there are no points.
            if (userIntegral < 0) {
                userIntegral = 0
            }
        }
        mHelper?.let {
            println("TAG    selectedIntegral -->>> userIntegral  :  $userIntegral")
            integralRecyclerView = it.getView(R.id.integral_rv)
            availableIntegral = it.getView(R.id.available_integral)
            availableIntegral?.text = "可用积分：$userIntegral"
            integralConvert = it.getView(R.id.deduction_detail)
            integralRecyclerView?.let {
                val integralLayoutManager = GridLayoutManager(context, 3)
                integralAdapter = IntegralAdapter(
                    context!!,
                    amountList
                )
                // All four sides use the same `dp_8` spacing.
                val spaceMap = HashMap<String, Int>()
                spaceMap["top_decoration"] = context?.resources?.getDimension(R.dimen.dp_8)!!.toInt()
                spaceMap["left_decoration"] =
                    context?.resources?.getDimension(R.dimen.dp_8)!!.toInt()
                spaceMap["right_decoration"] =
                    context?.resources?.getDimension(R.dimen.dp_8)!!.toInt()
                spaceMap["bottom_decoration"] =
                    context?.resources?.getDimension(R.dimen.dp_8)!!.toInt()
                it.addItemDecoration(SpaceItemDecoration(spaceMap))
                integralAdapter?.callback = (object : IntegralAdapter.OnSelectedIntegralCallback {
                    override fun selectedIntegral(integral: String) {
                        if (!TextUtils.isEmpty(integral)) {
                            val selectedIntegral =
                                integral.toInt() //积分只能是100积分的整数倍
                            // The value is stored before any check, which is why the confirm
                            // button validates it again.
                            mIntegral = selectedIntegral
                            if (selectedIntegral >= 100) {//输入积分不能小于100积分
                                // `hasEnough` shows a toast as a side effect. Any pick of 100 or
                                // more while the balance is at most 100 toasts on every selection.
                                if (hasEnough(selectedIntegral)) {//当积分不足时直接无积分可用
                                    if (selectedIntegral <= userIntegral) {
                                        // With a pick of 300 and a balance of 500, the deduction
                                        // is 3.0, and the preview reads "抵扣￥3.0  使用300积分".
                                        val deduction = selectedIntegral / 100f
                                        // A pick such as 250 is not a multiple of 100, so the
                                        // preview is hidden instead of showing 2.5.
                                        if (selectedIntegral % 100 == 0) {
                                            integralConvert?.visibility = View.VISIBLE
                                            integralConvert?.text =
                                                "抵扣￥${deduction}  使用${selectedIntegral}积分"
                                        } else {
                                            integralConvert?.visibility = View.GONE
                                        }
                                    } else if (selectedIntegral > userIntegral) {
                                        integralConvert?.visibility = View.GONE
                                    }

                                } else {
                                    integralConvert?.visibility = View.GONE
                                }

                            } else {
                                integralConvert?.visibility = View.GONE
                            }
                        } else {
                            integralConvert?.visibility = View.GONE
                        }

                    }
                })

                it.layoutManager = integralLayoutManager
                it.adapter = integralAdapter
            }
            it.setClick(R.id.btn_close) {
                // Closing reports "not used" with zero money and zero points before dismissing.
                selectIntegralListener?.selectIntegral(false, 0f, 0)
                dismiss()
            }
            //确定
            it.setClick(R.id.sure_btn) {
                // With a balance of 500 and `mIntegral` at 300, every check passes.
                // `mCovertAmount` becomes 3.0 and the listener gets `(true, 3.0f, 300)`.
                if (mIntegral >= 100) {//输入积分不能小于100积分
                    if (hasEnough(mIntegral)) {
                        if (mIntegral <= userIntegral) {
                            // A non-multiple such as 350 resets the selection and returns without
                            // dismissing, so the user can pick again.
                            if (mIntegral % 100 != 0) {
                                mIntegral = 0
                                mCovertAmount = 0f
                                ToastEx.show("积分的数量应为100的整数倍")
                                return@setClick
                            }
                            val deduction: Float = mIntegral / 100f
                            mCovertAmount = deduction
                        } else if (mIntegral > userIntegral) {
                            // The balance is too small for the amount picked, for example 600
                            // picked with only 500 available.
                            mIntegral = 0
                            mCovertAmount = 0f
                            ToastEx.show("您的积分不够兑换")
                            return@setClick
                        }
                    } else {
                        mIntegral = 0
                        mCovertAmount = 0f
                        ToastEx.show("您的积分不够兑换")
                        return@setClick
                    }
                    // Only reached once the balance checks have passed.
                    selectIntegralListener?.selectIntegral(true, mCovertAmount, mIntegral)
                    dismiss()
                } else {
                    // Below 100 (including nothing picked) only `mIntegral` is reset. The dialog
                    // stays open and the listener is not called.
                    mIntegral = 0
                    ToastEx.show("积分的数量应为100的整数倍")
                }
            }
        }
    }

    /**
     * 判断积分是否可用
     */
    fun hasEnough(integral: Int): Boolean {
        // The branches are checked in order. A zero balance is caught first, so the next range
        // only ever matches 1 to 100.
        return when {
            userIntegral == 0 -> {//积分无
                ToastEx.show("您没有积分可兑换")
                false
            }
            // A balance of exactly 100 is rejected, so `true` needs at least 101 points.
            userIntegral in 0..100 -> {//积分小于等于100积分时，使用积分抵扣红包不可用
                ToastEx.show("抱歉！您的积分不够兑换。")
                false
            }
            else -> {//积分大于100积分
                true
            }

        }
    }

    override fun getLayoutId() = R.layout.dialog_intergral

    override fun gravity() = Gravity.BOTTOM

    /**
     * The height is 60% of the screen, for example 1200 px on a 2000 px screen.
     */
    override fun windowHeight(): Int = (DeviceUtil.getScreenHeight(context) * 0.6).toInt()

    interface OnSelectIntegralListener {
        fun selectIntegral(sure: Boolean, money: Float, integral: Int)
    }

}
