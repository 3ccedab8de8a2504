/*
 * Shows one membership screen picked from a string extra. init reads the type stored by
 * openToType, sets the matching toolbar title and puts the matching fragment into the container.
 * openToType is the way in for callers: it needs a context and a type, and returns false for a
 * null context without starting anything.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.fragment.member.MemberGiveFriendFragment
import com.pelbefen.century.fragment.member.ShareMemberFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.widget.ToolBarEx

/**
 * Hosts one membership purchase page in R.id.container, chosen by the MEMBER_TYPE extra: buying
 * membership for friends, or joining a three-person team.
 */
class MemberActivity : BaseActivity() {

    /**
     * The layout must hold toolbar_ex and container, which init and replace look up.
     */
    override fun getContentId(): Int = R.layout.activity_member

    override fun init(savedInstanceState: Bundle?) {
        val toolBarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolBarEx.doOnApplyWindowInsets()
        // A type with no branch here leaves the container empty.
        when (intent.getStringExtra(MEMBER_TYPE)) {
            MEMBER_BUY_GIVE_FRIEND -> {
                toolBarEx.setTitle("赠送好友")
                replace(MemberGiveFriendFragment.newInstance())
            }
            MEMBER_BUY_TEAM_UP -> {
                toolBarEx.setTitle("三人成团")
                // The team-up page receives its type, while the give-friend page gets none.
                replace(ShareMemberFragment.newInstance(MEMBER_BUY_TEAM_UP))
            }
        }
    }

    /**
     * A replace transaction swaps out any fragment already in the container; the fragment is
     * tagged with its own TAG.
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
        const val MEMBER_TYPE = "member_type"

        //送给朋友
        const val MEMBER_BUY_GIVE_FRIEND = "member_buy_give_friend"

        //三人成团
        const val MEMBER_BUY_TEAM_UP = "member_buy_team_up"

        @JvmStatic
        fun openToType(context: Context?, type: String): Boolean {
            if (context == null) return false
            val intent = Intent(context, MemberActivity::class.java)
            intent.putExtra(MEMBER_TYPE, type)
            // NEW_TASK lets a non-Activity context start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
