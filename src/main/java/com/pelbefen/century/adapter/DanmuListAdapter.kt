/*
 * Shows chat messages as a scrolling list of danmu rows, each with a sender avatar and one line of
 * text. The whole item list is swapped through updateAdapt, which redraws every row. When a row is
 * bound, its holder checks the runtime type of the wrapped message and takes the display text and
 * avatar URL from it. A click on any row, after AntiShakeUtil filtering, is passed to one shared
 * listener.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage
import com.easefun.polyv.cloudclass.chat.PolyvQuestionMessage
import com.easefun.polyv.cloudclass.chat.event.PLVRewardEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvTAnswerEvent
import com.easefun.polyv.cloudclass.chat.history.PolyvChatImgHistory
import com.easefun.polyv.cloudclass.chat.history.PolyvSpeakHistory
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackImg
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackSpeak
import com.easefun.polyv.cloudclass.chat.send.img.PolyvSendLocalImgEvent
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter
import com.easefun.polyv.commonui.utils.imageloader.PolyvImageLoader
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.utils.AntiShakeUtil

import kotlinx.android.synthetic.main.item_danmu_view.view.*

class DanmuListAdapter(
    val context: Context,
    var chatTypeItemsList: List<PolyvChatListAdapter.ChatTypeItem>? = null
) : RecyclerView.Adapter<DanmuListAdapter.DanmuHolder>() {
    // Shared by every row. While it is null, clicks do nothing.
    var danmuClickedListener: DanmuClickedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DanmuHolder {
        val v = LayoutInflater.from(context)
                .inflate(R.layout.item_danmu_view, parent, false)
        val danmuHolder = DanmuHolder(v)
        // The click handler is attached once per created holder, not on each bind, so recycled
        // rows keep the same handler.
        danmuHolder.itemView.setOnClickListener {
            // The listener fires only when AntiShakeUtil.isInvalidClick returns false for this
            // row's view.
            if (!AntiShakeUtil.isInvalidClick(danmuHolder.itemView)) if (danmuClickedListener != null) danmuClickedListener?.danmuClick()
        }
        return danmuHolder
    }

    // Replaces the reference to the list rather than copying it, then rebinds all rows.
    fun updateAdapt(chatList: List<PolyvChatListAdapter.ChatTypeItem>) {
        chatTypeItemsList = chatList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Returns the list size, or 0 when the list is null. For example, a list of 3 items gives
        // 3.
        return chatTypeItemsList?.run {
            if (chatTypeItemsList!!.size > 0) chatTypeItemsList!!.size else 0
        } ?: 0
    }

    override fun onBindViewHolder(holder: DanmuHolder, position: Int) {
        holder.bind(position)
    }

    // Declared inner so that binding can read the adapter's current list and context.
    inner class DanmuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // The position always falls inside the list because getItemCount reports its size.
            chatTypeItemsList?.let { processNormalMessage(it[position]) }
        }

        private fun processNormalMessage(item: PolyvChatListAdapter.ChatTypeItem) {
            // Both values start as null. Any branch that leaves content unset ends up showing the
            // placeholder text below.
            var content: CharSequence? = null
            var headImage: String? = null
            // This is the message wrapped by the chat item. Only the types checked below affect
            // what is shown.
            val message = item.`object`
            if (message is PolyvSpeakEvent) {
                message.run {
                    headImage = user.pic
                    user.nick
                    user.userType
                    user.actor
                    // The first entry of objects is cast to CharSequence, so any entry of another
                    // type throws ClassCastException.
                    content = objects[0] as CharSequence
                }
            } else if (message is PolyvChatImgEvent) {
                message.run {
                    // The image branches set only the avatar, so content stays null and these rows
                    // show the placeholder text.
                    headImage = user.pic
                    user.nick
                    time
                    user.userType
                    user.actor
                    values[0].uploadImgUrl
                }
            } else if (message is PolyvTAnswerEvent) {
                message.run {
                    headImage = user.pic
                    user.nick
                    user.userType
                    user.actor
                    content = objects[0] as CharSequence
                }
            } else if (message is PolyvSpeakHistory) {
                message.run {
                    headImage = user.pic
                    user.nick
                    time
                    user.userType
                    user.actor
                    content = objects[0] as CharSequence
                }
            } else if (message is PolyvChatImgHistory) {
                message.run {
                    headImage = user.pic
                    user.nick
                    time
                    user.userType
                    user.actor
                    this.content.uploadImgUrl
                }
            } else if (message is PolyvChatPlaybackSpeak) {
                message.run {
                    // When a playback message has no user, nothing is set, so the text is the
                    // placeholder and headImage stays null.
                    if (user != null) {
                        headImage = user.pic
                        user.nick
                        time.toLong()
                        user.userType
                        user.actor
                        content = objects[0] as CharSequence
                    }
                }
            } else if (message is PolyvChatPlaybackImg) {
                message.run {
                    if (user != null) {
                        headImage = user.pic
                        user.nick
                        user.userType
                        user.actor
                        if (this.content != null && this.content.size != null) this.content.uploadImgUrl
                    }
                }
            } else if (message is PolyvSendLocalImgEvent) {
                // 发送本地图片消息
            } else if (message is PolyvQuestionMessage) {
                // A question message sets text only, so headImage stays null.
                message.run {
                    content = questionMessage
                }
            } else if (message is PolyvLocalMessage) {
                message.run {
                    content = speakMessage
                    // The avatar comes from the stored "user_avatar" preference, with an empty
                    // string as the fallback.
                    headImage = AndroidKit.getStringPreference("user_avatar", "")
                }
            } else if (message is PLVRewardEvent) {
                message.run {
                    // Inside run, an unqualified content refers to the local variable, which takes
                    // precedence over the receiver's member. The message's own field must
                    // therefore be reached through this.content.
                    val nickName = this.content.unick
                    // The text is built from the nickname, then a fixed escaped phrase, then the
                    // reward content.
                    content = "${nickName}\u8d60\u9001\u4e86${this.content.rewardContent}"
                    headImage = this.content.uimg
                }
            }
            // Any message whose branch set no text, or whose type matches no branch, is shown with
            // this fixed placeholder.
            if (content == null) {
                itemView.danmu_content.text = "[图片]"
            } else {
                itemView.danmu_content.text = content
            }
            // Loads the avatar into sender_pic without disk caching. The default teacher drawable
            // is given for both of the resource arguments.
            PolyvImageLoader.getInstance().loadImageNoDiskCache(context,
                    headImage,
                    R.drawable.polyv_default_teacher,
                    R.drawable.polyv_default_teacher,
                    itemView.sender_pic)
        }
    }

    // Implemented by the screen that owns the list. It is told only that some row was clicked, not
    // which one.
    interface DanmuClickedListener {
        fun danmuClick()
    }
}
