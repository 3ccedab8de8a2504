/*
 * Carries one permission result, keyed by a hash code and a type string.
 */
package com.pelbefen.century.model

import android.text.TextUtils

class PermissionModel(val hash_code:Int,val granted:Boolean,val permission_type:String?) {

    fun granted() = granted

    fun needHandle(hash_code: Int, permission_type: String): Boolean {
        // A null or empty type never matches, even when the hash codes are equal.
        return this.hash_code == hash_code && !TextUtils.isEmpty(permission_type) && !TextUtils.isEmpty(this.permission_type) && this.permission_type == permission_type
    }
}
