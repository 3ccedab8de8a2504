/*
 * Runnable that has the fragment remove the chat item matching the message id carried by a
 * remove-content event.
 */
package com.pelbefen.century.fragment

import com.easefun.polyv.cloudclass.chat.event.PolyvRemoveContentEvent

internal class RemoveContentRunnable(
    private val outer: AcceptEventMessageListener,
    private val removeContentEvent: PolyvRemoveContentEvent
): Runnable {
    override fun run() {
        outer.fragment.removeItemWithMessageId(removeContentEvent.id)
    }
}
