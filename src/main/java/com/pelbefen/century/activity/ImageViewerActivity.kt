/*
 * Shows a full-screen image viewer for chat items and handles the runtime permissions it needs.
 * `openViewer` packs the item list and starting position into the intent, and `init` reads them
 * back and shows a loading indicator. The images themselves are supplied later by a `PostData`
 * event, which fills the container at the saved position. A permission manager is built in
 * `beforeSetContentView` and handed to the container. Its results come back through
 * `onRequestPermissionsResult` and `onActivityResult`, filtered by one shared request code, and
 * the manager is released in `onDestroy`.
 */
package com.pelbefen.century.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter
import com.easefun.polyv.foundationsdk.permission.PolyvPermissionListener
import com.easefun.polyv.foundationsdk.permission.PolyvPermissionManager
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PostData

import kotlinx.android.synthetic.main.activity_image_viewer.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImageViewerActivity : BaseActivity(), PolyvPermissionListener {

    companion object {
        @JvmStatic
        fun openViewer(context: Context, list: ArrayList<PolyvChatListAdapter.ChatTypeItem>, currentPosition: Int): Boolean {
            val intent = Intent(context, ImageViewerActivity::class.java)
            intent.putParcelableArrayListExtra(KEY_LIST, list)
            intent.putExtra(KEY_POSITION, currentPosition)
            return IntentHelper.OpenIntent(context, intent)
        }

        const val KEY_LIST = "list"
        const val KEY_POSITION = "position"

    }

    private var chatListItems: java.util.ArrayList<PolyvChatListAdapter.ChatTypeItem>? = null
    /**
     * Stays -1 when the intent carries no position extra.
     */
    private var currentPos: Int = -1
    private var permissionManager: PolyvPermissionManager? = null
    /**
     * Used both for the permission requests and to pick out the matching permission and activity
     * results below.
     */
    private val myRequestCode = 20000

    //初始化权限管理器，加入请求码
    override fun beforeSetContentView(savedInstanceState: Bundle?) {
        super.beforeSetContentView(savedInstanceState)
        // `init` passes this field to the container, so it has to be built here first; otherwise
        // the container would receive null.
        permissionManager = PolyvPermissionManager.with(this)
                .addRequestCode(myRequestCode)
                .setPermissionsListener(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()

        image_viewer_container.doOnApplyWindowInsets()

        loading_state.visibility = View.VISIBLE

        // Null if the activity was started without the list extra.
        chatListItems = intent.getParcelableArrayListExtra(KEY_LIST)
        currentPos = intent.getIntExtra(KEY_POSITION,-1)

        println("TAG     ImageViewerActivity -->.  chatListItems.size === ${chatListItems?.size}")

        //设置动态权限管理器
        image_viewer_container.setPermissionManager(permissionManager)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(post: PostData) {
        println("TAG     ImageViewerActivity -->.  post === ${post.chatItemTypes}")

        val chatItemTypes = post.chatItemTypes
        // The event must carry a non-null list, or this line throws. The position comes from the
        // intent, not from the event.
        image_viewer_container.setData(chatItemTypes!!, currentPos, this)

        // The indicator is hidden 400 ms after the data is set, through the view's message queue,
        // so it may flash briefly even when loading is instant.
        loading_state.postDelayed({
            loading_state.visibility = View.GONE //加载完成
        },400)

    }

    override fun getContentId(): Int {
        return R.layout.activity_image_viewer
    }

    override fun onDenied(permissions: Array<String>?) {
        permissionManager?.showDeniedDialog(this, permissions)
    }

    override fun onGranted() {

    }

    override fun onShowRationale(permissions: Array<String>?) {
        permissionManager?.showRationaleDialog(this, permissions)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are left to the base class alone.
        if (requestCode == myRequestCode) {
            permissionManager?.onPermissionResult(permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a screen started with this request code comes back cancelled, the permission
        // request is made again.
        if (requestCode == myRequestCode && resultCode == Activity.RESULT_CANCELED) {
            permissionManager?.request()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field makes later callbacks, which all use `?.`, do nothing after destroy.
        if (permissionManager != null) {
            permissionManager?.destroy()
            permissionManager = null
        }
    }
}
