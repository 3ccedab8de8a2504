/*
 * Binds a list of MaterialInfo items to RecyclerView rows, each holding a SuperPlayerView video
 * player, a placeholder image, a progress bar and a share button. Only the row whose position
 * equals playPosition is bound in the playing state. Tapping a row's playback image, placeholder
 * or state text goes through playVideo, which updates playPosition and hands the item and its
 * player to the OnPlayActionListener to start playback. Maps keyed by list position keep the
 * player and helper views of the playing row, so the host and the two callback classes can reach
 * them later. PlayEventListener and PlayControlListener turn player callbacks into PlaybackEvent
 * and PlayFullEvent posts and restore the row's views.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.os.CountDownTimer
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
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayFullEvent
import com.pelbefen.century.model.PlaybackEvent
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.liteav.demo.play.controller.IPlayEventCallback

/**
 * The default playPosition of -1 matches no row, so every row binds in the idle poster state until
 * updatePlayPosition is called. While firstGo is true, binding the playing row clicks its playback
 * image automatically; playVideo clears it after the first accepted play.
 */
class PlayerMaterialVodAdapter(val context: Context, var playPosition: Int = -1, var firstGo: Boolean = true) : RecyclerView.Adapter<PlayerMaterialVodAdapter.PlayerHolder>() {

    /**
     * Start offset for a new player: playFirstFrame seeks to it only when it is above zero, so
     * zero means play from the start.
     */
    private var currentTime: Int = 0
    /**
     * Declared nullable but initialised at once, so the null checks below never take their else
     * path.
     */
    private val playerList: java.util.ArrayList<MaterialInfo>? = java.util.ArrayList()
    /**
     * Filled in bind for the playing row only, keyed by list position; read back by
     * PlayControlListener and removePlayEventListener.
     */
    private val playbackMap: HashMap<Int, SuperPlayerView> = HashMap()
    private val adTimerMap: HashMap<Int, CountDownTimer?> = HashMap()
    /**
     * Timer state per position; bind stores -1 for the playing row and resetTimeState writes -1
     * into every existing key.
     */
    private val adTimeStateMap: HashMap<Int, Int> = HashMap()
    private val adContainerViewMap: HashMap<Int, FrameLayout?> = HashMap()
    private val loadBarViewMap: HashMap<Int, ProgressBar?> = HashMap()
    private val placeholderViewMap: HashMap<Int, ImageView?> = HashMap()
    private val playStateViewMap: HashMap<Int, TextView> = HashMap()
    /**
     * True only for the duration of startClickPlay's synchronous performClick, so actionPlay can
     * tell an automatic start from a user tap.
     */
    private var autoScrollClick = false
    private var playActionListener: OnPlayActionListener? = null


    /**
     * Implemented by the host, which does the actual playback and sharing; the adapter only
     * supplies the item, the player view and the list index.
     */
    interface OnPlayActionListener {
        fun actionPlay(pageInfo: MaterialInfo?, playbackView: SuperPlayerView?, autoClick: Boolean, position: Int)
        fun share(position: Int, material: MaterialInfo?)
    }

    fun getPlayActionListener(): OnPlayActionListener? {
        return playActionListener
    }

    fun setPlayActionListener(playActionListener: OnPlayActionListener?) {
        this.playActionListener = playActionListener
    }

    /**
     * Returns the adapter's own map rather than a copy, so changes made by the caller are seen by
     * the adapter.
     */
    fun getPlayViewMap(): HashMap<Int, SuperPlayerView> {
        return playbackMap
    }

    fun getPlayStateViewMap(): HashMap<Int, TextView> {
        return playStateViewMap
    }

