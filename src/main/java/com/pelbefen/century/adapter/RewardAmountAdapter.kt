/*
 * Shows selectable amount options and keeps exactly one selected position, reporting the chosen
 * price as a string through callback. A click stores the tapped position, rebinds every row and
 * then computes the price. In live mode, the price is the list entry with ￥ stripped. Otherwise,
 * position 0 yields a random amount, other rows yield their text with 元 stripped, and the last row
 * turns into an edit field once selected and reports what is typed.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.utils.DoubleUtil

class RewardAmountAdapter(val context: Context, private val amountList: List<String>, var liveReward: Boolean = false) :
    RecyclerView.Adapter<RewardAmountAdapter.AmountHolder>() {

    /**
     * Starts at 0, so the first option is selected before any click, and binding it fires the
     * callback.
     */
    private var currentPosition = 0

    var callback: OnSelectedAmountCallback? = null

    interface OnSelectedAmountCallback {
        fun selectedAmount(price: String)
    }

    inner class AmountHolder(item: View) : RecyclerView.ViewHolder(item) {
        fun bind(position: Int) {
            if (!liveReward) {
                // The edit field shows only on the last row, and only while that row is the
                // selection. Every other case resets the row to its fixed-amount text.
                if (currentPosition == amountList.size - 1 && position == amountList.size - 1) {
                    itemView.findViewById<EditText>(R.id.change_amount).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(R.id.change_amount).requestFocus()
                    itemView.findViewById<TextView>(R.id.fixed_amount).visibility = View.GONE
                } else {
                    itemView.findViewById<EditText>(R.id.change_amount).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.fixed_amount).visibility = View.VISIBLE
                }
            }

            if (position == 0) {
                if (!liveReward) {
                    itemView.findViewById<TextView>(R.id.fixed_amount).textSize = 15f
                    if (currentPosition == position) {
                        // Each rebind of a selected row 0 reports a fresh random amount. For
                        // example, Math.random() of 0.5 gives 0.5*3+0.1 = 1.6 before formatting,
                        // and the range is 0.1 up to 3.1. A click on row 0 therefore reports one
                        // value from the click handler and another from the rebind that
                        // notifyDataSetChanged causes.
                        callback?.selectedAmount(DoubleUtil.format2(Math.random() * 3 + 0.1))
                    }
                } else {
                    if (currentPosition == position) {
                        callback?.selectedAmount(amountList[currentPosition].trim().replace("￥", ""))
                    }
                }
            }

            // Setting isSelected lets state-based drawables on both views mark the current choice.
            itemView.findViewById<TextView>(R.id.fixed_amount).isSelected = currentPosition == position
            itemView.findViewById<FrameLayout>(R.id.fl_amount).isSelected = currentPosition == position
            itemView.findViewById<TextView>(R.id.fixed_amount).text = amountList[position]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountHolder {
        val item = LayoutInflater.from(context).inflate(R.layout.item_amount_view, parent, false)
        val holder = AmountHolder(item)

        item.setOnClickListener {
            currentPosition = holder.adapterPosition
            // The rebind runs later, so the price below is computed first.
            notifyDataSetChanged()

            val price = if (!liveReward) {
                if (currentPosition != 0) {
                    val p = holder.itemView.findViewById<TextView>(R.id.fixed_amount).text.toString()
                    // For example, a row text of "10元" reports "10".
                    p.trim().replace("元", "")
                } else {
                    /* Random prices between 0.10 and 3.10 */
                    DoubleUtil.format2(Math.random() * 3 + 0.1)
                }
            } else {
                // For example, "￥5" reports "5".
                amountList[currentPosition].trim().replace("￥", "")
            }

            callback?.selectedAmount(price)
        }

        item.findViewById<EditText>(R.id.change_amount)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // Only the last row reports typed text. That text is sent unparsed and may be
                    // empty.
                    currentPosition = holder.adapterPosition
                    if (currentPosition == amountList.size - 1) {
                        callback?.selectedAmount(p0.toString())
                    }
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
        return holder
    }

    override fun getItemCount(): Int {
        return if (amountList.size > 0) amountList.size else 0
    }

    override fun onBindViewHolder(holder: AmountHolder, position: Int) {
        holder.bind(position)
    }
}
