/*
 * Receives the socket acknowledgement for a sent message and passes its handling to the dialog's
 * handler.
 */
package com.pelbefen.century.dialog

import io.socket.client.Ack

class SendLocalMessageAck constructor(
    val dialog: LiveDiscussionDialog,
    val sendMessage: String
) : Ack {
    override fun call(vararg args: Any) {
        dialog.handler.post(SendLocalMessageRunnable(this, args))
    }
}
