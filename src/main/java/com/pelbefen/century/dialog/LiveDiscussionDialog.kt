/*
 * A bottom dialog that hosts a live-stream chat: it shows the message list, an input bar with
 * emoji and photo panels, a danmu switch, a customer-service dialog and a reward-payment sheet.
 * onAttach takes the chat manager and presenter from the host activity, and initView then binds
 * the views, loads the first history page after a short delay and subscribes to connection-status
 * and chat-event buses. All rows live in chatTypeItems, the same list the chat adapter draws.
 * History pages are put at its front, while live, sent and local messages are appended at its end.
 * Every long-lived Rx subscription goes into one CompositeDisposable, which is disposed in
 * onDestroy. The soft keyboard and the popup panels are coordinated through a global-layout
 * listener that watches the visible window height.
 */
package com.pelbefen.century.dialog

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.easefun.polyv.businesssdk.sub.gif.GifEditText
import com.easefun.polyv.businesssdk.sub.gif.GifImageSpan
import com.easefun.polyv.businesssdk.sub.gif.RelativeImageSpan
import com.easefun.polyv.cloudclass.chat.PolyvChatManager
import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage
import com.easefun.polyv.cloudclass.chat.PolyvQuestionMessage
import com.easefun.polyv.cloudclass.chat.event.PLVRewardEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvEventHelper
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent
import com.easefun.polyv.cloudclass.chat.history.PolyvChatImgHistory
import com.easefun.polyv.cloudclass.chat.history.PolyvSpeakHistory
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackImg
import com.easefun.polyv.cloudclass.chat.send.img.PolyvSendLocalImgEvent
import com.easefun.polyv.cloudclass.net.PolyvApiManager
import com.easefun.polyv.cloudclassdemo.watch.IPolyvHomeProtocol
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatBaseFragment
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatGroupFragment
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvEmoListAdapter
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder.PolyvSendMessageHolder
import com.easefun.polyv.cloudclassdemo.watch.chat.menu.PolyvTuWenMenuFragment
import com.easefun.polyv.commonui.adapter.PolyvBaseRecyclerViewAdapter
import com.easefun.polyv.commonui.adapter.viewholder.ClickableViewHolder
import com.easefun.polyv.commonui.utils.PolyvFaceManager
import com.easefun.polyv.commonui.utils.PolyvPictureUtils
import com.easefun.polyv.commonui.utils.PolyvSingleRelayBus
import com.easefun.polyv.commonui.utils.PolyvTextImageLoader
import com.easefun.polyv.commonui.utils.PolyvUriPathHelper
import com.easefun.polyv.commonui.widget.PolyvChatRecyclerView
import com.easefun.polyv.commonui.widget.PolyvCornerBgTextView
import com.easefun.polyv.commonui.widget.PolyvMarqueeTextView
import com.easefun.polyv.foundationsdk.permission.PolyvPermissionListener
import com.easefun.polyv.foundationsdk.permission.PolyvPermissionManager
import com.easefun.polyv.foundationsdk.rx.PolyvRxBaseTransformer
import com.easefun.polyv.foundationsdk.rx.PolyvRxBus
import com.easefun.polyv.foundationsdk.utils.PolyvSDCardUtils
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils
import com.easefun.polyv.thirdpart.blankj.utilcode.util.KeyboardUtils
import com.pelbefen.century.R
import com.pelbefen.century.activity.ImageViewerActivity
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.adapter.RewardAmountAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.DanmuPoster
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.socket.client.Ack

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmStatic

import org.json.JSONArray

import pl.droidsonroids.gif.GifDrawable

/**
 * Implements the permission listener so that the permission manager built in onCreate can report
 * grants, denials and rationale requests back to this dialog.
 */
class LiveDiscussionDialog : BaseDialog(), PolyvPermissionListener {

    /**
     * Holds every long-lived subscription: delayed history, paged history, connection status and
     * chat events. onDestroy disposes it and sets it to null, after which any later
     * disposables?.add call is skipped without subscribing.
     */
    internal var disposables: CompositeDisposable? = null
    /**
     * Set only in onAttach, from a host that implements IPolyvHomeProtocol. Sending text,
     * questions and images dereferences it with !!, so those paths throw if the host did not
     * supply it.
     */
    internal var chatManager: PolyvChatManager? = null

    internal lateinit var bgStatus: PolyvCornerBgTextView
    /**
     * Read only when connection status 4 arrives, which copies it into isCloseRoomReconnect.
     */
    internal var isCloseRoom = false
    internal var isCloseRoomReconnect = false

    internal var tvGongGao: PolyvMarqueeTextView? = null

    internal lateinit var chatListAdapter: PolyvChatListAdapter
    /**
     * This list instance is handed to PolyvChatListAdapter in initRecyclerLayout. Adding to it and
     * then notifying the adapter is how every row appears: history batches go in at index 0, and
     * everything else is appended.
     */
    internal var chatTypeItems = ArrayList<PolyvChatListAdapter.ChatTypeItem>()
    /**
     * One-based history page index. With messageCount 20, page 1 requests entries 0 to 20 and page
     * 2 requests 20 to 40. It advances only after a page has been merged successfully.
     */
    private var count = 1
    /**
     * Page size for history requests. A reply holding no more than this many entries is treated as
     * the last page.
     */
    private val messageCount = 20

    private var isShowGreeting = true

    private var isShowLikeTips = false
    private var isShowPopupLayout = false
    /**
     * Written by isEmo as a side effect when it finds an emoji key before the cursor, and read
     * straight afterwards by deleteEmoText to know how many characters to remove.
     */
    private var emoLength = 0
    /**
     * Baseline height minus the shrunken visible height. A baseline of 1800 px that drops to 1100
     * px gives 700.
     */
    private var keyboardHeight = 0
    /**
     * Last visible window height seen by the layout listener. Zero means no baseline has been
     * recorded yet, so the first layout pass only stores a value.
     */
    var rootViewVisibleHeight = 0
    /**
     * Parent height captured the first time a panel shrinks the dialog. It is never reset, so
     * every later shrink is measured from that first value.
     */
    private var originalParentHeight = 0

    // whether the soft keyboard is shown
    private var isKeyboardVisible = false
    /**
     * Buttons that resetPopupBottomLayout unselects. It is filled only through addPopupButton.
     */
    private var popupButtonList = ArrayList<View>()
    /**
     * Panels that resetPopupBottomLayout hides and popupLayoutIsVisiable checks. It is filled only
     * through addPopupLayout.
     */
    private var popupLayoutList = ArrayList<ViewGroup>()
    /**
     * Panel waiting to be shown. If showPopupLayout runs while the keyboard is open, it only
     * records the panel here, and the layout listener shows it once the keyboard has closed.
     */
    private var currentShowPopupLayout: ViewGroup? = null

    private var isBanIp = false
    private var resourceId = 0
    /**
     * Permission manager
     */
    internal var permissionManager: PolyvPermissionManager? = null
    /**
     * Request code registered with the permission manager. onRequestPermissionsResult forwards
     * only results with this code, and a RESULT_CANCELED carrying this code makes onActivityResult
     * request again.
     */
    private val myRequestCode = 18888

    /**
     * Host-side presenter taken from the activity in onAttach. It supplies the session id, the
     * selected-chat state, unread counting and danmu sending, and every call on it is skipped when
     * it is null.
     */
    private var homePresnter: IPolyvHomeProtocol? = null

