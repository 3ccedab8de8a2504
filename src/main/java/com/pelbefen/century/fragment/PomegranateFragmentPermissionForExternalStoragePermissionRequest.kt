/*
 * Carries the choice made in the rationale dialog back to the fragment. It holds the fragment
 * weakly, so once the fragment is collected both calls return without effect.
 */
package com.pelbefen.century.fragment

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

internal class PomegranateFragmentPermissionForExternalStoragePermissionRequest(target: PomegranateFragment) : PermissionRequest {
    private val weakTarget: WeakReference<PomegranateFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // Asks again under the request code that the result handler matches.
        target.requestPermissions(PERMISSION_PERMISSIONFOREXTERNALSTORAGE, REQUEST_PERMISSIONFOREXTERNALSTORAGE)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForStorage()
    }
}
