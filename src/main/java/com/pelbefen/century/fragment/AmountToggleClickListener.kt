/*
 * Click handler for a reward amount picker that switches between choosing a preset amount from the
 * list and typing a custom one. The toggle label's own text holds the state: each click flips it
 * and the title, and shows exactly one of the list and the input field.
 */
package com.pelbefen.century.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class AmountToggleClickListener(private val otherAmount: TextView,private val title: TextView,private val recyclerView: RecyclerView,private val inputAmount: EditText) : View.OnClickListener {
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {

        val toggleText = otherAmount.text.toString().trim { it <= ' ' }

        // Text matching neither caption falls through both branches, so the click changes nothing.
        when (toggleText) {
            "其他金额" -> {
                otherAmount.text = "固定金额"
                title.text = "请输入打赏金额"
                recyclerView.visibility = View.GONE
                inputAmount.visibility = View.VISIBLE
            }
            "固定金额" -> {
                otherAmount.text = "其他金额"
                title.text = "请选择打赏金额"
                recyclerView.visibility = View.VISIBLE
                inputAmount.visibility = View.GONE
            }
        }
    }
}
