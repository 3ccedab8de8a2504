/*
 * Holds a shared list of BaseActivity instances, added and removed by callers, so one can be found
 * by its exact class or all can be finished together.
 */
package com.pelbefen.century.manager

import com.pelbefen.century.base.BaseActivity

object BaseActivityManager {
    private val sActivities: MutableList<BaseActivity> =
        ArrayList()

    /**
     * The runtime class must equal activityClass exactly, so a subclass does not match; the first
     * hit is returned, or null when none is registered.
     */
    fun getActivity(activityClass: Class<*>): BaseActivity? {
        for (activity in sActivities) {
            if (activity.javaClass == activityClass) {
                return activity
            }
        }
        return null
    }

    fun add(baseActivity: BaseActivity) {
        sActivities.add(baseActivity)
    }

    fun remove(baseActivity: BaseActivity?) {
        (sActivities as MutableCollection<BaseActivity?>).remove(baseActivity)
    }

    fun finishAll() {
        for (activity in sActivities) {
            if (!activity.isFinishing()) {
                activity.finish()
            }
        }
    }
}
