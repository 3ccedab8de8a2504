/*
 * Builds a bottom share sheet that shows one or more poster cards in a scaling carousel, each card
 * stamped with a QR code, and lets the user send the centered poster to a social platform, save it
 * to storage or open a link-share dialog. Opening the dialog records the share on the server,
 * turns the reply into a share URL, shortens that URL, renders it as a QR code on every card and
 * only then reveals the carousel. Requests are started through Requestor and their replies come
 * back as EventBus events; each reply is accepted only if it matches the call stored in
 * shareRecordCall or mShortLinkCall. Whenever the centered card changes, its image is loaded and
 * combined with the current QR code into shareBitmap, which the platform share and save actions
 * use.
 */
package com.pelbefen.century.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.pelbefen.century.R
import com.pelbefen.century.adapter.MultipleCardAdapter
import com.pelbefen.century.adapter.ShareAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.manager.UShareManager
import com.pelbefen.century.model.AppletEvent
import com.pelbefen.century.model.CardItem
import com.pelbefen.century.model.LinkShareParam
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.SharePlatform
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.QrCodeUtil
import com.pelbefen.century.utils.QrCodeUtilEx
import com.pelbefen.century.utils.TimeUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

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
 * PermissionsDispatcher reads the storage-permission annotations below and supplies the
 * permission-checked entry point and the result handler that this class calls. The class also
 * listens for share-grid taps and for carousel position changes.
 */
