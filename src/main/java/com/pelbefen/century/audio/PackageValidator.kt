package com.pelbefen.century.audio

import android.content.Context
import android.os.Process
import com.pelbefen.century.audio.utils.LogHelper

/**
 * Decides which callers may browse AudioPlayService's catalogue: this app itself and the system.
 * Other callers still connect, but AudioPlayService gives them an empty root.
 */
class PackageValidator(context: Context) {

    private val mPackageName: String = context.packageName

    fun isCallerAllowed(context: Context, callingPackage: String, callingUid: Int): Boolean {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true
        }
        LogHelper.i(TAG, "Caller not allowed: ", callingPackage, " uid ", callingUid, " (allowed: ", mPackageName, ")")
        return false
    }

    companion object {
        private val TAG = LogHelper.makeLogTag(PackageValidator::class.java)
    }
}
