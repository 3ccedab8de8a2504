/*
 * Turns one batch of parsed chat socket messages into display items for the live discussion
 * dialog, choosing a branch by each message's event name. Each known event is parsed into its
 * event object. Chat-like events become items, while control events only change flags on the
 * owning dialog or schedule UI work through its handler or the main-thread scheduler. Items go
 * into two lists, the full chat list and a list of messages from host-type senders, and both are
 * returned together. Many branches read or write the owner's state, such as the close-room flags,
 * chatManager, the displayed items and the adapter.
 */
package com.pelbefen.century.dialog

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder
import com.easefun.polyv.cloudclass.chat.event.PLVRewardEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvBanIpEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvCloseRoomEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvCustomerMessageEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvEventHelper
import com.easefun.polyv.cloudclass.chat.event.PolyvGongGaoEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvKickEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginRefuseEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvReloginEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvRemoveContentEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvRemoveHistoryEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvUnshieldEvent
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatBaseFragment
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter
import com.easefun.polyv.commonui.base.PolyvBaseActivity
import com.easefun.polyv.commonui.utils.PolyvTextImageLoader
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils
import com.pelbefen.century.exts.ToastEx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

class EventMessageMapper(private val owner: LiveDiscussionDialog) :
    Function<List<PolyvChatBaseFragment.EventMessage>, Array<List<PolyvChatListAdapter.ChatTypeItem?>>> {

    /**
     * Walks the batch in order, so a later event can change items added by an earlier one in the
     * same batch. For example, SPEAK, REMOVE_HISTORY, SPEAK leaves only the second message in the
     * returned chat list.
     */
    override fun apply(eventMessages: List<PolyvChatBaseFragment.EventMessage>): Array<List<PolyvChatListAdapter.ChatTypeItem?>> {
        val chatTypeItemList: MutableList<PolyvChatListAdapter.ChatTypeItem> =
            ArrayList<PolyvChatListAdapter.ChatTypeItem>()
        // Gets message and image items only from senders accepted by isOnlyHostType, and each of
        // these items is also in the chat list.
        val questionAnswerList: MutableList<PolyvChatListAdapter.ChatTypeItem> =
            ArrayList<PolyvChatListAdapter.ChatTypeItem>()

        eventMessages.forEach { eventMessage ->
            val event = eventMessage.event
            val message = eventMessage.message
            val socketListen = eventMessage.socketListen
            // View type for the item added after the when block. SPEAK and CHAT_IMG set 0,
            // CLOSEROOM and a rendered REWARD keep 2, and -1 means no item is added.
            var viewType = 2
            // Stays null in branches that only cause side effects, which also stops the final add.
            var holder: PolyvBaseHolder? = null

            // 自定义消息及无事件名的消息不处理
            if ("customMessage" == socketListen || event == null) {
                // Skips only this message, and the rest of the batch is still mapped.
                return@forEach
            }

            when (event) {
                "CLOSEROOM" -> {
                    // A parsed close-room event keeps viewType 2, so it is added to the chat list
                    // as a status item.
                    holder = PolyvEventHelper.getEventObject(PolyvCloseRoomEvent::class.java, message, event)
                    if (holder != null) {
                        owner.isCloseRoom = holder.value.isClosed // 设置直播间是否关闭属性值

                        // Negating a flag that is true sets it to false, so the first close-room
                        // event after a reconnect clears the reconnect flag.
                        if (owner.isCloseRoomReconnect) {
                            owner.isCloseRoomReconnect = !owner.isCloseRoomReconnect
                        }
                    } else {
                        viewType = -1
                    }
                }
                "LOGIN" -> {
                    // LOGIN never adds an item through the shared step at the end; only the item
                    // built by hand below can be added.
                    viewType = -1
                    val loginEvent = PolyvEventHelper.getEventObject(PolyvLoginEvent::class.java, message, event)
                    // 收到“LOGIN”，发起重连后，保证直播间是开放状态
                    if (loginEvent != null && owner.chatManager!!.userId == loginEvent.user.userId) {
                        if (owner.isCloseRoomReconnect) {
                            owner.isCloseRoom = false // 设置直播间为开放状态

                            // Builds an open-room status item by hand, with isClosed copied from
                            // the flag just set to false, and adds it directly as type 2. The
                            // reconnect flag is left unchanged here.
                            val closeEvent = PolyvCloseRoomEvent()
                            val valueBean = PolyvCloseRoomEvent.ValueBean()
                            valueBean.isClosed = owner.isCloseRoom
                            closeEvent.value = valueBean
                            chatTypeItemList.add(
                                PolyvChatListAdapter.ChatTypeItem(closeEvent, 2, socketListen)
                            )
                        }
                    }
                }
                "CHAT_IMG" -> {
                    holder = PolyvEventHelper.getEventObject(PolyvChatImgEvent::class.java, message, event)
                    if (holder != null) {
                        viewType = 0
                        // The image item is added to the chat list at the end. When the sender
                        // passes isOnlyHostType it is also added to the question list, so the same
                        // holder ends up in both lists.
                        if (owner.isOnlyHostType(holder.user.userType, holder.user.userId)) {
                            questionAnswerList.add(
                                PolyvChatListAdapter.ChatTypeItem(holder, 0, socketListen)
                            )
                        }
                    } else {
                        viewType = -1
                    }
                }
                "REWARD" -> {
                    val rewardEvent = PolyvEventHelper.getEventObject(PLVRewardEvent::class.java, message, event)
                    if (rewardEvent == null) {
                        // A reward that fails to parse adds no item. Events after it in this batch
                        // are still processed.
                        return@forEach
                    }
                    // Starts as no item and becomes type 2 only when the reward has content and
                    // generateRewardSpan returns a span, which is stored on the event for display.
                    viewType = -1
                    if (rewardEvent.content != null) {
                        val span =
                            owner.generateRewardSpan(rewardEvent.content.unick, rewardEvent.content.gimg, rewardEvent.content.goodNum)
                        if (span != null) {
                            rewardEvent.setObjects(span)
                            holder = rewardEvent
                            viewType = 2
                        }
                    }
                }
                "SPEAK" -> {
                    val speakEvent = PolyvEventHelper.getEventObject(PolyvSpeakEvent::class.java, message, event)
                    if (speakEvent != null) {
                        // 转换聊天内容
                        val content = speakEvent.values[0]
                        // Only the first entry of values is rendered, and the resulting objects
                        // are read at index 0 below for the marquee and the danmu.
                        speakEvent.objects = PolyvTextImageLoader.messageToSpan(
                            owner.convertSpecialString(content),
                            ConvertUtils.dp2px(14f),
                            false,
                            owner.context
                        )

                        // 引用回复消息转换
                        if (speakEvent.quote != null && speakEvent.quote.image == null) {
                            // Quoted text is rendered at 12dp, against 14dp for the body, and only
                            // when the quote has no image.
                            speakEvent.quote.objects = PolyvTextImageLoader.messageToSpan(
                                speakEvent.quote.content as CharSequence,
                                ConvertUtils.dp2px(12f),
                                false,
                                owner.context
                            )
                        }
                        viewType = 0

                        // 符合条件身份的聊天消息同时加入互动提问列表
                        if (owner.isOnlyHostType(speakEvent.user.userType, speakEvent.user.userId)) {
                            questionAnswerList.add(
                                PolyvChatListAdapter.ChatTypeItem(speakEvent, 0, socketListen)
                            )
                        }

                        // 开启跑马灯文本
                        if ("manager" == speakEvent.user.userType) {
                            // Only a userType of exactly "manager" starts the marquee. This call
                            // runs directly inside apply, while the danmu below is posted through
                            // the owner's handler.
                            owner.startMarquee(speakEvent.objects[0] as CharSequence)
                        }

                        // 弹幕输出
                        owner.handler.post {
                            owner.sendDanmu(speakEvent.objects[0] as CharSequence)
                        }
                        holder = speakEvent
                    } else {
                        viewType = -1
                    }
                }
                "CUSTOMER_MESSAGE" -> {
                    // The parsed push message is discarded, so this event does nothing beyond the
                    // parse. GONGGAO, UNSHIELD and BANIP below work the same way.
                    viewType = -1
                    // 推送信息事件
                    PolyvEventHelper.getEventObject(PolyvCustomerMessageEvent::class.java, message, event)
                }
                "REMOVE_HISTORY" -> {
                    viewType = -1
                    // Clearing the local lists drops only the items gathered earlier in this
                    // batch; events after this one are still collected and returned.
                    if (PolyvEventHelper.getEventObject(PolyvRemoveHistoryEvent::class.java, message, event) != null) {
                        // 清空历史消息
                        chatTypeItemList.clear()
                        questionAnswerList.clear()

                        // Items already on screen live in owner.chatTypeItems, so they are cleared
                        // and the adapter refreshed in a posted task rather than here.
                        owner.handler.post {
                            // 动态删除界面上的消息
                            owner.chatTypeItems.clear()
                            owner.chatListAdapter.notifyDataSetChanged()
                            ToastEx.show("\u7ba1\u7406\u5458\u6e05\u7a7a\u4e86\u804a\u5929\u8bb0\u5f55\uff01")
                        }
                    }
                }
                "LOGIN_REFUSE" -> {
                    viewType = -1
                    // Once the refusal parses, the posted task disconnects chat, hides bgStatus
                    // and shows the kick tip. No user id is compared here, unlike KICK and
                    // RELOGIN.
                    if (PolyvEventHelper.getEventObject(PolyvLoginRefuseEvent::class.java, message, event) != null) {
                        // 登录拒绝事件
                        owner.handler.post {
                            // 断开聊天连接
                            owner.chatManager!!.disconnect()
                            owner.bgStatus.hide()
                            PolyvBaseActivity.showKickTips(
                                owner.activity,
                                "\u60a8\u5df2\u88ab\u7ba1\u7406\u5458\u8e22\u51fa\u804a\u5929\u5ba4\uff01"
                            )
                        }
                    }
                }
                "RELOGIN" -> {
                    viewType = -1
                    val reloginEvent = PolyvEventHelper.getEventObject(PolyvReloginEvent::class.java, message, event)
                    if (reloginEvent != null) {
                        // The tip is scheduled on a main-thread worker and its Disposable is kept
                        // in owner.disposables, so disposing that container before the task runs
                        // cancels it. The user id check happens inside the task.
                        owner.disposables!!.add(
                            AndroidSchedulers.mainThread().createWorker().schedule(Runnable {
                                if (owner.chatManager!!.userId == reloginEvent.user.userId) {
                                    // 重复登录事件
                                    PolyvBaseActivity.showReloginTip(
                                        owner.activity,
                                        reloginEvent.channelId,
                                        "\u5f53\u524d\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u5730\u65b9\u767b\u5f55\uff0c\u60a8\u5c06\u88ab\u9000\u51fa\u89c2\u770b"
                                    )
                                }
                            })
                        )
                    }
                }
                "KICK" -> {
                    viewType = -1
                    val kickEvent = PolyvEventHelper.getEventObject(PolyvKickEvent::class.java, message, event)
                    if (kickEvent != null) {
                        // 踢人事件
                        owner.handler.post {
                            // Kicks aimed at other users also reach this point and are ignored.
                            if (owner.chatManager!!.userId == kickEvent.user.userId) {
                                PolyvBaseActivity.showKickTips(
                                    owner.activity,
                                    "\u60a8\u5df2\u88ab\u7ba1\u7406\u5458\u8e22\u51fa\u804a\u5929\u5ba4\uff01"
                                )
                            }
                        }
                    }
                }
                "REMOVE_CONTENT" -> {
                    viewType = -1
                    val removeContentEvent =
                        PolyvEventHelper.getEventObject(PolyvRemoveContentEvent::class.java, message, event)
                    if (removeContentEvent != null) {
                        // 根据id删除消息
                        owner.removeItem(chatTypeItemList, removeContentEvent.id, false, false)
                        owner.removeItem(questionAnswerList, removeContentEvent.id, true, false)

                        owner.handler.post {
                            // 动态删除界面上的消息
                            owner.removeItemWithMessageId(removeContentEvent.id)
                        }
                    }

                }
                "GONGGAO" -> {
                    viewType = -1
                    // 公告事件
                    PolyvEventHelper.getEventObject(PolyvGongGaoEvent::class.java, message, event)
                }
                "UNSHIELD" -> {
                    viewType = -1
                    // 解除屏蔽事件
                    PolyvEventHelper.getEventObject(PolyvUnshieldEvent::class.java, message, event)
                }
                "BANIP" -> {
                    viewType = -1
                    // 封IP事件
                    PolyvEventHelper.getEventObject(PolyvBanIpEvent::class.java, message, event)
                }
                else -> {
                    // Unknown event names are dropped without an item.
                    viewType = -1
                }
            }

            // Shared exit: only branches that left a parsed holder and a view type other than -1
            // add a chat item here.
            if (holder != null && viewType != -1) {
                chatTypeItemList.add(PolyvChatListAdapter.ChatTypeItem(holder, viewType, socketListen))
            }
        }

        // Callers read the chat list at index 0 and the host-type list at index 1.
        return arrayOf(chatTypeItemList, questionAnswerList)
    }
}
