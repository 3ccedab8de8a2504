/*
 * Builds and runs a bottom-sheet share dialog whose content depends on a ShareType ordinal passed
 * in the arguments. initView reads the ShareInfo and type, fills a grid of platform actions, and
 * starts type-specific preparation: loading poster or multi-image backgrounds with Glide, building
 * a share URL, or both. Most types then record a forward request (loadShareRecord), whose EventBus
 * result in handleProtocol fixes shareUrl and asks for a short link; handleShortLink turns that
 * short link into a QR code drawn onto the loaded bitmaps and closes the progress. Tapped actions
 * read the shared state (shareBitmap, imageList, shareUrl, resImages) to share a bitmap or web
 * link through the Umeng SDK, save images, or open a link dialog, with storage access gated by
 * PermissionsDispatcher.
 */
package com.pelbefen.century.dialog

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.pelbefen.century.R
import com.pelbefen.century.adapter.ShareAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.manager.UShareManager
import com.pelbefen.century.model.DownloadPass
import com.pelbefen.century.model.LinkShareParam
import com.pelbefen.century.model.NotifyAsyncComplete
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.SharePlatform
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.ClipboardUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.QrCodeUtil
import com.pelbefen.century.utils.QrCodeUtilEx
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.DailyEquityShareView
import com.pelbefen.century.widget.SignShareBitmapView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

import kotlin.jvm.JvmStatic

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
 * PermissionsDispatcher generates permissionForExternalStorageWithPermissionCheck and the
 * two-argument onRequestPermissionsResult extension from the annotated methods below; both are
 * called in this class.
 */
@RuntimePermissions
class MaterialShareDialog : BaseDialog(), ShareAdapter.OnShareActionListener {
    /**
     * Created in initView; onViewCreated, setCircleInfo and closeProgress all read it, so it must
     * be assigned before any of them runs.
     */
    private lateinit var progressDialog: ProgressDialog
    private lateinit var shareItemsView: RecyclerView
    private lateinit var container: FrameLayout
    private var progress: FrameLayout? = null
    private lateinit var dailyEquityShareView: DailyEquityShareView
    private lateinit var signShareBitmapView: SignShareBitmapView
    private var shareAdapter: ShareAdapter? = null
    /**
     * Read once from the arguments in initView; almost every method reads it afterwards, and
     * several use !! on its fields, so missing fields throw rather than fall back.
     */
    private var shareParams: ShareInfo? = null
    private var shareManager: UShareManager? = null
    var callback: ShareCallback? = null
    /**
     * Kept so handleProtocol and handleError can use needHandle to accept only the response to
     * this dialog's own forward request; it is cleared once that response is handled.
     */
    private var shareRecordCall: Call<String>? = null
    /**
     * Thumbnail URL for shareWebLink; when empty, shareWebLink falls back to the bundled drawable.
     */
    private var resImages: String? = null
    /**
     * Only setCircleInfo assigns it; a non-null value switches shareAction and singleSavePicture
     * to the multi-image path.
     */
    internal var images: List<String>? = null

    /**
     * Overwritten by every createQrCodeBitmap call, so it always holds the QR code sized for the
     * last bitmap passed in.
     */
    private var qrCodeBitmap: Bitmap? = null
    /**
     * Single poster for non-circle types; handleShortLink and handleProtocol replace it with the
     * composed version that carries the QR code.
     */
    private var shareBitmap: Bitmap? = null
    /**
     * Text encoded into the QR code; it comes from the short-link response, or is set directly for
     * Sign shares without a pathUrl.
     */
    private var shortUrl: String? = null
    private var copyTip: TextView? = null
    private var mShortLinkCall: Call<String>? = null

    /**
     * Built lazily once and reused, so its link and texts reflect shareUrl and shareParams at the
     * first SHARE_LINK tap.
     */
    private var shareLinkDialog: ShareLinkDialog? = null

    /**
     * Holds a ShareType ordinal; every branch compares against .ordinal, so the enum order defines
     * what each passed int means.
     */
    private var shareType: Int = 0
    private var shareUrl: String? = null
    private var sharePlatform: SharePlatform? = null
    /**
     * Copied from shareWay; handleShortLink reads 0, 1 or 2 to decide which images get a QR code,
     * and any other value leaves imageList unchanged.
     */
    private var composeType: Int = 0
    /**
     * Bitmaps in the same order as images, built by sortBitmapList; the QR compose step and the
     * save and share paths all read from it.
     */
    private val imageList = ArrayList<Bitmap>()
    /**
     * Keyed by image URL, so a URL listed twice can map to only one bitmap; sortBitmapList uses it
     * directly only when its size equals the size of images.
     */
    internal var imageMap = HashMap<String, Bitmap>()
    /**
     * Keeps every bitmap added per URL, so repeated URLs still contribute one entry per load for
     * isSameSize and sortBitmapList.
     */
    private val sameImageMap = HashMap<String, ArrayList<Bitmap>>()

    /**
     * Appends to the list for that URL, creating the list on first use; for images [a, b, a],
     * three calls leave a with two bitmaps and b with one.
     */
    internal fun addBitmap(image: String, resource: Bitmap) {
        val list = sameImageMap[image]
        if (list == null) {
            val newList = ArrayList<Bitmap>()
            newList.add(resource)
            sameImageMap[image] = newList
        } else {
            list.add(resource)
            sameImageMap[image] = list
        }
    }

