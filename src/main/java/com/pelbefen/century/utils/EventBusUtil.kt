/*
 * Builds one EventBus lazily and wraps register, unregister and post around it; @JvmStatic lets
 * Java call these as static methods.
 */
package com.pelbefen.century.utils

import org.greenrobot.eventbus.EventBus

class EventBusUtil {
    companion object {
        private var mInstance: EventBus? = null

        @JvmStatic
        fun getEventBus(): EventBus {
            if (mInstance == null) {
                synchronized(javaClass) {
                    // This second check inside the lock stops two threads that both saw null from
                    // each building a bus.
                    if (mInstance == null) {
                        // With eventInheritance(false), posting a subclass event reaches only
                        // subscribers of that exact class, not those of its supertypes.
                        mInstance = EventBus.builder().eventInheritance(false).build()
                    }
                }
            }
            return mInstance!!
        }

        @JvmStatic
        fun register(any: Any) {
            // EventBus throws when an object is registered twice, so the check makes repeated
            // calls a no-op.
            if (!EventBusUtil.getEventBus().isRegistered(any)) {
                EventBusUtil.getEventBus().register(any)
            }
        }

        @JvmStatic
        fun unregister(any: Any) {
            // Unregistering an object that was never registered is skipped here.
            if (EventBusUtil.getEventBus().isRegistered(any)) {
                EventBusUtil.getEventBus().unregister(any)
            }
        }

        @JvmStatic
        fun post(event: Any?) {
            EventBusUtil.getEventBus().post(event)
        }

    }
}
