/*
 * Routes a back press through fragments. The FragmentManager overload offers it to each of the
 * manager's fragments, last-added first, and only falls back to popping the back stack when none
 * consumes it. The Fragment and activity overloads only choose the child or support manager to
 * search.
 */
package com.pelbefen.century.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.pelbefen.century.base.BackHandledInterface

/**
 * 设置back键的处理策略
 */
class BackHandleHelper {

    companion object {

        /**
         * @param fragmentManager FragmentManager
         * @return true 有Fragment处理了back或弹出了回退栈 false 参数fragmentManager的Fragment无法处理back.
         */
        fun handleBackPress(fragmentManager: FragmentManager): Boolean {
            // from front fragment to last
            val fragmentList = fragmentManager.fragments
            // Counting down from size - 1 checks the most recently added fragment first. An empty
            // list gives -1, so the loop is skipped.
            var i: Int = fragmentList.size - 1
            while (i >= 0) {
                if (isFragmentBackHandled(fragmentList[i])) {
                    return true
                }
                i--
            }

            //若子Fragment都没有处理则自己处理
            if (fragmentManager.backStackEntryCount > 0) {
                // 如果有回退栈，则弹出
                fragmentManager.popBackStack()
                // True reports that the press was consumed by the pop.
                return true
            }

            return false
        }

        fun handleBackPress(fragment: Fragment): Boolean {
            return handleBackPress(fragment.childFragmentManager)
        }

        fun handleBackPress(fragmentActivity: FragmentActivity): Boolean {
            return handleBackPress(fragmentActivity.supportFragmentManager)
        }

        /**
         * The && chain short-circuits. onBackPressed runs only on a non-null, visible fragment
         * with userVisibleHint true that implements BackHandledInterface, and a null fragment
         * gives false.
         */
        fun isFragmentBackHandled(fragment: Fragment?): Boolean {
            return fragment?.isVisible == true
                    && fragment.userVisibleHint
                    && fragment is BackHandledInterface
                    && fragment.onBackPressed()
        }
    }
}
