/*
 * Shows LoginFragment in a standalone activity. The static open starts it as a new task, and
 * destroying the activity posts a LoginStatus built from AppState.Account.hasLogined(), so
 * listeners learn the outcome whether the user logged in or just left.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.fragment.login.LoginFragment
import com.pelbefen.century.helper.AppState
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LoginStatus
import kotlinx.android.synthetic.main.activity_alone_login.*

class LoginActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context): Boolean {
            val intent = Intent(context, LoginActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_alone_login
    }

    override fun init(savedInstanceState: Bundle?) {
        container.doOnApplyWindowInsets()
        play_control_layout.visibility = View.GONE
        // The fragment is not added to the back stack, so Back closes the activity rather than
        // leaving an empty container.
        replace(R.id.container, LoginFragment.newInstance(), false)
    }

    private fun replace(containerId: Int, fragment: BaseFragment, addToBackStack: Boolean) {
        fragment.userVisibleHint = true
        val transaction = supportFragmentManager.beginTransaction()
        if (addToBackStack) {
            transaction.addToBackStack(fragment.TAG).replace(containerId, fragment).commit()
        } else {
            // Pops once per existing entry, e.g. a count of 2 gives x = 1 and 0, which is two
            // pops, before the replace.
            var backIndex = supportFragmentManager.backStackEntryCount
            for (x in --backIndex downTo 0) {
                supportFragmentManager.popBackStack()
            }
            transaction.replace(containerId, fragment, fragment.TAG).commit()
        }
    }

    override fun onDestroy() {
        // Posting before super.onDestroy means the status goes out every time the screen closes.
        postLoginResult()
        super.onDestroy()
    }

    private fun postLoginResult() = post_event(LoginStatus(AppState.Account.hasLogined()))
}
