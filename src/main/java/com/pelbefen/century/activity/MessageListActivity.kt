/*
 * Shows one message list picked from a string extra. init reads the type stored by openToType,
 * sets the toolbar title and puts the matching list fragment into the container. System and
 * activity messages share one fragment class and differ only in the type it receives; comments and
 * likes each have their own class. Unlike MemberActivity's entry point, openToType here takes a
 * non-null context and has no null check.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.fragment.msglist.CommentListFragment
import com.pelbefen.century.fragment.msglist.CommonMsgListFragment
import com.pelbefen.century.fragment.msglist.LikeListFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.widget.ToolBarEx

/**
 * Hosts one message list in R.id.container, chosen by the MESSAGE_TYPE extra: system or activity
 * messages, comments on me, or likes.
 */
class MessageListActivity : BaseActivity() {

    override fun getContentId(): Int = R.layout.activity_message_list

    override fun init(savedInstanceState: Bundle?) {
        val toolBarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolBarEx.doOnApplyWindowInsets()
        // A type with no branch here leaves the container empty.
        when (intent.getStringExtra(MESSAGE_TYPE)) {
            MESSAGE_LIST_SYSTEM -> {
                toolBarEx.setTitle("系统消息")
                // Uses the same fragment class as the activity branch below; only the type passed
                // in differs.
                replace(CommonMsgListFragment.newInstance(MESSAGE_LIST_SYSTEM))
            }
            MESSAGE_LIST_ACTIVE -> {
                toolBarEx.setTitle("活动消息")
                replace(CommonMsgListFragment.newInstance(MESSAGE_LIST_ACTIVE))
            }
            MESSAGE_LIST_COMMENT -> {
                toolBarEx.setTitle("评论")
                // The comment list also receives its type.
                replace(CommentListFragment.newInstance(MESSAGE_LIST_COMMENT))
            }
            MESSAGE_LIST_LIKE -> {
                toolBarEx.setTitle("点赞")
                // The like list is the one list that gets no type.
                replace(LikeListFragment.newInstance())
            }
        }
    }

    /**
     * A replace transaction swaps out any fragment already in the container, tagged with the
     * fragment's TAG.
     */
    private fun replace(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, fragment.TAG)
            .commit()
    }

    companion object {
        /**
         * The same key is written by openToType and read by init.
         */
        const val MESSAGE_TYPE = "message_type"

        /**
         * These values are stored in the extra, and three of them are also handed on to the
         * fragment.
         */
        const val MESSAGE_LIST_SYSTEM = "message_list_system"
        const val MESSAGE_LIST_ACTIVE = "message_list_active"
        const val MESSAGE_LIST_COMMENT = "message_list_comment"
        const val MESSAGE_LIST_LIKE = "message_list_like"

        @JvmStatic
        fun openToType(context: Context, type: String): Boolean {
            val intent = Intent(context, MessageListActivity::class.java)
            intent.putExtra(MESSAGE_TYPE, type)
            // NEW_TASK lets a non-Activity context start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
