/*
 * Bottom-sheet-style dialog that shows a share poster, turns it into a bitmap and either shares
 * that bitmap to a social platform through the Umeng ShareAction API or saves it to storage behind
 * a runtime permission check. The share type passed in the arguments picks which poster view is
 * visible and how it is filled. For every type except H5ShareCode, opening the dialog sends a
 * forward-record request; its EventBus reply builds a share URL, which is sent for shortening, and
 * the short link is drawn as a QR code into the poster before the poster view is snapshotted into
 * shareBitmap. H5ShareCode instead draws its QR code straight from ShareInfo and snapshots the
 * special container after a delay. The share and save actions send whatever shareBitmap holds at
 * the moment they are tapped.
 */
package com.pelbefen.century.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.percentlayout.widget.PercentFrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.ShareAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.manager.UShareManager
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.SharePlatform
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.QrCodeUtil
import com.pelbefen.century.utils.QrCodeUtilEx
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.CompositeLiveBitmapView
import com.pelbefen.century.widget.CompositePunchBitmapView
import com.pelbefen.century.widget.CompositeShareBitmapView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import retrofit2.Call

/**
 * 分享
 */

@RuntimePermissions
class ShareDialog : BaseDialog(), ShareAdapter.OnShareActionListener {

    /**
     * QR bitmap made from the short link in handleShortLink and handed to the visible poster view.
     */
    private var qrCodeBitmap: Bitmap? = null

    /**
     * Holds a ShareType ordinal, compared as a plain Int throughout rather than as the enum.
     */
    private var mShareType: Int = ShareType.Punch.ordinal
    /**
     * Pending forward-record request; handleProtocol and handleError act only on replies that
     * needHandle accepts for this call, and they clear it afterwards.
     */
    private var shareRecordCall: Call<String>? = null
    /**
     * Pending short-link request, cleared by handleShortLink on result 1 or by handleError.
     */
    private var mShortLinkCall: Call<String>? = null
    private var shareParams: ShareInfo? = null
    private var shareManager: UShareManager? = null
    /**
     * Starts as the bitmap passed in the arguments; it is replaced later by a snapshot of the
     * poster view, and this is the image that gets shared or saved.
     */
    private var shareBitmap: Bitmap? = null
    private var sharePostImage = false
    private var shareAdapter: ShareAdapter? = null
    private var shortUrl: String? = null
    /**
     * Long share URL built in handleProtocol; loadShortLinkRequest reads it.
     */
    private var shareUrl: String? = null
    private var postRoot: PercentFrameLayout? = null
    private var postImage: ImageView? = null
    private var h5PostBackground: ImageView? = null
    private var qrCodeImage: ImageView? = null
    private var specialPostRoot: FrameLayout? = null
    private var specialPostFl: FrameLayout? = null
    private var postRl: CompositeShareBitmapView? = null
    private var liveRl: CompositeLiveBitmapView? = null
    private var postPunch: CompositePunchBitmapView? = null
    private var callback: SaveLocalCallback? = null

    /**
     * Ordinals are what travel in the arguments: Punch 0, Share 1, H5_Share 2, Live 3, H5ShareCode
     * 4. H5_Share has no branch of its own and takes the else paths.
     */
    enum class ShareType{
        Punch, Share, H5_Share, Live, H5ShareCode
    }

    override fun getLayoutId() = R.layout.custom_share_view

