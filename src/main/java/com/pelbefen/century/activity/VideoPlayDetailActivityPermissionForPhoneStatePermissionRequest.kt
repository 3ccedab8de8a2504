/*
 * Holds a pending READ_PHONE_STATE request for VideoPlayDetailActivity, along with the model and
 * auto arguments to replay once permission is granted. The activity is held through a
 * WeakReference, so each callback silently does nothing once the activity has been collected.
 * proceed asks the system for the permission, cancel shows the denial, and grant runs
 * permissionForPhoneState with the saved arguments.
 */
package com.pelbefen.century.activity

import androidx.core.app.ActivityCompat
import com.pelbefen.century.net.RetTypes
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class VideoPlayDetailActivityPermissionForPhoneStatePermissionRequest(
        target: VideoPlayDetailActivity,
        private val model: RetTypes.Media.VideoModel,
        private val auto: Boolean
) : GrantableRequest {
    private val weakTarget: WeakReference<VideoPlayDetailActivity> = WeakReference(target)
    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONFORPHONESTATE, REQUEST_PERMISSIONFORPHONESTATE)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForPhoneState()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.permissionForPhoneState(model, auto)
    }

}
