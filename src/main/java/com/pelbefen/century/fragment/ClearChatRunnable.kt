/*
 * Runnable that empties the fragment's chat items, refreshes its adapter, and shows a toast saying
 * an administrator cleared the chat history.
 */
package com.pelbefen.century.fragment

import com.pelbefen.century.exts.ToastEx

internal class ClearChatRunnable(
    private val outer: AcceptEventMessageListener
): Runnable {
    override fun run() {
        outer.fragment.chatTypeItems.clear()
        outer.fragment.chatListAdapter.notifyItemRangeRemoved(0, outer.fragment.chatTypeItems.size)
        // The range call above runs after the clear, so its count is zero; this full refresh is
        // what redraws the list.
        outer.fragment.chatListAdapter.notifyDataSetChanged()
        ToastEx.show("管理员清空了聊天记录！")
    }
}
