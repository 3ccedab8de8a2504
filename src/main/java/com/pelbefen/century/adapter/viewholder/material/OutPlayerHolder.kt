/*
 * A RecyclerView holder that shows one material item as a video card with a cover image, text and,
 * in layouts that have it, an embedded SuperPlayerView. bind fills the card, and only the holder
 * whose position equals DailyMustAdapter.playPosition shows the player and writes its views into
 * the adapter's shared static maps; every other holder goes back to the cover. Scrolling code
 * calls wantsToPlay to judge visibility and startClickPlay to start playback through the cover's
 * click. The two inner listeners take player events, switch the loading gif and progress bar, post
 * PlaybackEvent or PlayFullEvent codes through EventBusUtil, and put the player back in its card
 * after fullscreen.
 */
package com.pelbefen.century.adapter.viewholder.material

import android.os.CountDownTimer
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
import com.pelbefen.century.adapter.DailyMustAdapter
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.PlayFullEvent
import com.pelbefen.century.model.PlaybackEvent
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView
import com.tencent.liteav.demo.play.SuperPlayerView
import com.tencent.liteav.demo.play.controller.IPlayEventCallback

class OutPlayerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These three fields are read from preferences once, in init, so a later change to the stored
     * name, id or avatar only shows in holders created after it.
     */
    var nickname: String? = ""
    var userId = 0
    var userAvatar = ""
    var countDownTimer: CountDownTimer? = null
    /**
     * Resume position, set from outside through setCurrentTime and read on the first frame; only a
     * value above 0 causes a seek.
     */
    private var currentTime = 0
    /**
     * True only while startClickPlay's synchronous performClick runs, so anything that reads it
     * outside that call sees false.
     */
    var autoScrollClick = false

    /**
     * A null MaterialInfo returns at once, and the views keep whatever the last bind put in them.
     */
    fun bind(
        position: Int,
        materialInfo: MaterialInfo?,
    ) {
        materialInfo ?: return
        itemView.findViewById<TextView>(R.id.title_video).text = nickname
        itemView.findViewById<TextView>(R.id.subtitle_video).text = materialInfo.description
        ImageUtil.setImage(
            itemView.context,
            null,
            null,
            itemView.findViewById<HYImageView>(R.id.user_avatar),
            userAvatar,
            R.drawable.ic_default_man,
        )
        ImageUtil.setNetImageAsBackground(
            itemView.context,
            null,
            null,
            itemView.findViewById<ImageView>(R.id.playback),
            materialInfo.advertisingImage ?: "",
        )
        val subTitleTime: Long = TimeUtil.date2long(materialInfo.enableTime)
        // "n" means the delta is too large to describe; show the creation date instead
        itemView.findViewById<TextView>(R.id.date_video).text =
            if (TimeUtil.getDeltaDay(subTitleTime) == "n") {
                // Keeps the text before the first space of createTime; if createTime is null, the
                // label text becomes null.
                materialInfo.createTime?.split(" ")?.get(0)
            } else {
                TimeUtil.getDeltaDay(subTitleTime)
            }
        itemView.findViewById<View>(R.id.spilt_line).visibility = View.VISIBLE
        // shareFlag 0 means the item is not shared yet: the button is selected and reads "一键分享"
        // (one-tap share), otherwise it reads "已分享" (shared).
        itemView.findViewById<TextView>(R.id.share_video).isSelected = materialInfo.shareFlag == 0
        itemView.findViewById<TextView>(R.id.share_video).text = if (materialInfo.shareFlag == 0) "一键分享" else "已分享"
        // Some layouts have no playView, so every player call is guarded by this null check.
        if (itemView.findViewById<SuperPlayerView?>(R.id.playView) != null) {
            itemView.findViewById<SuperPlayerView>(R.id.playView).setAudioIconVisible()
            itemView.findViewById<SuperPlayerView>(R.id.playView).setUserInfo(nickname, userId)
            ViewUtil.switchVideoRate(itemView.context, false, itemView.findViewById<SuperPlayerView>(R.id.playView))
            ViewUtil.switchVideoRate(itemView.context, false, itemView.findViewById<ImageView>(R.id.placeholder))
        }
        if (DailyMustAdapter.playPosition == position) {
            itemView.findViewById<ImageView>(R.id.playback).visibility = View.GONE
            if (itemView.findViewById<SuperPlayerView?>(R.id.playView) != null) {
                itemView.findViewById<SuperPlayerView>(R.id.playView).visibility = View.VISIBLE
                // The view is stored by position so that onStopFullScreenPlay can find it again
                // after fullscreen.
                DailyMustAdapter.playbackMap[position] = itemView.findViewById<SuperPlayerView>(R.id.playView)
                // A non-zero play state means the player has already been started
                if (itemView.findViewById<SuperPlayerView>(R.id.playView).playState != 0) {
                    itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    startAnimateVisible(itemView.findViewById<ImageView>(R.id.placeholder), false)
                } else {
                    itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    // Listeners and the state label are set up only while the player is unstarted;
                    // a rebind of a player that has started keeps the callbacks it already has.
                    DailyMustAdapter.playStateViewMap[position] = itemView.findViewById<TextView>(R.id.play_state_outer)
                    startAnimateVisible(itemView.findViewById<ImageView>(R.id.placeholder), true)
                    itemView.findViewById<SuperPlayerView>(R.id.playView).setPlayStartCallback(PlayEventListener(position, itemView.findViewById<SuperPlayerView>(R.id.playView), this))
                    itemView.findViewById<SuperPlayerView>(R.id.playView).setPlayerViewCallback(PlayControlListener(position, itemView.findViewById(R.id.play_container), this))
                }
            }
            // When firstGo is set, a tap on the cover is simulated so the item starts on its own;
            // this method does not reset firstGo.
            if (DailyMustAdapter.firstGo) {
                itemView.findViewById<ImageView>(R.id.playback).performClick()
            }
        } else {
            itemView.findViewById<ImageView>(R.id.placeholder).visibility = View.VISIBLE
            itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.playback).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
            if (itemView.findViewById<SuperPlayerView?>(R.id.playView) != null) itemView.findViewById<SuperPlayerView>(R.id.playView).visibility = View.GONE
        }
    }

    /**
     * For example, with direction 1 and 30% of play_root visible, 0.30 >= 0.25 gives true; with
     * direction 0 the same view needs 85%, and any other direction needs the whole area.
     */
    fun wantsToPlay(scrollDirection: Int): Boolean {
        // Required visible fraction of the player area, depending on scroll direction
        val wantsToPlayOffsetThreshold =
            when (scrollDirection) {
                0 -> 0.85f
                1 -> 0.25f
                else -> 1.0f
            }
        return ViewUtil.visibleAreaOffset(itemView.findViewById<LinearLayout>(R.id.play_root), itemView.parent) >= wantsToPlayOffsetThreshold
    }

    /**
     * The flag is raised only for the length of the simulated click, so a click listener can tell
     * this start from a real tap.
     */
    fun startClickPlay() {
        autoScrollClick = true
        itemView.findViewById<ImageView>(R.id.playback).performClick()
        autoScrollClick = false
    }

    /**
     * Showing loads the video_zhiya gif into the view; hiding also stops a running GifDrawable, so
     * a gone view does not keep animating.
     */
    private fun startAnimateVisible(
        view: ImageView,
        visible: Boolean,
    ) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            ImageUtil.setNormalGifImage(itemView.context, null, null, view, R.drawable.video_zhiya, -1)
        } else {
            if (view.drawable is GifDrawable) {
                (view.drawable as GifDrawable).apply {
                    if (isRunning) {
                        stop()
                    }
                }
            }
        }
    }

    /**
     * The value is used in PlayEventListener.playFirstFrame, so it has to be set before the first
     * frame arrives to take effect.
     */
    fun setCurrentTime(currentTime: Int) {
        this.currentTime = currentTime
    }

    /**
     * Handles fullscreen and error callbacks for the player at playPosition; it does nothing for
     * the float window and cast callbacks.
     */
    inner class PlayControlListener(val playPosition: Int, val playContainer: RelativeLayout, val playerHolder: OutPlayerHolder) : SuperPlayerView.OnSuperPlayerViewCallback {
        override fun onStartFullScreenPlay() {
            EventBusUtil.post(PlayFullEvent(true))
        }

        override fun onVideoCastScreen() {
        }

        /**
         * Player and ad container come from the adapter maps by position. All children of the
         * player's current parent are removed, not just the player. The player then goes back at
         * index 0 and the ad is centred above it as the last child. If the map holds no player,
         * only the event is posted.
         */
        override fun onStopFullScreenPlay() {
            val superPlayerView = DailyMustAdapter.playbackMap[playPosition]
            val adContainer = DailyMustAdapter.adContainerViewMap[playPosition]
            superPlayerView?.apply {
                playContainer.apply {
                    if (superPlayerView.parent != null) {
                        (superPlayerView.parent as ViewGroup).removeAllViews()
                    }
                    playContainer.apply {
                        if (indexOfChild(superPlayerView) == -1) {
                            addView(superPlayerView, 0)
                            adContainer?.let {
                                val adLP = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                adLP.addRule(RelativeLayout.CENTER_IN_PARENT)
                                addView(it, childCount, adLP)
                            }
                        }
                    }
                    // Resume playback if the player was paused
                    if (superPlayerView.playState == 2) {
                        superPlayerView.onResume()
                    }
                }
            }
            EventBusUtil.post(PlayFullEvent(false))
        }

        override fun onClickSmallReturnBtn() {
        }

        /**
         * Returning false here and in onCheckFloatWindowOpt turns down float window playback.
         */
        override fun onStartFloatWindowPlay(): Boolean {
            return false
        }

        override fun onBeforeRemoveFloatWindow() {
        }

        override fun onAfterAddFloatWindow() {
        }

        override fun onClickFloatCloseBtn() {
        }

        override fun onCheckFloatWindowOpt(): Boolean {
            return false
        }

        override fun onVideoPlayStart() {
        }

        override fun onAudioPlayStart() {
        }

        /**
         * Only negative error codes show the retry text "加载失败，点击重试" (load failed, tap to retry)
         * and clear the gif and progress bar; zero or positive codes are ignored.
         */
        override fun onVideoPlayError(errCode: Int) {
            if (errCode < 0) {
                playerHolder.itemView.findViewById<TextView>(R.id.play_state_outer)?.apply {
                    this.visibility = View.VISIBLE
                    this.text = "加载失败，点击重试"
                }
                playerHolder.itemView.findViewById<ImageView>(R.id.placeholder)?.apply {
                    startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
                }
                playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sends player lifecycle events out as PlaybackEvent codes: 0 first frame, 1 pause, 2 end, 3
     * replay.
     */
    inner class PlayEventListener(val playPosition: Int, val superPlayerView: SuperPlayerView, val playerHolder: OutPlayerHolder) : IPlayEventCallback {
        override fun playBegin() {
        }

        override fun playPrepared() {
        }

        override fun playStart() {
        }

        /**
         * currentTime is the enclosing holder's field; the seek runs only when it is positive and
         * happens before the placeholder is hidden.
         */
        override fun playFirstFrame(status: Int) {
            if (currentTime > 0) {
                superPlayerView.skipPlayVideoProgress(currentTime)
            }
            startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
            playerHolder.itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            EventBusUtil.post(PlaybackEvent(0))
        }

        override fun playProgressState(currentPosition: Int) {
        }

        override fun playPause() {
            EventBusUtil.post(PlaybackEvent(1))
        }

        override fun playEnd() {
            EventBusUtil.post(PlaybackEvent(2))
        }

        /**
         * The placeholder is hidden only if it can be found, and the replay event is posted either
         * way.
         */
        override fun replay(manual: Boolean) {
            if (playerHolder.itemView != null && playerHolder.itemView.findViewById<ImageView>(R.id.placeholder) != null) {
                startAnimateVisible(playerHolder.itemView.findViewById<ImageView>(R.id.placeholder), false)
            }
            EventBusUtil.post(PlaybackEvent(3))
        }
    }

    /**
     * Runs when the holder is built, before any bind, so the first bind already has the user's
     * name, id and avatar.
     */
    init {
        nickname = AndroidKit.getStringPreference("nick_name", "")
        userId = AndroidKit.getIntPreference("user_id", 0)
        userAvatar = AndroidKit.getStringPreference("user_avatar", "")
    }
}