    /**
     * Sums the bitmaps across all lists and compares the total with the size of images; for [a, b,
     * a] the total 2 + 1 = 3 matches, so it returns true. It returns false when images is null or
     * empty.
     */
    fun isSameSize(): Boolean {
        var size = 0
        if (sameImageMap.size > 0) {
            for ((_, value) in sameImageMap) {
                if (value.size > 0)
                    size += value.size
            }
        }
        return if (images != null) {
            if (images!!.size > 0) {
                size == images!!.size
            } else false
        } else false
    }

    /**
     * Two paths: when imageMap has one entry per listed URL, each URL is looked up directly;
     * otherwise the first bitmap stored for each URL is used. For [a, b, a], imageMap has 2
     * entries, not 3, so the second path puts a's first bitmap at both index 0 and index 2.
     */
    private fun sortBitmapList() {
        if (imageMap.size > 0) {
            val localSize = imageMap.size
            if (images != null && localSize == images!!.size) {
                images!!.forEachIndexed { index, image ->
                    imageList.add(index, imageMap[image]!!)
                }
            } else {
                images!!.forEachIndexed { index, image ->
                    val list = sameImageMap[image]
                    if (list != null)
                        imageList.add(index, list[0])
                }
            }
        }
    }

    /**
     * Splits a comma-separated URL string; null gives an empty list, a string without commas gives
     * one element, and "a,b" gives [a, b]. split keeps empty parts, so a trailing comma adds an
     * empty string.
     */
    private fun getAdvertiseImage(advertisingImage: String?): List<String> {
        advertisingImage?.let {
            return if (advertisingImage.contains(","))
                advertisingImage.split(",")
            else
                listOf(it)
        }
        return emptyList()
    }

