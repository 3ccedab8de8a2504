/*
 * Stateless click listener that posts OpenDiscussionEvent(false) through EventBusUtil, leaving the
 * handling to the bus subscribers.
 */
package com.pelbefen.century.fragment

import android.view.View

import com.easefun.polyv.cloudclassdemo.watch.chat.event.OpenDiscussionEvent
import com.pelbefen.century.utils.EventBusUtil

internal object  CloseDiscussionClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        EventBusUtil.post(OpenDiscussionEvent(false))
    }
}
