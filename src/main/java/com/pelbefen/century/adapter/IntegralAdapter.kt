/*
 * Shows a selectable list of amount strings, where the last entry acts as a free-input field.
 * currentPosition holds the one selected index. A tap updates it and rebinds every row, and bind
 * uses it to mark the selected row and to swap the last row's fixed label for an EditText. Fixed
 * amounts reach callback on tap, while the typed amount reaches it from the EditText's text
 * watcher as the user edits.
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

class IntegralAdapter(val context: Context,private var integralList:List<String>?=null) : RecyclerView.Adapter<IntegralAdapter.IntegralHolder>() {

    var callback: OnSelectedIntegralCallback? = null

    interface OnSelectedIntegralCallback{
        fun selectedIntegral(integral:String)
    }
    /**
     * -1 means nothing is selected, so no row is marked until the first tap.
     */
    private var currentPosition:Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntegralHolder {
        val holder = IntegralHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.item_amount_view,
                    parent, false
                )
        )
        holder.itemView.setOnClickListener {
            integralList?.let {
                // A tap on the last row only changes selection; the rebind then reveals the input
                // field.
                currentPosition = holder.adapterPosition
                notifyDataSetChanged()
                // The last item is the free-input amount, reported by the text watcher instead
                if (currentPosition != it.size-1){
                    // Trims and then strips the literal suffix before reporting; for example, "
                    // 100积分" becomes "100".
                    val integral = it[currentPosition].trim().replace("积分", "")
                    callback?.selectedIntegral(integral)
                }

            }
        }
        holder.itemView.findViewById<EditText>(R.id.change_amount).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every edit, including an empty string after deleting, but reports only when
            // this holder sits at the last index. It also overwrites currentPosition with this
            // holder's position without rebinding.
            override fun afterTextChanged(s: Editable?) {
                integralList?.let {
                    currentPosition = holder.adapterPosition
                    if (currentPosition == it.size-1){
                        callback?.selectedIntegral(s.toString())
                    }
                }
            }

        })
        return holder
    }

    override fun getItemCount(): Int {
        return integralList?.size?:0
    }

    override fun onBindViewHolder(holder: IntegralHolder, position: Int) {
        holder.bind(position)
    }


    inner class IntegralHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position:Int){
            integralList?.let {
                // The EditText shows only while the last row is both selected and being bound; for
                // example, with 4 items and currentPosition 3, row 3 shows the input and rows 0 to
                // 2 show fixed text.
                if (currentPosition == it.size-1 && position==it.size-1){
                    itemView.findViewById<EditText>(R.id.change_amount).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(R.id.change_amount).requestFocus()
                    itemView.findViewById<TextView>(R.id.fixed_amount).visibility = View.GONE
                }else{
                    itemView.findViewById<EditText>(R.id.change_amount).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.fixed_amount).visibility = View.VISIBLE
                }


                // The label and its frame share the same selected state, so the selector styling
                // on both follows currentPosition.
                itemView.findViewById<TextView>(R.id.fixed_amount).isSelected = currentPosition == position
                itemView.findViewById<FrameLayout>(R.id.fl_amount).isSelected = currentPosition == position
                // The fixed text is set even when that view is hidden, so it is correct once
                // selection moves away.
                itemView.findViewById<TextView>(R.id.fixed_amount).text = it[position]

            }

        }
    }
}