    /**
     * Order matters here: the views must be looked up before setPostConfig binds data into them,
     * and the bus must be registered before the record request is sent, so that its reply reaches
     * handleProtocol.
     */
    override fun initView() {
        register_bus()
        // A detached fragment has no activity; this throws instead of building the share manager
        // without one.
        shareManager = UShareManager(activity ?: throw NullPointerException())
        shareParams = arguments?.getSerializable(KEY_SHARE_INFO) as ShareInfo?
        mShareType = arguments?.getInt(KEY_SHARE_TYPE) ?: throw NullPointerException()
        shareBitmap = arguments?.getParcelable(KEY_BITMAP)
        postRoot = mHelper.getView(R.id.post_root)
        postRl = mHelper.getView(R.id.poster_rl)
        liveRl = mHelper.getView(R.id.live_rl)
        postPunch = mHelper.getView(R.id.poster_punch)
        postImage = mHelper.getView(R.id.share_pic)
        specialPostRoot = mHelper.getView(R.id.special_container)
        specialPostFl = mHelper.getView(R.id.fl_special_post)
        h5PostBackground = mHelper.getView(R.id.share_post_image)
        qrCodeImage = mHelper.getView(R.id.share_qrcode)
        // Every branch shows postRoot and exactly one poster child inside it. For example, type 3
        // (Live) shows liveRl, and type 2 falls to the else branch, which shows postImage with the
        // passed bitmap.
        if (mShareType == ShareType.Punch.ordinal) {
            postRl?.visibility = View.GONE
            postPunch?.visibility = View.VISIBLE
            postRoot?.visibility = View.VISIBLE
            postImage?.visibility = View.GONE
            liveRl?.visibility = View.GONE
            specialPostRoot?.visibility = View.GONE
        } else if (mShareType == ShareType.Share.ordinal) {
            postRl?.visibility = View.VISIBLE
            postRoot?.visibility = View.VISIBLE
            postPunch?.visibility = View.GONE
            postImage?.visibility = View.GONE
            specialPostRoot?.visibility = View.GONE
            liveRl?.visibility = View.GONE
        } else if (mShareType == ShareType.Live.ordinal) {
            postRl?.visibility = View.GONE
            postRoot?.visibility = View.VISIBLE
            postPunch?.visibility = View.GONE
            postImage?.visibility = View.GONE
            specialPostRoot?.visibility = View.GONE
            liveRl?.visibility = View.VISIBLE
        } else if (mShareType == ShareType.H5ShareCode.ordinal) {
            postRl?.visibility = View.GONE
            postPunch?.visibility = View.GONE
            postImage?.visibility = View.GONE
            liveRl?.visibility = View.GONE
            postRoot?.visibility = View.VISIBLE
            specialPostRoot?.visibility = View.VISIBLE
        } else {
            postRl?.visibility = View.GONE
            postPunch?.visibility = View.GONE
            specialPostRoot?.visibility = View.GONE
            postRoot?.visibility = View.VISIBLE
            postImage?.visibility = View.VISIBLE
            liveRl?.visibility = View.GONE
        }
        // Taps on the dimmed root and on the close button both dismiss.
        mHelper.setClick(View.OnClickListener { dismiss()
        }, R.id.share_root, R.id.close)
        setPostConfig()
        val shareListView = mHelper.getView(R.id.share_rv) as RecyclerView
        shareAdapter = ShareAdapter(shareListView.context, getPlatformList())
        // Four columns, so the three platform entries fit on one row.
        val gridLayoutManager = GridLayoutManager(shareListView.context, 4)
        val spaceValues = HashMap<String, Int>()
        spaceValues["top_decoration"] = shareListView.resources.getDimension(R.dimen.dp_8).toInt()
        spaceValues["bottom_decoration"] = shareListView.resources.getDimension(R.dimen.dp_8).toInt()
        spaceValues["left_decoration"] = shareListView.resources.getDimension(R.dimen.dp_7).toInt()
        spaceValues["right_decoration"] = shareListView.resources.getDimension(R.dimen.dp_7).toInt()
        shareListView.addItemDecoration(SpaceItemDecoration(spaceValues))
        shareListView.layoutManager = gridLayoutManager
        shareAdapter?.shareActionListener = this@ShareDialog
        shareListView.adapter = shareAdapter
    }

