/*
 * Binds a list of PageInfo entries to rows that each hold a video player, a cover placeholder and
 * an ad overlay, and only the row at playPosition shows a live player. For that row, bind records
 * the row's player and status views in maps keyed by list position and attaches PlayEventListener
 * and PlayControlListener to the player. Taps end in playVideo, which cancels ad timers, moves
 * playPosition and passes the player to OnPlayActionListener. While a video plays,
 * playProgressState compares the playback second with the ad's popupTime offset, then pauses
 * playback and shows the ad while the holder's CountDownTimer runs. The timers, timer states and
 * ad containers are shared through maps that callers can read.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayFullEvent
import com.pelbefen.century.model.PlaybackEvent
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.liteav.demo.play.controller.IPlayEventCallback

/**
 * playPosition is the list index of the selected row, and -1 means no row is selected. firtGo
 * stays true until the first playVideo call, and while it is true, binding the selected row taps
 * play by itself.
 */
class PlayerListAdapter(
    val context: Context,
    var playPosition: Int = -1,
    var firtGo: Boolean = true
) : RecyclerView.Adapter<PlayerListAdapter.PlayerHolder>() {
    /**
     * Grows only through swapData, which appends. replacePageInfo overwrites one entry and
     * clearData empties the list, so the indices in the position-keyed maps below match this list
     * only while entries keep their places.
     */
    val playerList = ArrayList<PageInfo>()
    /**
     * Offset that playFirstFrame passes to skipPlayVideoProgress when it is greater than zero, and
     * it is set through setCurrentTime.
     */
    internal var currentTime = 0
    /**
     * bind fills this map only for the selected row. Nothing in this class removes entries, so old
     * positions stay until a caller clears them.
     */
    internal val playbackMap: HashMap<Int, SuperPlayerView> = HashMap<Int, SuperPlayerView>()
    private val playViews: ArrayList<SuperPlayerView> = ArrayList<SuperPlayerView>()
    /**
     * playPrepared fills this map with the holder's timer, which is null for entries without an
     * ad. cancelTimer and shutTimer skip the null values.
     */
    private val adTimerMap = HashMap<Int, CountDownTimer?>()
    /**
     * Ad countdown state per position. bind and resetTimeState write -1, playProgressState writes
     * 0 when the countdown starts, and the timer's onFinish writes 1.
     */
    internal val adTimeStateMap = HashMap<Int, Int>()
    /**
     * playPrepared fills this map. onStopFullScreenPlay uses it to put the ad back over the
     * player, and playProgressState falls back to it when the row has no ad_container view.
     */
    internal val adContainerViewMap = HashMap<Int, FrameLayout>()
    /**
     * This map and the two below are filled only when the selected row's player reports play state
     * 0 in bind.
     */
    internal val loadBarViewMap: HashMap<Int, ProgressBar> = HashMap<Int, ProgressBar>()
    internal val placeHolderViewMap: HashMap<Int, ImageView> = HashMap<Int, ImageView>()
    internal val playStateViewMap: HashMap<Int, TextView> = HashMap<Int, TextView>()
    /**
     * True only while startClickPlay's synchronous performClick runs, and it reaches the listener
     * as the auto argument.
     */
    var autoScrollClick = false
    var playActionListener: OnPlayActionListener? = null

    interface OnPlayActionListener {
        /**
         * Called only from playVideo, after playPosition has already been updated to position.
         */
        fun actionPlay(pageInfo: PageInfo?, superPlayerView: SuperPlayerView?, auto: Boolean, position: Int)

        fun actionLike(pageInfo: PageInfo?, isLike: Boolean, position: Int)

        fun actionShare(pageInfo: PageInfo?)

        fun actionReservation(pageInfo: PageInfo?)
    }

    fun updatePlayPosition(newPosition: Int) {
        playPosition = newPosition
    }

    /**
     * Returns the same instance as playbackMap, so changes made through it show up in both.
     */
    val playViewMap: HashMap<Int, SuperPlayerView>
        get() = playbackMap

    fun getPlayViews(): ArrayList<SuperPlayerView> {
        return playViews
    }

    /**
     * Walks every entry and keeps the value whose key matches. The result equals
     * adContainerViewMap[playPosition], and it is null when the position was never prepared.
     */
    fun getAdContainerViewByPosition(playPosition: Int): FrameLayout? {
        var adContainer: FrameLayout? = null
        if (adContainerViewMap.size > 0) {
            for (entry in adContainerViewMap.entries) {
                val position = entry.key
                if (playPosition == position) {
                    adContainer = entry.value
                }
            }
        }
        return adContainer
    }

    fun getLoadBarViewMap(): HashMap<Int, ProgressBar> {
        return loadBarViewMap
    }

    fun getTimeStateMap(): HashMap<Int, Int> {
        return adTimeStateMap
    }

    fun getPlaceHolderViewMap(): HashMap<Int, ImageView> {
        return placeHolderViewMap
    }

    fun getPlayStateViewMap(): HashMap<Int, TextView> {
        return playStateViewMap
    }

    fun getFirstGo(): Boolean {
        return firtGo
    }

    // 0: no ad, 1: ad with activity center, 2: other ad
    internal fun adCanOpt(pageInfo: PageInfo): Int {
        if (pageInfo.onlineAdvertisingVO != null) {
            return if (pageInfo.onlineAdvertisingVO?.activityCenter != null) 1 else 2
        }
        return 0
    }

    /**
     * Listeners are wired once per holder, not per bind. Each one reads the position or
     * playPosition at tap time, so it still works after the holder is recycled for another entry.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.layout_play_view, parent, false)
        val holder = PlayerHolder(view)
        // Each row view carries its own holder as tag.
        view.setTag(holder)
        // The list sits in LoadMoreRecycleView, whose header row comes first: these listeners read the
        // tapped entry at adapterPosition - 1.
        holder.itemView.findViewById<ImageView>(R.id.playback).setOnClickListener(PlayClickListener(holder, this, view))
        holder.itemView.findViewById<TextView>(R.id.play_state_outer).setOnClickListener(PlayBackupClickListener(holder, this, view))
        holder.itemView.findViewById<ImageView>(R.id.placeholder).setOnClickListener(PlayPlaceholderClickListener(holder, this, view))
        // If the tap comes before the row has an adapter position (0 or -1 minus one), the
        // computed position is below zero and the tap is ignored.
        holder.itemView.findViewById<TextView>(R.id.player_title).setOnClickListener { v ->
            val position = holder.adapterPosition - 1
            if (position >= 0) {
                playVideo(holder.itemView.findViewById(R.id.playView), v, position)
            }
        }
        // Cancels only this holder's timer and hides the overlay. adTimeStateMap is not touched,
        // so a state of 0 stays as it was.
        holder.itemView.findViewById<ImageView>(R.id.ad_close).setOnClickListener {
            holder.countDownTimer?.cancel()
            holder.itemView.findViewById<FrameLayout>(R.id.ad_container).setVisibility(View.GONE)
        }
        holder.itemView.findViewById<ImageView>(R.id.ad_image).setOnClickListener(AdPopClickListener(holder, this, view))
        holder.itemView.findViewById<TextView>(R.id.ad_title).setOnClickListener(AdPopAltClickListener(holder, this, view))
        // This acts on the selected entry, not the tapped row. bind enables the button only on the
        // row at playPosition, so in practice both are the same.
        holder.itemView.findViewById<TextView>(R.id.play_reservation).setOnClickListener {
            if (playPosition > -1) {
                playActionListener?.actionReservation(playerList.get(playPosition))
            }
        }
        // Same rule as reservation: playPosition picks the entry. The listener is called only when
        // a row is selected.
        holder.itemView.findViewById<ImageView>(R.id.player_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var pageInfo: PageInfo? = null
                if (playPosition > -1) {
                    if (playerList != null) {
                        pageInfo = playerList.get(playPosition)
                    }
                    if (playActionListener != null) {
                        playActionListener?.actionShare(pageInfo)
                    }
                }
            }
        })
        holder.itemView.findViewById<ImageView>(R.id.player_like).setOnClickListener { v ->
            if (playPosition > -1) {
                // The listener receives whether the item is collected now (the heart's selection).
                // The heart itself changes only when bind reads isCollect again.
                playActionListener?.actionLike(playerList.get(playPosition), v.isSelected, playPosition)
            }
        }
        return holder
    }

    // 插屏广告查看详情
    internal fun advertisePop(pageInfo: PageInfo?) {
        if (pageInfo != null) {
            if (pageInfo.onlineAdvertisingVO != null) {
                if (pageInfo.onlineAdvertisingVO?.activityCenter != null) {
                    AndroidKit.setPreference("click_pop", true)
                    WebActivity.open(
                        context,
                        Urls.URL_GRANADA_DETAIL + "/" + pageInfo.onlineAdvertisingVO?.activityCenter?.id
                    )
                } else {
                    val advertisingResourceColumnId: Int? = pageInfo.onlineAdvertisingVO?.advertisingResourceColumnFirId
                    // Any other id, including null, matches neither branch. Example: 7 opens
                    // nothing and leaves click_pop unchanged.
                    if (advertisingResourceColumnId != 3 && advertisingResourceColumnId != 4) {
                        if (advertisingResourceColumnId == 5 || advertisingResourceColumnId == 60 || advertisingResourceColumnId == 59
                        ) {
                            AndroidKit.setPreference("click_pop", true)
                            WebActivity.open(
                                context,
                                Urls.URL_COURSE_DETAIL + "/" + pageInfo.onlineAdvertisingVO?.advertisingResourceId
                            )
                        }
                    } else {
                        AndroidKit.setPreference("click_pop", true)
                        ViewUtil.popVideoDetail(
                            context,
                            pageInfo.onlineAdvertisingVO?.advertisingResourceId.toString(),
                            0
                        )
                    }
                }
            }
        }
    }

    /**
     * Taps that AntiShakeUtil reports as invalid are dropped. The order of steps matters: all ad
     * timers are cancelled and their states reset before playPosition moves, so no countdown from
     * another row keeps running. Clearing firtGo afterwards stops later binds from tapping play by
     * themselves.
     */
    internal fun playVideo(playView: SuperPlayerView, v: View, playPos: Int) {
        if (AntiShakeUtil.isInvalidClick(v)) {
        } else {
            if (playerList != null) {
                EventBusUtil.post(PlaybackEvent(2))
                cancelTimer()
                updatePlayPosition(playPos)
                playActionListener?.actionPlay(playerList.get(playPos), playView, autoScrollClick, playPos)
                firtGo = false
            }
        }
    }

    /**
     * Cancels every timer recorded by playPrepared, then marks every known state as -1.
     */
    private fun cancelTimer() {
        if (adTimerMap.size > 0) {
            for (entry in adTimerMap.entries) {
                val countDownTimer = entry.value
                if (countDownTimer != null) {
                    countDownTimer.cancel()
                }
            }
        }
        resetTimeState()
    }

    /**
     * This changes values while it iterates. Putting a value for a key that already exists does
     * not change a HashMap's structure, so the loop does not throw
     * ConcurrentModificationException.
     */
    fun resetTimeState() {
        if (adTimeStateMap.size > 0) {
            for (entry in adTimeStateMap.entries) {
                val position = entry.key
                // 把剩下的倒计时timer 状态置为-1
                adTimeStateMap.put(position, -1)
            }
        }
    }

    /**
     * Gives the same result as adTimeStateMap.containsKey(position).
     */
    fun containTimeStateKey(position: Int): Boolean {
        if (adTimeStateMap.size > 0) {
            for (entry in adTimeStateMap.entries) {
                if (entry.key == position) {
                    return true
                }
            }
        }
        return false
    }

    override fun getItemCount(): Int {
        return if ((playerList != null) && playerList.size > 0) playerList.size else 0
    }

    override fun onBindViewHolder(holder: PlayerHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Appends rather than replaces. notifyDataSetChanged rebinds every visible row, and the
     * selected row runs bind's play setup again.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        if (playerList != null) {
            playerList.addAll(data)
        }
        notifyDataSetChanged()
    }

    /**
     * ArrayList.set throws IndexOutOfBoundsException when position is outside the current list.
     */
    fun replacePageInfo(pageInfo: PageInfo, position: Int) {
        if (playerList != null) {
            playerList.set(position, pageInfo)
        }
        notifyDataSetChanged()
    }

    /**
     * Does not call notifyDataSetChanged and leaves all position-keyed maps and playPosition as
     * they were.
     */
    fun clearData() {
        if (playerList != null) {
            if (playerList.size > 0) {
                playerList.clear()
            }
        }
    }

    /**
     * Detaches callbacks from every player recorded by bind. The players themselves stay in
     * playbackMap.
     */
    fun removePlayEventListener() {
        for (entry in playbackMap.entries) {
            entry.value.removePlayCallback()
        }
    }

    fun setCurrentTime(time: Int) {
        currentTime = time
    }

    /**
     * Showing the placeholder loads the animated drawable into it. Hiding it also stops a running
     * GifDrawable, so the hidden view does not keep animating.
     */
    private fun startAnimateVisible(imageHolder: ImageView, visibility: Boolean) {
        imageHolder.setVisibility(if (visibility) View.VISIBLE else View.GONE)
        if (visibility) {
            ImageUtil.setNormalGifImage(
                context, null, null, imageHolder,
                R.drawable.video_zhiya, -1
            )
        } else if (imageHolder.getDrawable() is GifDrawable) {
            val gifDrawable: GifDrawable = imageHolder.getDrawable() as GifDrawable
            if (gifDrawable.isRunning()) gifDrawable.stop()
        }
    }

    /**
     *  play listener
     */
    inner class PlayControlListener(
        val playPosition: Int,
        val playContainer: RelativeLayout,
        val playerHolder: PlayerHolder
    ) : SuperPlayerView.OnSuperPlayerViewCallback {

        override fun onClickFloatCloseBtn() {
        }

        override fun onClickSmallReturnBtn() {
        }

        override fun onStartFloatWindowPlay(): Boolean {
            return false
        }

        override fun onStartFullScreenPlay() {
            EventBusUtil.post(PlayFullEvent(true))
        }

        /**
         * Full screen moves the player out of the row, so the player is put back at index 0, under
         * the row's other children. The ad container is then added last with centered parameters
         * so it draws on top. The old parent loses all of its children, not just the player.
         */
        override fun onStopFullScreenPlay() {
            val superPlayerView: SuperPlayerView? = playbackMap.get(playPosition)
            val adContainer: FrameLayout? = adContainerViewMap.get(playPosition)
            if (superPlayerView != null) {
                if (superPlayerView.getParent() != null) {
                    val parent = superPlayerView.getParent() as ViewGroup
                    parent.removeAllViews()
                }
                // The check keeps a repeated call from adding the player twice.
                if (playContainer.indexOfChild(superPlayerView) == -1) {
                    playContainer.addView(superPlayerView, 0)
                    if (adContainer != null) {
                        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.addRule(RelativeLayout.CENTER_IN_PARENT)
                        playContainer.addView(adContainer, playContainer.getChildCount(), params)
                    }
                }
                if (superPlayerView.getPlayState() == 2) {
                    superPlayerView.onResume()
                }
            }
            EventBusUtil.post(PlayFullEvent(false))
        }

        override fun onVideoCastScreen() {
        }

        override fun onVideoPlayStart() {
        }

        /**
         * Only negative reasons change the row. The retry text appears on play_state_outer, whose
         * tap goes to PlayBackupClickListener, and the placeholder and progress bar are hidden.
         */
        override fun onVideoPlayError(reason: Int) {
            if (reason < 0) {
                if (playerHolder.itemView.findViewById<TextView>(R.id.play_state_outer) != null) {
                    playerHolder.itemView.findViewById<TextView>(R.id.play_state_outer).setVisibility(View.VISIBLE)
                    playerHolder.itemView.findViewById<TextView>(R.id.play_state_outer).setText("加载失败，点击重试")
                }
                if (playerHolder.itemView.findViewById<ImageView>(R.id.placeholder) != null) {
                    startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
                }
                if (playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar) != null) {
                    playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                }
            }
        }

        override fun onAudioPlayStart() {
        }

        override fun onAfterAddFloatWindow() {
        }

        override fun onBeforeRemoveFloatWindow() {
        }

        override fun onCheckFloatWindowOpt(): Boolean {
            return false
        }
    }

    /**
     * play event listener
     */
    inner class PlayEventListener(
        val playPosition: Int,
        val superPlayerView: SuperPlayerView,
        val playerHolder: PlayerHolder
    ) : IPlayEventCallback {

        override fun playStart() {
        }

        override fun playBegin() {
        }

        /**
         * Resumes from currentTime when it is set, then hides the loading visuals once a frame is
         * actually shown.
         */
        override fun playFirstFrame(progress: Int) {
            if (currentTime > 0) {
                superPlayerView.skipPlayVideoProgress(currentTime)
            }
            startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
            playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
            EventBusUtil.post(PlaybackEvent(0))
        }

        override fun playPause() {
            EventBusUtil.post(PlaybackEvent(1))
        }

        override fun replay(seek: Boolean) {
            if ((playerHolder.itemView != null) && (playerHolder.itemView.findViewById<ImageView>(R.id.placeholder) != null)) {
                startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
            }
            EventBusUtil.post(PlaybackEvent(3))
        }

        override fun playEnd() {
            EventBusUtil.post(PlaybackEvent(2))
        }

        /**
         * progress is treated as milliseconds and truncated to whole seconds. Example: popupTime
         * resolves to 30 and progress is 30400, so second is 30, which matches: the player pauses,
         * the countdown starts with state 0 and the ad shows. At progress 31000 the second is 31,
         * so the ad is hidden again. While click_pop is true, a player in state 1 is paused on
         * every progress call.
         */
        override fun playProgressState(progress: Int) {
            if (AndroidKit.getBoolPreference("click_pop", false)) {
                if ((superPlayerView != null) && (superPlayerView.getPlayState() == 1)) {
                    superPlayerView.onPause()
                }
            }
            var pageInfo: PageInfo? = null
            if (playerList != null) {
                pageInfo = playerList.get(playPosition)
            }
            if (pageInfo != null) {
                if (pageInfo.onlineAdvertisingVO != null) {
                    val popTime: String? = pageInfo.onlineAdvertisingVO?.popupTime
                    if (!TextUtils.isEmpty(popTime)) {
                        val time: Long = TimeUtil.offsetToSeconds(popTime)
                        val second = progress / 1000
                        if (time == second.toLong()) {
                            superPlayerView.onPause()
                            if (playerHolder.itemView != null) {
                                if (playerHolder.countDownTimer != null) {
                                    playerHolder.countDownTimer?.start()
                                    adTimeStateMap.put(playPosition, 0)
                                }
                                if (playerHolder.itemView.findViewById<FrameLayout>(R.id.ad_container) != null) {
                                    playerHolder.itemView.findViewById<FrameLayout>(R.id.ad_container).setVisibility(View.VISIBLE)
                                } else {
                                    val adContainer = adContainerViewMap.get(playPosition)
                                    if (adContainer != null) {
                                        adContainer.setVisibility(View.VISIBLE)
                                    }
                                }
                            }
                        } else {
                            if (playerHolder.itemView != null) {
                                if (playerHolder.itemView.findViewById<FrameLayout>(R.id.ad_container) != null) {
                                    playerHolder.itemView.findViewById<FrameLayout>(R.id.ad_container).setVisibility(View.GONE)
                                } else {
                                    val adContainer = adContainerViewMap.get(playPosition)
                                    if (adContainer != null) {
                                        adContainer.setVisibility(View.GONE)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Records the row's ad container and timer so that cancelTimer, shutTimer,
         * onStopFullScreenPlay and playProgressState can find them by position.
         */
        override fun playPrepared() {
            if (playerHolder.itemView != null) {
                if (playerHolder.itemView.findViewById<FrameLayout>(R.id.ad_container) != null) {
                    adContainerViewMap.put(playPosition, playerHolder.itemView.findViewById<FrameLayout>(R.id.ad_container))
                }
                adTimerMap.put(playPosition, playerHolder.countDownTimer)
            }
        }
    }

    /**
     * Holds the per-row ad countdown. The user name and id are read from preferences once, when
     * the holder is created.
     */
    inner class PlayerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter: PlayerListAdapter get() = this@PlayerListAdapter
        var nickname = ""
        var userId: Int = 0
        var countDownTimer: CountDownTimer? = null
        var timerFinish = false

        init {
            nickname = AndroidKit.getStringPreference("nick_name", "")
            userId = AndroidKit.getIntPreference("user_id", 0)
        }

        /**
         * Picks a visibility threshold from the scroll type. Example: type 1 gives 0.25, so a row
         * whose visibleAreaOffset is 0.3 wants to play. Any type other than 0 or 1 needs 1.0.
         */
        fun wantsToPlay(scrollType: Int): Boolean {
            var threshold = 0.85F
            when (scrollType) {
                0 -> threshold =
                    0.85f
                1 -> threshold =
                    0.25f
                else -> threshold =
                    1.0f
            }
            return ViewUtil.visibleAreaOffset(itemView.findViewById<LinearLayout>(R.id.play_root), itemView.getParent()) >=
                    threshold
        }

        /**
         * Cancels the same timers as cancelTimer but leaves adTimeStateMap as it is.
         */
        fun shutTimer() {
            for (entry in adTimerMap.entries) {
                val countDownTimer = entry.value
                if (countDownTimer != null) {
                    countDownTimer.cancel()
                }
            }
        }

        fun startClickPlay() {
            // The flag reaches the listener as the auto argument of actionPlay, and is reset once
            // the click has run.
            autoScrollClick = true
            // performClick runs the click listener synchronously, so the flag is still true when
            // the listener reads it.
            itemView.findViewById<ImageView>(R.id.playback).performClick()
            autoScrollClick = false
        }

        /**
         * Fills the row from the entry at listPosition, then either makes it the live player row
         * or dims it as an inactive row.
         */
        fun bind(listPosition: Int) {
            val pageInfo: PageInfo? = if (playerList != null) playerList.get(listPosition) else null
            if (pageInfo != null) {
                // place holder 图
                if (!TextUtils.isEmpty(pageInfo.cover)) {
                    if (itemView.findViewById<ImageView>(R.id.placeholder) != null) {
                        ImageUtil.setImageOriginalSize(
                            context,
                            null,
                            null,
                            itemView.findViewById<ImageView>(R.id.placeholder),
                            ImageUtil.handleUrl(
                                pageInfo.cover,
                                ImageUtil.ImageType.BIG
                            ),
                            R.drawable.ic_default_video
                        )
                    }
                }
                itemView.findViewById<TextView>(R.id.player_title).setText(pageInfo.title)
                itemView.findViewById<TextView>(R.id.ad_title).setText(pageInfo.subtitle)
                // The heart shows as selected only when isCollect is exactly 1.
                itemView.findViewById<ImageView>(R.id.player_like)
                    .setSelected(pageInfo.isCollect == 1)
                itemView.findViewById<TextView>(R.id.player_learn_nums)
                    .setText(java.lang.String.valueOf(pageInfo.viewCount) + "人已学习")
                if (itemView.findViewById<SuperPlayerView?>(R.id.playView) != null) {
                    itemView.findViewById<SuperPlayerView>(R.id.playView).setAudioIconVisible()
                    itemView.findViewById<SuperPlayerView>(R.id.playView).setUserInfo(
                        nickname,
                        userId
                    )
                    ViewUtil.switchVideoRate(
                        context,
                        false,
                        itemView.findViewById<SuperPlayerView>(R.id.playView)
                    )
                    ViewUtil.switchVideoRate(
                        context, false,
                        itemView.findViewById<ImageView>(R.id.placeholder)
                    )
                }
                if (pageInfo.onlineAdvertisingVO != null) {
                    if (itemView.findViewById<ImageView?>(R.id.ad_image) != null) {
                        ImageUtil.setImage(
                            context, null, null, itemView.findViewById<ImageView>(R.id.ad_image),
                            pageInfo.onlineAdvertisingVO?.advertisingImage,
                            R.drawable.ic_default_video
                        )
                    }
                    // The timer is built only once per holder, from the first bound entry that has
                    // an ad. Example: a duration of 5 gives 5000 ms with a tick every 1000 ms. The
                    // !! throws if duration is null.
                    if (countDownTimer == null) {
                        val duration = (pageInfo.onlineAdvertisingVO?.duration!! * 1000).toLong()
                        countDownTimer = object : CountDownTimer(duration, 1000L) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            override fun onFinish() {
                                timerFinish = true
                                adTimeStateMap.put(listPosition, 1)
                                itemView.findViewById<FrameLayout>(R.id.ad_container).setVisibility(View.GONE)
                            }
                        }
                    }
                }
                // Selected row: the play button and learner count are hidden, the dimming
                // foreground is removed and the actions are enabled.
                if (playPosition == listPosition) {
                    itemView.findViewById<ImageView>(R.id.playback).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.player_learn_nums)
                        .setVisibility(View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        itemView.findViewById<FrameLayout>(R.id.root_container).setForeground(null)
                    }
                    adTimeStateMap.put(listPosition, -1)
                    if (itemView.findViewById<SuperPlayerView>(R.id.playView) != null) {
                        itemView.findViewById<SuperPlayerView>(R.id.playView).setVisibility(View.VISIBLE)
                        playbackMap.put(
                            listPosition,
                            itemView.findViewById<SuperPlayerView>(R.id.playView)
                        )
                        // A nonzero play state means the player has already started, so the
                        // placeholder is hidden and the existing callbacks are kept. State 0 shows
                        // the animated placeholder, records the row's views and attaches new
                        // callbacks.
                        if (itemView.findViewById<SuperPlayerView>(R.id.playView).getPlayState() != 0) {
                            itemView.findViewById<ProgressBar>(R.id.progress_bar)
                                .setVisibility(View.GONE)
                            startAnimateVisible(
                                itemView.findViewById<ImageView>(R.id.placeholder),
                                false
                            )
                        } else {
                            itemView.findViewById<ProgressBar>(R.id.progress_bar)
                                .setVisibility(View.GONE)
                            startAnimateVisible(
                                itemView.findViewById<ImageView>(R.id.placeholder),
                                true
                            )
                            loadBarViewMap.put(
                                listPosition,
                                itemView.findViewById<ProgressBar>(R.id.progress_bar)
                            )
                            placeHolderViewMap.put(
                                listPosition,
                                itemView.findViewById<ImageView>(R.id.placeholder)
                            )
                            playStateViewMap.put(
                                listPosition,
                                itemView.findViewById<TextView>(R.id.play_state_outer)
                            )
                            itemView.findViewById<SuperPlayerView>(R.id.playView)
                                .setPlayStartCallback(
                                    PlayEventListener(
                                        listPosition,
                                        itemView.findViewById<SuperPlayerView>(R.id.playView),
                                        this
                                    )
                                )
                            itemView.findViewById<SuperPlayerView>(R.id.playView)
                                .setPlayerViewCallback(
                                    PlayControlListener(
                                        listPosition,
                                        itemView.findViewById<RelativeLayout>(R.id.play_container),
                                        this
                                    )
                                )
                        }
                    }
                    // Before the first playVideo call, binding the selected row taps the play
                    // button, whose listener is PlayClickListener.
                    if (firtGo) {
                        itemView.findViewById<ImageView>(R.id.playback).performClick()
                    }
                    itemView.findViewById<ImageView>(R.id.player_like).setEnabled(true)
                    itemView.findViewById<ImageView>(R.id.player_share).setEnabled(true)
                    itemView.findViewById<TextView>(R.id.play_reservation).setEnabled(true)
                } else {
                    itemView.findViewById<ImageView>(R.id.placeholder).setVisibility(View.VISIBLE)
                    itemView.findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.GONE)
                    itemView.findViewById<ImageView>(R.id.playback).setVisibility(View.VISIBLE)
                    itemView.findViewById<TextView>(R.id.play_state_outer).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.player_learn_nums).setVisibility(View.VISIBLE)
                    if (itemView.findViewById<SuperPlayerView?>(R.id.playView) != null) {
                        itemView.findViewById<SuperPlayerView>(R.id.playView).setVisibility(View.GONE)
                    }
                    itemView.findViewById<FrameLayout>(R.id.ad_container).setVisibility(View.GONE)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        itemView.findViewById<FrameLayout>(R.id.root_container).setForeground(
                            context.getResources().getDrawable(
                                R.drawable.shape_foreground_overload
                            )
                        )
                    }
                    itemView.findViewById<ImageView>(R.id.player_like).setEnabled(false)
                    itemView.findViewById<ImageView>(R.id.player_share).setEnabled(false)
                    itemView.findViewById<TextView>(R.id.play_reservation).setEnabled(false)
                }
                // Type 2 shows only the ad title, type 1 also shows reservation, and type 0 makes
                // both INVISIBLE, which keeps their layout space.
                val type = adCanOpt(pageInfo)
                if (type != 0) {
                    if (type == 2) {
                        itemView.findViewById<TextView>(R.id.ad_title).setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.play_reservation)
                            .setVisibility(View.GONE)
                        itemView.findViewById<TextView>(R.id.ad_title).setText(
                            pageInfo
                                .onlineAdvertisingVO?.advertisingResourceTitle
                        )
                    } else if (type == 1) {
                        itemView.findViewById<TextView>(R.id.ad_title).setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.play_reservation)
                            .setVisibility(View.VISIBLE)
                        itemView.findViewById<TextView>(R.id.ad_title).setText(
                            pageInfo
                                .onlineAdvertisingVO?.advertisingResourceTitle
                        )
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.ad_title).setVisibility(View.INVISIBLE)
                    itemView.findViewById<TextView>(R.id.play_reservation)
                        .setVisibility(View.INVISIBLE)
                }
            }
        }
    }
}
