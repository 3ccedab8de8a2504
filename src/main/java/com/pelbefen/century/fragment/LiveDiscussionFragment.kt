/*
 * Runs a live room's chat tab: it loads chat history page by page, appends live chat events, sends
 * chat or question messages and opens a reward payment sheet. History pages are fetched over the
 * chat API, parsed on an IO thread into chat items, and put at the front of the shared
 * chatTypeItems list. Live events arrive on the Rx bus in 500 ms batches and are appended at the
 * end. Items posted on EventBus are appended too, except the one right after a local send, which
 * the doSend flag swallows. All Rx subscriptions live in the composite created in onCreate and are
 * disposed in onDestroy; views are bound in initView, which loadDataAhead calls first.
 */
package com.pelbefen.century.fragment

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.easefun.polyv.businesssdk.sub.gif.RelativeImageSpan
import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage
import com.easefun.polyv.cloudclass.chat.PolyvQuestionMessage
import com.easefun.polyv.cloudclass.chat.event.PLVRewardEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent
import com.easefun.polyv.cloudclass.chat.event.PolyvEventHelper
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent
import com.easefun.polyv.cloudclass.chat.history.PolyvChatImgHistory
import com.easefun.polyv.cloudclass.chat.history.PolyvSpeakHistory
import com.easefun.polyv.cloudclass.chat.send.img.PolyvSendLocalImgEvent
import com.easefun.polyv.cloudclass.net.PolyvApiManager
import com.easefun.polyv.cloudclassdemo.watch.PolyvCloudClassHomeActivity
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatBaseFragment
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatGroupFragment
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter.ChatTypeItem
import com.easefun.polyv.cloudclassdemo.watch.chat.menu.PolyvTuWenMenuFragment
import com.easefun.polyv.commonui.utils.PolyvSingleRelayBus
import com.easefun.polyv.commonui.utils.PolyvTextImageLoader
import com.easefun.polyv.commonui.widget.PolyvCornerBgTextView
import com.easefun.polyv.commonui.widget.PolyvMarqueeTextView
import com.easefun.polyv.foundationsdk.rx.PolyvRxBaseTransformer
import com.easefun.polyv.foundationsdk.rx.PolyvRxBus
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils
import com.pelbefen.century.R
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.adapter.RewardAmountAdapter
import com.pelbefen.century.dialog.LiveServiceDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.DanmuPoster
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.utils.EmojiUtil
import com.pelbefen.century.utils.EventBusUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.socket.client.Ack

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray

/**
 * Chat tab fragment built on the Polyv chat base class; create it with newInstance so the resource
 * id argument exists, because initView reads it with a non-null assertion.
 */
class LiveDiscussionFragment : PolyvChatBaseFragment() {

    /**
     * Resource id read from the arguments; it is used as both goodsId and channelId of the reward
     * order.
     */
    private var resourceId = 0
    private var isBanIp = false
    /**
     * Read and cleared by handleProtocol: while true, the next ChatTypeItem posted on EventBus is
     * dropped and the flag is reset to false.
     */
    internal var doSend = false//是否是自己发送
    internal var isCloseRoom = false
    /**
     * Set from isCloseRoom when the connection reports status 4, so it records whether the room
     * was closed when reconnecting began.
     */
    internal var isCloseRoomReconnect = false

    internal var tvGongGao: PolyvMarqueeTextView? = null
    private var gongGaoLl: LinearLayout? = null
    internal lateinit var bgStatus: PolyvCornerBgTextView
    private var customerService: ImageView?=null
    private var danmuSwitch: ImageView? = null
    private var discussionReward: ImageView?=null
    private lateinit var serviceButton: ImageView
    var rightLayout: LinearLayout? = null
    private var onlyHostSwitchLl: LinearLayout? = null
    private var quizOpt:TextView?=null
    internal lateinit var mDiscussionRefreshLayout:SwipeRefreshLayout
    private var panelHolder:FrameLayout?=null
    private var downArrow:ImageView?=null
    private var liveServiceDialog: LiveServiceDialog? = null
    /**
     * Danmu switch state; it starts from the "danmu_state" preference, and each toggle posts a
     * DanmuPoster carrying the new value.
     */
    private var openDm:Boolean=false
    /** The two-finger zoom toggle; its tag says whether it shows checked or unchecked. */
    internal lateinit var doubleChecked: ImageView
    /** The chat list's layout manager, asked for the last visible row. */
    internal val chatLayoutManager: LinearLayoutManager
        get() = chatMessageList.layoutManager as LinearLayoutManager
    /** The chat's two-finger zoom: this room shows its single list, which the chat events clear. */
    internal val chatZoom = ChatZoom()
    /** Whose chat this is: the chat user the room logged in. */
    internal val chatUser = ChatUser()