    /**
     * The passed bitmap is shown first, if there is one. If a ShareInfo is present, the matching
     * poster view is then bound and, except for H5ShareCode, the forward-record request is fired.
     */
    private fun setPostConfig() {
        shareBitmap?.let {
            sharePostImage = true
            postImage?.setImageBitmap(it)
        }

        shareParams?.let {
            // The same key is read as a preference here, not from the arguments, and its values
            // mean something else: 0 and 2 pick the content kinds mapped below, and -1 means no
            // URL or type is sent.
            val shareType = AndroidKit.getIntPreference(KEY_SHARE_TYPE, -1)
            if (mShareType == ShareType.Punch.ordinal) {
                sharePostImage = true
                postPunch?.bindData(it, shareType)
            } else if (mShareType == ShareType.Share.ordinal) {
                postRl?.bindShareData(it, shareType)
            } else if (mShareType == ShareType.H5ShareCode.ordinal) {
                bindH5ShareQrCodeData()
            }else if (mShareType == ShareType.Live.ordinal) {
                liveRl?.bindShareData(it, shareType)
            }
            if (mShareType != ShareType.H5ShareCode.ordinal){
                val params = HashMap<String, Any>()
                // A chapter is recorded as resourceType 2 with its own id, otherwise the resource
                // as type 1. A null childChapterId is also unequal to 0, so it takes the first
                // branch and then throws.
                if (it.childChapterId != 0) {
                    params["resourceType"] = 2
                    params["contentId"] = it.childChapterId ?: throw NullPointerException()
                } else {
                    val resId = it.resourceId ?: throw NullPointerException()
                    params["resourceType"] = 1
                    params["contentId"] = resId
                }
                if (shareType != -1) {
                    if (mShareType == ShareType.Live.ordinal) {
                        params["url"] = "/liveinfo/${it.resourceId ?: throw NullPointerException()}"
                    } else {
                        // The first column id picks the route segment. For example, columnFirId 2
                        // with resourceId 15 and childChapterId 3 gives "/storyDetail/15/3", and
                        // with childChapterId 0 gives "/storyDetail/15".
                        val columnName = when (it.columnFirId) {
                            1 -> {
                                "newDetails"
                            }
                            2 -> {
                                "storyDetail"
                            }
                            3 -> {
                                "CaseBaseDetail"
                            }
                            4 -> {
                                "lookOnlineDetail"
                            }
                            else -> {
                                "courD"
                            }
                        }
                        params["url"] = "/$columnName/${it.resourceId ?: throw NullPointerException()}${if (it.childChapterId != 0) "/" + it.childChapterId else ""}"
                    }
                    // Maps the saved preference to the request type: 0 becomes 2, 2 becomes 1, and
                    // anything else becomes 3.
                    params["type"] = when(shareType) {
                        0 -> {
                            2
                        }
                        2 -> {
                            1
                        }
                        else -> {
                            3
                        }
                    }
                }
                // The reply arrives through EventBus in handleProtocol or handleError, which match
                // it against this stored call.
                shareRecordCall = Requestor.Media.shareAction("cont/forward/add/v2", params)
            }
        }
    }

