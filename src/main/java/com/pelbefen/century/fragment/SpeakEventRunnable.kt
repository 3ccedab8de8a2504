package com.pelbefen.century.fragment

import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent

internal class SpeakEventRunnable(
    private val outer: AcceptEventMessageListener,
    private val speakEvent: PolyvSpeakEvent
): Runnable {
    override fun run() {
        // Only the first event object is used; an empty array or a non-CharSequence value makes
        // this throw.
        outer.fragment.sendDanmu(speakEvent.objects[0] as CharSequence)
    }
}
