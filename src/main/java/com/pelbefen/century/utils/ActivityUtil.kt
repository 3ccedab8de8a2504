/*
 * Adds a fragment into a container view of an activity through one fragment transaction.
 */
package com.pelbefen.century.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object ActivityUtil {

    fun addFragmentToActivity(
        fragmentManager: FragmentManager, fragment: Fragment?, frameId: Int) {
        // A null fragment is rejected with IllegalStateException before any transaction is begun.
        if (fragment == null) throw kotlin.IllegalStateException("Required value was null.")
        val transcation = fragmentManager.beginTransaction()
        transcation.add(frameId, fragment)
        transcation.commit()
    }

}