    /**
     * Message removal and history clearing for the chat's single list, as the property above
     * describes.
     */
    internal inner class ChatZoom {
        val isDoubleMode = false

        /** Clears every message shown; the caller then refreshes the list. */
        fun removeHistory() = chatTypeItems.clear()

        /** The single list is the adapter's, which removes the message itself. */
        fun removeMessage(id: String?) = Unit
    }

    internal inner class ChatUser {
        /**
         * Null while chatManager is null.
         */
        fun getUserId(): String? = chatManager?.userId
    }

    override fun layoutId(): Int {
       return R.layout.fragment_live_discussion
    }

    /**
     * Root layout of the tab, bound in initView.
     */
    protected var discussionRootView: RelativeLayout? = null

    /**
     * Updated from the "welcome" entry of the chat function switches once login succeeds.
     */
    private var isShowGreeting = true//是否显示欢迎语。

    /**
     * Registering here and unregistering in onDestroy keeps handleProtocol subscribed for the
     * fragment's whole life. The composite must exist before loadDataAhead adds subscriptions to
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
        disposables = CompositeDisposable()
    }


     /**
      * Binds views and click handlers, then schedules the first history page. It is called from
      * loadDataAhead before the base view setup, so the views it binds are ready before the status
      * and event streams start.
      */
     fun initView() {
        // Throws if the fragment was built without the KEY_ID argument.
        resourceId = arguments?.getInt(KEY_ID)!!
        isAllData = true
        openDm = AndroidKit.getBoolPreference("danmu_state", false)
        tvGongGao = findViewById(R.id.tv_gonggao)
        bgStatus = findViewById(R.id.tv_status)
        serviceButton = findViewById(R.id.customer_service)
        discussionRootView = findViewById(R.id.discussion_root)
        rightLayout=findViewById(R.id.right_layout)
        onlyHostSwitchLl = findViewById(R.id.ll_switch)
        onlyHostSwitchLl?.visibility = View.GONE
        gongGaoLl?.visibility = View.GONE
        quizOpt=findViewById(R.id.tv_quiz)
        // Flipping the quiz selector flips canQuiz, which decides in sendMessage whether the next
        // send is a question or a chat message.
        quizOpt?.setOnClickListener {
            quizOpt?.isSelected=!canQuiz
            canQuiz=quizOpt?.isSelected!!
        }
        mDiscussionRefreshLayout=findViewById(R.id.discussion_pull_load)
        panelHolder=findViewById(R.id.panel_holder)
        customerService=findViewById(R.id.customer_service)
        // The service dialog is created once, reused, and shown only while it is not already
        // visible.
        customerService?.setOnClickListener {
            if (liveServiceDialog == null) {
                liveServiceDialog = LiveServiceDialog.newInstance("")
            }
            if (!liveServiceDialog?.isShow!!) {
                liveServiceDialog?.show(activity)
            }
        }
        doubleChecked = findViewById(R.id.double_checked)
        downArrow=findViewById(R.id.down_arrow)
        downArrow?.setOnClickListener {
        }
        danmuSwitch=findViewById(R.id.danmu_switch)
        danmuSwitch?.isSelected=openDm
        // Each tap turns the current state around; the new value is stored in openDm and
        // broadcast, but the preference it was read from is not written here.
        danmuSwitch?.setOnClickListener {
            danmuSwitch?.isSelected = !openDm
            openDm = it.isSelected
            EventBusUtil.post(DanmuPoster(openDm))
        }
        discussionReward = findViewById(R.id.discussion_reward)
        discussionReward?.setOnClickListener {
           showCustomViewDialog(BottomSheet(LayoutMode.WRAP_CONTENT))
        }
        more?.visibility = View.GONE
        initRecyclerLayout()
        mDiscussionRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_light,
            android.R.color.holo_red_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_green_light
        )
        // Pull-to-refresh stays off until a history page arrives.
        mDiscussionRefreshLayout.isEnabled=false
        // The first history page loads after a 1666 ms delay, through the composite, so it is
        // cancelled if the fragment is destroyed before then.
        delayLoadHistory(1666)
    }

    override fun sendMessage() {
        // canQuiz is the quiz selector's state, so the same input field sends either a question or
        // a normal chat message.
        sendMessageExtension(canQuiz)
    }

    /**
     * 聊天室：发送普通聊天信息/提问
     */
    private fun sendMessageExtension(isQuestion: Boolean) {
        if (isQuestion) {
            sendQuestionMessage()
        } else {
            sendLocalMessage()
        }
    }

    /**
     * Opens the reward sheet. The user can pick one of the preset amounts from a three-column grid
     * or switch to typing an amount, and a valid amount opens PayActivity with a reward order.
     */
    private fun showCustomViewDialog(dialogBehavior: DialogBehavior) {




        val dialog = MaterialDialog(context!!, dialogBehavior)
            .customView(R.layout.custom_reward_view, null, scrollable = true, noVerticalPadding = true, horizontalPadding = false, dialogWrapContent = false)
        dialog.show()
        val customView = dialog.view.contentLayout.customView
        val recyclerView = customView!!.findViewById<RecyclerView>(R.id.reward_rv)
        val gotoReward = customView.findViewById<TextView>(R.id.go_reward)
        val otherAmount=customView.findViewById<TextView>(R.id.tv_other_amount)
        val tvTitle= customView.findViewById<TextView>(R.id.title)
        val inputAmount=customView.findViewById<EditText>(R.id.input_amount)
        otherAmount.visibility = View.VISIBLE
        val gridLayoutManager = GridLayoutManager(context, 3)
        // The preset labels come from initData.
        val adapter = RewardAmountAdapter(context!!, initData(), true)
        val map = initDecoration()
        recyclerView.addItemDecoration(SpaceItemDecoration(map))
        // Holds the preset amount the adapter callback records; the pay button reads it when the
        // grid is showing.
        var savePrice : AtomicReference<String> = AtomicReference("")
        adapter.callback = SelectedAmountCallback(savePrice)

        recyclerView.layoutManager=gridLayoutManager
        recyclerView.adapter=adapter
        gotoReward.setOnClickListener {
            val rewardAmount=otherAmount.text.toString().trim()
            // The toggle's label says which mode is active. While it reads "其他金额", the grid is
            // visible and the stored preset is used; otherwise the typed amount is used.
            val value= if (rewardAmount!="其他金额"){
                inputAmount.text.toString().trim()
            }else{
                savePrice.get()
            }
            // With an empty or non-numeric amount nothing happens and the dialog stays open.
            if (value.toDoubleOrNull() != null){
                // A preference flag is set before the payment screen opens.
                AndroidKit.setPreference("res_reward_to_pay", true)
                // goodsId and channelId both take the fragment's resource id, and price is the
                // parsed amount, for example "16.8" becomes 16.8.
                val param = OrderParam().apply {
                    this.goodsId = resourceId.toInt()
                    price = value.toString().toDouble()
                    channelId = resourceId
                    goodsType = 5
                    type = 4
                    orderType = OrderType.ORDER_TYPE_REWARD_LIVE_ADMIRE.ordinal
                }
                PayActivity.open(context!!, param)
                // The sheet closes only after a valid amount has started the payment screen.
                dialog.dismiss()
            }
        }
        //在固定金额与输入其他金额之间切换
        otherAmount.setOnClickListener {
            // Each tap swaps modes. If the grid is visible, it is hidden and the label becomes
            // "确认", so the typed amount is used. If it is hidden, it is shown again and the label
            // goes back to "其他金额".
            val isHidden = recyclerView.visibility != View.VISIBLE
            tvTitle.isCursorVisible = !isHidden
            inputAmount.isCursorVisible = !isHidden
            otherAmount.text = if (isHidden) "其他金额" else "确认"
            recyclerView.visibility = if (isHidden) View.VISIBLE else View.GONE
        }
    }

    /**
     * Six preset amount labels shown in the reward grid, in display order.
     */
    private fun initData(): ArrayList<String> {
        val amountList=ArrayList<String>()
        amountList.add("￥8.8")
        amountList.add("￥16.8")
        amountList.add("￥66")
        amountList.add("￥168")
        amountList.add("￥520")
        amountList.add("￥999")
        return amountList
    }

    /**
     * Applies the same dp_8 spacing on all four sides of each grid cell, keyed by the names
     * SpaceItemDecoration reads.
     */
    private fun initDecoration(): HashMap<String, Int> {
        return hashMapOf(
            "top_decoration" to context!!.resources.getDimension(R.dimen.dp_8).toInt(),
            "left_decoration" to context!!.resources.getDimension(R.dimen.dp_8).toInt(),
            "right_decoration" to context!!.resources.getDimension(R.dimen.dp_8).toInt(),
            "bottom_decoration" to context!!.resources.getDimension(R.dimen.dp_8).toInt()
        )
    }

    /**
     * The announcement countdown is held outside the composite, so it has to be disposed
     * separately. Setting disposables to null makes later adds through the safe call do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
        disposables?.dispose()
        disposables = null
        disposableGonggaoCd()
        permissionManager?.destroy()
        permissionManager = null
    }


    /**
     * 延迟加载历史记录
     *
     * @param timer
     */
    private fun delayLoadHistory(timer: Int) {
        // The timer emits on a computation thread, so observeOn moves loadHistory's start to the
        // main thread.
        disposables?.add(Observable.timer(timer.toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loadHistory(true)
            })
    }

    /**
     * One-based page index, advanced only after a page has been shown; for example, page 2 asks
     * for the range 20 to 40.
     */
    private var count = 1//第几个数据块
    private val messageCount = 20//一次请求消息的条数
    /**
     * Main-thread handler used to post UI work from send acknowledgements and marquee updates.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * 加载历史信息，每次20条，切线程
     */
    internal fun loadHistory(isFirstLoad: Boolean) {
        // The range is from (count - 1) * 20 to count * 20, so page 1 asks for 0 to 20 and page 2
        // for 20 to 40.
        disposables?.add(PolyvApiManager.getPolyvApichatApi()
            .getChatHistory(
                chatManager?.roomId, (count - 1) * messageCount, count * messageCount, 1
            )
            .map { responseBody -> JSONArray(responseBody.string()) }
            .compose(PolyvRxBaseTransformer())
            .map {
                // A reply of 20 entries or fewer is taken as the last page: pull-to-refresh is
                // disabled and a toast says all history is loaded.
                if (it.length() <= messageCount) {
                    mDiscussionRefreshLayout.isEnabled = false
                    ToastEx.show("历史信息已全部加载完成！")
                }
                it
            }
            .observeOn(Schedulers.io()) //接下来转换线程
            .map {
                println("TAG   LiveDiscussionDialog    acceptHistorySpeak   chatManager.roomId --->  ${chatManager!!.userId}")
                // Parsing builds spans and runs on the IO thread; the result goes back to the main
                // thread before the adapter is touched.
                acceptHistorySpeak(it, chatManager?.userId!!)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { mDiscussionRefreshLayout.isRefreshing = false }
            .subscribe({
                println("TAG   LiveDiscussionDialog    updateListData    --->  ")

                updateListData(it, isFirstLoad, true)
                // The page index advances only on success, so a failed request is asked for again
                // on the next load.
                count++
            }, { throwable -> throwable.printStackTrace() }))
    }

    /**
     * 解析历史记录的JSONArray，返回全部消息和教师消息
     *
     * @param jsonArray
     * @param myChatUserId
     */
    private fun acceptHistorySpeak(jsonArray: JSONArray, myChatUserId: String) : Array<MutableList<ChatTypeItem>>{
        val tempChatItems: MutableList<ChatTypeItem> = ArrayList<ChatTypeItem>()
        val tempTeacherChatItems: MutableList<ChatTypeItem> = ArrayList<ChatTypeItem>()
        println("TAG   acceptHistorySpeak -->>> jsonArray :: $jsonArray")
        // When more than 20 entries come back, the last one is left out; with 21 entries only
        // indices 0 to 19 are parsed.
        val length = if (jsonArray.length() <= messageCount) jsonArray.length() else jsonArray.length()-1
        for (i in 0 until length) {
            val jsonObject = jsonArray.optJSONObject(i)
            if (jsonObject == null) {
                continue
            }
            val msgSource = jsonObject.optString("msgSource")
            // Image messages are marked by msgSource "chatImg" and are parsed as a whole into a
            // PolyvChatImgHistory.
            if (!TextUtils.isEmpty(msgSource) && "chatImg" == msgSource) {
                //图片消息
                val history = PolyvEventHelper.gson.fromJson(jsonObject.toString(),
                    PolyvChatImgHistory::class.java)
                //区分自己和它人的消息
                val isMine = myChatUserId ==history.user.userId
                val chatItem = ChatTypeItem(history, if (isMine) 1 else 0, "message")
                tempChatItems.add(0, chatItem)
                if (isOnlyHostType(history.user.userType, history.user.userId)) {
                    tempTeacherChatItems.add(0, chatItem)
                }
            } else {
                val jsonObjectUser = jsonObject.optJSONObject("user")
                // Entries other than images that have no user object are skipped.
                if (jsonObjectUser == null) {
                    continue
                }
                val uid = jsonObjectUser.optString("uid")
                val jsonObjectContent = jsonObject.optJSONObject("content")
                println("TAG   acceptHistorySpeak -->>> jsonObjectContent :: $jsonObjectContent")
                if (!TextUtils.isEmpty(msgSource) && "reward" == msgSource) {
                    //打赏信息
                    val contentBean = PolyvEventHelper.gson.fromJson(
                        jsonObjectContent.toString(),
                        PLVRewardEvent.ContentBean::class.java
                    )
                    if (contentBean == null) {
                        continue
                    }
                    //设置特殊消息类型
                    val rewardEvent = PLVRewardEvent()
                    rewardEvent.content = contentBean
                    // Rebuilds a live reward event from the history entry, so the adapter can draw
                    // it with the same span as a live reward.
                    rewardEvent.setEVENT("REWARD")
                    rewardEvent.roomId = jsonObjectUser.optInt("roomId")
                    rewardEvent.content.gimg
                    val span = generateRewardSpan(
                        rewardEvent.content.unick,
                        rewardEvent.content.rewardContent,
                        rewardEvent.content.goodNum
                    )
                    // A reward is dropped when its span can't be built, that is, when the
                    // red-packet drawable could not be loaded.
                    if (span == null) {
                        continue
                    }
                    rewardEvent.setObjects(span)
                    tempChatItems.add(0, ChatTypeItem(rewardEvent, 2, "message"))
                } else if ("2" == uid || jsonObjectContent != null) {
                    continue //非用户普通聊天信息，屏蔽一些公告等信息
                } else {
                    val history = PolyvEventHelper.gson.fromJson(jsonObject.toString(),
                        PolyvSpeakHistory::class.java)
                    //区分自己和它人的消息
                    val isMine = myChatUserId == history.user.userId
                    val chatItem = ChatTypeItem(
                        history,
                        if (isMine) 1 else 0,
                        "message"
                    )
                    // The text goes through convertSpecialString before span building, so encoded
                    // angle brackets and yen signs show as characters.
                    history.objects =
                        arrayOf(
                            PolyvTextImageLoader.messageToSpan(
                                convertSpecialString(history.content),
                                ConvertUtils.dp2px(14f),
                                false,
                                context
                            )
                        )
                    //如果有引用需要将文字转span
                    if (history.quote != null) {
                        // A quoted message gets a 12 dp text span only when it has no image.
                        if (history.quote.image == null) {
                            history.quote.objects =
                                (PolyvTextImageLoader.messageToSpan(
                                    history.quote.content,
                                    ConvertUtils.dp2px(12f),
                                    false,
                                    context
                                ))
                        }
                    }
                    tempChatItems.add(0, chatItem)
                    if (isOnlyHostType(history.user.userType, history.user.userId)) {
                        tempTeacherChatItems.add(0, chatItem)
                    }
                }
            }
        }
        println("TAG   acceptHistorySpeak -->>> tempChatItems.size() :: ${tempChatItems.size}")
        println("TAG   acceptHistorySpeak -->>> tempTeacherChatItems.size() :: ${tempTeacherChatItems.size}")
        // Index 0 is the full list and index 1 the teacher-only list; updateListData reads only
        // index 0.
        return arrayOf(tempChatItems, tempTeacherChatItems)
    }

    internal fun convertSpecialString(input: String): String {
        // "&lt;" must be replaced before "&lt", or the semicolon would be left behind. For
        // example, "&lt;b&gt;" becomes "<b>".
        return input.replace("&lt;", "<").replace("&lt", "<").replace("&gt;", ">")
            .replace("&gt", ">").replace("&yen;", "¥").replace("&yen", "¥")
    }

    /**
     * Builds the reward line: a leading space replaced by a red-packet icon, then the nickname and
     * reward text in two colours. With nick "Ann" and reward "5", the text is " Ann赞赏了一个5元红包" (13
     * chars). "个" is at 8, so 1 to 9 gets the first colour and 9 to 13 the second. Returns null if
     * the drawable can't be loaded.
     */
    internal fun generateRewardSpan(nickName: String?, rewardContent: String?, goodNum: Int): Spannable? {
        //使用文字加红包图片占位
        val contentString: CharSequence
        // A null nickname becomes an empty string before sensitive characters are hidden.
        val hiddenNickName = EmojiUtil.hideSensitiveChar(nickName ?: "")
        contentString = " " + hiddenNickName + "赞赏了一个" + rewardContent + "元红包" //生产内容
        val infoBuilder = SpannableStringBuilder(contentString)
        val rewardHintStart = contentString.lastIndexOf("个")
        val rewardHintEnd = rewardHintStart + "个".length
        val fullLength = infoBuilder.length
        val icon: Drawable? = context!!.resources.getDrawable(R.drawable.ic_live_red_package)
        if (icon != null) {
            val sideLength = ConvertUtils.dp2px(10F)
            val ratio: Float = 1.2F
            // The icon is 10 dp wide and 12 dp tall, because the height is the width times 1.2.
            icon.setBounds(0, 0, sideLength, (sideLength * ratio).toInt())
            //设置赞赏部分样式，昵称颜色，赞赏了一个，元红包颜色
            infoBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#9F682E")),
                1,
                rewardHintStart + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            infoBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#E44545")),
                rewardHintEnd,
                fullLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The image span covers only the leading space at index 0, which is why the text
            // starts with " ".
            infoBuilder.setSpan(RelativeImageSpan(icon, 3), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return infoBuilder
        }
        return null
    }

    /**
     * 追加、更新list
     *
     * @param listArr
     * @param isHistory true查阅，false最新消息
     */
    private fun updateListData(listArr: Array<MutableList<ChatTypeItem>>, isFirstLoad: Boolean,isHistory:Boolean) {
        if (isHistory) {
            println("TAG  LiveDiscussionDialog   listArr[0].size():: ${listArr[0].size}")
            println("TAG  LiveDiscussionDialog   chatTypeItems.size():: ${chatTypeItems.size}")
            // Prepending moves every existing item to a later position, which is why the whole
            // data set is refreshed instead of a range.
            chatTypeItems.addAll(0, listArr[0])
            chatListAdapter.notifyDataSetChanged()
             println("TAG  LiveDiscussionDialog   chatListAdapter.itemCount:: ${chatListAdapter.itemCount}")
            chatMessageList.scrollToPosition(if (isFirstLoad) chatTypeItems.size - 1 else 0)
        } else {
            // The position is taken before adding. With 5 items and 3 new ones, lastPosition is 4
            // and rows 5 to 7 are reported inserted.
            val lastPosition = chatListAdapter.itemCount - 1
            chatTypeItems.addAll(listArr[0])
            if (listArr[0].size > 1) {
                chatListAdapter.notifyItemRangeInserted(
                    lastPosition + 1,
                    listArr[0].size
                )
            } else {
                // For a single item, the count after adding points at the new last row.
                chatListAdapter.notifyItemInserted(chatListAdapter.itemCount - 1)
            }
            chatMessageList.scrollToBottomOrShowMore(listArr[0].size)
            if (!isSelectedChat) {
                addUnreadChat(listArr[0].size)
            }
        }
    }

    /**
     * @return true只查看教师
     */
    private fun isOnlyWatchTeacher() = true

    /**
     * @param userType
     * @param uid
     * @return true是只查看教师的消息
     */
    internal fun isOnlyHostType(userType: String?, uid: String?): Boolean {
        // Only userType is checked; uid does not affect the result.
        return PolyvChatGroupFragment.isTeacherType(userType)
    }

    /**
     * 接受系统的连接状态，登录、重连等。
     */
    private fun acceptConnectStatus() {
        disposables?.add(PolyvSingleRelayBus.get()
            .toObservable<PolyvChatBaseFragment.ConnectStatus>(PolyvChatBaseFragment.ConnectStatus::class.java)
            .subscribe { connectStatus ->
                val status = connectStatus.status
                val t = connectStatus.t
                when (status) {
                    // Code 1 updates the label only when a throwable is attached; its message is
                    // shown in the parentheses.
                    1 -> if (t != null) {
                        bgStatus.text = "连接失败(" + t.message + ")"
                    }
                    2 -> bgStatus.text = "正在登录中..."
                    3 -> {
                        bgStatus.text = "登录成功"
                        acceptLoginSuccessEvent()
                    }
                    4 -> {
                        isCloseRoomReconnect = isCloseRoom
                        bgStatus.text = "正在重连中..."
                    }
                    5 -> {
                        bgStatus.text = "重连成功"
                        PolyvRxBus.get().post(PolyvTuWenMenuFragment.BUS_EVENT(1))
                    }
                }
            })
    }

    /**
     * 接受登录成功事件。
     */
    private fun acceptLoginSuccessEvent() {
        val chatFunctionSwitchVO = chatManager!!.chatFunctionSwitchVO
        if (chatFunctionSwitchVO != null && chatFunctionSwitchVO.data != null) {
            for (dataBean in chatFunctionSwitchVO.data) {
                if ("Y" == dataBean.enabled) {
                    if ("viewerSendImgEnabled" == dataBean.type) {
                        selectPhotoLayout?.visibility = View.VISIBLE
                        openCameraLayout?.visibility = View.VISIBLE
                    } else if ("welcome" == dataBean.type) {
                        isShowGreeting = true
                    }
                } else {
                    if ("welcome" == dataBean.type) {
                        isShowGreeting = false
                    }
                }
                val isEnabled = dataBean.isEnabled
                when (dataBean.type) {
                    "welcome" -> isShowGreeting = isEnabled
                    "viewerSendImgEnabled" -> if (isEnabled) {
                        selectPhotoLayout?.visibility = View.VISIBLE
                        openCameraLayout?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    /**
     * Collects chat events for 500 ms at a time, drops empty windows, converts each batch with
     * EventMessageMapper and appends it on the main thread as live (not history) data.
     */
    private fun acceptEventMessage() {
        disposables?.add(PolyvRxBus.get().toObservable<PolyvChatBaseFragment.EventMessage>(PolyvChatBaseFragment.EventMessage::class.java)
            .buffer(500, TimeUnit.MILLISECONDS)
            .filter { it.isNotEmpty() }
            .map { events ->
                EventMessageMapper(this).apply(events).map { it.toMutableList() }.toTypedArray()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateListData(it, false, false)
            }, { throwable -> throwable.printStackTrace() }))
    }
    /**
     * Removes the first item whose message id equals id, across six speech and image message
     * types; items of other types never match. The loop breaks right after the removal, because
     * the indices after it shift. Because isOnlyWatchTeacher is true, the adapter is notified only
     * when needNotify and isTeacherTypeLists are both true.
     */
    internal fun removeItem(
        chatItems: MutableList<ChatTypeItem>, id: String?,
        isTeacherTypeLists: Boolean, needNotify: Boolean
    ) {
        for (i in chatItems.indices) {
            val chatItem = chatItems[i]
            val `object` = chatItem.`object`
            var foundId = false
            when (`object`) {
                is PolyvSpeakEvent -> if (id == `object`.id) {
                    foundId = true
                }
                is PolyvSpeakHistory -> if (id == `object`.id) {
                    foundId = true
                }
                is PolyvLocalMessage -> if (id == `object`.id) {
                    foundId = true
                }
                is PolyvSendLocalImgEvent -> if (id == `object`.id) {
                    foundId = true
                }
                is PolyvChatImgEvent -> if (id == `object`.id) {
                    foundId = true
                }
                is PolyvChatImgHistory -> if (id == `object`.id) {
                    foundId = true
                }
            }
            if (foundId) {
                chatItems.remove(chatItem)
                if (needNotify && (!isOnlyWatchTeacher() && !isTeacherTypeLists || isOnlyWatchTeacher() && isTeacherTypeLists)) {
                    chatListAdapter.notifyItemRemoved(i)
                }
                break
            }
        }
    }

    /**
     * 撤回消息可用
     *
     * @param chatMessageId 消息的id
     */
    internal fun removeItemWithMessageId(chatMessageId: String?) {
        // Empty or null ids are ignored. Otherwise the id is searched in the shown list with
        // notification on, so a removed row disappears at once.
        if (TextUtils.isEmpty(chatMessageId)) {
            return
        }
        removeItem(chatTypeItems, chatMessageId, true, true)
    }

    /**
     * Shows announcement text in the marquee and cancels any pending hide first, so an older
     * countdown can't hide the new text. Posting to the main handler lets this be called from any
     * thread.
     */
    internal fun startMarquee(msg: CharSequence?) {
        disposableGonggaoCd()
        handler.post {
            tvGongGao?.let {
                (it.parent as ViewGroup).visibility = View.VISIBLE
                it.visibility = View.VISIBLE
                it.text = msg
            }
        }

    }
    /**
     * Hides the announcement after time ms by cancelling the older countdown first. When the timer
     * fires on the main thread, the marquee stops and its parent is hidden, then shrinks
     * vertically from full height to zero over 555 ms.
     */
    internal fun startCountDown(time:Long){
        disposableGonggaoCd()
        gonggaoCdDisposable= Observable.timer(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    tvGongGao?.let {
                        it.visibility = View.INVISIBLE
                        it.stopScroll()
                        //添加动画效果
                        (it.parent as ViewGroup).visibility = View.GONE
                        (it.parent as ViewGroup).clearAnimation()
                        val animation= ScaleAnimation(1.0f,1.0f,1.0f,0.0f,
                        )
                        animation.duration= 555L
                        (it.parent as ViewGroup).startAnimation(animation)
                    }
                }
    }
    /**
     * Held apart from the composite, so startMarquee and startCountDown can cancel it alone.
     */
    private var gonggaoCdDisposable: Disposable? = null

    private fun disposableGonggaoCd() {
        if (gonggaoCdDisposable != null) {
            gonggaoCdDisposable!!.dispose()
            gonggaoCdDisposable = null
        }
    }

    /**
     * 聊天室：发送提问
     */
    private fun sendQuestionMessage() {
        // The text is trimmed before the check, so input of only spaces counts as empty and
        // nothing is sent.
        val message = talk?.text.toString().trim()
        if (message.isEmpty()) {
            ToastEx.show("发送内容不能为空！")
            return
        }
        val questionMessage = PolyvQuestionMessage(message)
        val sendState = chatManager!!.sendQuestionMessage(questionMessage)
        // A positive state counts as sent. The input is cleared, doSend is set so the next bus
        // item is dropped, and the activity is told about the message. Any other state shows the
        // code in a failure toast.
        if (sendState > 0) {
            talk?.setText("")
            doSend = true
            hideSoftInputAndEmoList()
            val activity = getActivity() as PolyvCloudClassHomeActivity?
            activity?.pushActionByType(
               1,
                message
            )
        } else {
            doSend = false
            ToastEx.show("发送失败：$sendState")
        }
    }

    /**
     * 聊天室：发送普通聊天信息
     */
    private fun sendLocalMessage() {
        val message = talk?.text.toString().trim()
        if (message.isEmpty()) {
            ToastEx.show("发送内容不能为空！")
            return
        }
        val localMessage = PolyvLocalMessage(message)
        // The Ack runs when the server confirms; it posts the danmu to the main thread because the
        // callback may not arrive there.
        val sendState = chatManager!!.sendChatMessage(
            localMessage, true, Ack {
                //收到回执后在主线程发送弹幕
                handler.post { sendDanmu(message) }
            }
        )
        // Positive states and -6 both count as sent. Only -6 also puts the message into the list
        // and sends the danmu at once, instead of waiting for the Ack.
        if (sendState > 0 || sendState == -6) {
            talk?.setText("")
            hideSoftInputAndEmoList()
            val activity = getActivity() as PolyvCloudClassHomeActivity?
            activity?.pushActionByType(
               1,
                message
            )
            if (sendState == -6) {
                localMessage.setObjects(
                    PolyvTextImageLoader.messageToSpan(
                        localMessage.speakMessage,
                        ConvertUtils.dp2px(14f),
                        false,
                        context
                    ))
                // doSend must be set before addLocalMessageToAdapter: that method posts the item
                // on EventBus, and handleProtocol, which receives it on the same bus, would
                // otherwise add it a second time.
                doSend = true
                addLocalMessageToAdapter(localMessage)//发送的消息添加到聊天列表
                sendDanmu(localMessage.objects[0] as CharSequence)
            }
        } else {
            doSend = false
            ToastEx.show("发送失败：$sendState")
        }
    }




    /**
     * Appends the user's own message as type 1 and scrolls to it, then posts the item on EventBus
     * for the danmu list.
     */
    internal fun addLocalMessageToAdapter(localMessage: PolyvLocalMessage) {
        val chatItem = ChatTypeItem(localMessage, 1, "message")
        chatTypeItems.add(chatItem)
        chatListAdapter.notifyItemInserted(chatListAdapter.itemCount - 1)
        chatMessageList.scrollToPosition(chatListAdapter.itemCount - 1)
        updateDanmuList(chatItem)
    }

    private fun updateDanmuList(chatItem: ChatTypeItem) {
        EventBusUtil.post(chatItem)
    }

    /**
     * Startup order matters: views are bound first, then the base views and more menu. Only after
     * that do the connection status and chat event streams start, since their handlers write to
     * those views.
     */
    override fun loadDataAhead() {
        initView()
        initCommonView()
        // With no item animator, the list does not animate inserts and removals.
        chatMessageList.itemAnimator = null
        initMoreLayout()
        acceptConnectStatus()
        acceptEventMessage()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Receives ChatTypeItems posted on EventBus, including this fragment's own posts, on the main
     * thread. One item is skipped after each successful send that set doSend; any other item is
     * appended and the list refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(item:ChatTypeItem) {
        if (!doSend) {
            chatTypeItems.add(item)
            chatListAdapter.notifyDataSetChanged()
            println("TAG  LiveDiscussionDialog   handleProtocol: ${chatListAdapter.itemCount}")
        }else{
            doSend = false
        }


    }


    private fun initRecyclerLayout() {
    }


    /**
     * KEY_ID is the argument key that initView reads the resource id from.
     */
    companion object {
        const val KEY_ID="id"
        @JvmStatic
        fun newInstance(resId: Int): LiveDiscussionFragment {
            val fragment=LiveDiscussionFragment()
            val b=Bundle()
           b.putInt(KEY_ID,resId)
            fragment.arguments=b
            return fragment
        }
    }
}