    companion object {
        /**
         * Bundle key for the resource id. initView reads it back, and the reward sheet uses it as
         * both the goods id and the channel id.
         */
        const val RES_ID = "id"

        @JvmStatic
        fun newInstance(id: Int): LiveDiscussionDialog {
            val dialog = LiveDiscussionDialog()
            val args = Bundle()
            args.putInt(RES_ID, id)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getDialogTag(): String {
        // The tag is the simple class name, so every instance of this dialog shares one tag.
        return LiveDiscussionDialog::class.java.simpleName
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The permission manager is bound to this fragment with myRequestCode, and this dialog is
        // its listener for grant, deny and rationale callbacks.
        permissionManager = PolyvPermissionManager.with(this)
                .addRequestCode(myRequestCode)
                .setPermissionsListener(this)
        // Created here so that it exists before initView adds the history, status and event
        // subscriptions.
        disposables = CompositeDisposable()
    }

    override fun initView() {
        mHelper?.apply {
            // Throws if the dialog was not created through newInstance, because arguments would be
            // null.
            resourceId = arguments!!.getInt(RES_ID)
            // The danmu switch starts from the stored "danmu_state" preference, which defaults to
            // off. Toggling it below posts an event but does not write this preference.
            openDm = AndroidKit.getBoolPreference("danmu_state", false)
            tvGongGao = getView(R.id.tv_gonggao)
            bgStatus = getView(R.id.tv_status)
            serviceButton = getView(R.id.customer_service)
            gifEt = getView(R.id.et_talk)
            discussionRootView = getView(R.id.discussion_root)
            var rootView: View? = null
            // The decor view is captured once. If the dialog or its window is null at this point,
            // every later layout callback returns at once and keyboard state is never tracked.
            if (dialog != null && dialog?.window != null)
                rootView = dialog?.window?.decorView
            if (discussionRootView != null) {
                val viewTreeObserver = discussionRootView!!.viewTreeObserver
                // Each layout pass compares the visible frame height with the last one seen. The
                // first pass only stores a baseline, and an unchanged height is ignored. A drop,
                // for example from 1800 to 1100, marks the keyboard as open with a height of 700.
                // A rise marks it closed and lets acceptKeyboardCloseEvent restore the edit bar or
                // show a pending panel. The new height always becomes the baseline for the next
                // pass.
                viewTreeObserver?.addOnGlobalLayoutListener {
                    val decorView = rootView ?: return@addOnGlobalLayoutListener
                    // compare the visible window height to tell whether the soft keyboard opened or closed
                    val rect = Rect()
                    decorView.getWindowVisibleDisplayFrame(rect)
                    val visibleHeight = rect.height()
                    if (rootViewVisibleHeight == 0) {
                        rootViewVisibleHeight = visibleHeight
                        return@addOnGlobalLayoutListener
                    }
                    if (rootViewVisibleHeight == visibleHeight) {
                        return@addOnGlobalLayoutListener
                    }
                    if (rootViewVisibleHeight > visibleHeight) {
                        isKeyboardVisible = true
                        keyboardHeight = rootViewVisibleHeight - visibleHeight
                    } else {
                        isKeyboardVisible = false
                        acceptKeyboardCloseEvent(currentShowPopupLayout, chatEditContainer)
                    }
                    rootViewVisibleHeight = visibleHeight
                }
            }
            talkLayout = getView(R.id.ll_bottom)
            talkParentLayout = getView(R.id.fl_bottom)
            rightLayout = getView(R.id.right_layout)
            onlyHostSwitchLl = getView(R.id.ll_switch)
            // The host-only switch row starts hidden.
            onlyHostSwitchLl?.visibility = View.GONE
            gongGaoLl = getView(R.id.open_bulletin_layout)
            // The bulletin row starts hidden. startMarquee makes the marquee's parent visible when
            // a bulletin arrives.
            gongGaoLl?.visibility = View.GONE
            newOptLayout = getView(R.id.new_opt_layout)
            emoListLayout = getView(R.id.ic_chat_emo_list_layout)
            emoList = getView(R.id.rv_emo_list)
            emoji = getView(R.id.iv_emoji)
            // The quiz button's selected state and canQuiz are flipped together. sendMessage reads
            // canQuiz to choose between a question and a normal message.
            setClick(R.id.tv_quiz) {
                it.isSelected = !canQuiz
                canQuiz = it.isSelected
            }
            tvSendMsg = getView(R.id.tv_send)
            ivMsgDelete = getView(R.id.iv_delete)
            imageViewerContainer = getView(R.id.rl_image_viewer)

            mDiscussionMessageList = getView(R.id.discussion_message_list)
            mDiscussionRefreshLayout = getView(R.id.discussion_pull_load)
            more = getView(R.id.add_more)
            moreLayout = getView(R.id.ic_chat_add_more_layout)
            selectPhotoLayout = getView(R.id.select_photo_layout)
            openCameraLayout = getView(R.id.open_camera_layout)
            selectPhotoButton = getView(R.id.select_photo_button)
            openCameraButton = getView(R.id.open_camera_button)
            // One service dialog instance is created lazily and reused. It is shown only when it
            // is not already showing, so repeated taps do not stack copies.
            setClick(R.id.customer_service) {
                if (liveServiceDialog == null) {
                    liveServiceDialog = LiveServiceDialog.newInstance()
                }
                if (!liveServiceDialog!!.isShow()) {
                    liveServiceDialog?.show(activity)
                }
            }
            // Both the down arrow and the area outside the panel close the dialog.
            setClick(View.OnClickListener { dismiss() }, R.id.down_arrow, R.id.discussion_area)
            // Makes the danmu switch's selected state match the stored preference before any tap.
            setSelect(openDm, R.id.danmu_switch)
            // Each tap flips openDm and broadcasts the new state as a DanmuPoster on the event
            // bus.
            setClick(R.id.danmu_switch) {
                it.isSelected = !openDm
                openDm = it.isSelected
                EventBusUtil.post(DanmuPoster(openDm))
            }
            // Opens the reward sheet as a bottom sheet that wraps its content height.
            setClick(R.id.discussion_reward) {
                showCustomViewDialog(BottomSheet(LayoutMode.WRAP_CONTENT))
            }
            // Must run before initMoreLayout, which sets a listener on the lateinit
            // chatListAdapter created here. In the other order, the property would be read before
            // it is set.
            initRecyclerLayout()
            initTalkLayout()
            initMoreLayout()
            mDiscussionRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light)

            // Pull-to-load starts disabled, and loadHistory disables it again when a page comes
            // back short.
            mDiscussionRefreshLayout.isEnabled = false
            // After 1666 ms the first history page loads with refresh=true, so the list scrolls to
            // the newest message.
            delayLoadHistory(1666)
            // connection status
            acceptConnectStatus()
            // system messages
            acceptEventMessage()
        }
    }

    private fun initTalkLayout() {

        gifEt?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The send button is enabled and highlighted only while the input holds at least one
            // character, so an empty input cannot be sent with a tap.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    // enable the send button
                    tvSendMsg?.isEnabled = true
                    tvSendMsg?.isSelected = true
                } else {
                    // grey out the send button
                    tvSendMsg?.isSelected = false
                    tvSendMsg?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The keyboard's send action sends the message and consumes the event. Every other action
        // returns false so the editor handles it normally.
        gifEt?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                return@setOnEditorActionListener true
            }
            false
        }
        // On touch-down, any open more or emoji panel is hidden before the keyboard comes up.
        // Returning false lets the EditText still take focus and place the cursor.
        gifEt?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (openMore || openEmoj) {
                    moreLayout?.visibility = View.GONE
                    emoListLayout?.visibility = View.GONE
                }
            }
            false
        }

        // emoji panel
        emoList?.setHasFixedSize(true)
        // The emoji panel is a vertical grid of 6 columns.
        val gridLayoutManager = GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false)

        emoList?.layoutManager = gridLayoutManager
        val dp4 = ConvertUtils.dp2px(4f)
        // Spacing of 4 dp between cells and around the edges; the last argument enables the edge
        // spacing.
        emoList?.addItemDecoration(PolyvEmoListAdapter.GridSpacingItemDecoration(6, dp4, true))
        emoListAdapter = PolyvEmoListAdapter(emoList)
        emoListAdapter!!.setOnItemClickListener(object : PolyvBaseRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, holder: ClickableViewHolder<Any, PolyvBaseRecyclerViewAdapter>?) {
                // A tapped emoji is inserted as a static image span, never as a GIF.
                appendEmo(emoListAdapter?.emoLists?.get(position)!!, false)
            }
        })
        emoList?.adapter = emoListAdapter
        emoji?.isSelected = false
        // The emoji button toggles its panel. Opening it hides the more panel if that was open,
        // and hides the keyboard so the two do not overlap.
        emoji?.setOnClickListener {
            it.isSelected = !it.isSelected
            openEmoj = it.isSelected
            if (!it.isSelected) {
                emoListLayout?.visibility = View.GONE
            } else {
                if (openMore) {
                    moreLayout?.visibility = View.GONE
                }
                KeyboardUtils.hideSoftInput(gifEt)
                emoListLayout?.visibility = View.VISIBLE
            }
        }

        // The delete button removes either the selected text, a whole emoji key, or one character.
        ivMsgDelete?.setOnClickListener {
            deleteEmoText()
        }
        // The send button starts disabled until the text watcher above sees input.
        tvSendMsg?.isEnabled = false
        tvSendMsg?.setOnClickListener {
            sendMessage()
        }
    }

    private fun initMoreLayout() {

        // The more button starts hidden, so the photo and camera panel is reachable only once it
        // is made visible.
        more?.visibility = View.GONE
        // Toggles the more panel. Opening it closes the emoji panel and unselects its button, then
        // hides the keyboard.
        more?.setOnClickListener {
            openMore = !openMore
            if (openMore) {
                if (openEmoj) {
                    emoListLayout?.visibility = View.GONE
                    emoji?.isSelected = !openEmoj
                }
                moreLayout?.visibility = View.VISIBLE
                KeyboardUtils.hideSoftInput(gifEt)
            } else {
                emoListLayout?.visibility = View.GONE
            }
        }

        selectPhotoButton?.setOnClickListener { selectPhoto() }
        openCameraButton?.setOnClickListener { openCamera() }

        // Resend applies only to rows holding a local image event. Other message types ignore the
        // tap.
        chatListAdapter.setOnResendMessageViewClickListener(object : PolyvChatListAdapter.OnResendMessageViewClickListener {
            override fun onClick(imgResendMessageButton: ImageView, position: Int) {
                val chatTypeItem = chatListAdapter.chatTypeItems[position]
                val event = chatTypeItem.`object`
                if (event is PolyvSendLocalImgEvent) {
                    // The send status is reset first, so the retried upload starts from a clean
                    // state.
                    event.initSendStatus()
                    val viewHolder = event.findVisibleSendMessageHolder()
                    if (viewHolder != null) {
                        // If the row is on screen, the resend icon is swapped for a progress
                        // indicator at 0. If it is off screen, only the event is reset.
                        viewHolder.resendMessageButton!!.visibility = View.GONE
                        viewHolder.imgLoading!!.visibility = View.VISIBLE
                        viewHolder.imgLoading!!.setProgress(0)
                    }
                    // The same event object is sent again, so the row already in the list shows
                    // the retry's progress.
                    sendImage(event, homePresnter?.getSessionId())
                }
            }
        })
    }


    private fun PolyvSendLocalImgEvent.findVisibleSendMessageHolder(): PolyvSendMessageHolder? {
        // The cast assumes a LinearLayoutManager, including its grid subclass. Visible adapter
        // position first+i is matched to child view i. The method returns null when the event is
        // off screen or its holder is not a send-message holder.
        val layoutManager = mDiscussionMessageList.layoutManager
        val linearLayoutManager = layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()

        if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {
            for (i in 0..(lastVisibleItemPosition - firstVisibleItemPosition)) {
                val chatTypeItem = chatListAdapter.chatTypeItems[firstVisibleItemPosition + i]
                if (chatTypeItem.`object` === this) {
                    val viewHolder = mDiscussionMessageList.getChildViewHolder(mDiscussionMessageList.getChildAt(i))
                    return if (viewHolder is PolyvSendMessageHolder) {
                        viewHolder
                    } else null
                }

            }
        }

        return null
    }

    fun openCamera() {
        // The camera writes straight to the URI built below, so onActivityResult must read the
        // file from takeCameraUri or takePhotosFilePath instead of the returned intent.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A millisecond timestamp gives each capture its own file name, for example
        // 1700000000000.jpg.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val filePath = PolyvSDCardUtils.createPath(context, "PolyvImg")
        takePhotosFilePath = File(filePath, fileName)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri(fileName))
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // The result returns to onActivityResult under REQUEST_OPEN_CAMERA.
        startActivityForResult(intent, REQUEST_OPEN_CAMERA)
    }

    /**
     * Used on releases before Android Q, where the photo is a file in the app's picture folder.
     */
    protected var takePhotosFilePath: File? = null
    /**
     * Used on Android Q and later, where the photo is a MediaStore entry.
     */
    protected var takeCameraUri: Uri? = null

    private fun createImageUri(fileName: String): Uri {
        var resultUri: Uri? = null
        Environment.getExternalStorageState()
        // On Q and later, a MediaStore image row is inserted and its URI remembered. On earlier
        // releases, a FileProvider URI is built for a file, which needs a provider declared with
        // the authority packageName + ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            resultUri = context!!.contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            takeCameraUri = resultUri
        } else {
            takePhotosFilePath = File(PolyvSDCardUtils.createPath(context, "PolyvImg"), fileName)
            resultUri = FileProvider.getUriForFile(context!!, context!!.packageName + ".fileprovider", takePhotosFilePath!!)
        }
        // Throws when the MediaStore insert returns null.
        return resultUri!!
    }

    internal fun selectPhoto() {
        // Opens a chooser for any openable image. The result arrives in onActivityResult under
        // REQUEST_SELECT_PHOTO.
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, "\u9009\u62e9\u56fe\u7247"),
                REQUEST_SELECT_PHOTO)
    }

    private fun sendPicture(picturePath: String) {
        // The event carries the file path and the pixel size, which the list row uses for layout.
        val event = PolyvSendLocalImgEvent()
        event.setImageFilePath(picturePath)
        // The size comes back as an array: index 0 is the width and index 1 the height.
        val wh = PolyvPictureUtils.getPictureWh(picturePath)
        event.setWidth(wh[0])
        event.setHeight(wh[1])
        sendImage(event, homePresnter?.getSessionId())
        // Type 1 marks the row as sent by this user. It is appended at the end and the list
        // scrolls to it.
        val chatTypeItem = PolyvChatListAdapter.ChatTypeItem(event, 1, "message")
        chatTypeItems.add(chatTypeItem)
        chatListAdapter.notifyItemInserted(chatListAdapter.itemCount - 1)
        mDiscussionMessageList.scrollToPosition(chatListAdapter.itemCount - 1)
        // If the more button is still selected, its panel is closed and the dialog height restored
        // after sending.
        if (more!!.isSelected) {
            hidePopupLayout(more!!, moreLayout!!)
        }
    }

    private fun sendImage(sendLocalImgEvent: PolyvSendLocalImgEvent, sessionId: String?) {
        // Needs the chat manager from onAttach; the session id may be null when no presenter is
        // attached.
        chatManager!!.sendChatImage(sendLocalImgEvent, sessionId)
    }

    private fun deleteEmoText() {
        // With a selection, the selection is deleted. With a bare cursor at 0, nothing happens.
        // Otherwise, a whole emoji key ending at the cursor is removed, or else a single
        // character.
        var start = gifEt!!.selectionStart
        var end = gifEt!!.selectionEnd
        if (end > 0) {
            if (start != end) {
                gifEt?.text?.delete(start, end)
            } else {
                if (isEmo(end)) {
                    gifEt?.text?.delete(end - emoLength, end)
                } else {
                    gifEt?.text?.delete(end - 1, end)
                }
            }
        }
    }

    private fun isEmo(position: Int): Boolean {
        // Looks at the text before the cursor. It matches when the last ']' sits right before the
        // cursor and the last '[' is at least two characters earlier. For "hi[smile]" with the
        // cursor at 9, ']' is at 8 and '[' is at 2, so emoLength becomes 7. It returns true only
        // if the face manager knows that key.
        val str = gifEt?.text?.subSequence(0, position).toString()
        val closeIndex = str.lastIndexOf("]")
        val openIndex = str.lastIndexOf("[")
        // The gap of at least two means at least one character between the brackets, so "[]" never
        // counts as an emoji.
        if (openIndex >= 0 && closeIndex == position - 1 && closeIndex - openIndex >= 2) {
            val emoStr = str.substring(openIndex)
            emoLength = emoStr.length
            val emoId = PolyvFaceManager.getInstance().getFaceId(emoStr)
            if (emoId != -1) {
                return true
            }
        }
        return false
    }

    /**
     * @param key emoji key
     */
    private fun appendEmo(key: String, isGif: Boolean) {
        // The key text itself is inserted and covered by an image span. The editable therefore
        // still holds the key, which isEmo and deleteEmoText rely on.
        var spannableStringBuilder: SpannableStringBuilder = SpannableStringBuilder(key)
        var imageSpan: ImageSpan? = null
        var drawable: Drawable? = null
        var textSize = gifEt!!.textSize.toInt()

        // The GIF path and the static path both resolve the drawable from the face id of the key.
        try {
            if (isGif) {
                drawable = GifDrawable(resources, PolyvFaceManager.getInstance().getFaceId(key))
                imageSpan = GifImageSpan(drawable, 3)
            } else {
                drawable = resources.getDrawable(PolyvFaceManager.getInstance().getFaceId(key))
                imageSpan = RelativeImageSpan(drawable, 3)
            }
        } catch (e: Exception) {
            // If building the drawable or span fails, a static image is tried before showing a
            // failure toast and inserting nothing.
            try {
                drawable = resources.getDrawable(PolyvFaceManager.getInstance().getFaceId(key))
                imageSpan = RelativeImageSpan(drawable, 3)
            } catch (e2: Exception) {
                ToastEx.show("\u6dfb\u52a0\u8868\u60c5\u5931\u8d25\uff01")
                return
            }

        }

        // The image is drawn at 1.5 times the text size; a 42 px font gives a 63 by 63 px image.
        drawable?.setBounds(0, 0, textSize * 3 / 2, textSize * 3 / 2)
        spannableStringBuilder.setSpan(imageSpan, 0, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        val selectionStart = gifEt!!.selectionStart
        val selectionEnd = gifEt!!.selectionEnd
        // A selection is replaced by the emoji, and a bare cursor gets the emoji inserted at that
        // point.
        if (selectionStart != selectionEnd) {
            gifEt?.text?.replace(selectionStart, selectionEnd, spannableStringBuilder)
        } else {
            gifEt?.text?.insert(selectionStart, spannableStringBuilder);
        }

    }


    /**
     * When the soft keyboard closes, restores the popup layout (if one was shown) and the view's LayoutParams
     */
    private fun acceptKeyboardCloseEvent(popupLayout: ViewGroup?, chatEditLayout: ViewGroup?) {
        // With no panel pending, the edit bar goes back to its own parent. With a panel pending,
        // the bar moves into the panel container, the panel is shown and the dialog is shrunk by
        // the panel's height.
        if (!isShowPopupLayout) {
            resetChatEditContainer()
        } else {
            replaceChatEditContainer(chatEditLayout)
            if (popupLayout != null) {
                popupLayout.visibility = View.VISIBLE
                changeViewLayoutParams(popupLayout)
            }
        }
    }

    /**
     * Puts the chat edit layout back into its original parent
     */
    private fun resetChatEditContainer() {
        // The parent check keeps this idempotent: when the bar is already in talkParentLayout,
        // nothing is moved.
        if (talkLayout == null) return

        if (talkLayout!!.parent != talkParentLayout) {
            if (talkLayout!!.parent != null) {
                val parent = talkLayout!!.parent as ViewGroup
                // The container the bar is leaving is hidden as well as emptied.
                parent.visibility = View.GONE
                parent.removeView(talkLayout)
            }
            // The home container is cleared so that it holds only the edit bar, which then fills
            // it.
            talkParentLayout!!.removeAllViews()
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            talkLayout!!.layoutParams = layoutParams
            talkParentLayout!!.addView(talkLayout)
        }
    }

    /**
     * Moves the chat edit layout into the given container
     */
    private fun replaceChatEditContainer(chatEditLayout: ViewGroup?) {

        // A null target or a bar already in the target leaves everything unchanged.
        if (chatEditLayout == null) return

        val talkLayout = talkLayout!!
        if (talkLayout.parent == chatEditLayout) return

        // Only a FrameLayout target is used, because the bar is given FrameLayout params anchored
        // to the bottom.
        if (chatEditLayout is FrameLayout) {
            chatEditLayout.visibility = View.VISIBLE
            if (talkLayout.parent != null) {
                val parent = talkLayout.parent as ViewGroup
                parent.removeView(talkLayout)
            }
            chatEditLayout.removeAllViews()
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.BOTTOM
            talkLayout.layoutParams = layoutParams
            chatEditLayout.addView(talkLayout)
        }
    }

    /**
     * Hides the soft keyboard and all popup layouts
     */
    private fun hideSoftInputAndEmoList() {
        // All registered panels are hidden and their buttons unselected. The edit bar and dialog
        // height are restored only if a panel had been showing.
        if (gifEt != null) {
            KeyboardUtils.hideSoftInput(gifEt!!)
        }
        resetPopupBottomLayout()
        if (isShowPopupLayout) {
            resetChatEditContainer()
            resetViewLayoutParams()

        }
        isShowPopupLayout = false
    }

    /**
     * Toggles a popup layout of the tool bar
     */
    private fun togglePopupLayout(view: View, popupLayout: ViewGroup, chatEditLayout: ViewGroup) {
        // The button's selected state decides the direction, so the button must reflect whether
        // its panel is open.
        if (!view.isSelected) {
            showPopupLayout(view, popupLayout, chatEditLayout)
        } else {
            hidePopupLayout(view, popupLayout)
        }

    }

    /**
     * Shows a popup layout
     */
    private fun showPopupLayout(view: View, popupLayout: ViewGroup, chatEditLayout: ViewGroup) {
        // The panel is recorded first. If the keyboard is up, it is only hidden here, and the
        // layout listener shows the recorded panel once the keyboard has closed. Otherwise the
        // panel is shown at once.
        isShowPopupLayout = true
        currentShowPopupLayout = popupLayout
        resetPopupBottomLayout()
        KeyboardUtils.hideSoftInput(gifEt)
        if (!isKeyboardVisible) {
            replaceChatEditContainer(chatEditLayout)
            popupLayout.visibility = View.VISIBLE
            changeViewLayoutParams(popupLayout)
        }
        view.isSelected = isShowPopupLayout
        gifEt?.requestFocus()
    }

    /**
     * Hides a popup layout
     * @param view the toggle button
     * @param popupLayout the panel
     */
    private fun hidePopupLayout(view: View, popupLayout: ViewGroup) {
        // Clearing the pending panel here stops the layout listener from reopening it on the next
        // keyboard close.
        isShowPopupLayout = false
        currentShowPopupLayout = null
        KeyboardUtils.hideSoftInput(gifEt)
        resetChatEditContainer()
        popupLayout.visibility = View.GONE
        resetViewLayoutParams()
        view.isSelected = isShowPopupLayout
    }

    /**
     * Switches to soft keyboard input
     * @param chatEditLayout the chat edit container
     */
    private fun softInputWillShow(chatEditLayout: ViewGroup?) {
        // The pending panel is cleared before the keyboard opens, so closing the keyboard later
        // restores the plain edit bar.
        isShowPopupLayout = false
        currentShowPopupLayout = null
        resetViewLayoutParams()
        replaceChatEditContainer(chatEditLayout)
        KeyboardUtils.showSoftInput(gifEt)
        resetPopupBottomLayout()
    }

    /**
     * Restores the parent view's height
     */
    private fun resetViewLayoutParams() {
        // Restores the parent of the dialog's view to full height. It does nothing before the view
        // exists.
        if (view == null) return
        val viewParent = view!!.parent as ViewGroup
        val parentParams = viewParent.layoutParams
        parentParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        viewParent.layoutParams = parentParams
    }

    /**
     * Shrinks the parent view by the height of the popup layout
     * @param popupLayout
     */
    private fun changeViewLayoutParams(popupLayout: ViewGroup?) {
        // A height of 0 means the panel has not been laid out yet, so the resize waits one frame
        // through post.
        if (popupLayout == null) return
        var popupHeight = popupLayout.height
        if (popupHeight == 0) {
            popupLayout.post { setViewLayoutParams(popupLayout.height) }// read the height once laid out
        } else {
            setViewLayoutParams(popupHeight)
        }

    }

    /**
     * @param popupHeight height to take off the parent view
     */
    private fun setViewLayoutParams(popupHeight: Int) {

        // parent of the dialog's view
        val viewParent = view!!.parent as ViewGroup
        // The first call records the parent's full height, and each shrink is measured from it:
        // 1600 minus a 500 px panel gives 1100. A panel as tall as the parent, or taller, leaves
        // the height unchanged.
        val parentParams = viewParent.layoutParams

        if (originalParentHeight == 0) {
            originalParentHeight = viewParent.height
        }
        if (originalParentHeight > popupHeight) {
            val newParentHeight = originalParentHeight - popupHeight
            parentParams.height = newParentHeight
            viewParent.layoutParams = parentParams
        }
    }

    /**
     * Hides all popup layouts and unselects their buttons
     */
    private fun resetPopupBottomLayout() {
        // Hides every registered panel and unselects every registered button, whichever one was
        // open.
        for (popupLayout in popupLayoutList) {
            popupLayout.visibility = View.GONE
        }
        for (unselected in popupButtonList) {
            unselected.isSelected = false
        }
    }

    /**
     * Whether any popup layout is visible
     */
    private fun popupLayoutIsVisiable(): Boolean {
        // True as soon as any registered panel is visible.
        for (layout in popupLayoutList) {
            if (layout.visibility == View.VISIBLE) {
                return true
            }
        }
        return false
    }

    /**
     * Handles the back key while chatting
     * @return true if the back press was consumed
     */
    fun onBackPressed(): Boolean {
        // The image viewer closes first. Then any open panel closes along with the keyboard. A
        // return of false tells the caller to handle back itself.
        if (imageViewerContainer != null && imageViewerContainer!!.visibility == View.VISIBLE) {
            imageViewerContainer!!.visibility = View.GONE
            return true
        }
        if (popupLayoutIsVisiable()) {
            hideSoftInputAndEmoList()
            return true
        }
        return false
    }

    /**
     * Registers a button that toggles a popup layout
     * @param view the button
     */
    private fun addPopupButton(view: View) {
        popupButtonList.add(view)
    }

    /**
     * Registers a popup layout
     * @param view popupLayout
     */
    private fun addPopupLayout(view: ViewGroup) {
        popupLayoutList.add(view)
    }

    /**
     * Sends the typed message
     */
    private fun sendMessage() {
        // Routes on the quiz toggle: a question when it is on, a normal chat message when it is
        // off.
        sendMessageExtension(canQuiz)
    }

    /**
     * @param isQuestion question message or normal message
     */
    private fun sendMessageExtension(isQuestion: Boolean) {
        if (isQuestion) {
            sendQuestionMessage()
        } else {
            sendLocalMessage()
        }
    }

    private fun showCustomViewDialog(dialogBehavior: DialogBehavior) {
        // Builds the reward sheet from a MaterialDialog custom view and wires the amount grid, the
        // custom-amount input, the mode toggle and the pay button.
        val dialog = MaterialDialog(context!!, dialogBehavior).show {
            customView(R.layout.custom_reward_view, scrollable = true, noVerticalPadding = true)
        }

        val customView = dialog.view.contentLayout.customView!!
        val recyclerView = customView.findViewById<RecyclerView>(R.id.reward_rv)
        val goReward = customView.findViewById<TextView>(R.id.go_reward)
        val otherAmount = customView.findViewById<TextView>(R.id.tv_other_amount)
        val title = customView.findViewById<TextView>(R.id.title)
        val editText = customView.findViewById<EditText>(R.id.input_amount)

        // The toggle between the grid and the custom input is always shown.
        otherAmount.visibility = View.VISIBLE

        val context = context
        // The amount grid has 3 columns, so the six amounts fill two rows.
        val gridLayoutManager = GridLayoutManager(context, 3)
        val list = initData()
        val rewardAmountAdapter = RewardAmountAdapter(context!!, list, true)
        val dataMap = initDecoration()
        val itemDecoration = SpaceItemDecoration(dataMap)
        recyclerView.addItemDecoration(itemDecoration)
        // Holds the amount last picked in the grid. It stays empty until a pick, and an empty
        // value fails the numeric check below.
        val atomicBoolean = AtomicReference("")
        rewardAmountAdapter.callback = (object : RewardAmountAdapter.OnSelectedAmountCallback {
            override fun selectedAmount(amount: String) {
                atomicBoolean.set(amount)
            }
        })
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = rewardAmountAdapter
        goReward.setOnClickListener {
            // The label on the toggle tells which mode is active. If it differs from its starting
            // label, the typed amount is used; otherwise the grid pick is used.
            val trim = otherAmount.text.toString().trim { it <= ' ' }
            var price = ""
            if (trim != "\u5176\u4ed6\u91d1\u989d") {
                // custom amount typed in
                price = editText.text.toString().trim { it <= ' ' }
            } else {
                // amount picked from the list
                price = atomicBoolean.get()
            }

            // An empty or non-numeric amount leaves the dialog open and starts no payment.
            if (price.toDoubleOrNull() != null) {
                // The flag is stored before opening payment, and only when the amount parses as a
                // number.
                AndroidKit.setPreference("res_reward_to_pay", true)
                // pay the reward
                val orderParam = OrderParam()
                // The resource id fills both goods id and channel id. Goods type, type and order
                // type are fixed for this reward order.
                orderParam.goodsId = resourceId
                orderParam.price = price.toDouble()
                orderParam.channelId = resourceId
                orderParam.goodsType = 5
                orderParam.type = 4
                orderParam.orderType = OrderType.ORDER_TYPE_REWARD_LIVE_ADMIRE.ordinal
                // The sheet closes only after payment has been opened. An invalid amount leaves it
                // open.
                PayActivity.open(context!!, orderParam)
                dialog.dismiss()
            }
        }

        // toggles between the amount list and the custom amount input
        otherAmount.setOnClickListener {
            // Each tap swaps the label and title texts and shows either the grid or the input
            // field. The pay handler reads the label to know which source applies.
            if (otherAmount.text.toString() == "\u5176\u4ed6\u91d1\u989d") {
                otherAmount.text = "\u5956\u52b1"
                title.text = "\u8bf7\u8f93\u5165\u81ea\u5b9a\u4e49\u6253\u8d4f\u91d1\u989d(\uffe5)"
                // show the input box
                recyclerView.visibility = View.GONE
                editText.visibility = View.VISIBLE
            } else {
                otherAmount.text = "\u5176\u4ed6\u91d1\u989d"
                title.text = "\u9009\u62e9\u6253\u8d4f\u91d1\u989d(\uffe5)"
                // show the amount list
                recyclerView.visibility = View.VISIBLE
                editText.visibility = View.GONE
            }
        }
    }

    /**
     * Reward amounts
     */
    private fun initData(): ArrayList<String> {
        // The six fixed amount labels shown in the reward grid.
        val arrayList = ArrayList<String>()
        arrayList.add("\uffe58.8")
        arrayList.add("\uffe516.8")
        arrayList.add("\uffe566")
        arrayList.add("\uffe5168")
        arrayList.add("\uffe5520")
        arrayList.add("\uffe5999")
        return arrayList
    }

    /**
     * RecyclerView item spacing
     */
    private fun initDecoration(): HashMap<String, Int> {
        // The same 8 dp gap is used on all four sides of each reward cell.
        val deco = HashMap<String, Int>()
        deco["top_decoration"] = context!!.resources.getDimension(R.dimen.dp_8).toInt()
        deco["left_decoration"] = context!!.resources.getDimension(R.dimen.dp_8).toInt()
        deco["right_decoration"] = context!!.resources.getDimension(R.dimen.dp_8).toInt()
        deco["bottom_decoration"] = context!!.resources.getDimension(R.dimen.dp_8).toInt()

        return deco
    }

    private fun initRecyclerLayout() {
        // The list is set up before the adapter is attached.
        mDiscussionMessageList.initRecyclerView(mDiscussionMessageList, context, true)

        // The adapter receives chatTypeItems itself, so later changes to that list show up once
        // the adapter is notified.
        chatListAdapter = PolyvChatListAdapter(mDiscussionMessageList, chatTypeItems)
        mDiscussionMessageList.adapter = chatListAdapter
        chatListAdapter.setOnChatImgViewClickListener(object : PolyvChatListAdapter.OnChatImgViewClickListener {
            override fun onClick(ivChatImgImage: ImageView, position: Int) {
                // Only image rows are collected, in list order, so the viewer can page through
                // every picture in the chat.
                val imgTypeChatItems = ArrayList<PolyvChatListAdapter.ChatTypeItem>()
                for (chatTypeItem in chatListAdapter.chatTypeItems) {
                    if (chatTypeItem.`object` is PolyvChatImgEvent || chatTypeItem.`object` is PolyvChatImgHistory || chatTypeItem.`object` is PolyvSendLocalImgEvent || chatTypeItem.`object` is PolyvChatPlaybackImg) {
                        imgTypeChatItems.add(chatTypeItem)
                    }
                }
                // The clicked row's index within the image-only list is found by identity. If no
                // match is found, the adapter position is kept.
                var index = position
                for (i in imgTypeChatItems.indices) {
                    if (imgTypeChatItems[i] === chatListAdapter.chatTypeItems[position]) {
                        index = i
                        break
                    }
                }

                // Opens the viewer at the clicked picture.
                ImageViewerActivity.openViewer(context!!, imgTypeChatItems, index)
                // The image list is posted one second later, after the viewer activity has had
                // time to start and register for it.
                mDiscussionMessageList.postDelayed({ EventBusUtil.post(imgTypeChatItems) }, 1000)
            }
        })
        // With no item animator, inserts and full refreshes redraw without animation.
        mDiscussionMessageList.itemAnimator = null
        mDiscussionMessageList.addOnScrollListener()
    }

    internal fun loadHistory(refresh: Boolean) {
        println("TAG   LiveDiscussionDialog  chatManager.roomId --->  ${chatManager?.roomId}")
        println("TAG   LiveDiscussionDialog  chatManager.userId --->  ${chatManager?.userId}")
        // Requests entries (count-1)*20 to count*20 for the room. Each reply body is parsed into a
        // JSONArray.
        disposables?.add(PolyvApiManager.getPolyvApichatApi().getChatHistory(chatManager?.roomId, (count - 1) * messageCount, count * messageCount, 1)
                .map { responseBody -> JSONArray(responseBody.string()) }
                .compose(PolyvRxBaseTransformer())
                .map { jsonArray ->
                    if (jsonArray.length() <= messageCount) {
                        // A page of 20 or fewer entries is taken as the last one: pull-to-load is
                        // disabled and a notice is shown.
                        mDiscussionRefreshLayout.isEnabled = false
                        ToastEx.show("\u5386\u53f2\u4fe1\u606f\u5df2\u5168\u90e8\u52a0\u8f7d\u5b8c\u6210\uff01")
                    }
                    jsonArray
                }
                .observeOn(Schedulers.io())
                .map { jsonArray ->
                    println("TAG   LiveDiscussionDialog    acceptHistorySpeak   chatManager.roomId --->  ${chatManager!!.userId}")
                    // Parsing and building the spans run on the io scheduler. The result is [all
                    // items, host items].
                    acceptHistorySpeak(jsonArray, chatManager!!.userId)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { mDiscussionRefreshLayout.isRefreshing = false }
                .subscribe(Consumer {
                    println("TAG   LiveDiscussionDialog    updateListData    --->  ")
                    // Only the full list at index 0 is merged. refresh decides whether the list
                    // scrolls to the bottom or the top.
                    updateListData(it, refresh, true)
                    // Advances the page only after a successful merge, so a failed request retries
                    // the same page.
                    count++
                }, Consumer<Throwable> { it.printStackTrace() }))
    }

    private fun delayLoadHistory(delayTime: Int) {
        // A one-shot timer that runs the first history load on the main thread. It is in
        // disposables, so onDestroy cancels it if it has not fired.
        disposables?.add(Observable.timer(delayTime.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> { loadHistory(true) }))
    }

    private fun acceptHistorySpeak(jsonArray: JSONArray, myChatUserId: String): Array<List<PolyvChatListAdapter.ChatTypeItem>> {
        // Turns one history page into chat rows plus the subset from hosts. Entries that are null,
        // have no user, or fail the checks below are skipped.
        val tempChatItems = ArrayList<PolyvChatListAdapter.ChatTypeItem>()
        val tempTeacherChatItems = ArrayList<PolyvChatListAdapter.ChatTypeItem>()
        println("TAG   acceptHistorySpeak -->>> jsonArray :: $jsonArray")
        // With more than 20 entries, the last entry is left out; 21 entries gives 20 rows. With 20
        // or fewer, all are used.
        val loopCount: Int = run {
            if (jsonArray.length() <= messageCount) {
                jsonArray.length()
            } else {
                jsonArray.length() - 1
            }
        }
        for (i in 0 until loopCount) {
            val jsonObject = jsonArray.optJSONObject(i)
            if (jsonObject == null) {
                continue
            }
            val msgSource = jsonObject.optString("msgSource")
            // Picture entries become image-history rows. Type 1 marks rows whose user id equals
            // the current user's.
            if (!TextUtils.isEmpty(msgSource) && "chatImg" == msgSource) {
                val chatImgHistory = PolyvEventHelper.gson.fromJson(jsonObject.toString(), PolyvChatImgHistory::class.java)
                val isMySpeak = myChatUserId == chatImgHistory.user.userId
                val chatItem = PolyvChatListAdapter.ChatTypeItem(chatImgHistory, if (isMySpeak) 1 else 0, "message")
                // Every row is put at index 0, which reverses the page: entries A, B, C come out
                // as C, B, A.
                tempChatItems.add(0, chatItem)
                if (isOnlyHostType(chatImgHistory.user.userType, chatImgHistory.user.userId)) {
                    tempTeacherChatItems.add(0, chatItem)
                }
            } else {
                val userJsonObject = jsonObject.optJSONObject("user")
                if (userJsonObject == null) {
                    continue
                }
                // The user's "uid" value is read into userType, and the value "2" makes the entry
                // be skipped below.
                val userType = userJsonObject.optString("uid")
                val jsonObjectContent = jsonObject.optJSONObject("content")
                println("TAG   acceptHistorySpeak -->>> jsonObjectContent :: $jsonObjectContent")
                // Reward entries become a reward event whose text is the span from
                // generateRewardSpan, shown as a type 2 row. They are skipped if the content
                // cannot be parsed or no span is produced.
                if (!TextUtils.isEmpty(msgSource) && "reward" == msgSource) {
                    val contentBean: PLVRewardEvent.ContentBean? = PolyvEventHelper.gson.fromJson(jsonObjectContent.toString(), PLVRewardEvent.ContentBean::class.java)
                    val event = PLVRewardEvent()
                    if (contentBean != null) {
                        event.content = contentBean
                        event.setEVENT("REWARD")
                        event.roomId = userJsonObject.optInt("roomId")
                        val msg = generateRewardSpan(event.content.unick, event.content.rewardContent, event.content.goodNum)

                        if (msg != null) {
                            event.setObjects(msg)
                            val chatItem = PolyvChatListAdapter.ChatTypeItem(event, 2, "message")
                            tempChatItems.add(0, chatItem)
                        } else {
                            continue
                        }
                    } else {
                        continue
                    }

                } else if ("2" == userType || jsonObjectContent != null) {
                    continue
                } else {
                    // Plain speech entries have their text unescaped and turned into a 14 dp span.
                    // Type 1 marks rows from the current user.
                    val chatLocalHistory = PolyvEventHelper.gson.fromJson(jsonObject.toString(), PolyvSpeakHistory::class.java)
                    val isMySpeak = myChatUserId == chatLocalHistory.user.userId
                    chatLocalHistory.setObjects(PolyvTextImageLoader.messageToSpan(convertSpecialString(chatLocalHistory.content), ConvertUtils.dp2px(14f), false, context))
                    // A quoted message without an image gets its own span at 12 dp.
                    if (chatLocalHistory.quote != null && chatLocalHistory.quote.image == null) {
                        chatLocalHistory.quote.objects = PolyvTextImageLoader.messageToSpan(chatLocalHistory.quote.content, ConvertUtils.dp2px(12f), false, context)
                    }
                    val chatItem = PolyvChatListAdapter.ChatTypeItem(chatLocalHistory, if (isMySpeak) 1 else 0, "message")
                    tempChatItems.add(0, chatItem)
                    if (isOnlyHostType(chatLocalHistory.user.userType, chatLocalHistory.user.userId)) {
                        tempTeacherChatItems.add(0, chatItem)
                    }
                }
            }
        }
        println("TAG   acceptHistorySpeak -->>> tempChatItems.size() :: ${tempChatItems.size}")
        println("TAG   acceptHistorySpeak -->>> tempTeacherChatItems.size() :: ${tempTeacherChatItems.size}")
        // Index 0 holds all rows and index 1 only host rows. Both lists contain the same item
        // objects.
        return arrayOf(tempChatItems, tempTeacherChatItems)
    }

    /**
     * Order matters here: each form with the semicolon is replaced before the bare form. For
     * "a&lt;b" this gives "a<b". Replacing "&lt" first would leave "a<;b".
     */
    internal fun convertSpecialString(input: String): String {
        return input
                .replace("&lt;", "<")
                .replace("&lt", "<")
                .replace("&gt;", ">")
                .replace("&gt", ">")
                .replace("&yen;", "\u00a5")
                .replace("&yen", "\u00a5")
    }

    /**
     * The text is a leading space, the nickname, a fixed middle phrase, the reward content and a
     * fixed ending. The leading space is replaced by a red-package icon.
     */
    internal fun generateRewardSpan(nickName: String, rewardContent: String, goodNum: Int): Spannable? {
        val text = " " + nickName + "\u8d5e\u8d4f\u4e86\u4e00\u4e2a" + (rewardContent) + "\u5143\u7ea2\u5305"
        val spannableStringBuilder = SpannableStringBuilder(text)
        // The first occurrence of a fixed marker character from the middle phrase splits the text
        // into two colour ranges. If the nickname contains that character, the split lands inside
        // the nickname.
        val startIndex = text.indexOf("\u4e2a")
        val endIndex = spannableStringBuilder.length
        val drawable = context!!.resources.getDrawable(R.drawable.ic_live_red_package)
        if (drawable != null) {
            val size = ConvertUtils.dp2px(10f)
            // The icon is 10 dp wide and 12 dp tall.
            drawable.setBounds(0, 0, size, (size * 1.2f).toInt())

            val userSpan = ForegroundColorSpan(Color.parseColor("#9F682E"))
            // Characters 1 to startIndex get the first colour, covering the nickname and the
            // phrase up to the marker. From startIndex+1 to the end gets the second colour.
            spannableStringBuilder.setSpan(userSpan, 1, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val rewardContentSpan = ForegroundColorSpan(Color.parseColor("#E44545"))
            spannableStringBuilder.setSpan(rewardContentSpan, startIndex + 1, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.setSpan(RelativeImageSpan(drawable, 3), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableStringBuilder
        }
        // Returns null only when the drawable is null, and callers then skip the reward row.
        return null
    }

    private fun updateListData(listArr: Array<List<PolyvChatListAdapter.ChatTypeItem>>, isFirstLoad: Boolean, isHistory: Boolean) {
        // History rows are inserted at the front with a full refresh, because positions shift for
        // every existing row.
        if (isHistory) {
            println("TAG  LiveDiscussionDialog   listArr[0].size():: ${listArr[0].size}")
            println("TAG  LiveDiscussionDialog   chatTypeItems.size():: ${chatTypeItems.size}")
            chatTypeItems.addAll(0, listArr[0])
            chatListAdapter.notifyDataSetChanged()
            println("TAG  LiveDiscussionDialog   chatListAdapter.itemCount:: ${chatListAdapter.itemCount}")
            // The first load jumps to the newest message at the bottom. Later pages jump to the
            // top, where the older messages were just added.
            mDiscussionMessageList.scrollToPosition(if (isFirstLoad) chatTypeItems.size - 1 else 0)
        } else {
            // An empty live batch changes nothing and does not count as unread.
            if (listArr[0].isEmpty()) return
            // With 10 rows and a batch of 3, rows 10 to 12 are reported as inserted; a batch of 1
            // is reported as a single insert at the new last position.
            val notifyDataBegin = chatListAdapter.itemCount - 1
            chatTypeItems.addAll(listArr[0])
            if (listArr[0].size > 1) {
                chatListAdapter.notifyItemRangeInserted(notifyDataBegin + 1, listArr[0].size)
            } else {
                chatListAdapter.notifyItemInserted(chatListAdapter.itemCount - 1)
            }
            // The chat list decides from the batch size whether to scroll down or show a
            // new-message hint.
            mDiscussionMessageList.scrollToBottomOrShowMore(listArr[0].size)
            // When the chat tab is not selected, the batch size is added to the unread count. With
            // no presenter, this counts as not selected.
            if (!isSelectedChat()) {
                addUnreadChat(listArr[0].size)
            }
        }
    }

    private fun isSelectedChat(): Boolean {
        // False when no presenter is attached.
        return homePresnter?.isSelectedChat()?: false
    }

    internal fun isOnlyHostType(userType: String?, userId: String?): Boolean {
        // Host status comes only from the user type checked by the group fragment; the user id
        // plays no part.
        return PolyvChatGroupFragment.isTeacherType(userType)
    }

    private fun addUnreadChat(unreadCount: Int) {
        homePresnter?.addUnreadChat(unreadCount)
    }

    private fun acceptConnectStatus() {
        // The listener runs on whatever thread the relay bus delivers on, since no observeOn is
        // applied before updating the status text.
        disposables?.add(PolyvSingleRelayBus.get().toObservable<PolyvChatBaseFragment.ConnectStatus>(PolyvChatBaseFragment.ConnectStatus::class.java)
                .subscribe(object : Consumer<PolyvChatBaseFragment.ConnectStatus> {
                    override fun accept(connectStatus: PolyvChatBaseFragment.ConnectStatus) {
                        // Each status code sets its own status text. Code 1 shows the error's
                        // message only when one is attached, code 3 applies the login switches,
                        // code 4 copies isCloseRoom into isCloseRoomReconnect, and code 5 posts
                        // event 1 to the text-and-image menu. Other codes are ignored.
                        when (connectStatus.status) {
                            1 -> {
                                val throwable = connectStatus.t
                                if (throwable != null) {
                                    bgStatus.text = "\u8fde\u63a5\u5931\u8d25(" + throwable.message + ")"
                                }
                            }
                            2 -> bgStatus.text = "\u6b63\u5728\u767b\u5f55\u4e2d..."
                            3 -> {
                                bgStatus.text = "\u767b\u5f55\u6210\u529f"
                                acceptLoginSuccessEvent()
                            }
                            4 -> {
                                isCloseRoomReconnect = isCloseRoom
                                bgStatus.text = "\u6b63\u5728\u91cd\u8fde\u4e2d..."
                            }
                            5 -> {
                                bgStatus.text = "\u91cd\u8fde\u6210\u529f"
                                PolyvRxBus.get().post(PolyvTuWenMenuFragment.BUS_EVENT(1))
                            }
                        }
                    }
                }))
    }


    /**
     * Applies the chat function switches after login succeeded
     */
    private fun acceptLoginSuccessEvent() {
        // Needs the chat manager. It returns early if the switch data is missing.
        val chatFunctionSwitchVO = chatManager!!.chatFunctionSwitchVO

        if (chatFunctionSwitchVO == null || chatFunctionSwitchVO.data == null) {
            return
        }

        // Each switch is applied twice: first by its "Y" flag and then by isEnabled. The image
        // options are only ever made visible here, and the greeting flag ends with the isEnabled
        // value.
        for (dataBean in chatFunctionSwitchVO.data) {
            if ("Y" == dataBean.enabled) {
                if ("viewerSendImgEnabled" == dataBean.type) {
                    if (selectPhotoLayout != null) {
                        selectPhotoLayout!!.visibility = View.VISIBLE
                    }
                    if (openCameraLayout != null) {
                        openCameraLayout!!.visibility = View.VISIBLE
                    }
                } else if ("welcome" == dataBean.type) {
                    isShowGreeting = true
                }
            } else {
                if ("welcome" == dataBean.type) {
                    isShowGreeting = false
                }
            }
            when (dataBean.type) {
                "viewerSendImgEnabled" -> {
                    if (dataBean.isEnabled) {
                        if (selectPhotoLayout != null) {
                            selectPhotoLayout!!.visibility = View.VISIBLE
                        }
                        if (openCameraLayout != null) {
                            openCameraLayout!!.visibility = View.VISIBLE
                        }
                    }
                }
                "welcome" -> isShowGreeting = dataBean.isEnabled
            }
        }
    }


    /**
     * Receives chat event messages in batches and adds them to the list
     */
    private fun acceptEventMessage() {
        // Chat events from the bus are gathered in 500 ms windows, so a burst of messages becomes
        // one insert. Only SPEAK events that parse and carry at least one value produce rows.
        disposables?.add(PolyvRxBus.get().toObservable(PolyvChatBaseFragment.EventMessage::class.java)
                .buffer(500, TimeUnit.MILLISECONDS)
                .map { eventMessages ->
                    val tempChatItems = ArrayList<PolyvChatListAdapter.ChatTypeItem>()
                    val tempTeacherChatItems = ArrayList<PolyvChatListAdapter.ChatTypeItem>()
                    for (eventMessage in eventMessages) {
                        // Events other than SPEAK are dropped from the batch.
                        if ("SPEAK" != eventMessage.event) {
                            continue
                        }
                        // An event that fails to parse, or whose values are empty, is skipped
                        // without ending the batch.
                        val speakEvent = PolyvEventHelper.getEventObject(PolyvSpeakEvent::class.java, eventMessage.message, eventMessage.event)
                                ?: continue
                        val speakContent = speakEvent.values?.firstOrNull() ?: continue
                        speakEvent.setObjects(PolyvTextImageLoader.messageToSpan(convertSpecialString(speakContent), ConvertUtils.dp2px(14f), false, context))
                        // Type 1 marks the current user's own speech; a null user or manager gives
                        // type 0.
                        val isMySpeak = chatManager?.userId == speakEvent.user?.userId
                        val chatItem = PolyvChatListAdapter.ChatTypeItem(speakEvent, if (isMySpeak) 1 else 0, "message")
                        tempChatItems.add(chatItem)
                        if (isOnlyHostType(speakEvent.user?.userType, speakEvent.user?.userId)) {
                            tempTeacherChatItems.add(chatItem)
                        }
                    }
                    // An empty window still emits a pair of empty lists, which updateListData then
                    // ignores.
                    arrayOf<List<PolyvChatListAdapter.ChatTypeItem>>(tempChatItems, tempTeacherChatItems)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Merged on the main thread as a live batch. Errors are only printed, and they
                    // end this subscription.
                    updateListData(it, false, false)
                }, Consumer<Throwable> { it.printStackTrace() }))
    }

    /**
     * Finds the item with the given message id in the list and removes it
     *
     * @param lists
     * @param chatMessageId
     */
    internal fun removeItem(lists: MutableList<PolyvChatListAdapter.ChatTypeItem>, chatMessageId: String?, isTeacherLists: Boolean, notifiyList: Boolean) {
        // Scans for the first row of one of the six message types whose id matches, removes it and
        // stops. Later rows with the same id stay.
        for (i in lists.indices) {
            val chatTypeItem = lists[i]
            val typeObject = chatTypeItem.`object`
            if (typeObject is PolyvSpeakEvent) {
                if (chatMessageId == typeObject.id) {
                    lists.remove(chatTypeItem)
                    // Because isOnlyWatchTeacher always returns false, the adapter is notified
                    // only for the main list and only when notifiyList is true.
                    if (notifiyList && ((!isOnlyWatchTeacher() && !isTeacherLists) || (isOnlyWatchTeacher() && isTeacherLists))) {
                        chatListAdapter.notifyItemRemoved(i)
                    }
                    return
                }
            } else if (typeObject is PolyvSpeakHistory) {
                if (chatMessageId == typeObject.id) {
                    lists.remove(chatTypeItem)
                    if (notifiyList && ((!isOnlyWatchTeacher() && !isTeacherLists) || (isOnlyWatchTeacher() && isTeacherLists))) {
                        chatListAdapter.notifyItemRemoved(i)
                    }
                    return
                }
            } else if (typeObject is PolyvLocalMessage) {
                if (chatMessageId == typeObject.id) {
                    lists.remove(chatTypeItem)
                    if (notifiyList && ((!isOnlyWatchTeacher() && !isTeacherLists) || (isOnlyWatchTeacher() && isTeacherLists))) {
                        chatListAdapter.notifyItemRemoved(i)
                    }
                    return
                }
            } else if (typeObject is PolyvSendLocalImgEvent) {
                if (chatMessageId == typeObject.id) {
                    lists.remove(chatTypeItem)
                    if (notifiyList && ((!isOnlyWatchTeacher() && !isTeacherLists) || (isOnlyWatchTeacher() && isTeacherLists))) {
                        chatListAdapter.notifyItemRemoved(i)
                    }
                    return
                }
            } else if (typeObject is PolyvChatImgEvent) {
                if (chatMessageId == typeObject.id) {
                    lists.remove(chatTypeItem)
                    if (notifiyList && ((!isOnlyWatchTeacher() && !isTeacherLists) || (isOnlyWatchTeacher() && isTeacherLists))) {
                        chatListAdapter.notifyItemRemoved(i)
                    }
                    return
                }
            } else if (typeObject is PolyvChatImgHistory) {
                if (chatMessageId == typeObject.id) {
                    lists.remove(chatTypeItem)
                    if (notifiyList && ((!isOnlyWatchTeacher() && !isTeacherLists) || (isOnlyWatchTeacher() && isTeacherLists))) {
                        chatListAdapter.notifyItemRemoved(i)
                    }
                    return
                }
            }
        }
    }

    internal fun removeItemWithMessageId(chatMessageId: String?) {
        // A null or empty id removes nothing.
        if (TextUtils.isEmpty(chatMessageId)) return

        removeItem(chatTypeItems, chatMessageId, false, true)
    }

    /**
     * Main-thread handler, so startMarquee can be called from any thread.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Shows the bulletin and starts scrolling it
     */
    internal fun startMarquee(msg: CharSequence) {
        // Any pending hide countdown is cancelled first, so an older timer cannot hide a new
        // bulletin.
        disposableGonggaoCd()
        handler.post {
            tvGongGao?.apply {
                (parent as ViewGroup).visibility = View.VISIBLE
                visibility = View.VISIBLE
                text = msg
                startScroll()
            }
        }
    }

    /**
     * The single pending hide timer. Keeping it outside disposables lets it be replaced on its
     * own.
     */
    private var gonggaoCdDisposable: Disposable? = null

    /**
     * Hides the bulletin after the given delay
     */
    internal fun startCountDown(time: Long) {
        disposableGonggaoCd()
        // A new countdown replaces the old one. When it fires, the marquee stops and its parent is
        // hidden and plays a 555 ms vertical collapse.
        gonggaoCdDisposable = Observable.timer(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    tvGongGao?.apply {
                        visibility = View.INVISIBLE
                        stopScroll()
                        val parent = tvGongGao!!.parent as ViewGroup
                        parent.visibility = View.GONE
                        parent.clearAnimation()
                        // The animation scales height from full size to zero while keeping the
                        // width.
                        val animation = ScaleAnimation(1f, 1f, 1f, 0f)
                        animation.duration = 555
                        parent.startAnimation(animation)
                    }
                })
    }

    private fun disposableGonggaoCd() {
        // Disposes the pending timer and clears the reference, so repeated calls do nothing.
        if (gonggaoCdDisposable != null) {
            gonggaoCdDisposable?.dispose()
            gonggaoCdDisposable = null
        }
    }

    /**
     * Sends a question message
     */
    private fun sendQuestionMessage() {
        // Text that is empty after trimming is refused with a toast before anything is sent.
        val talkTrim = gifEt?.text.toString().trim()
        if (talkTrim.trim { it <= ' ' }.isEmpty()){
            ToastEx.show("\u53d1\u9001\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01")
            return
        }
        val message = PolyvQuestionMessage(talkTrim)
        // A positive return counts as sent. Any other value is shown in a toast and the input is
        // kept.
        val ret = chatManager!!.sendQuestionMessage(message)
        if (ret > 0) {
            gifEt?.setText("")
            hideSoftInputAndEmoList()
            message.setObjects(PolyvTextImageLoader.messageToSpan(message.questionMessage, ConvertUtils.dp2px(14f), false, context))
            val chatItem = PolyvChatListAdapter.ChatTypeItem(message, 1, "message")
            // Shown at once as the user's own row, and also posted to the event bus for the danmu
            // list.
            chatListAdapter.chatTypeItems.add(chatItem)
            updateDanmuList(chatItem)
            chatListAdapter.notifyItemInserted(chatListAdapter.itemCount - 1)
            mDiscussionMessageList.scrollToPosition(chatListAdapter.itemCount - 1)
        } else {
            ToastEx.show("\u53d1\u9001\u5931\u8d25\uff1a$ret")
        }
    }


    /**
     * Sends a normal text message
     */
    private fun sendLocalMessage() {
        // Text that is empty after trimming is refused with a toast before anything is sent.
        val talkTrim = gifEt?.text.toString().trim()
        if (talkTrim.trim { it <= ' ' }.isEmpty()){
            ToastEx.show("\u53d1\u9001\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01")
            return
        }
        val localMessage = PolyvLocalMessage(talkTrim)
        // The ack keeps the trimmed text so the row can be added when the server replies.
        val ret = chatManager!!.sendChatMessage(localMessage, true, SendValueAck(this, talkTrim))
        // A positive return and -6 both clear the input and close panels. Any other value is shown
        // in a toast.
        val sent = ret > 0 || ret == -6
        if (sent) {
            gifEt?.setText("")
            hideSoftInputAndEmoList()
            // On -6 the row is added at once and sent as danmu. On a positive return, the row
            // appears only when SendValueAck is called.
            if (ret == -6) {
                localMessage.setObjects(PolyvTextImageLoader.messageToSpan(localMessage.speakMessage, ConvertUtils.dp2px(14f), false, context))
                addLocalMessageToAdapter(localMessage)
                sendDanmu(localMessage.objects[0] as CharSequence)
            }
        } else {
            ToastEx.show("\u53d1\u9001\u5931\u8d25\uff1a$ret")
        }
    }

    /**
     * Keeps a reference to the dialog and the sent text until the socket ack is called.
     */
    internal class SendValueAck(private val self: LiveDiscussionDialog, private val sendValue: String) : Ack {

        override fun call(vararg args: Any) {
            // Only acks with exactly one argument are handled. If that argument equals the
            // stop-message constant, a toast is shown and no row is added.
            if (args.size == 1) {
                val chatFrom = args[0].toString()
                if (PolyvChatManager.CHAT_STOP_MESSAGE == chatFrom) {
                    ToastEx.show("\u60a8\u5df2\u88ab\u7981\u8a00")
                } else {
                    // Empty text adds no row.
                    if (TextUtils.isEmpty(sendValue)) {
                        return
                    }
                    val localMessage = PolyvLocalMessage(sendValue)
                    localMessage.setObjects(PolyvTextImageLoader.messageToSpan(localMessage.speakMessage, ConvertUtils.dp2px(14f), false, self.context))
                    self.addLocalMessageToAdapter(localMessage)
                }
            }
        }
    }

    /**
     * Sends a danmu
     */
    internal fun sendDanmu(content: CharSequence) {
        // Does nothing when no presenter is attached.
        homePresnter?.sendDanmu(content)
    }

    /**
     * Adds a local message to the chat adapter
     */
    internal fun addLocalMessageToAdapter(localMessage: PolyvLocalMessage) {
        // Appended as the user's own row, scrolled into view and posted to the danmu list.
        val chatItem = PolyvChatListAdapter.ChatTypeItem(localMessage, 1, "message")
        chatTypeItems.add(chatItem)
        chatListAdapter.notifyItemInserted(chatListAdapter.itemCount - 1)
        mDiscussionMessageList.scrollToPosition(chatListAdapter.itemCount - 1)
        updateDanmuList(chatItem)
    }

    private fun updateDanmuList(chatTypeItem: PolyvChatListAdapter.ChatTypeItem) {
        // Puts the row on the app event bus for the danmu list.
        EventBusUtil.post(chatTypeItem)
    }

    private fun isOnlyWatchTeacher(): Boolean {
        // Always returns false, so removeItem's notify condition reduces to the main list only.
        return false
    }

    /**
     * Request codes for the gallery picker and the camera that onActivityResult tells apart.
     */
    protected val REQUEST_SELECT_PHOTO = 1
    protected val REQUEST_OPEN_CAMERA = 2

    /**
     * Question message mode
     */
    protected var canQuiz = false

    /**
     * Message list
     */
    private lateinit var mDiscussionMessageList: PolyvChatRecyclerView

    /**
     * Created in initView. Pull-to-load stays off, and the history load stops its spinner when it
     * finishes.
     */
    internal lateinit var mDiscussionRefreshLayout: SwipeRefreshLayout
    protected var discussionRootView: RelativeLayout? = null

    /**
     * Chat image viewer container
     */
    private var imageViewerContainer: FrameLayout? = null

    private var rootView: View? = null
    /**
     * Target container for the edit bar while a panel is open. While it is null,
     * replaceChatEditContainer returns without moving anything.
     */
    private var chatEditContainer: FrameLayout? = null

    protected var emoListLayout: RelativeLayout? = null
    private var talkLayout: LinearLayout? = null
    /**
     * Home container of the edit bar. resetChatEditContainer puts the bar back here.
     */
    private var talkParentLayout: FrameLayout? = null
    protected var moreLayout: LinearLayout? = null

    protected var selectPhotoLayout: LinearLayout? = null
    protected var openCameraLayout: LinearLayout? = null

    var rightLayout: LinearLayout? = null
    private var onlyHostSwitchLl: LinearLayout? = null
    private var gongGaoLl: LinearLayout? = null

    protected var newOptLayout: LinearLayout? = null

    /**
     * Send, delete, more and emoji buttons
     */
    protected var tvSendMsg: TextView? = null
    protected var ivMsgDelete: ImageView? = null
    protected var more: ImageView? = null
    protected var emoji: ImageView? = null
    private var serviceButton: ImageView? = null
    protected var selectPhotoButton: ImageView? = null
    protected var openCameraButton: ImageView? = null

    protected var emoList: RecyclerView? = null
    protected var emoListAdapter: PolyvEmoListAdapter? = null

    // input box
    private var gifEt: GifEditText? = null
    private var openMore = false
    private var openEmoj = false

    /**
     * Current danmu switch state. It starts from the preference and is flipped by the switch.
     */
    private var openDm = false

    /**
     * Created on the first tap of the service button and reused afterwards.
     */
    private var liveServiceDialog: LiveServiceDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_live_discussion
    }

    override fun windowHeight(): Int {
        // The dialog is 86 percent of the screen height; a 2000 px screen gives 1720 px.
        val height = (DeviceUtil.getScreenHeight(context) * 0.86).toInt()
        println("TAG     LiveDiscussionDialog  ->> (0.86*height).toInt() --->>>  $height")
        return height
    }

    override fun gravity(): Int {
        // The dialog is anchored to the bottom of the screen.
        return Gravity.BOTTOM
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements IPolyvHomeProtocol supplies the presenter and chat manager.
        // Any other host leaves both null.
        if (context is IPolyvHomeProtocol) {
            homePresnter = context
            chatManager = context.getChatManager()
        }
    }

    /**
     * Nothing happens on grant.
     */
    override fun onGranted() {
    }

    override fun onDenied(deniedPermissions: Array<String>) {
        permissionManager?.showDeniedDialog(context, deniedPermissions)
    }

    override fun onShowRationale(rationalePermissions: Array<String>) {
        permissionManager?.showRationaleDialog(context, rationalePermissions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning cancelled under the permission request code, for example from settings, starts
        // the permission request again.
        if (requestCode == myRequestCode && resultCode == Activity.RESULT_CANCELED) {
            permissionManager?.request()
        }
        // The gallery URI is turned into a local file path before sending. A null URI shows an
        // error toast.
        if (requestCode == REQUEST_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            val selectedImage = data!!.data
            if (selectedImage != null) {
                // The image is sent from this path.
                val picturePath = PolyvUriPathHelper.getPrivatePath(context, selectedImage)
                sendPicture(picturePath)
            } else {
                ToastEx.show("cannot retrieve selected image")
            }
        } else if (requestCode == REQUEST_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            // Matches createImageUri: on Q and later the photo is read through the MediaStore URI,
            // and earlier it is read from the file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val privatePath = PolyvUriPathHelper.getPrivatePath(context, takeCameraUri)
                sendPicture(privatePath)
            } else {
                // Throws if the file path was lost, for example after the fragment was recreated.
                sendPicture(takePhotosFilePath!!.absolutePath)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == myRequestCode) {
            // Only results with this dialog's request code go to the permission manager.
            permissionManager?.onPermissionResult(permissions, grantResults)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bulletin timer, every subscription and the permission manager are released. The
        // fields are nulled so later calls skip them.
        disposableGonggaoCd()
        if (null != disposables){
            disposables!!.dispose()
            disposables = null
        }
        if (null != permissionManager) {
            permissionManager!!.destroy()
            permissionManager = null
        }
    }
}
