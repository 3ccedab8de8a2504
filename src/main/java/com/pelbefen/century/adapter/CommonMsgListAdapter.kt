/*
 * Shows PageInfo messages in a RecyclerView: each row gets a title, content, time, an unread
 * bubble and an icon chosen by type. The adapter owns msgLists. swapData replaces its contents and
 * redraws every row. The click listener is set once per holder and, when tapped, reads the item at
 * the holder's current position, showing a toast for types 1 and 2.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.model.PageInfo

class CommonMsgListAdapter(val context: Context) : RecyclerView.Adapter<CommonMsgListAdapter.CommonListViewHolder>(){
    /**
     * swapData copies elements into this list, so the caller's list object is never held here.
     */
    val msgLists:ArrayList<PageInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_message_view, parent,false)
        val msgHolder = CommonListViewHolder(view)
        // The listener is attached once per holder. Holders are reused for other rows, so it looks
        // up adapterPosition at click time rather than keeping a bound position.
        msgHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Types other than 1 and 2 do nothing on click.
                when(msgLists[msgHolder.adapterPosition].type){
                    1-> ToastEx.show("1")
                    2-> ToastEx.show("2")
                }
            }
        })
        return msgHolder
    }

    override fun getItemCount(): Int {
        return msgLists.size
    }

    override fun onBindViewHolder(holder: CommonListViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class CommonListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(position: Int){
            itemView.findViewById<TextView>(R.id.msg_title).text = msgLists[position].title
            itemView.findViewById<TextView>(R.id.msg_content).text = msgLists[position].content
            itemView.findViewById<TextView>(R.id.msg_date).text = msgLists[position].createTime
            // An isRead of 0 shows the bubble and any other value hides it. Both branches set
            // visibility because a recycled view keeps the previous row's state.
            if(msgLists[position].isRead==0){
                itemView.findViewById<View>(R.id.tip_bubble).visibility = View.VISIBLE
            }else{
                itemView.findViewById<View>(R.id.tip_bubble).visibility = View.GONE
            }

            // Type 2 switches to the active icon, while type 1 and any other type keep the system
            // icon.
            var icId = R.drawable.ic_sys_notify
            when(msgLists[position].type){
                1->icId = R.drawable.ic_sys_notify
                2->icId = R.drawable.ic_active_notify
            }
            itemView.findViewById<ImageView>(R.id.iv_msg).setImageResource(icId)
        }
    }

    fun swapData(data: ArrayList<PageInfo>){
        msgLists.clear()
        msgLists.addAll(data)
        notifyDataSetChanged()
    }

}
