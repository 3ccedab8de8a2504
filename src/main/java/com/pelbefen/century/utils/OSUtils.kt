/*
 * Reports HarmonyOS when reflection finds one of its system classes; any lookup exception yields
 * false.
 */
package com.pelbefen.century.utils

class OSUtils {

    companion object {
        fun isHarmonyOs(): Boolean {
            return try {
                return Class.forName("ohos.utils.system.SystemCapability") != null
            } catch (e: Exception) {
                false
            }

        }
    }
}