    /**
     * Returns 0 when the page has no online advertising object, 1 when it has one with an
     * activityCenter, and 2 when it has one without.
     */
    private fun adCanOpt(pageInfo: PageInfo): Int {
        if (pageInfo!!.onlineAdvertisingVO != null) {
            return if (null != pageInfo!!.onlineAdvertisingVO?.activityCenter) {
                1
            } else {
                2
            }
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerHolder {
        val holder = PlayerHolder(LayoutInflater.from(context).inflate(R.layout.layout_play_material_view, parent, false))
        // Storing the holder as the row's tag lets code that only has the itemView get back to its
        // PlayerHolder.
        holder.itemView.setTag(holder)
        // The playback image, the state text and the placeholder share one action: stop all ad
        // timers, hide the state text, then request playback. Each passes adapterPosition minus
        // one as the list index.
        holder.itemView.findViewById<ImageView>(R.id.playback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                holder.shutTimer()
                holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
                playVideo(holder.itemView.findViewById<SuperPlayerView>(R.id.playView), holder.itemView.findViewById<ImageView>(R.id.playback), holder.adapterPosition - 1)
            }
        })
        holder.itemView.findViewById<TextView>(R.id.play_state_outer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                holder.shutTimer()
                holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
                playVideo(holder.itemView.findViewById<SuperPlayerView>(R.id.playView), holder.itemView.findViewById<ImageView>(R.id.playback), holder.adapterPosition - 1)
            }
        })
        holder.itemView.findViewById<ImageView>(R.id.placeholder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                holder.shutTimer()
                holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
                // The placeholder itself is passed as the click view, so the click check in
                // playVideo is done against the placeholder rather than the playback image.
                playVideo(holder.itemView.findViewById<SuperPlayerView>(R.id.playView), holder.itemView.findViewById<ImageView>(R.id.placeholder), holder.adapterPosition - 1)
            }
        })
        holder.itemView.findViewById<TextView>(R.id.share_video).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Looks up the item with the same minus-one index as the play handlers and shares
                // only when both the item and a listener exist.
                val itemInfo: MaterialInfo? = playerList?.get(holder.adapterPosition - 1)
                if (itemInfo != null && playActionListener != null) {
                    playActionListener?.share(holder.adapterPosition - 1, itemInfo!!)
                }
            }
        })
        return holder
    }

    fun updatePlayPosition(newPosition: Int) {
        this.playPosition = newPosition
    }

    /**
     * When AntiShakeUtil accepts the click, this posts PlaybackEvent(2), the same code playEnd
     * posts, records the new playPosition, and passes the item at that index to actionPlay
     * together with the current autoScrollClick flag. Once any click is accepted, firstGo is
     * cleared, so automatic playback on bind happens only once.
     */
    internal fun playVideo(playView: SuperPlayerView, view: View, position: Int) {
        if (!AntiShakeUtil.isInvalidClick(view) && this@PlayerMaterialVodAdapter.playerList != null) {
            EventBusUtil.post(PlaybackEvent(2))
            updatePlayPosition(position)
            if (playActionListener != null && playActionListener != null) {
                playActionListener!!.actionPlay(this@PlayerMaterialVodAdapter.playerList!![position]!!, playView, autoScrollClick, position)
            }
            firstGo = false
        }
    }


    /**
     * Cancels every non-null timer in adTimerMap, then sets every timer state to -1 through
     * resetTimeState.
     */
    private fun cancelTimer() {
        if (adTimerMap.size > 0) {
            for (mutableEntry in adTimerMap) {
                val timer = mutableEntry.value
                if (timer != null) {
                    timer.cancel()
                }
            }
        }
        resetTimeState()
    }

    fun resetTimeState() {
        if (adTimeStateMap.size > 0) {
            for (mutableEntry in adTimeStateMap) {
                // Overwriting the value of a key that already exists is not a structural change,
                // so writing into the map while iterating over it does not break the iteration.
                adTimeStateMap[mutableEntry.key] = -1
            }
        }
    }

    /**
     * Returns true only when the position is a key in adTimeStateMap, whatever value it holds; an
     * empty map gives false.
     */
    fun containTimeStateKey(position: Int): Boolean {
        if (adTimeStateMap.size > 0) {
            for (mutableEntry in adTimeStateMap) {
                if (mutableEntry.key == position) {
                    return true
                }
            }
        }
        return false
    }


    override fun getItemCount(): Int {
        if (playerList != null && playerList.size > 0) return playerList.size
        else return 0
    }

    override fun onBindViewHolder(holder: PlayerHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Appends to the current items rather than replacing them, then redraws every row.
     */
    fun swapData(data: ArrayList<MaterialInfo>) {
        if (playerList != null) playerList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * ArrayList.set throws IndexOutOfBoundsException when position is outside the current list
     * size; on success all rows are redrawn.
     */
    fun replacePageInfo(pageInfo: MaterialInfo, position: Int) {
        if (playerList != null) {
            playerList.set(position, pageInfo)
        }
        notifyDataSetChanged()
    }

    /**
     * Clears the items without notifying the adapter, so the rows on screen keep their old data
     * until a notify call is made.
     */
    fun clearData() {
        if (playerList != null && playerList.size > 0) {
            playerList.clear()
        }
    }

    /**
     * Detaches the play callback from every player recorded in playbackMap; the map entries
     * themselves are kept.
     */
    fun removePlayEventListener() {
        for (mutableEntry in playbackMap) {
            val video = mutableEntry.value
            video.removePlayCallback()
        }
    }

    fun setCurrentTime(time: Int) {
        currentTime = time
    }

    /**
     * Attached in bind only when the playing row's player is still idle (playState 0), and tied to
     * that row's holder and position.
     */
    inner class PlayEventListener(val playPosition: Int, val superPlayerView: SuperPlayerView, val playerHolder: PlayerHolder) : IPlayEventCallback {
        override fun playBegin() {}

        override fun playStart() {}

        override fun playPrepared() {}


        override fun playProgressState(currentTime: Int) {}

        /**
         * The currentTime parameter is ignored; the seek uses the adapter's field set through
         * setCurrentTime. Once the first frame shows, the placeholder animation is stopped and
         * hidden, the spinner is hidden and PlaybackEvent(0) is posted.
         */
        override fun playFirstFrame(currentTime: Int) {
            if (this@PlayerMaterialVodAdapter.currentTime > 0) {
                superPlayerView.skipPlayVideoProgress(this@PlayerMaterialVodAdapter.currentTime)
            }
            startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
            playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            EventBusUtil.post(PlaybackEvent(0))
        }

        override fun playPause() {
            EventBusUtil.post(PlaybackEvent(1))
        }

        /**
         * Event codes posted by this listener: 0 for first frame, 1 for pause, 2 for end, 3 for
         * replay.
         */
        override fun playEnd() {
            EventBusUtil.post(PlaybackEvent(2))
        }

        override fun replay(b: Boolean) {
            if (null != playerHolder && null != playerHolder.itemView && null != playerHolder.itemView.findViewById<ImageView>(R.id.placeholder)) {
                startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
            }
            EventBusUtil.post(PlaybackEvent(3))
        }
    }

    inner class PlayControlListener(val playPosition: Int, val playContainer: RelativeLayout, val playerHolder: PlayerHolder) : SuperPlayerView.OnSuperPlayerViewCallback {
        override fun onStartFullScreenPlay() {
            EventBusUtil.post(PlayFullEvent(true))
        }

        /**
         * Runs when full screen ends: the row's player is put back into its own container and
         * resumed if it was paused, then PlayFullEvent(false) is posted.
         */
        override fun onStopFullScreenPlay() {
            val videoPlay = playbackMap.get(playPosition)
            val adContainer = adContainerViewMap.get(playPosition)
            if (null != videoPlay) {
                // Detaching is done by clearing every child of the player's current parent,
                // because a View cannot be added to a second parent while it still has one.
                if (null != videoPlay!!.parent) {
                    (videoPlay!!.parent as ViewGroup).removeAllViews()
                }
                // The player is re-added at index 0, below the row's other children; any ad
                // container for the position is then added last, on top, centred in the container.
                if (playContainer.indexOfChild(videoPlay!!) == -1) {
                    playContainer.addView(videoPlay, 0)
                    if (null != adContainer) {
                        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        playContainer.addView(adContainer, playContainer.childCount, layoutParams)
                    }
                }
                // play state 2: resume a paused player
                if (videoPlay!!.playState == 2) {
                    videoPlay!!.onResume()
                }
            }
            EventBusUtil.post(PlayFullEvent(false))
        }

        /**
         * Returning false here and in onCheckFloatWindowOpt turns down the float window for these
         * rows.
         */
        override fun onStartFloatWindowPlay(): Boolean {
            return false
        }

        override fun onClickFloatCloseBtn() {}

        override fun onClickSmallReturnBtn() {}

        override fun onCheckFloatWindowOpt(): Boolean {
            return false
        }

        override fun onBeforeRemoveFloatWindow() {}

        override fun onVideoPlayStart() {

        }

        override fun onAfterAddFloatWindow() {}

        override fun onVideoCastScreen() {

        }

        override fun onAudioPlayStart() {}

        /**
         * Only negative error codes change the row: the state text shows a load-failure retry
         * message and becomes the retry control through its click handler, and the placeholder and
         * spinner are hidden.
         */
        override fun onVideoPlayError(errorCode: Int) {
            if (errorCode < 0) {
                if (null != playerHolder.itemView.findViewById<TextView>(R.id.play_state_outer)) {
                    playerHolder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.VISIBLE
                    playerHolder.itemView.findViewById<TextView>(R.id.play_state_outer).setText("加载失败，点击重试")
                }
                if (null != playerHolder.itemView.findViewById<ImageView>(R.id.placeholder)) {
                    startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
                }
                if (playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar) != null) {
                    playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                }
            }
        }
    }

    inner class PlayerHolder : RecyclerView.ViewHolder {

        /**
         * Nickname, user id and avatar come from preferences when the holder is created, so every
         * row shows the same current user rather than data from the item.
         */
        var nickname: String? = ""
        var userId: Int = 0
        var userAvatar: String = ""
        var countDownTimer: CountDownTimer? = null

        /**
         * Direction 0 needs at least 85% of play_root visible, direction 1 only 25%, and any other
         * value 100%. For example, a row with half of it visible wants to play for direction 1
         * (0.5 is at least 0.25) but not for direction 0 (0.5 is below 0.85).
         */
        fun wantsToPlay(scrollDirection: Int): Boolean {
            var offsetPercent = 1f
            when (scrollDirection) {
                0
                -> {
                    offsetPercent = 0.85f
                }
                1
                -> {
                    offsetPercent = 0.25f
                }
            }
            return ViewUtil.visibleAreaOffset(itemView.findViewById<LinearLayout>(R.id.play_root), itemView.getParent()) >= offsetPercent
        }

        /**
         * Cancels the timers of every position, not only this row's, without changing
         * adTimeStateMap.
         */
        fun shutTimer() {
            for (mutableEntry in adTimerMap) {
                val timer = mutableEntry.value
                if (timer != null) {
                    timer.cancel()
                }
            }
        }

        /**
         * performClick runs the click listener synchronously, so actionPlay sees autoScrollClick
         * as true and the flag is false again straight after.
         */
        fun startClickPlay() {
            autoScrollClick = true
            itemView.findViewById<ImageView>(R.id.playback).performClick()
            autoScrollClick = false
        }

        /**
         * Fills the row from the item at position and then chooses the playing or idle layout by
         * comparing position with playPosition; a null item leaves the row's views as they were.
         */
        fun bind(position: Int) {
            val material: MaterialInfo? = playerList?.get(position)

            if (null != material) {
                itemView.findViewById<TextView>(R.id.title_video).setText(nickname)
                itemView.findViewById<TextView>(R.id.subtitle_video).setText(material.description)
                ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.user_avatar), if (null != userAvatar) userAvatar else "", R.drawable.ic_default_man)
                ImageUtil.setNetImageAsBackground(context, null, null, itemView.findViewById<ImageView>(R.id.playback), if (null != material.advertisingImage) material.advertisingImage else "")
                itemView.findViewById<ImageView>(R.id.corner_label).visibility = if (material.everyday == 1) View.VISIBLE else View.GONE
                val enableCurrentTime = TimeUtil.date2long(material.enableTime)
                // When TimeUtil.getDeltaDay returns "n", the text before the first space of
                // createTime is shown instead; a createTime of "day time" shows just "day".
                itemView.findViewById<TextView>(R.id.date_video).text = if (TimeUtil.getDeltaDay(enableCurrentTime).equals("n")) {
                    material.createTime?.split(" ")?.get(0)
                } else TimeUtil.getDeltaDay(enableCurrentTime)
                // A shareFlag of 0 marks the item as not yet shared: the button is selected and
                // offers sharing; any other value shows it as already shared.
                itemView.findViewById<TextView>(R.id.share_video).isSelected = material.shareFlag == 0
                itemView.findViewById<TextView>(R.id.share_video).text = if (material.shareFlag == 0) "一键分享" else "已分享"
                if (null != itemView.findViewById<SuperPlayerView>(R.id.playView)) {
                    itemView.findViewById<SuperPlayerView>(R.id.playView).setAudioIconVisible()
                    itemView.findViewById<SuperPlayerView>(R.id.playView).setUserInfo(nickname, userId)
                    ViewUtil.switchVideoRate(context, false, itemView.findViewById<SuperPlayerView>(R.id.playView))
                    ViewUtil.switchVideoRate(context, false, itemView.findViewById<ImageView>(R.id.placeholder))
                }
                // Playing row: the playback image is hidden, the timer state is set to -1 and the
                // player is recorded in playbackMap. A player already past state 0 only has its
                // placeholder hidden; an idle one shows the animated placeholder, and its helper
                // views and both callbacks are registered.
                if (playPosition == position) {
                    itemView.findViewById<ImageView>(R.id.playback).visibility =View.GONE
                    adTimeStateMap.set(position, -1)
                    if (null != itemView.findViewById<SuperPlayerView>(R.id.playView)) {
                        itemView.findViewById<SuperPlayerView>(R.id.playView).visibility = View.VISIBLE
                        playbackMap.set(position, itemView.findViewById<SuperPlayerView>(R.id.playView))
                        if (itemView.findViewById<SuperPlayerView>(R.id.playView).playState != 0) {
                            itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                            startAnimateVisible(itemView.findViewById<ImageView>(R.id.placeholder), false)
                        } else {
                            itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                            startAnimateVisible(itemView.findViewById<ImageView>(R.id.placeholder), true)
                            loadBarViewMap.set(position, itemView.findViewById<ProgressBar>(R.id.progress_bar))
                            placeholderViewMap.set(position, itemView.findViewById<ImageView>(R.id.placeholder))
                            playStateViewMap.set(position, itemView.findViewById<TextView>(R.id.play_state_outer))
                            itemView.findViewById<SuperPlayerView>(R.id.playView).setPlayStartCallback(PlayEventListener(position, itemView.findViewById<SuperPlayerView>(R.id.playView), this@PlayerHolder))
                            itemView.findViewById<SuperPlayerView>(R.id.playView).setPlayerViewCallback(PlayControlListener(position, itemView.findViewById<RelativeLayout>(R.id.play_container), this@PlayerHolder))
                        }
                    }
                    // Only while firstGo is set does binding the playing row start playback
                    // through the same click path a user tap takes.
                    if (firstGo) {
                        itemView.findViewById<ImageView>(R.id.playback).performClick()
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.placeholder).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.playback).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
                    if (null != itemView.findViewById<SuperPlayerView>(R.id.playView)) {
                        itemView.findViewById<SuperPlayerView>(R.id.playView).visibility = View.GONE
                    }
                }
            }
        }


        /**
         * Each holder reads the user preferences once, when it is created; later preference
         * changes show only in newly created holders.
         */
        constructor(itemView: View) : super(itemView) {
            this.nickname = AndroidKit.getStringPreference("nick_name", "")
            this.userId = AndroidKit.getIntPreference("user_id", 0)
            this.userAvatar = AndroidKit.getStringPreference("user_avatar", "")
        }
    }

    /**
     * With animate true the placeholder is shown and loaded with the video_zhiya GIF; with false
     * it is hidden, and a GifDrawable it holds is stopped if it is still running.
     */
    private fun startAnimateVisible(placeholder: ImageView, animate: Boolean) {
        placeholder.visibility = if (animate) View.VISIBLE else View.GONE
        if (animate) {
            ImageUtil.setNormalGifImage(context, null, null, placeholder, R.drawable.video_zhiya, -1)
        } else {
            if (placeholder.drawable is GifDrawable) {
                val drawable = placeholder.drawable as GifDrawable
                if (drawable.isRunning) {
                    drawable.stop()
                }
            }
        }
    }
}
