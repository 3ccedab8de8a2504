/*
 * Base for activities that swap fragments in one container. replace either stacks the new fragment
 * on the back stack, or empties the stack and installs it as the root.
 */
package com.pelbefen.century.activity

import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment

abstract class SwitchBaseActivity : BaseActivity() {

    abstract fun parseType(): String

    abstract fun jumpFragment(type: String?)

    fun replace(containerId: Int, fragment: BaseFragment, addToBackStack: Boolean) {
        fragment.userVisibleHint = true
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        if (addToBackStack) {
            ft.addToBackStack(fragment.TAG)
                    .replace(containerId, fragment)
                    .commit()
        } else {
            // One pop is queued per back-stack entry, so three entries give three pops and nothing
            // stays beneath the new fragment.
            for (i in fm.backStackEntryCount - 1 downTo 0) {
                fm.popBackStack()
            }
            ft.replace(containerId, fragment, fragment.TAG).commit()
            System.out.println("fragment.TAG == " + fragment.TAG)
        }


    }
}
