/*
 * Wraps the given chat item list in PostData and posts it through EventBusUtil each time it runs.
 */
package com.pelbefen.century.dialog

import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter
import com.pelbefen.century.model.PostData
import com.pelbefen.century.utils.EventBusUtil

internal class PostDataRunnable(private val imgItemList: ArrayList<PolyvChatListAdapter.ChatTypeItem>) : Runnable {
    override fun run() {
        EventBusUtil.post(PostData(imgItemList))
    }
}
