/*
 * Hosts EquityFragment under a toolbar titled with the equity research institute string. init
 * applies window insets to the container, sets the title and calls replace once with addBackStack
 * false, so the fragment becomes the only content and has no back-stack entry.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.pelbefen.century.R
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.fragment.EquityFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.widget.ToolBarEx

import kotlin.jvm.JvmStatic

class EquityActivity : AudioBaseActivity() {

    override fun getContentId(): Int = R.layout.activity_equity

    override fun init(savedInstanceState: Bundle?) {
        val container = findViewById<LinearLayout>(R.id.container)

        container.doOnApplyWindowInsets()

        findViewById<ToolBarEx>(R.id.toolbar_ex)
            .setTitle(resources.getString(R.string.equity_research_institute))

        replace(com.easefun.polyv.commonui.R.id.container, EquityFragment(), false)
    }

    private fun replace(containerId: Int, fragment: BaseFragment, addBackStack : Boolean){
        // The visibility hint is set before the transaction so the fragment is already marked
        // visible when it is attached.
        fragment.userVisibleHint = true
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        if (addBackStack) {
            transaction.addToBackStack(fragment.TAG).replace(containerId, fragment).commit()
        } else {
            // Without a back-stack entry, every existing entry is popped first, one popBackStack
            // call per entry, so back leaves the activity instead of returning to an older
            // fragment.
            val count: Int = fragmentManager.backStackEntryCount
            for (i in count - 1 downTo 0) {
                fragmentManager.popBackStack()
            }
            transaction.replace(containerId,
                fragment, fragment.TAG).commit()
        }
    }

    companion object {

        @JvmStatic
        fun open(context: Context): Boolean {
            val intent = Intent(context, EquityActivity::class.java)
            // NEW_TASK lets open start the activity from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
