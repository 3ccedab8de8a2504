/*
 * Socket acknowledgement for a sent chat message; hands the reply to the fragment's handler.
 */
package com.pelbefen.century.fragment

import io.socket.client.Ack

class SendValueAck(
    val fragment: LiveDiscussionFragment,
    val sendMessage: String
) : Ack {
    override fun call(vararg args: Any) {
        fragment.handler.post(SendValueRunnable(this, args))
    }
}
