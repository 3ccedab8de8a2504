/*
 * Displays message entries in a RecyclerView, one row per entry, with a title, content, creation
 * time, an unread bubble and an icon chosen by the entry's type. swapData replaces the shared
 * msgLists and redraws all rows. bind reads the row at its position from that list, and the click
 * listener set at holder creation reads the list again at click time. A click maps types 1 to 4 to
 * a list key string that is passed to MessageListActivity.openToType.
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
import com.pelbefen.century.activity.MessageListActivity
import com.pelbefen.century.net.RetTypes

import java.util.ArrayList

class MsgListAdapter(context: Context) : RecyclerView.Adapter<MsgListAdapter.MsgViewHolder>() {

    /**
     * Backing list, changed only by swapData. Both bind and the click listener index into it.
     */
    val msgLists: ArrayList<RetTypes.Message.MessageInfo> = arrayListOf()
    val context: Context = context

    /**
     * Inner so that bind can read the adapter's msgLists directly.
     */
    inner class MsgViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(position: Int) {
            with(itemView) {
                val title = this.findViewById<TextView>(R.id.msg_title)
                title.text = msgLists?.get(position)!!.title

                val content = this.findViewById<TextView>(R.id.msg_content)
                content.text = msgLists?.get(position)!!.content

                val date = this.findViewById<TextView>(R.id.msg_date)
                date.text = msgLists?.get(position)!!.createTime

                // An isRead of 0 shows the bubble and any other value hides it. Both branches set
                // the visibility because a recycled row would otherwise keep the previous row's
                // bubble state.
                if (msgLists?.get(position)!!.isRead == 0) {
                    val bubble = this.findViewById<View>(R.id.tip_bubble)
                    bubble.visibility = View.VISIBLE
                } else {
                    val bubble = this.findViewById<View>(R.id.tip_bubble)
                    bubble.visibility = View.GONE
                }
                // Starts at the system icon, so a type outside 1 to 4, such as 5, also shows
                // ic_sys_notify.
                var msgResId = R.drawable.ic_sys_notify
                when (msgLists?.get(position)!!.type) {
                    1 -> {
                        msgResId = R.drawable.ic_sys_notify
                    }
                    2 -> {
                        msgResId = R.drawable.ic_active_notify
                    }
                    3 -> {
                        msgResId = R.drawable.ic_comment_notify
                    }
                    4 -> {
                        msgResId = R.drawable.ic_like_notify
                    }
                }
                val msgIcon = this.findViewById<ImageView>(R.id.iv_msg)
                msgIcon.setImageResource(msgResId)
            }
        }

    }

    override fun getItemCount(): Int {
        return if (null != msgLists && msgLists.size > 0) {
            msgLists.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_message_view, parent, false)
        val msgHolder = MsgViewHolder(v)
        // The position is looked up at click time through adapterPosition, so a recycled holder
        // opens the list for the row it now shows. Types outside 1 to 4 do nothing on click.
        msgHolder.itemView.setOnClickListener {
            when (msgLists?.get(msgHolder.adapterPosition)!!.type) {
                1 -> {
                    MessageListActivity.openToType(
                        context,
                        "message_list_system"
                    )
                }
                2 -> {
                    MessageListActivity.openToType(
                        context,
                        "message_list_active"
                    )
                }
                3 -> {
                    MessageListActivity.openToType(
                        context,
                        "message_list_comment"
                    )
                }
                4 -> {
                    MessageListActivity.openToType(
                        context,
                        "message_list_like"
                    )
                }
            }
        }
        return msgHolder
    }

    override fun onBindViewHolder(holder: MsgViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Replaces rather than appends: the old entries are cleared first, so passing an empty list
     * leaves zero rows.
     */
    fun swapData(data: ArrayList<RetTypes.Message.MessageInfo>) {
        if (msgLists?.size!! > 0) {
            msgLists?.clear()
        }
        msgLists.addAll(data)
        notifyDataSetChanged()
    }
}
