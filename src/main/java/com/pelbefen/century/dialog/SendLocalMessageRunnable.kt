/*
 * Adds an acknowledged message to the dialog's chat list and sends it as a danmu, using the first
 * ack argument as the message id.
 */
package com.pelbefen.century.dialog

import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage
import com.easefun.polyv.commonui.utils.PolyvTextImageLoader
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils

class SendLocalMessageRunnable constructor(
    private val ack: SendLocalMessageAck,
    private val args: Array<out Any>
) : Runnable {
    override fun run() {
        // If the first ack argument is an empty string, nothing is added or sent.
        if ("" == args[0]) {
            return
        }

        val localMessage = PolyvLocalMessage(ack.sendMessage)
        localMessage.id = args[0].toString()
        // The text is turned into spans with images sized to 14dp converted to pixels, and
        // objects[0] is then cast to CharSequence for sendDanmu.
        localMessage.objects =
            PolyvTextImageLoader.messageToSpan(localMessage.speakMessage, ConvertUtils.dp2px(14f), false, ack.dialog.context)
        ack.dialog.addLocalMessageToAdapter(localMessage)
        //论坛消息同步发送
        ack.dialog.sendDanmu(localMessage.objects[0] as CharSequence)
    }
}
