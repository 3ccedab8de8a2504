/*
 * Wraps an optional, mutable list of PolyvChatListAdapter chat item types.
 */
package com.pelbefen.century.model

import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter

class PostData(
    var chatItemTypes: ArrayList<PolyvChatListAdapter.ChatTypeItem>? = null
)
