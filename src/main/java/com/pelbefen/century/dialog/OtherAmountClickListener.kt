/*
 * Switches the reward amount input between a preset list and free entry, using the button's own
 * trimmed label as the current state.
 */
package com.pelbefen.century.dialog

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

internal class OtherAmountClickListener(
    private val otherAmount: TextView,
    private val title: TextView,
    private val recyclerView: RecyclerView,
    private val inputAmount: EditText
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val text = otherAmount.text.toString().trim { it <= ' ' }
        // 其他金额 switches to free entry with the EditText shown, and 固定金额 switches back to the
        // RecyclerView list. Any other label leaves all views unchanged.
        if (text == "其他金额") {
            otherAmount.text = "固定金额"
            title.text = "请输入打赏金额"


            recyclerView.visibility = View.GONE
            inputAmount.visibility = View.VISIBLE
        } else if (text == "固定金额") {
            otherAmount.text = "其他金额"
            title.text = "请选择打赏金额"

            recyclerView.visibility = View.VISIBLE
            inputAmount.visibility = View.GONE
        }
    }
}
