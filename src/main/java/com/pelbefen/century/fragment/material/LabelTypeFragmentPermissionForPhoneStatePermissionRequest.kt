/*
 * Holds a deferred READ_PHONE_STATE request for a LabelTypeFragment, together with the player
 * model to hand on once access is granted. Proceed asks again, cancel shows the denial and grant
 * runs the guarded action. The fragment is held weakly, so each method does nothing once it has
 * been collected.
 */
package com.pelbefen.century.fragment.material

import com.tencent.liteav.demo.play.SuperPlayerModel

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class LabelTypeFragmentPermissionForPhoneStatePermissionRequest(
        target: LabelTypeFragment,
        private val playerModel: SuperPlayerModel?
) : GrantableRequest {

    private val weakTarget: WeakReference<LabelTypeFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // Request code 1 equals REQUEST_PERMISSIONFORPHONESTATE, so the dispatcher's result
        // handler picks up the answer.
        target.requestPermissions(PERMISSION_PERMISSIONFORPHONESTATE, 1)
    }

    override fun cancel() {
        val target: LabelTypeFragment = weakTarget.get() ?: return
        target.showDeniedForPhoneState()
    }

    override fun grant() {
        val target: LabelTypeFragment = weakTarget.get() ?: return
        target.permissionForPhoneState(playerModel)
    }
}
