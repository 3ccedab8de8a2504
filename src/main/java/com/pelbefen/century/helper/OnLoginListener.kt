/*
 * Callback through which LoginManager passes the member id, or 0 after a failed login.
 */
package com.pelbefen.century.helper

interface OnLoginListener {
    fun resetReceiver(curMemberId: Int)
}