    /**
     * Loads the background image from h5ResUrl and a 400 by 400 QR code of qrCodeUrl into the
     * special poster. One second later, on the container's message queue, it snapshots the
     * container into shareBitmap.
     */
    private fun bindH5ShareQrCodeData() {
        shareParams?.also {
            ImageUtil.setImage(context,null,null,h5PostBackground!!,it.h5ResUrl)
            println("TAG     ShareDialog  --->>>  it.h5ResUrl -->>> ${it.h5ResUrl}")
            val qrBitmap = QrCodeUtilEx.createQRCodeBitmap(it.qrCodeUrl, 400, 400,"UTF-8","H","1", Color.BLACK,Color.WHITE, null,0.2f)
            qrCodeImage?.setImageBitmap(qrBitmap)
        }
       specialPostRoot?.postDelayed({
            shareBitmap = loadViewToBitmap(specialPostRoot ?: throw NullPointerException())
           println("TAG     ShareDialog  --->>>  shareBitmap -->>> ${shareBitmap}")
        },1000)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Runs only once WRITE_EXTERNAL_STORAGE is held, and saves whatever shareBitmap holds at that
     * moment.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionForExternalStorage() {
        QrCodeUtil.savePictureByBitmap(context ?: throw NullPointerException(),shareBitmap)
    }

    /**
     * PermissionsDispatcher calls this when the rationale should be shown; the request must be
     * either proceeded or cancelled, which the dialog's two buttons do.
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationalForStorage(request: PermissionRequest?) {
        showRationaleDialog("需要能访问存储权限", request ?: throw NullPointerException())
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForStorage() {
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    /**
     * Called when the user has chosen not to be asked again, so the only way forward is the system
     * settings page.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskAgain() {
        showNeverAsk()
    }

    private fun showNeverAsk() {
        val builder = AlertDialog.Builder(context ?: throw NullPointerException())
        builder.setTitle(R.string.permission_tip).setMessage(R.string.permission_camera_never_ask)
            .setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
            .setNeutralButton(R.string.go_to_setting) { _, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // A package: URI makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's own
                // details page.
                val uri = Uri.fromParts("package", context?.packageName, null)
                intent.data = uri
                this@ShareDialog.startActivity(intent)
            }.setCancelable(false)
        val neverAskDialog = builder.create()
        neverAskDialog.show()

    }

    /**
     * Not cancelable, so the user has to pick one of the two buttons, which proceed or cancel the
     * pending request.
     */
    private fun showRationaleDialog(content: String, request: PermissionRequest) {
        val builder = AlertDialog.Builder(context ?: throw NullPointerException())
        builder.setMessage(content)
            .setNegativeButton("拒绝") { _, _ -> request.cancel() }
            .setPositiveButton("同意") { _, _ -> request.proceed() }
            .setCancelable(false).show()
    }

    /**
     * The entry names match the companion strings, and shareAction dispatches on those names; the
     * SHARE_MEDIA value is what gets passed to ShareAction.
     */
    private fun getPlatformList(): ArrayList<SharePlatform> {
        val platformList = ArrayList<SharePlatform>()
        platformList.add(SharePlatform(WE_CHAT, R.drawable.ic_wx, SHARE_MEDIA.WEIXIN))
        platformList.add(SharePlatform(FRIEND_CIRCLE, R.drawable.ic_friend_circle, SHARE_MEDIA.WEIXIN_CIRCLE))
        platformList.add(SharePlatform(SAVE_LOCATION, R.drawable.ic_save_local, SHARE_MEDIA.MORE))
        return platformList
    }

    /**
     * Requires the dialog's context to be an Activity, because the cast throws otherwise; the
     * result is reported to the share manager's listener.
     */
    private fun shareBitmapImage(bitmap: Bitmap, platform: SHARE_MEDIA) {
        ShareAction(context as Activity)
            .withMedia(shareManager?.setShareImage(bitmap))
            .setPlatform(platform)
            .setCallback(shareManager?.shareListener)
            .share()
    }

    private fun shareWebLink(url: String, title: String, content: String, imageUrl: String, platform: SHARE_MEDIA) {
        ShareAction(context as Activity)
            .withMedia(shareManager?.setLinkContent(url, title, content, imageUrl))
            .setPlatform(platform)
            .setCallback(shareManager?.shareListener)
            .share()
    }


    /**
     * Dispatches on the entry's display name. The save entry keeps the dialog open, and every
     * platform entry shares the bitmap and then closes the dialog.
     */
    override fun shareAction(position: Int, share: SharePlatform) {
        when (share.name) {
            GENARATE_POST -> {
                // Drops this entry from the grid at its adapter position and reveals the poster.
                shareAdapter?.removeItem(position)
                postRoot?.visibility = View.VISIBLE
                sharePostImage = true
            }
            SAVE_LOCATION -> {
                saveBitmap(shareBitmap)
            }
            else -> {
                // If shareBitmap is still null here (snapshot not yet taken and no bitmap passed
                // in), nothing is shared, but the preference is still reset and the dialog still
                // closes.
                postRoot?.visibility = View.GONE
                println("TAG  -->>> shareBitmap : ${shareBitmap}  <<<--")
                if (shareBitmap != null) {
                    shareBitmapImage(shareBitmap!!, share.sharePlatform)
                }
                // Resets the saved type to -1, so a later dialog sends no URL or type unless the
                // caller stores a value again.
                AndroidKit.setPreference(KEY_SHARE_TYPE, -1)
                dismiss()
            }
        }

    }

    /**
     * Goes through the generated permission check, which ends in permissionForExternalStorage;
     * that method saves shareBitmap itself.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        permissionForExternalStorageWithPermissionCheck()
    }

    /**
     * Its reply comes back through EventBus to handleShortLink or handleError.
     */
    private fun loadShortLinkRequest(){
        val params = HashMap<String, Any>()
        params["url"] = shareUrl ?: throw NullPointerException()
        mShortLinkCall = Requestor.Media.getShareShortLink("common/url/short", params)
    }

    /**
     * Measures the container with UNSPECIFIED specs so it takes its own wanted size, and lays it
     * out at the origin. It then draws only the poster_root child, so the bitmap is that child's
     * measured size in ARGB_8888.
     */
    private fun loadViewToBitmap(view: View): Bitmap {
        val widMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(widMeasureSpec, heightMeasureSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        val realView = view.findViewById<View>(R.id.poster_root)
        val bitmap = Bitmap.createBitmap(realView.measuredWidth, realView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        realView.draw(canvas)
        return bitmap
    }

    /**
     * Only a result of 1 for the pending short-link call is used; any other result leaves the
     * poster without a QR code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShortLink(ret: RetTypes.Media.ShortLink) {
        if (!ret.needHandle(mShortLinkCall)) return
        if (ret.result == 1) {
            mShortLinkCall = null
            shortUrl = ret.data
            // A 400 by 400 QR bitmap of the short link; the poster view for the current type
            // receives it.
            qrCodeBitmap = QrCodeUtilEx.createQRCodeBitmap(shortUrl, 400, 400,"UTF-8","H","1", Color.BLACK,Color.WHITE, null,0.2f)
            if (mShareType == ShareType.Share.ordinal) {
                postRl?.setQrCodeBitmap(qrCodeBitmap ?: throw NullPointerException())
            }else if (mShareType == ShareType.Punch.ordinal) {
                postPunch?.setQrCodeBitmap(qrCodeBitmap)
            }else if (mShareType == ShareType.Live.ordinal) {
                liveRl?.setQrCodeBitmap(qrCodeBitmap ?: throw NullPointerException())
            }
            // The snapshot runs 500 ms later on the view's message queue, after the QR bitmap has
            // been set. Until then shareBitmap keeps the passed bitmap or null.
            postRl?.postDelayed({
                shareBitmap = when (mShareType) {
                    ShareType.Punch.ordinal -> {
                        loadViewToBitmap(postPunch ?: throw NullPointerException())
                    }
                    ShareType.Share.ordinal -> {
                        loadViewToBitmap(postRl ?: throw NullPointerException())
                    }
                    ShareType.Live.ordinal -> {
                        loadViewToBitmap(liveRl ?: throw NullPointerException())
                    }
                    else -> {
                        // Other types keep their current bitmap.
                        shareBitmap
                    }
                }
                println("TAG    handleShortLink  -->>> shareBitmap : ${shareBitmap}  <<<--")
            },500)
        }
    }

    /**
     * Builds the long share URL from the record reply and then asks for its short link. Nothing
     * follows if the saved type is -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.ShareModel) {
        if (!ret.needHandle(shareRecordCall)) {
            return
        }
        shareRecordCall = null
        val user_id = AndroidKit.getIntPreference("user_id", 0)
        // Read again rather than taken from setPostConfig, so a preference changed in between
        // changes the URL.
        val shareType = AndroidKit.getIntPreference(KEY_SHARE_TYPE, -1)
        // The path suffix differs only by whether the configured host contains a fixed marker.
        val baseUrl = if (Urls.host_url().contains("c.portal.example")) {
            "${Urls.host_url()}/"
        } else {
            "${Urls.host_url()}/cust"
        }
        if (shareType != -1) {
            // For example, type 0 with columnFirId 4 and resourceId 7 gives
            // "<base>?url=lookOnlineDetail/7&c=<year-month>&u=<user_id>". Type 2 uses liveinfo,
            // and any other type uses the forward id and receive code from the reply.
            shareUrl = when(shareType){
                0 -> {
                    val columnName = when (shareParams?.columnFirId) {
                        1 -> {
                            "newDetails"
                        }
                        2 -> {
                            "storyDetail"
                        }
                        3 -> {
                            "CaseBaseDetail"
                        }
                        4 -> {
                            "lookOnlineDetail"
                        }
                        else -> {
                            "courD"
                        }
                    }
                    "$baseUrl?url=$columnName/${ shareParams?.resourceId ?: throw NullPointerException()}&c=${TimeUtil.getYearMonth()}&u=$user_id"
                }
                2 -> {
                    "$baseUrl?url=liveinfo/${ shareParams?.resourceId ?: throw NullPointerException()}&c=${TimeUtil.getYearMonth()}&u=$user_id"
                }
                else -> {
                    "$baseUrl?f=${ret.forwardId}&code=${ret.receiveCode}"
                }
            }
            println("TAG   shareUrl ---->>>> $shareUrl")
            // loadShortLinkRequest needs shareUrl, which is set only when the saved type is not -1.
            loadShortLinkRequest()
        }
    }
    
    /**
     * Clears whichever pending call the error belongs to, checking the record call first; errors
     * for other requests are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        if (error.needHandle(shareRecordCall)) {
            shareRecordCall = null
            return
        }
        if (!error.needHandle(mShortLinkCall)) {
            return
        }
        mShortLinkCall = null
    }


    override fun getDialogTag(): String {
        return ShareDialog::class.java.simpleName
    }

    /**
     * Callback for saving a poster locally; the dialog only stores it here.
     */
    fun getCallback(): SaveLocalCallback? {
        return callback
    }

    fun setCallback(callback: SaveLocalCallback?) {
        this.callback = callback
    }

    interface SaveLocalCallback {
        fun saveLocation(shareBitmap:Bitmap)
    }

    companion object {
        private var GENARATE_POST ="生成海报"
        private var SAVE_LOCATION ="保存到本地"
        private var WE_CHAT ="微信"
        private var FRIEND_CIRCLE ="朋友圈"

        /**
         * Argument keys. KEY_SHARE_TYPE is also reused as the preference key for the separate
         * saved type.
         */
        const val KEY_SHARE_INFO = "share_info"
        const val KEY_SHARE_TYPE = "share_type"
        const val KEY_BITMAP = "bitmap"
        private const val KEY_IS_PUNCH ="is_punch"

        @JvmStatic
        fun newInstance(shareParams: ShareInfo? = null, shareImage: Bitmap? = null, shareType: Int = ShareType.Punch.ordinal): ShareDialog {
            val shareDialog = ShareDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_SHARE_INFO, shareParams)
            bundle.putInt(KEY_SHARE_TYPE,shareType)
            bundle.putParcelable(KEY_BITMAP,shareImage)
            shareDialog.arguments = bundle
            return shareDialog
        }

        /**
         * Overload used by DynamicFragment; the dialog reads no url, title, subtitle or cover.
         */
        @JvmStatic
        fun newInstance(shareParams: ShareInfo?, shareImage: Bitmap?, shareUrl: String?, title: String?, subTitle: String?,
                        cover: String?, shareType: Int): ShareDialog = newInstance(shareParams, shareImage, shareType)

        /**
         * @param isPunch 是否分享打卡内容
         */
        @JvmStatic
        fun newInstance(shareParams: ShareInfo?,isPunch:Boolean = true):ShareDialog{
            val shareDialog = ShareDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_SHARE_INFO, shareParams)
            bundle.putBoolean(KEY_IS_PUNCH, isPunch)
            // Maps the flag to Punch (0) when true or Share (1) when false, which is the value
            // initView reads.
            bundle.putInt(KEY_SHARE_TYPE, if (isPunch) ShareType.Punch.ordinal else ShareType.Share.ordinal)
            shareDialog.arguments = bundle
            return shareDialog
        }
    }
}