@RuntimePermissions
class MultipleCardsShareDialog : BaseDialog(), ShareAdapter.OnShareActionListener
    , DiscreteScrollView.OnItemChangedListener<MultipleCardAdapter.MultipleCardHolder> {


    override fun getLayoutId(): Int {
        return R.layout.multiple_card_share_view
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getDialogTag(): String = MultipleCardsShareDialog::class.java.simpleName

    companion object {


        /**
         * Packs the share data and type into the fragment arguments so initView can read them
         * back. The type is stored as an ordinal, and every later check compares mShareType
         * against ordinal values.
         */
        @JvmStatic
        fun newInstance(shareParams: ShareInfo?, shareType: Int = ShareDialog.ShareType.Punch.ordinal): MultipleCardsShareDialog {
            val fragment = MultipleCardsShareDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_SHARE_INFO, shareParams)
            bundle.putInt(KEY_SHARE_TYPE, shareType)
            fragment.arguments = bundle
            return fragment
        }

        const val KEY_SHARE_INFO = "share_info"
        const val KEY_SHARE_TYPE = "share_type"
        /**
         * shareAction picks its branch by comparing a platform's display name with these labels,
         * so each label must match the name given to its entry in platformList exactly.
         */
        private val GENARATE_POST = "生成海报"
        private val SAVE_LOCATION = "保存到本地"
        private val WE_CHAT = "微信"
        private val FRIEND_CIRCLE = "朋友圈"
        const val SHARE_LINK = "分享链接"
    }

    private lateinit var picker: DiscreteScrollView
    private lateinit var multipleCardAdapter: MultipleCardAdapter
    private var shareItemsView: RecyclerView? = null
    // QR code for the current share URL. It is first built from qrCodeUrl for H5 share codes and
    // is replaced by the short-link QR once that arrives. composeBitmap stamps it onto each
    // poster.
    private var qrCodeBitmap: Bitmap?= null
    private lateinit var container: LinearLayout
    private var shareAdapter: ShareAdapter? = null
    private var shareParams: ShareInfo? = null
    private var shareUrl: String? = null
    // Poster for the centered card with its QR code drawn in, built in onCurrentItemChanged. It
    // stays null until an image loads while a QR code exists.
    private var shareBitmap: Bitmap? = null
    private var shareManager: UShareManager? = null
    private var shortUrl: String ?= null
    // The two pending calls serve as tokens: an event is processed only when needHandle matches it
    // to the stored call, and the field is cleared once it is handled.
    private var shareRecordCall: retrofit2.Call<String>? = null
    private var mShortLinkCall: retrofit2.Call<String>? = null
    private lateinit var progressDialog: ProgressDialog
    private var shareLinkDialog: ShareLinkDialog? = null
    private var mShareType = ShareType.Punch.ordinal
    // Card data shared by the carousel adapter, the QR refresh and onCurrentItemChanged. Positions
    // reported by the carousel are used as indexes into this list.
    private var cardsItem: ArrayList<CardItem> = ArrayList()
    private var currentQRCode: Bitmap? = null
    var callback: SaveLocalCallback? = null

    // mShareType holds ordinals, so the order of these constants decides which integer each case
    // matches.
    enum class ShareType {
        Punch,
        Share,
        H5_Share,
        Live,
        H5ShareCode
    }

    interface SaveLocalCallback {
        fun saveLocation(shareBitmap: Bitmap?)
    }

    // Registers for bus events first, so that replies to the requests started in setPostConfig can
    // be received. It then reads the arguments, binds the views and starts the loading chain last.
    override fun initView() {
        register_bus() ///事件注册

        shareManager = UShareManager(activity!!)
        // newInstance always stores the share type, so the forced unwrap on the next line relies
        // on the dialog being created through that factory.
        shareParams = arguments?.getSerializable(KEY_SHARE_INFO) as ShareInfo?
        mShareType = arguments?.getInt(KEY_SHARE_TYPE)!!

        /***********************************************/
        progressDialog = ProgressDialog.newInstance()

        mHelper?.let { helper ->
            picker = helper.getView(R.id.picker_rv)
            container = helper.getView(R.id.post_container)
            // 点击本视图外关闭对话框
            helper.setClick(R.id.post_container, View.OnClickListener { dismiss() })

            /**********************************************************/
            shareItemsView = helper.getView(R.id.share_rv)

            // The adapter starts without data. bindH5ShareQrCodeData, handleShortLink or
            // handleError fill it later with cardsItem.
            multipleCardAdapter = MultipleCardAdapter(null, mShareType)
            picker.adapter = multipleCardAdapter
            picker.addOnItemChangedListener(this)
            // Cards move between positions in 150 ms, and cards away from the center shrink to 80%
            // of their size.
            picker.setItemTransitionTimeMillis(150)
            picker.setItemTransformer(
                    ScaleTransformer.Builder()
                            .setMinScale(0.8f)
                            .build())

            // Share targets are laid out in four columns, with 8 dp vertical and 7 dp horizontal
            // spacing around each item.
            shareItemsView?.run {
                shareAdapter = ShareAdapter(this@MultipleCardsShareDialog.context!!, platformList)
                val layoutManager = GridLayoutManager(this@MultipleCardsShareDialog.context, 4)

                val infoMap = HashMap<String, Int>()
                infoMap["top_decoration"] = this@MultipleCardsShareDialog.resources.getDimension(R.dimen.dp_8).toInt()
                infoMap["bottom_decoration"] = this@MultipleCardsShareDialog.resources.getDimension(R.dimen.dp_8).toInt()
                infoMap["left_decoration"] = this@MultipleCardsShareDialog.resources.getDimension(R.dimen.dp_7).toInt()
                infoMap["right_decoration"] = this@MultipleCardsShareDialog.resources.getDimension(R.dimen.dp_7).toInt()
                addItemDecoration(SpaceItemDecoration(infoMap))

                this.layoutManager = layoutManager
                shareAdapter?.shareActionListener = this@MultipleCardsShareDialog
                this.adapter = shareAdapter
            }

            // Starts the chain of record request, share URL, short link and QR codes. Each path of
            // that chain ends in closeLoadDialog.
            setPostConfig()
        }
    }

    @Suppress("NAME_SHADOWING")
    @SuppressLint("CheckResult")
    private fun setPostConfig() {
        // The progress dialog stays up until closeLoadDialog dismisses it after the cards are
        // ready or a request fails.
        if (!progressDialog.isShow()) progressDialog.show(this)
        if (shareParams != null) {
            //参数统计
            val sourceType = AndroidKit.getIntPreference("share_type", -1)
            // A comma-separated list of background images becomes one card per entry. For example,
            // "a.jpg,b.jpg" gives two cards and "a.jpg" gives one. These cards get their QR code
            // only after the short link arrives.
            if (mShareType == ShareType.Live.ordinal || mShareType == ShareType.Share.ordinal) {
                val backgroundImages = shareParams!!.resBackgroundImage
                cardsItem.clear()
                if (backgroundImages != null) {
                    if (backgroundImages.contains(",")) {
                        val imageUrls = backgroundImages.split(",")
                        for (url in imageUrls) {
                            cardsItem.add(CardItem(url))
                        }
                    } else {
                        cardsItem.add(CardItem(backgroundImages))
                    }
                }
            }else if(mShareType == ShareType.H5ShareCode.ordinal){
                // The H5 share-code path fills the cards and closes the loader right away, using
                // the QR code from qrCodeUrl. It skips the record request below, so no short link
                // is fetched for it.
                bindH5ShareQrCodeData() // 把数据加载到多图控件上
            }

            if (mShareType != ShareType.H5ShareCode.ordinal) {
                val contentInfoMap = HashMap<String, Any>()
                // A nonzero child chapter id makes the record about the chapter (resourceType 2).
                // Otherwise it is about the whole resource (resourceType 1).
                if (shareParams!!.childChapterId != 0) {
                    contentInfoMap["resourceType"] = 2
                    contentInfoMap["contentId"] = shareParams!!.childChapterId!!
                } else {
                    contentInfoMap["resourceType"] = 1
                    contentInfoMap["contentId"] = shareParams!!.resourceId!!
                }

                if (sourceType != -1) {
                    var shareKey = ""

                    // For live shares with liveImageType 2, the record points at the parent id and
                    // the path segment is "live". All other live shares use "liveinfo" with the
                    // resource id.
                    if (mShareType == ShareType.Live.ordinal) {
                        if (shareParams != null && shareParams!!.liveImageType == 2) {
                            contentInfoMap["contentId"] = shareParams!!.parentId!!
                        }
                        val livePathSegment = if (shareParams != null && shareParams!!.liveImageType == 2) "live" else "liveinfo"
                        shareKey = "/${livePathSegment}/${shareParams?.resourceId!!}"
                    }else{
                        // The column id selects the route, and a nonzero chapter id is appended.
                        // For example, columnFirId 2, resourceId 10 and childChapterId 3 give
                        // "/storyDetail/10/3", while chapter 0 gives "/storyDetail/10". Unknown
                        // columns use "/courD".
                        when (shareParams!!.columnFirId) {
                            1 -> shareKey = "/newDetails/${shareParams!!.resourceId!!}${if (shareParams!!.childChapterId != 0) "/${shareParams!!.childChapterId}" else ""}"
                            2 -> shareKey = "/storyDetail/${shareParams!!.resourceId!!}${if (shareParams!!.childChapterId != 0) "/${shareParams!!.childChapterId}" else ""}"
                            3 -> shareKey = "/CaseBaseDetail/${shareParams!!.resourceId!!}${if (shareParams!!.childChapterId != 0) "/${shareParams!!.childChapterId}" else ""}"
                            4 -> shareKey = "/lookOnlineDetail/${shareParams!!.resourceId!!}${if (shareParams!!.childChapterId != 0) "/${shareParams!!.childChapterId}" else ""}"
                            else -> shareKey = "/courD/${shareParams!!.resourceId!!}${if (shareParams!!.childChapterId != 0) "/${shareParams!!.childChapterId}" else ""}"
                        }
                    }

                    contentInfoMap["url"] = shareKey
                    // Maps the stored source to the record type. Source 0 gives 2. Source 2 gives
                    // 16 when liveImageType is 2 and 1 otherwise. Any other source gives 3.
                    contentInfoMap["type"] = when (sourceType) {
                        0 -> 2
                        2 -> if (shareParams != null && shareParams!!.liveImageType == 2) 16 else 1
                        else -> 3
                    }
                }
                // The reply arrives as a ShareModel event in handleProtocol, or as an Error event
                // in handleError.
                shareRecordCall = Requestor.Media.shareAction("cont/forward/add/v2", contentInfoMap)
            }
        }
    }

    /**
     *  映射H5 分享数据
     */
    private fun bindH5ShareQrCodeData(){
        // Does nothing when shareParams is null, in which case the loader stays open.
        if (shareParams != null) {
            val h5ResUrl =  shareParams!!.h5ResUrl
            println("TAG     ShareDialog  --->>>  it.qrCodeUrl -->>> ${shareParams!!.qrCodeUrl}")

            if (!TextUtils.isEmpty(shareParams!!.qrCodeUrl)) {
                shareUrl = shareParams!!.qrCodeUrl
                // The QR side is 58 dp converted to pixels. At density 2 it is 116 px square.
                val qrWidth = (DeviceUtil.getDensity(context) * 58).toInt()

                qrCodeBitmap = QrCodeUtilEx.createQRCodeBitmap(shareParams!!.qrCodeUrl,
                        qrWidth, qrWidth, "UTF-8",
                        "H", "0", Color.BLACK, Color.WHITE, null,
                        0.2F)
            }

            // Every card gets the same QR bitmap. If qrCodeUrl was empty, that bitmap is null or
            // left over from before.
            if (h5ResUrl != null) {

                if (h5ResUrl.contains(",")) {
                    val params = h5ResUrl.split(",")
                    for (p in params) {
                        cardsItem.add(CardItem(p, qrCodeBitmap))
                    }
                } else {
                    cardsItem.add(CardItem(h5ResUrl, qrCodeBitmap))
                }
            }

            // This is the only path that fills the adapter without waiting for a network reply.
            multipleCardAdapter.updateData(cardsItem)
            println("TAG     ShareDialog  --->>>  it.h5ResUrl -->>> $h5ResUrl")
            closeLoadDialog()
        }
    }

    /**
     * 延迟关闭加载框并显示卡片列表
     */
    fun closeLoadDialog() {
        // The progress dialog is dismissed and the carousel shown 2000 ms after the call. Each
        // call posts its own delayed action, and the isShow check keeps a second run from
        // dismissing again.
        container.postDelayed({
            if (progressDialog.isShow()) {
                progressDialog.dismissAllowingStateLoss()
            }
            picker.visibility = View.VISIBLE
        }, 2000)
    }

    /****************************权限判断***************************************/
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards the result to the PermissionsDispatcher handler, which then calls the annotated
        // method that matches the outcome.
        onRequestPermissionsResult(requestCode, grantResults)
    }
    // Runs only once storage permission is granted. It saves the current shareBitmap field, which
    // may still be null if no poster has been composed.
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionForExternalStorage() {
        QrCodeUtil.savePictureByBitmap(context!!, shareBitmap)
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationalForStorage(request: PermissionRequest?) {
        // Shows a rationale. The pending request continues or is cancelled depending on the user's
        // choice.
        showRationaleDialog("需要能访问存储权限", request!!)
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForStorage() {
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskAgain() {
        showNeverAsk()
    }

    // Used after the user has permanently denied the permission. The neutral button opens the
    // system app-details settings screen for this package so the permission can be granted there.
    private fun showNeverAsk() {
        AlertDialog.Builder(context!!)
                .setTitle(R.string.permission_tip)
                .setMessage(R.string.permission_camera_never_ask)
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setNeutralButton(R.string.go_to_setting) { _, _ ->
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    val uri = Uri.fromParts("package", context?.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setCancelable(false).create().show()
    }

    // Not cancelable, so the user must pick one button. Agree proceeds with the request, and
    // refuse cancels it.
    private fun showRationaleDialog(content: String, request: PermissionRequest) {
        AlertDialog.Builder(context!!)
                .setMessage(content)
                .setNegativeButton("拒绝") { _ , _ -> request.cancel() }
                .setPositiveButton("同意") { _ , _ -> request.proceed() }
                .setCancelable(false)
                .show()
    }


    /*********************************share*********************************/
    private val platformList : ArrayList<SharePlatform>
        get(){
            // Rebuilt on every access. Chat, moments and save to local are always listed, and link
            // sharing is added only for certain share types.
            val platformList = ArrayList<SharePlatform>()
            platformList.add(SharePlatform(WE_CHAT, R.drawable.ic_wx, SHARE_MEDIA.WEIXIN))

            val friendCircle = SharePlatform(FRIEND_CIRCLE, R.drawable.ic_friend_circle, SHARE_MEDIA.WEIXIN_CIRCLE)
            platformList.add(friendCircle)

            val saveLocation = SharePlatform(SAVE_LOCATION, R.drawable.ic_save_local, SHARE_MEDIA.MORE)
            platformList.add(saveLocation)

            // The link entry reuses the WEIXIN media value, but shareAction matches SHARE_LINK by
            // name first, so the entry never reaches the image-sharing branch.
            if (ShareDialog.ShareType.Share.ordinal == mShareType|| ShareDialog.ShareType.Live.ordinal == mShareType || ShareDialog.ShareType.H5ShareCode.ordinal == mShareType) {
                platformList.add(SharePlatform(SHARE_LINK, R.drawable.ic_share_link, SHARE_MEDIA.WEIXIN))
            }

            return platformList
        }


    /**
     * 分享图片到微信平台
     */
    private fun shareBitmapImage(bitmap: Bitmap, platform: SHARE_MEDIA) {
        // The host context is cast to Activity because the share action needs one. Results are
        // reported through the share manager's listener.
        ShareAction(context as Activity).withMedia(shareManager?.setShareImage(bitmap))
                .setPlatform(platform)
                .setCallback(shareManager?.shareListener)
                .share()
    }

    /**
     * 分享网页链接
     */
    private fun shareWebLink(link: String, title: String, description: String, thumbUrl: String, platform: SHARE_MEDIA) {
        ShareAction(context as Activity).withMedia(shareManager?.setLinkContent(link, title, description, thumbUrl))
                .setPlatform(platform)
                .setCallback(shareManager?.shareListener)
                .share()
    }

    // SAVE_LOCATION and SHARE_LINK leave the dialog open. Every other platform goes through the
    // else branch, which dismisses it.
    override fun shareAction(position: Int, share: SharePlatform) {
        when (share.name) {
            GENARATE_POST -> shareAdapter?.removeItem(position)
            SAVE_LOCATION -> saveBitmap(shareBitmap)
            SHARE_LINK -> {
                // Hides the poster container while the link dialog is shown.
                if ((mShareType == ShareType.Share.ordinal || mShareType == ShareType.Live.ordinal || mShareType == ShareType.H5ShareCode.ordinal) && shareParams != null) {
                    openShareLinkWindow()
                    container.visibility = View.GONE
                }
            }
            else -> {
                // These stored flags decide whether a chat share sends the image or posts an
                // AppletEvent for other code to handle.
                val hasAppVideo = AndroidKit.getBoolPreference("app_video", true)
                val hasAppAudio = AndroidKit.getIntPreference("app_audio", -1)
                val hasH5Enable = AndroidKit.getIntPreference("pop_h5", -1)

                val shareInfo = shareParams

                // When there is a nonzero chapter id and app_video is set, a chat share sends the
                // image only if pop_h5 is 0 and posts an AppletEvent otherwise. Without that, a
                // stored app_audio value sends chat shares to AppletEvent. All other platforms and
                // cases send the image.
                if (shareInfo != null && hasAppVideo
                        && shareInfo.childChapterId != null && shareInfo.childChapterId != 0) {
                    if (share.sharePlatform == SHARE_MEDIA.WEIXIN) {
                        if (hasH5Enable == 0) {
                            shareImage(share)
                        } else {
                            EventBusUtil.post(AppletEvent())
                        }
                    } else {
                        shareImage(share)
                    }
                } else {
                    if (hasAppAudio != -1) {
                        if (share.sharePlatform == SHARE_MEDIA.WEIXIN) {
                            EventBusUtil.post(AppletEvent())
                        } else {
                            shareImage(share)
                        }
                    } else {
                        shareImage(share)
                    }
                }
                // Clears the stored share source so the next dialog does not reuse it.
                AndroidKit.setPreference("share_type", -1)
                dismiss()
            }
        }
    }

    fun shareImage(share: SharePlatform) {
        // If no poster has been composed yet, nothing is shared, and shareAction still dismisses
        // the dialog.
        if(shareBitmap != null){
            shareBitmapImage(shareBitmap!!, share.sharePlatform)
        }
    }

    /**
     * 打开分享链接弹窗
     */
    @SuppressLint("CheckResult")
    private fun openShareLinkWindow() {
        // The link dialog is created once with the values present at first open. Later changes to
        // shareUrl do not reach it.
        if (shareLinkDialog == null) {
            shareLinkDialog = ShareLinkDialog.newInstance(shareUrl
                    ?: "", shareParams?.title
                    ?: "", shareParams?.subTitle
                    ?: "", shareParams?.cover ?: "")
        }

        shareLinkDialog?.let {
            if (!it.isShow()) {
                it.show(this)
            }
        }
    }

    /*****************************保存本地***************************************/
    private fun saveBitmap(bitmap: Bitmap?) {
        // The parameter is not used. The permission-granted path reads the shareBitmap field
        // instead.
        permissionForExternalStorageWithPermissionCheck()

    }


    /*******************************短连接生成*************************************/
    private fun loadShortLinkRequest(){
        val shortLinkParams = HashMap<String, String>()
        // Uses shareUrl, assigned in handleProtocol or from qrCodeUrl for H5 share codes. Without
        // it the cards are shown with no short link.
        val url = shareUrl
        if (url == null) {
            multipleCardAdapter.updateData(cardsItem)
            closeLoadDialog()
            return
        }
        shortLinkParams.put("url", url)
        // The reply is delivered to handleShortLink, or to handleError on failure.
        mShortLinkCall = Requestor.Media.getShareShortLink("common/url/short", shortLinkParams)
    }

    private fun loadViewToBitmap(v: View?): Bitmap? {
        if (v != null) {
            val bitmap = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bitmap))
            return bitmap
        }
        return null
    }

    /******************************************************************/
    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShortLink(ret: RetTypes.Media.ShortLink) {
        // Ignores short-link replies that belong to some other request.
        if (!ret.needHandle(mShortLinkCall)) return
        mShortLinkCall = null
        // Only result 1 replaces the QR codes; any result closes the loading dialog. The QR encodes the
        // short URL at 58 dp, so at density 3 it is 174 px square.
        if (ret.result == 1) {
            shortUrl = ret.data

            val sideLength = (DeviceUtil.getDensity(context) * 58).toInt()
            qrCodeBitmap = QrCodeUtilEx.createQRCodeBitmap(shortUrl, sideLength, sideLength,
                "UTF-8", "H", "0", Color.BLACK, Color.WHITE, null, 0.2f)

            // All cards share one QR bitmap, so a carousel change keeps stamping the same short
            // link.
            for(item in cardsItem){
                item.qrBitmap = qrCodeBitmap
            }
        }
        multipleCardAdapter.updateData(cardsItem)
        closeLoadDialog()
    }

    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.ShareModel) {
        // Ignores share-record replies for other requests.
        if (!ret.needHandle(shareRecordCall)) return
        shareRecordCall = null

        val userId = AndroidKit.getIntPreference("user_id", 0)
        val sourceType = AndroidKit.getIntPreference("share_type", -1)

        val host = com.pelbefen.century.constant.Urls.host_url()
        // The base ends with "/" when the host contains a particular domain and with "/cust"
        // otherwise. The forward-id URLs below append their query to this base.
        val hostUrl = if(host.contains("c.sharehost.example")) "${com.pelbefen.century.constant.Urls.host_url()}/" else "${com.pelbefen.century.constant.Urls.host_url()}/cust"
        val shareUrlPrefix = "${com.pelbefen.century.constant.Urls.host_url("http")}/site"

        // When sourceType is -1, shareUrl keeps its earlier value. The short-link request below is
        // sent whenever shareUrl is set.
        if (sourceType != -1) {
            val codeBuilder = StringBuilder()
            // Source 0 builds a site page URL that carries the year-month and user id as query
            // values. Source 2 builds a live page, or a forward link for liveImageType 2. Any
            // other source uses the forward id plus the receive code from the reply.
            shareUrl = when (sourceType) {
                0 -> {
                    // Columns 1 and 2 share the audio page with a storyDetail route.
                    if(shareParams?.columnFirId == 1 || shareParams?.columnFirId == 2){
                        codeBuilder.append(shareUrlPrefix).append("/audioPage.html?url=/storyDetail/").append(shareParams!!.resourceId!!)
                        .append("&c=").append(TimeUtil.getYearMonth())
                        .append("&u=").append(userId)
                        codeBuilder.toString()
                    }else if(shareParams?.columnFirId == 5 && (shareParams?.resourceId!! == 2748 || shareParams?.resourceId!! == 147 )){
                        codeBuilder.append("${if(com.pelbefen.century.constant.Urls.host_url().contains("c.sharehost.example")) "${com.pelbefen.century.constant.Urls.host_url()}/" else "${com.pelbefen.century.constant.Urls.host_url()}/cust/"}").append("?url=/courD/").append(shareParams!!.resourceId!!)
                        .append("&c=").append(TimeUtil.getYearMonth())
                        .append("&u=").append(userId)
                        codeBuilder.toString()
                    }
                    else
                    {
                        // The chapter segment becomes "99999" when childChapterId is 0. For
                        // example, resourceId 10 with chapter 0 yields
                        // ".../videoPage.html?url=/courD/10/99999&c=...&u=...".
                        codeBuilder.append(shareUrlPrefix).append("/videoPage.html?url=/courD/")
                                .append(shareParams!!.resourceId!!)
                                .append('/').append(if (shareParams!!.childChapterId != 0) shareParams!!.childChapterId.toString() else "99999")
                                .append("&c=").append(TimeUtil.getYearMonth())
                        .append("&u=").append(userId)
                        codeBuilder.toString()
                    }
                }

                2 -> if (shareParams != null && shareParams!!.liveImageType == 2) "$hostUrl?f=${ret.forwardId}" else  codeBuilder.append(shareUrlPrefix).append("/livePage.html?url=/liveinfo/").append(shareParams!!.resourceId!!)
                    .append("&c=").append(TimeUtil.getYearMonth())
                    .append("&u=").append(userId).toString()
                else -> "$hostUrl?f=${ret.forwardId}&code=${ret.receiveCode}"
            }

            println("TAG   shareUrl ---->>>> $shareUrl")
        }

        // Runs even when sourceType is -1, using whatever shareUrl already holds.
        loadShortLinkRequest()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        // An error is matched to whichever pending call it belongs to. Errors for unrelated calls
        // are ignored. Either match shows the cards without a short-link QR and closes the loader.
        if (error.needHandle(shareRecordCall)) {
            shareRecordCall = null
        } else if (error.needHandle(mShortLinkCall)) {
            mShortLinkCall = null
        } else return
        multipleCardAdapter.updateData(cardsItem)
        closeLoadDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLink(link: LinkShareParam) {
        dismiss()
    }

    // Loads the centered card's image at its full size and composes the poster when the image
    // arrives. A failed load leaves shareBitmap unchanged.
    override fun onCurrentItemChanged(viewHolder: MultipleCardAdapter.MultipleCardHolder?, adapterPosition: Int) {
        if(cardsItem.size > 0) {
            if (!TextUtils.isEmpty(cardsItem[adapterPosition].imageUrl)) {
                Glide.with(this)
                        .asBitmap()
                        .load(cardsItem[adapterPosition].imageUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                // Uses the QR code that is current when the image finishes
                                // loading. If there is none yet, the previous poster is kept.
                                currentQRCode = qrCodeBitmap
                                println("TAG    multiplecard  -->>>  currentQRCode $currentQRCode")
                                if(currentQRCode != null){
                                    shareBitmap = composeBitmap(resource, currentQRCode!!)
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                            }
                        })
            }
        }
    }

    // Draws the QR code near the bottom-right corner, inset by 4% of the background width from the
    // right and 2.4% of the width from the bottom. For a 1000×1600 background and a 174 px QR
    // code, it lands at x=786, y=1402.
    private fun composeBitmap(back: Bitmap, front: Bitmap): Bitmap {
        val bitmap = Bitmap.createBitmap(back.width, back.height, back.config)
        val cv = Canvas(bitmap)
        val paint = Paint()
        cv.drawBitmap(back, 0f, 0f, paint)
        cv.drawBitmap(front, back.width - front.width - back.width * 0.04f, back.height - front.height - back.width * 0.024f, paint)
        return bitmap
    }
}