    /**
     * A successful load stores the cover as shareBitmap and only then records the share. A failed
     * load only shows a toast, and an empty cover starts nothing, so in both cases no forward
     * request is sent.
     */
    private fun setSignConfig() {
        if (shareParams?.cover.isNullOrEmpty().not()) {
            Glide.with(this).asBitmap().load(shareParams?.cover).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    shareBitmap = resource
                    loadShareRecord()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    ToastEx.show("图片加载失败，请重新再试")
                }
            })
        }
    }

    /**
     * The background loads at full resolution so the QR overlay scales to the real image width.
     * loadShareRecord runs once that load finishes or fails.
     */
    private fun setPostConfig() {
        shareParams?.let {
            val imageUrl = it.resBackgroundImage
            // Stored so that shareWebLink uses the background URL as the link thumbnail.
            resImages = imageUrl
            if (TextUtils.isEmpty(imageUrl).not()) {
                Glide.with(this).asBitmap().load(imageUrl).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                shareBitmap = resource
                                loadShareRecord()
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                // Recording continues even without a poster; shareBitmap stays
                                // null, and handleShortLink then has nothing to compose because
                                // imageList is empty for this type.
                                loadShareRecord()
                            }
                        })
            } else {
                loadShareRecord()
            }
        }
    }

    /**
     * Builds the forward request; its result arrives as RetTypes.Media.ShareModel in
     * handleProtocol. contentId is resourceId for ShortVideo, parentId for other non-Sign types,
     * and absent for Sign; the !! throws when the needed id is null.
     */
    private fun loadShareRecord() {
        val params = HashMap<String, Any>()
        if (shareType != ShareType.Sign.ordinal) {
            params["contentId"] = if(shareType == ShareType.ShortVideo.ordinal){
                shareParams?.resourceId!!
            }else{
                shareParams?.parentId!!
            }
        }
        if (shareType == ShareType.Soft.ordinal) {
            // The stored user id defaults to 0 when none is saved.
            val userId = AndroidKit.getIntPreference("user_id", 0)
            params["salesmanUserId"] = userId
        }
        params["url"] = when (shareType) {
            // forwardType 0 sends a fixed editor path; any other value, including null, sends
            // pathUrl, or an empty string when pathUrl is missing.
            ShareType.Circle.ordinal, ShareType.Post.ordinal, ShareType.Video.ordinal -> {
                val forwardType = shareParams?.forwardType
                if(forwardType != null && forwardType == 0){
                    "/writEditor"
                }else
                    shareParams?.pathUrl ?: ""
            }
            ShareType.ShortVideo.ordinal -> {
                "/videoPage/${shareParams?.resourceId!!}"
            }
            ShareType.Sign.ordinal -> {
                if (TextUtils.isEmpty(shareParams?.pathUrl))
                    "/index/index-home"
                else
                    shareParams?.pathUrl ?: ""
            }
            else -> "/writEditor/${shareParams?.parentId!!}"
        }
        // The record type is 1 for Sign and 20 for every other type.
        params["type"] = if (shareType == ShareType.Sign.ordinal) 1 else 20
        // Storing the Call lets handleProtocol and handleError match the posted result to this
        // request through needHandle.
        shareRecordCall = Requestor.Media.shareAction("cont/forward/add/v2", params)

    }

    // Draws the background and, unless skipQrCode is set, the front image in its lower right corner.
    private fun composeBitmap(background: Bitmap, front: Bitmap,
                                        skipQrCode: Boolean = false): Bitmap {
        // The output has the background's size and config, so the front image is clipped if it
        // does not fit. Example: background 1000x1500 and front 187x187 puts the front's top-left
        // corner at x = 1000 - 187 - 40 = 773 and y = 1500 - 187 - 24 = 1289; both margins scale
        // with the background width.
        val newBitmap = Bitmap.createBitmap(background.width, background.height, background.config)
        val cv = Canvas(newBitmap)
        val paint = Paint()
        cv.drawBitmap(background, 0f, 0f, paint)
        if (skipQrCode.not()){
            cv.drawBitmap(front, background.width - front.width - background.width * 0.04f,
                    background.height - front.height - background.width * 0.024f, paint)
        }
        return newBitmap
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the daily equity poster is rendered from a view. The progress hides and the view
        // appears at 1400 ms, and the bitmap snapshot is taken at 1800 ms, 400 ms after the view
        // becomes visible. Until then shareBitmap is null, so sharing or saving it does nothing.
        if (shareType == ShareType.Equity.ordinal && isDailyEquityShare()) {
            dailyEquityShareView.postDelayed({
                shareBitmap = loadViewToBitmap(dailyEquityShareView)
            }, 1800)
            dailyEquityShareView.postDelayed({
                if (progressDialog.isShow)
                    progressDialog.dismiss()
                dailyEquityShareView.visibility = View.VISIBLE
            }, 1400)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun dismiss() {
        // Only drops the references; recycle is never called, so the bitmaps are freed once
        // nothing else holds them.
        if (shareBitmap != null && shareBitmap!!.isRecycled.not()) {
            shareBitmap = null
        }
        if (qrCodeBitmap != null && qrCodeBitmap!!.isRecycled.not()) {
            qrCodeBitmap = null
        }
        super.dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards to the generated dispatcher so a granted, denied or never-ask result reaches
        // the annotated methods; without it the WithPermissionCheck calls would never continue
        // after the system prompt.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Runs once storage access is granted. Callers pass (true, false) to save a poster, (false,
     * false) for the multi-image share and (false, true) for ShortVideo, which only posts
     * DownloadPass and leaves the dialog open here.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun permissionForExternalStorage(single: Boolean,isShort: Boolean) {
        if(isShort){
            EventBusUtil.post(DownloadPass())
        }else{
            if (single) {
                singleSavePicture()
                ToastEx.show("保存成功")
            } else {
                circleShare()
            }
            this.dismiss()
        }
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showDeniedForStorage() {
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationalForStorage(request: PermissionRequest?) {
        showRationaleDialog("需要能访问存储权限", request!!)
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showNeverAskAgain() {
        showNeverAsk()
    }

    private fun showNeverAsk() {
        val builder = AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_tip)
                .setMessage(R.string.permission_camera_never_ask)
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setNeutralButton(R.string.go_to_setting) { dialog, which ->
                    val intent = Intent()
                    // This action string is the value of
                    // Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the package: URI selects
                    // this app's details page.
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    val uri = Uri.fromParts("package", context?.packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setCancelable(false)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Not cancelable, so the user must pick one button: cancel sends the flow to
     * showDeniedForStorage, and proceed shows the system prompt.
     */
    private fun showRationaleDialog(content: String, request: PermissionRequest) {
        AlertDialog.Builder(requireContext()).setMessage(content)
                .setNegativeButton("拒绝") { _, _ -> request.cancel() }
                .setPositiveButton("同意") { _, _ -> request.proceed() }
                .setCancelable(false).show()
    }

    /**
     * Registers for bus events before any request starts, so responses to the requests fired below
     * are not missed. The type and params must be read before getPlatformList runs, because the
     * action list depends on both.
     */
    override fun initView() {
        register_bus()
        shareManager = UShareManager(requireActivity())
        shareParams = arguments?.getSerializable(KEY_SHARE_INFO) as ShareInfo?
        shareType = arguments?.getInt(KEY_SHARE_TYPE)!!
        mHelper?.also {
            container = it.getView(R.id.post_container)
            progress = it.getView(R.id.progress_bar)
            dailyEquityShareView = it.getView(R.id.daily_post)
            signShareBitmapView = it.getView(R.id.sign_post)
            it.setClick(R.id.post_container, object : View.OnClickListener {
                // Tapping the outer container closes the dialog.
                override fun onClick(v: View?) = dismiss()
            })
            copyTip = it.getView(R.id.copy_tip)
            shareItemsView = it.getView(R.id.share_rv)
            shareAdapter = ShareAdapter(requireContext(), getPlatformList())
            // Share actions are laid out four per row.
            val lm = GridLayoutManager(context, 4)
            val params = hashMapOf<String, Int>()
            params["top_decoration"] = resources.getDimension(R.dimen.dp_8).toInt()
            params["bottom_decoration"] = resources.getDimension(R.dimen.dp_8).toInt()
            params["left_decoration"] = resources.getDimension(R.dimen.dp_7).toInt()
            params["right_decoration"] = resources.getDimension(R.dimen.dp_7).toInt()
            shareItemsView.addItemDecoration(SpaceItemDecoration(params))
            shareItemsView.layoutManager = lm
            shareAdapter?.shareActionListener = this
            shareItemsView.adapter = shareAdapter
            progressDialog = ProgressDialog.newInstance()
            val userId = AndroidKit.getIntPreference("user_id", 0)
            if (shareType == ShareType.Circle.ordinal) {
                // The cover becomes the link thumbnail; setCircleInfo then loads every background
                // and shows the progress.
                resImages = shareParams?.cover
                setCircleInfo()
            } else if (shareType == ShareType.Sign.ordinal) {
                shareParams?.let {
                    setSignConfig()
                }
            } else if (shareType == ShareType.Post.ordinal || shareType == ShareType.Video.ordinal) {
                setPostConfig()
            } else if (shareType == ShareType.Soft.ordinal) {
                shareParams?.let {
                    resImages = it.cover
                    // Soft keeps this URL: handleProtocol returns early for Soft, so no short link
                    // or QR code is made.
                    shareUrl = it.h5ResUrl ?: ""
                }
                loadShareRecord()
            } else if (shareType == ShareType.Share.ordinal) {
                shareParams?.let {
                    resImages = ""
                    if (it.h5ResUrl?.contains("vue/index-home")!!) {
                        shareUrl = "${Urls.host_url()}/site/?url=/vue&c=${TimeUtil.getYearMonth()}&u=$userId"
                    } else {
                        shareUrl = shareParams?.h5ResUrl?.replace("#", "?url=")
                        shareUrl = "$shareUrl&c=${TimeUtil.getYearMonth()}&u=$userId"
                    }
                }
            } else if (shareType == ShareType.Equity.ordinal) {
                shareUrl = "${Urls.BASE_URL_H5_SHARE}?url=/${shareParams?.h5ResUrl}&c=${TimeUtil.getYearMonth()}&u=$userId"
                if (isDailyEquityShare()) {
                    if (!progressDialog.isShow)
                        progressDialog.show(this)
                    // h5ResUrl is replaced with the full URL before the poster view is bound; the
                    // new value still contains the original path, so later isDailyEquityShare
                    // checks still return true.
                    shareParams?.h5ResUrl = shareUrl!!
                    dailyEquityShareView.setDailyPostInfo(shareParams)
                } else {
                    // Other equity shares have no poster and are shared as a web link through
                    // handleWebLink.
                    dailyEquityShareView.visibility = View.GONE
                }
            } else if (shareType == ShareType.ShortVideo.ordinal) {
                it.setVisible(false, R.id.title_tv)
                shareParams?.let {
                    resImages = it.cover ?: it.resBackgroundImage ?: ""
                    // Hosts whose URL contains "test." get an extra "/cust" segment before the
                    // query.
                    val h5VideoUrl = if(Urls.host_url().contains("test.")){
                        "${Urls.host_url()}/cust"
                    }else Urls.host_url()
                    shareUrl = "$h5VideoUrl?url=/videoPage/${it.resourceId!!}&c=${TimeUtil.getYearMonth()}&u=$userId"
                    loadShareRecord()
                }
            }
        }
    }

    /**
     * Every list starts with the two chat targets. Soft and non-daily Equity add nothing.
     * ShortVideo adds save (video icon) and link, Sign adds save only, and the remaining types add
     * save and link unless a title is present and site is true. The SHARE_MEDIA given to save and
     * link entries is never read by shareAction.
     */
    private fun getPlatformList(): ArrayList<SharePlatform> {
        val platforms = ArrayList<SharePlatform>()
        platforms.add(SharePlatform(WE_CHAT, R.drawable.ic_wx, SHARE_MEDIA.WEIXIN))
        platforms.add(SharePlatform(FRIEND_CIRCLE, R.drawable.ic_friend_circle, SHARE_MEDIA.WEIXIN_CIRCLE))
        if (shareType == ShareType.Soft.ordinal || shareType == ShareType.Equity.ordinal) {
            if (shareType == ShareType.Equity.ordinal && isDailyEquityShare()) {
                platforms.add(SharePlatform(SAVE_LOCATION, R.drawable.ic_save_local, SHARE_MEDIA.WEIXIN_CIRCLE))
                platforms.add(SharePlatform(SHARE_LINK, R.drawable.ic_share_link, SHARE_MEDIA.WEIXIN))
            }
        } else if (shareType == ShareType.ShortVideo.ordinal) {
            platforms.add(SharePlatform(SAVE_LOCATION, R.drawable.ic_save_video, SHARE_MEDIA.WEIXIN))
            platforms.add(SharePlatform(SHARE_LINK, R.drawable.ic_share_link, SHARE_MEDIA.WEIXIN))
        } else {
            if (shareType == ShareType.Sign.ordinal) {
                platforms.add(SharePlatform(SAVE_LOCATION, R.drawable.ic_save_local, SHARE_MEDIA.WEIXIN_CIRCLE))
            } else {
                if (!TextUtils.isEmpty(shareParams?.title)) {
                    // The !! throws when site is null for a share that has a title.
                    if (shareParams?.site!!.not()) {
                        platforms.add(SharePlatform(SAVE_LOCATION, R.drawable.ic_save_local, SHARE_MEDIA.WEIXIN_CIRCLE))
                        platforms.add(SharePlatform(SHARE_LINK, R.drawable.ic_share_link, SHARE_MEDIA.WEIXIN))
                    }
                } else {
                    platforms.add(SharePlatform(SAVE_LOCATION, R.drawable.ic_save_local, SHARE_MEDIA.WEIXIN_CIRCLE))
                    platforms.add(SharePlatform(SHARE_LINK, R.drawable.ic_share_link, SHARE_MEDIA.WEIXIN))
                }
            }
        }
        return platforms
    }


    /**
     * Returns true only when h5ResUrl is non-empty and contains "everydayStockDetail"; a null
     * shareParams gives false.
     */
    private fun isDailyEquityShare(): Boolean {
        shareParams?.let {
            if (TextUtils.isEmpty(it.h5ResUrl).not()) {
                return it.h5ResUrl?.contains("everydayStockDetail")!!
            }
        }
        return false
    }

    /**
     * The progress stays up until the delayed closeProgress in handleShortLink or handleError. A
     * load that fails closes the progress and the dialog (CircleShareImageTarget).
     */
    private fun setCircleInfo() {
        shareParams?.let {
            if (!progressDialog.isShow)
                progressDialog.show(this)
            // Decides later, in handleShortLink, which images receive a QR code.
            composeType = it.shareWay
            // Clears bitmaps left from an earlier run so the counts in isSameSize and
            // sortBitmapList start from zero.
            if (imageMap.size > 0){
                imageMap.clear()
                sameImageMap.clear()
            }
            images = getAdvertiseImage(it.resBackgroundImage)
            if (images!!.isNotEmpty()){
                images!!.forEach {image->
                    // All images loaded: the target continues on the main thread via handleLooperSync
                    Glide.with(this).asBitmap().load(image)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(CircleShareImageTarget(image, this))
                }
            }
        }
    }

    /**
     * UShareManager wraps the bitmap as image media; the context must be an Activity or the cast
     * throws.
     */
    private fun shareBitmapImage(bitmap: Bitmap, platform: SHARE_MEDIA) {
        ShareAction(context as Activity).withMedia(shareManager?.setShareImage(bitmap)).setPlatform(platform)
                .setCallback(shareManager?.shareListener).share()
    }

    private fun shareWebLink(link: String, title: String, description: String, thumbUrl: String, platform: SHARE_MEDIA) {
        // The thumbUrl argument is not read; the thumbnail comes from resImages, with the bundled
        // drawable as fallback when it is empty.
        val web: UMWeb? = if (!TextUtils.isEmpty(resImages)) {
            shareManager?.setLinkContent(link, title, description, resImages!!)
        } else
            shareManager?.setLinkContent(link, title, description, R.drawable.ic_huay)
        ShareAction(context as Activity).withMedia(web).setPlatform(platform).setCallback(shareManager?.shareListener).share()

    }

    private fun shareWebLinkBitmap(link: String, title: String, description: String, bitmap: Bitmap, platform: SHARE_MEDIA) {
        ShareAction(context as Activity).withMedia(shareManager?.setLinkContent(link, title, description, bitmap)).setPlatform(platform)
                .setCallback(shareManager?.shareListener).share()
    }

    override fun shareAction(position: Int, share: SharePlatform) {
        // Actions are matched by their display name, so these names must equal the ones used in
        // getPlatformList.
        when (share.name) {
            GENARATE_POST -> {
                shareAdapter?.removeItem(position)
            }
            SAVE_LOCATION -> {
                if(shareType == ShareType.ShortVideo.ordinal){
                    // Short videos go straight to the download event without a storage check, and
                    // the dialog closes at once.
                    EventBusUtil.post(DownloadPass(true))
                    this.dismiss()
                }else{
                    permissionForExternalStorageWithPermissionCheck(true,false)
                }
            }
            SHARE_LINK -> {
                // The bottom sheet is only hidden, not dismissed, so it stays in place behind the
                // link dialog.
                openShareLinkWindow()
                container.visibility = View.GONE
            }
            else -> {
                // Remembered because circleShare and multipleShare read the platform later, after
                // the permission result.
                sharePlatform = share
                // A non-null images means a Circle share; saving and sharing wait for storage
                // access and dismiss inside permissionForExternalStorage.
                if (images != null) {
                    permissionForExternalStorageWithPermissionCheck(false,false)
                } else {
                    if (shareType == ShareType.Video.ordinal || shareType == ShareType.Soft.ordinal
                            || shareType == ShareType.Share.ordinal || shareType == ShareType.Equity.ordinal
                            || shareType == ShareType.ShortVideo.ordinal) {
                        if (shareType == ShareType.Equity.ordinal) {
                            if (isDailyEquityShare()) {
                                shareBitmap?.let {
                                    shareBitmapImage(it, share.sharePlatform!!)
                                }
                            } else {
                                handleWebLink(share)
                            }
                        } else if(shareType == ShareType.ShortVideo.ordinal) {
                            permissionForExternalStorageWithPermissionCheck(false,true)
                        } else {
                            handleWebLink(share)
                        }
                    } else {
                        // Post, Sign and Circle without images reach this branch: the title is
                        // copied and the composed poster is shared, or nothing is shared while
                        // shareBitmap is still null.
                        val copyText = shareParams?.title ?: ""
                        clipboardTip(copyText)
                        shareBitmap?.let {
                            shareBitmapImage(it, share.sharePlatform!!)
                        }
                    }
                    // Closes the sheet right after starting the share or the ShortVideo permission
                    // check; the ShortVideo download event is still posted after the grant.
                    dismiss()
                }
            }
        }
    }

    private fun openShareLinkWindow() {
        if (shareLinkDialog == null) {
            // Link, title, subtitle and image are fixed when the dialog is first built; Circle and
            // Post use their circle-specific texts and forwardImage.
            val link = shareUrl ?: ""
            val title = if (shareType == ShareType.Circle.ordinal || shareType == ShareType.Post.ordinal)
                shareParams?.circleTitle ?: "知呀"
            else
                (shareParams?.title ?: "知呀")
            val subTitle = if (shareType == ShareType.Circle.ordinal || shareType == ShareType.Post.ordinal)
                shareParams?.circleSubTitle ?: ""
            else if (shareType == ShareType.Equity.ordinal)
                (shareParams?.childChapterTitle ?: "")
            else
                shareParams?.subTitle ?: ""
            val image = if (shareType == ShareType.Equity.ordinal)
                shareParams?.resBackgroundImage ?: ""
            else if (shareType == ShareType.Post.ordinal || shareType == ShareType.Circle.ordinal){
                shareParams?.forwardImage ?: ""
            }else if(shareType == ShareType.ShortVideo.ordinal){
                // Short videos prefer the cover and fall back to the background image, the same
                // choice initView makes for resImages.
                if (TextUtils.isEmpty(shareParams?.cover)){
                    shareParams?.resBackgroundImage ?: ""
                }else{
                    shareParams?.cover ?: ""
                }
            }else{
                shareParams?.cover ?: ""
            }
            shareLinkDialog = ShareLinkDialog.newInstance(link, title, subTitle, image)
        }
        if (shareLinkDialog?.isShow!!.not()) {
            shareLinkDialog?.show(this)
        }
    }

    private fun handleWebLink(share: SharePlatform) {
        // The !! throws when site is null. Site shares always use the bundled drawable as the
        // thumbnail, and titles that FunctionHelper recognises are split into title and subtitle.
        if (shareParams?.site!!) {
            val linkShareBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_huay)
            val (title, subTitle) = if (FunctionHelper.containTitle(shareParams?.title)) {
                FunctionHelper.parseTitle(shareParams?.title)
            } else {
                val _title = shareParams?.title ?: ""
                // A missing subtitle falls back to the title.
                val _subTitle = shareParams?.subTitle ?: shareParams?.title ?: ""
                Pair(_title, _subTitle)
            }
            shareWebLinkBitmap(shareUrl ?: "", title, subTitle, linkShareBitmap, share.sharePlatform!!)
        } else {
            val link = shareUrl ?: ""
            // Non-site shares fall back to the circle texts when the plain title or subtitle is
            // null.
            val title = shareParams?.title ?: (shareParams?.circleTitle ?: "")
            val subTitle = shareParams?.subTitle ?: (shareParams?.circleSubTitle ?: "")
            shareWebLink(link, title, subTitle, shareParams?.cover ?: "", share.sharePlatform!!)
        }
    }

    /**
     * Circle shares save every bitmap in imageList. Video, Post, Sign and daily Equity save the
     * single poster, and other types fall through without saving.
     */
    private fun singleSavePicture() {
        if (images != null) {
            if (imageList.size > 0) {
                imageList.forEach {
                    QrCodeUtil.saveImageLocation(requireContext(), it, false)
                }
            }
        } else if (shareType == ShareType.Video.ordinal || shareType == ShareType.Post.ordinal
                || shareType == ShareType.Sign.ordinal
                || shareType == ShareType.Equity.ordinal && isDailyEquityShare()) {
            QrCodeUtil.saveImageLocation(requireContext(), shareBitmap, false)
        }
    }

    /**
     * A single image is shared directly through the SDK. Several images go through multipleShare,
     * followed by a silent title copy for the moments target or a copy with a toast for the chat
     * target.
     */
    fun circleShare() {
        if (images != null && images?.size == 1) {
            if (imageList.size > 0) {
                shareBitmapImage(imageList[0], sharePlatform?.sharePlatform!!)
            }
            clipboardTip(shareParams?.title)
        } else {
            multipleShare(sharePlatform!!)
            when (sharePlatform?.sharePlatform) {
                SHARE_MEDIA.WEIXIN_CIRCLE -> {
                    ClipboardUtil.copy(shareParams?.title!!)
                }
                SHARE_MEDIA.WEIXIN -> {
                    clipboardTip(shareParams?.title)
                }
                else -> {
                }
            }
        }
    }

    /**
     * For WEIXIN_CIRCLE the images are saved and the host is notified through callback, and
     * nothing happens when callback is null. For WEIXIN each saved image's returned Uri is
     * collected and passed to shareWx.
     */
    private fun multipleShare(share: SharePlatform) {
        when (share.sharePlatform) {
            SHARE_MEDIA.WEIXIN_CIRCLE -> {
                callback?.let {
                    if (imageList.size > 0) {
                        imageList.forEach {
                            QrCodeUtil.saveImageLocation(requireContext(), it, false)
                        }
                    }
                    it.shareCircle()
                }
            }
            SHARE_MEDIA.WEIXIN -> {
                val mUriList = ArrayList<Uri>()
                if (imageList.size > 0) {
                    imageList.forEach {
                        mUriList.add(QrCodeUtil.saveImageLocation(requireContext(), it, false))
                    }
                }
                shareWx(sharePlatform?.sharePlatform!!, mUriList)
            }
            else -> {
            }
        }
    }

    private fun clipboardTip(copyText: String?) {
        // A null text is copied as an empty string; the toast confirms the copy on a translucent
        // white background.
        ClipboardUtil.copy(copyText ?: "")
        val drawable = context?.resources?.getDrawable(R.drawable.shape_bg_white_alpha_85)
        ToastEx.showCustomTextView(context, "分享文案已自动复制", drawable, Color.WHITE)
    }

    private fun shareWx(shareMedia: SHARE_MEDIA, imageUris: ArrayList<Uri>) {
        // Only WEIXIN proceeds. The intent targets a fixed component with ACTION_SEND_MULTIPLE and
        // grants read access to the image URIs in EXTRA_STREAM.
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            val intent = Intent()
            if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
                intent.component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
            } else {
                intent.component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
            }
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.type = "image/*"
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val requestCode = if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) REQUEST_SHARE_WEIXIN else REQUEST_SHARE_CIRCLE
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            startActivityForResult(intent, requestCode)
        }
    }

    private fun saveBitmap(bitmap: Bitmap) {
        permissionForExternalStorageWithPermissionCheck(false,false)
    }

    private fun loadShortLinkRequest() {
        val params = HashMap<String, Any>()
        // The !! throws when shareUrl is unset; the response arrives in handleShortLink, matched
        // through mShortLinkCall.
        params["url"] = shareUrl!!
        mShortLinkCall = Requestor.Media.getShareShortLink("common/url/short", params)
    }

    private fun loadViewToBitmap(view: View?): Bitmap? {
        if (view != null) {
            // UNSPECIFIED specs let the view measure at its natural size. Only the poster_root
            // child is drawn, so that child must exist in the view, and its measured size sets the
            // bitmap's size.
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), spec)
            val childView = view.findViewById<View>(R.id.poster_root)
            val dstBmp = Bitmap.createBitmap(childView.measuredWidth, childView.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(dstBmp)
            childView.draw(canvas)
            return dstBmp
        }
        return null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLooperSync(complete: NotifyAsyncComplete) {
        sortBitmapList()
        loadShareRecord()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShortLink(ret: RetTypes.Media.ShortLink) {
        // Ignores short-link responses for other requests. A result other than 1 skips composing,
        // but the progress still closes after the delay.
        if (!ret.needHandle(mShortLinkCall)) return
        if (ret.result == 1) {
            mShortLinkCall = null
            shortUrl = ret.data
            // A null shareBitmap means the Circle multi-image path. Post or Video shares whose
            // background failed to load also reach it, but find imageList empty.
            if (shareBitmap == null) {
                if (imageList.size > 0) {
                    // 0: first image without QR code, 1: QR code on the last image, 2: QR code on every image
                    when (composeType) {
                        0 -> {
                            createQrCodeBitmap(imageList[0])
                            val resultBitmap = composeBitmap(imageList[0], qrCodeBitmap!!, true)
                            imageList[0] = resultBitmap
                        }
                        1 -> {
                            createQrCodeBitmap(imageList[imageList.size - 1])
                            val resultBitmap = composeBitmap(imageList[imageList.size - 1], qrCodeBitmap!!)
                            imageList[imageList.size - 1] = resultBitmap
                        }
                        2 -> {
                            imageList.forEachIndexed { index, bitmap ->
                                createQrCodeBitmap(bitmap)
                                val resultBitmap = composeBitmap(bitmap, qrCodeBitmap!!, false)
                                imageList[index] = resultBitmap
                            }
                        }
                    }
                }
            } else {
                createQrCodeBitmap(shareBitmap!!)
                // Sign posters are rendered through signShareBitmapView with the QR code and
                // snapshotted; other posters get the QR code in the lower-right corner through
                // composeBitmap.
                shareBitmap = if(shareType == ShareType.Sign.ordinal){
                    signShareBitmapView.bindShareData(shareBitmap, qrCodeBitmap, shareParams?.forwardImage, shareParams?.leftNum!!)
                    signShareBitmapView.visibility = View.VISIBLE
                    ViewUtil.loadViewToBitmap(signShareBitmapView)
                }else{
                    composeBitmap(shareBitmap!!, qrCodeBitmap!!)
                }
            }
        }
        // The delay gives the composed bitmaps time to be set before the progress disappears.
        container.postDelayed({
            closeProgress()
            println("TAG    IMAGE --<<   COMPLETE    ")
        }, 400L)
    }

    fun closeProgress(){
        if (progressDialog.isShow){
            progressDialog.dismiss()
        }
    }

    fun createQrCodeBitmap(bitmap: Bitmap){
        // The QR side is 18.67% of the target's width; a 750 px wide image gives (750 *
        // 0.18666667).toInt() = 140, so the QR is 140x140 and encodes shortUrl.
        val size = (bitmap.width * 0.18666667f).toInt()
        qrCodeBitmap = QrCodeUtilEx.createQRCodeBitmap(shortUrl, size, size, "UTF-8",
                "H", "0", Color.BLACK, Color.WHITE, null, 0.2f)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.ShareModel) {
        // Handles only the response to this dialog's forward request, and clears the call so a
        // repeat is ignored.
        if (ret.needHandle(shareRecordCall).not())
            return
        shareRecordCall = null
        if (shareType == ShareType.Soft.ordinal)
        else {
            val userId = AndroidKit.getIntPreference("user_id", 0)
            // Hosts containing "c.portal.example" use "/" as the home path, and all others use
            // "/mini/"; ret.forwardId is appended as the f parameter.
            val homePageUrl = "${Urls.host_url()}${if (Urls.host_url().contains("c.portal.example")) "/" else "/mini/"}"
            val site_url = "${Urls.host_url()}/site"
            if (shareType != ShareType.Sign.ordinal)
                println("TAG   shareRecordCall -- ??  columnFirId -->>> ${shareParams?.columnFirId}")
            shareUrl = when {
                shareType == ShareType.Sign.ordinal -> {
                    if (TextUtils.isEmpty(shareParams?.pathUrl)){
                        // Sign without a pathUrl also sets shortUrl directly, so its QR code is
                        // made below without a short-link request.
                        shortUrl = "$homePageUrl?f=${ret.forwardId}"
                        "$homePageUrl?f=${ret.forwardId}"
                    }else{
                        "$homePageUrl?f=${ret.forwardId}"
                    }
                }
                shareType == ShareType.ShortVideo.ordinal -> {
                    // ShortVideo keeps the URL built in initView.
                    shareUrl
                }
                shareParams?.columnFirId == -1 -> {
                    // Full site links are rewritten the same way as in the Share setup: "#"
                    // becomes "?url=", then the month and user parameters are added.
                    if (!TextUtils.isEmpty(shareParams?.pathUrl) && shareParams?.pathUrl?.contains("http")!! &&
                            shareParams?.pathUrl?.contains("site/#")!!) {
                        val homePath = shareParams?.pathUrl?.replace("#", "?url=")
                        "$homePath&c=${TimeUtil.getYearMonth()}&u=$userId"
                    }else{
                        "$homePageUrl?f=${ret.forwardId}"
                    }
                }
                shareParams?.columnFirId == 1 || shareParams?.columnFirId == 2 -> {
                    "${site_url}/audioPage.html?url=/storyDetail/${shareParams?.resourceId!!}&c=${TimeUtil.getYearMonth()}&u=${userId}&f=${ret.forwardId}"
                }
                shareParams?.columnFirId == 58 -> {
                    "$homePageUrl?f=${ret.forwardId}"
                }
                shareParams?.columnFirId == 75 -> {
                    "${site_url}/granadaMeetingPage.html?url=/granadaDetail/${shareParams?.activityCenterId!!}&c=${TimeUtil.getYearMonth()}&u=${userId}&f=${ret.forwardId}"
                }
                else -> {
                    val resId = shareParams?.resourceId!!
                    // A child chapter id of 0 is sent as "99999"; resourceId must be non-null or
                    // the !! throws.
                    val childChapterId = if(shareParams?.childChapterId == 0) "99999" else shareParams?.childChapterId.toString()
                    "${site_url}/videoPage.html?url=/courD/$resId/$childChapterId&c=${TimeUtil.getYearMonth()}&u=${userId}&f=${ret.forwardId}"
                }
            }
            if (shareType == ShareType.Video.ordinal && shareType == ShareType.ShortVideo.ordinal) {
                closeProgress()
            } else {
                if (shareType == ShareType.Sign.ordinal) {
                    // Sign without a pathUrl composes at once from the shortUrl set above, and
                    // does nothing if the cover has not loaded; every other path requests a short
                    // link and continues in handleShortLink.
                    if (TextUtils.isEmpty(shareParams?.pathUrl)){
                        if (shareBitmap != null) {
                            createQrCodeBitmap(shareBitmap!!)
                            signShareBitmapView.bindShareData(shareBitmap, qrCodeBitmap, shareParams?.forwardImage, shareParams?.leftNum!!)
                            signShareBitmapView.visibility = View.VISIBLE
                            shareBitmap = ViewUtil.loadViewToBitmap(signShareBitmapView)
                        }
                    }else{
                        loadShortLinkRequest()
                    }
                } else {
                    loadShortLinkRequest()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        closeProgress()
        if (error.needHandle(shareRecordCall)) {
            shareRecordCall = null
        }
        if (error.needHandle(mShortLinkCall)) {
            mShortLinkCall = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLink(link: LinkShareParam) {
        dismiss()
    }

    override fun getDialogTag(): String {
        return MaterialShareDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int {
        return R.layout.material_share_view
    }

    override fun gravity(): Int {
        // Anchors the sheet to the bottom of the screen.
        return Gravity.BOTTOM
    }

    /**
     * Callers pass ordinals of these values through newInstance, so reordering them changes what
     * stored ints mean; Circle, at ordinal 0, is also what a missing type key gives.
     */
    enum class ShareType {
        Circle, Post, Video,
        Soft, Share, Equity,ShortVideo, Sign

    }

    /**
     * Called by multipleShare after the images are saved for a WEIXIN_CIRCLE share; the host sets
     * it through the public callback field.
     */
    interface ShareCallback {
        fun shareCircle()
    }

    companion object {
        const val KEY_SHARE_INFO = "share_info"
        const val KEY_SHARE_TYPE = "share_type"
        /**
         * These labels double as action keys: getPlatformList creates items with them, and
         * shareAction dispatches on them.
         */
        private val GENARATE_POST = "生成海报"
        private val SAVE_LOCATION = "保存到本地"
        private val WE_CHAT = "微信"
        private val FRIEND_CIRCLE = "朋友圈"
        private val SHARE_LINK = "分享链接"
        /**
         * Request codes passed to startActivityForResult by shareWx.
         */
        const val REQUEST_SHARE_WEIXIN = 1122
        const val REQUEST_SHARE_CIRCLE = 1133

        @JvmStatic
        fun newInstance(shareParams: ShareInfo?, shareType: Int): MaterialShareDialog {
            val fragment = MaterialShareDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_SHARE_INFO, shareParams)
            bundle.putInt(KEY_SHARE_TYPE, shareType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
