/*
 * Holds a deferred READ_PHONE_STATE request for PlaybackListActivity, together with the player
 * model the guarded action needs. The activity is referenced weakly, so the pending request does
 * not keep it alive, and each method does nothing once the activity is gone. proceed asks for the
 * permission again, cancel shows the denial, and grant runs the action with the saved model.
 */
package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat

import com.tencent.liteav.demo.play.SuperPlayerModel

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class PlaybackListActivityPermissionForPhoneStatePermissionRequest(target: PlaybackListActivity, private val playerModel: SuperPlayerModel?) : GrantableRequest {
    private val weakTarget: WeakReference<PlaybackListActivity> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.also {
            // 11 is the dispatcher's phone-state request code
            ActivityCompat.requestPermissions(it, PLAYBACK_PERMISSION_PERMISSIONFORPHONESTATE, 11)
        }
    }

    override fun cancel() {
        weakTarget.get()?.showDeniedForPhoneState()
    }

    override fun grant() {
        weakTarget.get()?.permissionForPhoneState(playerModel)
    }
}
