/*
 * Runs on the fragment's handler once the server acknowledges a chat message: builds a local
 * message with the returned id, renders it to spans at 14dp, adds it to the chat list and sends it
 * as a danmaku.
 */
package com.pelbefen.century.fragment

import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage
import com.easefun.polyv.commonui.utils.PolyvTextImageLoader
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils

class SendValueRunnable(val ack: SendValueAck, val args: Array<out Any>) : Runnable {
    override fun run() {
        // Skip when the server returned an empty message id
        if ("" == args[0]) {
            return
        }
        val localMessage = PolyvLocalMessage(ack.sendMessage)
        localMessage.id = args[0].toString()
        localMessage.objects = PolyvTextImageLoader.messageToSpan(
            localMessage.speakMessage,
            ConvertUtils.dp2px(14f),
            false,
            ack.fragment.context
        )

        ack.fragment.doSend = true

        ack.fragment.addLocalMessageToAdapter(localMessage)
        // objects[0] is the span built above, used as the danmaku text.
        ack.fragment.sendDanmu(localMessage.objects[0] as CharSequence)
    }
}
