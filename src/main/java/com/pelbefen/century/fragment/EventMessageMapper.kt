/*
 * Turns a batch of socket chat events into two lists of adapter items: the list for everyone and
 * the host-private list. Each event is parsed according to its key. Speak, image, close-room,
 * reward and question events become list items. Kick, relogin, login-refuse, clear-history and
 * remove-content events instead cause side effects on LiveDiscussionFragment. UI work is posted to
 * the fragment's handler or to a main-thread worker instead of running inline, while the two
 * result lists are built synchronously inside apply.
 */
package com.pelbefen.century.fragment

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
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter.ChatTypeItem
import com.easefun.polyv.commonui.modle.PolyvChatQuestionEvent
import com.easefun.polyv.commonui.utils.PolyvTextImageLoader
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.utils.GsonUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Holds only the fragment reference. All shared state it reads or changes, such as the close-room
 * flags, the chat manager, the adapter and the zoom view, lives on the fragment.
 */
internal class EventMessageMapper(private val outer: LiveDiscussionFragment) : Function<List<PolyvChatBaseFragment.EventMessage>, Array<List<ChatTypeItem>>> {
    /**
     * Events are handled in order, so a REMOVE_HISTORY clears items gathered earlier in the same
     * batch but not items that come after it. The returned array always holds two lists, either of
     * which may be empty.
     */
    override fun apply(list: List<PolyvChatBaseFragment.EventMessage>): Array<List<ChatTypeItem>> {
        // Items are added here directly inside each branch whenever outer.isOnlyHostType accepts
        // the sender, regardless of itemType, so one message can land in both lists.
        val hostPrivateTypes = mutableListOf<PolyvChatListAdapter.ChatTypeItem>()       /* 主持人私聊  */
        // Filled at the end of each loop pass from holder and itemType, and also directly by the
        // synthetic reopened-room item from LOGIN.
        val everyoneTypes = mutableListOf<PolyvChatListAdapter.ChatTypeItem>()          /* 所有人 */

        for (eventMessage in list) {
            val eventKey = eventMessage.event

            val message = eventMessage.message
            val socketValue = eventMessage.socketListen

            // 列表项类型，-1 表示不加入所有人列表
            var itemType = 2

            // 自定义消息不在此处理
            val holder: PolyvBaseHolder? =  if ("customMessage" != socketValue && eventKey != null) {
                // Each branch yields the holder for the everyone list. It yields null when the
                // event only has side effects or when getEventObject cannot parse the message as
                // that type.
                when (eventKey) {
                    "SPEAK"     -> {
                        val polyvSpeakEvent = PolyvEventHelper.getEventObject(PolyvSpeakEvent::class.java,  message, eventKey)
                        if (polyvSpeakEvent != null) {
                            // Only the first value is used: it is cast to String, passed through
                            // convertSpecialString and turned into a 14dp span that the list and
                            // marquee reuse.
                            polyvSpeakEvent.setObjects(PolyvTextImageLoader.messageToSpan(outer.convertSpecialString(polyvSpeakEvent.values[0] as String), ConvertUtils.dp2px(14f), false, outer.context))
                            if (polyvSpeakEvent.quote != null) {
                                // A quote carrying an image is left as is; only a text-only quote
                                // gets a 12dp span built from its content.
                                if (polyvSpeakEvent.quote.image == null) {
                                    polyvSpeakEvent.quote.objects =
                                        PolyvTextImageLoader.messageToSpan(polyvSpeakEvent.quote.content, ConvertUtils.dp2px(12f), false, outer.context)
                                }
                            }
                            if (outer.isOnlyHostType(polyvSpeakEvent.user.userType, polyvSpeakEvent.user.userId)) {
                                hostPrivateTypes.add(ChatTypeItem(polyvSpeakEvent, 0, socketValue))
                            }

                            // 发现当前消息是公告消息（跑马灯）
                            if ("manager" == polyvSpeakEvent.user.userType) {
                                // Reads objects[0], so it must run after setObjects above has
                                // filled the span.
                                outer.startMarquee(polyvSpeakEvent.objects[0] as CharSequence)
                            }

                            // Posted to the handler so it runs after the current work. It
                            // auto-scrolls only when the zoom view is not in double mode and the
                            // last adapter item is currently visible.
                            outer.handler.post {
                                if (outer.chatZoom != null) {
                                    val TAG_DOUBLE_UNCHECKED = "doubleUnchecked"
                                    val TAG_DOUBLE_CHECKED = "doubleChecked"
                                    val visibleItemPosition = outer.chatLayoutManager.findLastVisibleItemPosition()
                                    if (!outer.chatZoom.isDoubleMode && visibleItemPosition ==
                                        outer.chatListAdapter.itemCount - 1) {
                                        outer.scrollToEnd()

                                        // The icon and tag change only when the tag holds the
                                        // unchecked value, and the tag then becomes the checked
                                        // value.
                                        if (outer.doubleChecked.tag == TAG_DOUBLE_UNCHECKED) {
                                            outer.doubleChecked.setImageResource(R.drawable.plv_chat_double_finger_unchecked)
                                            outer.doubleChecked.tag = TAG_DOUBLE_CHECKED
                                        }
                                    }
                                }
                            }

                            // Speak messages enter the everyone list with type 0, the same type as
                            // their host-private copy.
                            itemType = 0
                            polyvSpeakEvent
                        } else
                            null
                    }

                    "CHAT_IMG"  -> {
                        // 图片消息
                        val polyvChatImgEvent = PolyvEventHelper.getEventObject(PolyvChatImgEvent::class.java, message, eventKey)
                        if (polyvChatImgEvent != null) {
                            // Image messages follow the same rule as speak messages: a
                            // host-private copy when isOnlyHostType passes, and type 0 in the
                            // everyone list.
                            if (outer.isOnlyHostType(polyvChatImgEvent.user.userType, polyvChatImgEvent.user.userId)) {
                                hostPrivateTypes.add(ChatTypeItem(polyvChatImgEvent, 0, socketValue))
                            }
                            itemType = 0
                            polyvChatImgEvent
                        } else {
                            null
                        }
                    }

                    "KICK"      -> {
                        // 聊天室中有用户被踢
                        val kickEvent = PolyvEventHelper.getEventObject(PolyvKickEvent::class.java, message, eventKey)
                        kickEvent?.let { event ->
                            outer.handler.post {
                                // Acts only when the kicked user's id equals the current chat
                                // user's id and isAlive is true at the time the posted block runs;
                                // it then finishes the activity and shows the kick tip.
                                if (outer.isAlive && event.user?.userId?.equals(outer.chatUser.getUserId()) == true) {
                                    outer.activity?.finish()
                                    outer.showToast(outer.getString(R.string.plv_chat_tip_kick))
                                }
                            }
                        }
                        // A kick never produces a list item.
                        null
                    }

                    "LOGIN_REFUSE"     -> {
                        val loginRefuseEvent = PolyvEventHelper.getEventObject(PolyvLoginRefuseEvent::class.java,  message, eventKey)
                        loginRefuseEvent?.let {
                            outer.handler.post {
                                // Resets the double-finger icon and shows the refusal tip only if
                                // isAlive is still true when the post runs.
                                if (outer.isAlive) {
                                    outer.doubleChecked.setImageResource(R.drawable.plv_chat_double_finger_unchecked)
                                    outer.showToast(outer.getString(R.string.plv_chat_tip_login_refuse))
                                }
                            }
                        }
                        null
                    }

                    "LOGIN"     -> {
                        // 用户登录事件
                        val loginEvent = PolyvEventHelper.getEventObject(PolyvLoginEvent::class.java, message, eventKey)
                        if (loginEvent != null) {
                            // Requires chatManager to be non-null here, because !! throws
                            // otherwise. The room is marked reopened only when the logged-in user
                            // is this client and a close-room reconnect is pending.
                            if (outer.chatManager!!.userId == loginEvent.user.userId && outer.isCloseRoomReconnect) {

                                // 更新关闭聊天室状态为打开
                                outer.isCloseRoom = false
                                val polyvCloseRoomEvent = PolyvCloseRoomEvent()
                                polyvCloseRoomEvent.value = PolyvCloseRoomEvent.ValueBean().apply { isClosed = outer.isCloseRoom }
                                // A close-room item with isClosed false goes straight into the
                                // everyone list with type 2; the branch itself still yields null.
                                everyoneTypes.add(ChatTypeItem(polyvCloseRoomEvent, 2, socketValue))
                            }
                        }

                        null
                    }

                    "RELOGIN"   -> {
                        // 重复登录事件
                        val reloginEvent = PolyvEventHelper.getEventObject(PolyvReloginEvent::class.java, message, eventKey)
                        if (reloginEvent != null) {
                            // Because of the safe call, the worker task is created only when
                            // disposables is non-null. Its Disposable is then tracked, so
                            // disposing the set cancels a logout that has not run yet.
                            outer.disposables?.add(AndroidSchedulers.mainThread().createWorker().schedule {
                                outer.chatManager?.logout()

                                if (outer.isAlive) {
                                    outer.showToast(outer.getString(R.string.plv_chat_tip_relogin))
                                }
                            })
                        }
                        null
                    }

                    "CLOSEROOM" -> {
                        val polyvCloseRoomEvent = PolyvEventHelper.getEventObject(PolyvCloseRoomEvent::class.java, message, eventKey)
                        if(polyvCloseRoomEvent != null) {
                            // Copies the closed flag onto the fragment. The negation below runs
                            // only when the reconnect flag is true, so the flag always ends up
                            // false.
                            outer.isCloseRoom = polyvCloseRoomEvent.value.isClosed
                            if (outer.isCloseRoomReconnect) {
                                outer.isCloseRoomReconnect = !outer.isCloseRoomReconnect
                            }
                            // The event itself becomes an everyone item with the default type 2.
                            polyvCloseRoomEvent
                        } else null
                    }

                    "BANIP"     -> {
                        //用户ip被封
                        PolyvEventHelper.getEventObject(PolyvBanIpEvent::class.java, message, eventKey)
                        null
                    }

                    "UNSHIELD"  -> {
                        //取消屏蔽用户消息
                        PolyvEventHelper.getEventObject(PolyvUnshieldEvent::class.java, message, eventKey)
                        null
                    }

                    "GONGGAO"   -> {
                        //聊天室公告
                        PolyvEventHelper.getEventObject(PolyvGongGaoEvent::class.java, message, eventKey)
                        null
                    }

                    "CUSTOMER_MESSAGE" -> {
                        PolyvEventHelper.getEventObject(PolyvCustomerMessageEvent::class.java, message, eventKey)
                        null
                    }

                    "REMOVE_HISTORY"   -> {
                        //清屏事件
                        val removeHistoryObject = PolyvEventHelper.getEventObject(PolyvRemoveHistoryEvent::class.java, message, eventKey)
                        if (removeHistoryObject != null) {
                            // Drops items collected so far in this batch. The posted block then
                            // clears the zoom view and the adapter and re-shows the close-room
                            // state using the current flag.
                            everyoneTypes.clear()
                            hostPrivateTypes.clear()
                            outer.handler.post {
                                outer.chatZoom.removeHistory()
                                outer.chatListAdapter.notifyDataSetChanged()
                                outer.chatListAdapter.showCloseRoom(outer.isCloseRoom)
                            }
                        }
                        null
                    }

                    "REMOVE_CONTENT"   -> {
                        //清除单条信息
                        val polyvRemoveContentEvent = PolyvEventHelper.getEventObject(PolyvRemoveContentEvent::class.java, message, eventKey)
                        if (polyvRemoveContentEvent != null) {
                            // The id is removed from both in-batch lists right away, then from the
                            // zoom view and the adapter on the handler. The two removeItem calls
                            // differ only in the third argument, which is true for the
                            // host-private list.
                            outer.removeItem(everyoneTypes, polyvRemoveContentEvent.id, false, false)
                            outer.removeItem(hostPrivateTypes, polyvRemoveContentEvent.id, true, false)
                            outer.handler.post {
                                outer.chatZoom.removeMessage(polyvRemoveContentEvent.id)
                                outer.chatListAdapter.removeItem(polyvRemoveContentEvent.id)
                                outer.chatListAdapter.showCloseRoom(outer.isCloseRoom)
                            }
                        }
                        null
                    }

                    "REWARD"    -> {
                        //打赏事件
                        val polyvRewardEvent = PolyvEventHelper.getEventObject(PLVRewardEvent::class.java, message, eventKey)

                        // A reward needs both a content block and a non-null span from
                        // generateRewardSpan; otherwise nothing is added.
                        if (polyvRewardEvent != null && polyvRewardEvent.content != null) {
                            val rewardSpan = outer.generateRewardSpan(polyvRewardEvent.content.unick, polyvRewardEvent.content.gimg, polyvRewardEvent.content.goodNum)
                            if (rewardSpan != null) {
                                polyvRewardEvent.setObjects(rewardSpan)
                                polyvRewardEvent
                            } else null
                        } else null
                    }
                    "S_QUESTION" -> {
                        // 问答请求信息
                        println("TAG    acceptEventMessage  livediscussionFragment  ->>> EVENT_S_QUESTION =>> " )
                        // Parsed with GsonUtil, unlike the other events, which go through
                        // PolyvEventHelper.
                        val event = GsonUtil.fromJson(message, PolyvChatQuestionEvent::class.java)
                        var eventType = 1
                        if(event != null ) {
                            // The stored id defaults to 0. A sender id that is not numeric gives
                            // null and never matches.
                            val mineUserId = AndroidKit.getIntPreference("user_id",0)
                            val acceptId = event.user.userId.toIntOrNull()

                            // Type 1 when the ids match, otherwise -1. For example, a stored id of
                            // 42 with sender "42" gives 1, and sender "43" gives -1.
                            if(mineUserId == acceptId){
                                eventType =  1
                            }else{
                                eventType =  -1
                            }
                            println("TAG    acceptEventMessage  livediscussionFragment  ->>> eventType =>> " + eventType )
                            println("TAG    acceptEventMessage  livediscussionFragment  ->>> mineUserId =>> " + mineUserId)
                            println("TAG    acceptEventMessage  livediscussionFragment  ->>> acceptId =>> " + acceptId )

                            // The host-private copy keeps eventType, so a question from another
                            // host-type sender is added here with type -1.
                            if (outer.isOnlyHostType(event.user.userType, event.user.userId)) {
                                hostPrivateTypes.add(ChatTypeItem(event, eventType, socketValue))
                            }

                            // A value of -1 keeps the question out of the everyone list at the
                            // check below.
                            itemType = eventType
                            event
                        }else {
                            null
                        }


                    }
                    else                             -> null
                }
            } else {
                // Custom messages and events with a null key produce no item.
                null
            }

            // Only the question branch can set itemType to -1.
            if (holder != null && itemType != -1) {
                everyoneTypes.add(ChatTypeItem(holder, itemType, socketValue))
            }
        }
        // Index 0 holds the everyone list and index 1 the host-private list.
        return arrayOf(
            everyoneTypes,
            hostPrivateTypes
        )
    }
}
