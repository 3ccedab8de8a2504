/*
 * Hosts a CommentFragment for a resource id taken from the launching Intent. open stores the id
 * under KEY_RES_ID, and init reads it back with a default of -1, applies window insets to the
 * container and puts the fragment into layout_comment.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.fragment.video.CommentFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.widget.ToolBarEx

class CommentActivity : BaseActivity(){
    /**
     * Declared nullable, but init always assigns the non-null result of getIntExtra, so the !!
     * calls below do not throw.
     */
    private var resId: Int? = -1

    override fun init(savedInstanceState: Bundle?) {
        resId = intent.getIntExtra(KEY_RES_ID, -1)
        val container = findViewById<LinearLayout>(R.id.container)
        container.doOnApplyWindowInsets()
        findViewById<ToolBarEx>(R.id.toolbar_ex).title = resources.getString(R.string.video_comment)
        // The same id is passed as the first and third arguments, and the fragment is not added to
        // the back stack.
        replace(R.id.layout_comment, CommentFragment.newInstance(resId!!,1,resId!!,false,false),false)
    }


    private fun replace(containerId: Int, fragment: BaseFragment, addToBackStack: Boolean) {
        fragment.userVisibleHint = true
        val fm: FragmentManager = supportFragmentManager
        val transcation: FragmentTransaction = fm.beginTransaction()
        if (addToBackStack) {
            transcation.addToBackStack(fragment.TAG).replace(containerId, fragment).commit()
        } else {
            // Pops every existing entry first. With 2 entries, i takes the values 1 and 0, then
            // stops at -1, so popBackStack runs twice.
            var i = fm.backStackEntryCount
            while (--i >= 0) {
                fm.popBackStack()
            }
            transcation.replace(containerId, fragment, fragment.TAG).commit()
        }
    }



    override fun getContentId() = R.layout.activity_comment

    companion object {
        const val KEY_RES_ID = "id"

        @JvmStatic
        fun open(context: Context?, resId: Int): Boolean {
            val intent = Intent(context, CommentActivity::class.java)
            intent.putExtra(KEY_RES_ID, resId)
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
