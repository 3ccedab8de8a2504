/*
 * Drives an audio detail screen by linking the media session behind AudioPlayHelper to the
 * AudioView's play button, seekbar and label, and by sending the screen's network requests. Media
 * callbacks store the latest PlaybackStateCompat in mLastPlaybackState, which the seekbar estimate
 * and the seek buttons read. While playing, a single-thread scheduler posts updateProgress to the
 * main handler every second, and a Timer sends a play-time log every 10 seconds; pause, stop and
 * buffering cancel both. Each request keeps its retrofit Call in a field, and the EventBus
 * handlers, which run on the main thread, use needHandle to match a reply to its Call and then
 * clear that field.
 */
package com.pelbefen.century.manager

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.CommentActivity
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.adapter.DoubleSpeedAdapter
import com.pelbefen.century.audio.AudioFileCache
import com.pelbefen.century.audio.utils.LogHelper
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.CourseBuyTipDialog
import com.pelbefen.century.dialog.FeatureDialog
import com.pelbefen.century.dialog.HomeWorkDialog
import com.pelbefen.century.dialog.HomeworkTipDialog
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.dialog.WriteCommentDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.AudioPlayHelper
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.AppletEvent
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.model.PlayCompletion
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.VideoPost
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Built with the resource id, the screen it drives and the media helper. The init block registers
 * it on EventBus and as the helper's callback, so bus events and media callbacks can arrive as
 * soon as it exists.
 */
class AudioPlayManager(var mediaId: Int, var view: AudioView, var helper: AudioPlayHelper) : AudioPlayer, AudioPlayHelper.Callback, WriteCommentDialog.OnPublishListener {

    /**
     * Runs once the media controller is available. If the view's audioPlay() is false, a
     * subscription for mediaId starts at once. Otherwise the session's current state is first
     * copied into the UI, and a subscription starts only when the session is idle (none or
     * stopped), so an active session is not restarted.
     */
    override fun buildTransportControls(mediaController: MediaControllerCompat) {
        val playbackState = mediaController.playbackState
        if (!view.audioPlay()) {
            startSubscribe()
        } else {
            updatePlaybackState(playbackState)
            if (playbackState.state == PlaybackStateCompat.STATE_NONE || playbackState.state == PlaybackStateCompat.STATE_STOPPED) {
                startSubscribe()
            }
            val metadata = mediaController.metadata
            metadata?.let {
                updateMediaDescription(metadata.description)
            }
            updateDuration()
            setPlayProgress(playbackState)
        }
    }

    fun startSubscribe() {
        // The VideoPost is posted on the bus before the helper subscribes to mediaId.
        EventBusUtil.post(VideoPost())
        helper.startSubscribe(mediaId)
    }

    /**
     * Only the first child is used, so an empty list throws. For a playable item, play_time is
     * reset and playback starts by id. playFromIdStart is set so that the first STATE_PLAYING in
     * updatePlaybackState seeks to the position the server returned. If there is no controller,
     * nothing starts but the flag is still set.
     */
    override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
        mCurrentMediaItem = children[0]
        val controller = helper.transportControls
        if (mCurrentMediaItem.isPlayable) {
            AndroidKit.setPreference("audio_init_play", true)   // 首次加载播放
            AndroidKit.setPreference("play_time", 0)
            controller?.playFromMediaId(mCurrentMediaItem.mediaId, null)
            playFromIdStart = true
        }
    }

    // 播放状态发生变化
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        updatePlaybackState(state)
    }

    // 音频发生变化
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        metadata?.let {
            updateMediaDescription(metadata.description)
        }
        updateDuration()
    }

    /**
     * Restores the seekbar from a session state when the screen attaches. While the bar is still
     * at 0, only a paused state is applied, using the raw position. Otherwise a playing or
     * buffering state is extrapolated to the present and the player seeks there, and a paused
     * state reapplies the offset chosen below.
     */
    private fun setPlayProgress(state: PlaybackStateCompat) {
        val currentPosition = state.position
        if (view.playSeekbar.progress == 0) {
            if (state.state == PlaybackStateCompat.STATE_PAUSED) {
                setPlaySeekbarProgress(currentPosition.toInt())
            }
        } else {
            // The offset is 0 only when the app_foreground preference is true and the state is
            // playing. Otherwise it is the current seekbar progress, which the paused branch keeps.
            val seek: Int = if (AndroidKit.getBoolPreference("app_foreground", false)) {
                if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                    0
                } else {
                    view.playSeekbar.progress
                }
            } else {
                view.playSeekbar.progress
            }
            println("TAG  --" + "Audio" + "--   " + "updateProgress ->  setPlayProgress  seekProgress -> $seek")
            when (state.state) {
                PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_BUFFERING -> {
                    val timeDelta = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
                    println("TAG  --" + "Audio" + "--   " + "updateProgress ->  " + "后台进入前台" + " -> 1111")
                    // Worked example: position 30000 ms, 2000 ms since lastPositionUpdateTime,
                    // speed 1.0 gives 32000. The player is then moved to wherever the
                    // seekbar ends up.
                    setPlaySeekbarProgress((currentPosition + timeDelta * state.playbackSpeed).toInt())
                    helper.seekToPosition(view.playSeekbar.progress)
                }
                PlaybackStateCompat.STATE_PAUSED ->
                    setPlaySeekbarProgress(seek)
            }
        }
    }

    /**
     * The bar's max is mDuration in milliseconds, so passProgress is a position in ms. Progress is
     * set to 0, then max is set, then the new value is written. If the audio response has not
     * arrived, mDuration is still 0.
     */
    private fun setPlaySeekbarProgress(passProgress: Int) {
        view.playSeekbar.progress = 0
        view.playSeekbar.max = mDuration.toInt()
        view.playSeekbar.progress = passProgress
    }

    /**
     * Estimates the position from the last state and adds offsetMs. Example: position 10000
     * ms, playing, 3000 ms elapsed at speed 1.0 gives 13000. If paused, the result is 10000. If
     * stopped or none, it is 0. The result is stored in currentPlayTime, which the play log
     * reports.
     */
    fun updateProgress(offsetMs: Int) {
        if (mLastPlaybackState == null) {
            return
        }
        AndroidKit.getIntPreference("play_time", 0)
        var currentPosition = mLastPlaybackState!!.position
        // Stopped and none are not paused, so they first go through the extrapolation and are then
        // forced back to 0.
        if (mLastPlaybackState!!.state != PlaybackStateCompat.STATE_PAUSED) {
            val timeDelta = SystemClock.elapsedRealtime() - mLastPlaybackState!!.lastPositionUpdateTime
            currentPosition += (timeDelta * mLastPlaybackState!!.playbackSpeed).toLong()
            if (mLastPlaybackState!!.state == PlaybackStateCompat.STATE_STOPPED
                || mLastPlaybackState!!.state == PlaybackStateCompat.STATE_NONE) {
                currentPosition = 0
            }
        }
        view.playSeekbar.progress
        // currentPlayTime is shared with recordPlayTimeLog, the seek buttons and progressChanged,
        // so whichever wrote last decides the next logged position.
        currentPlayTime = currentPosition.toInt() + offsetMs
        setPlaySeekbarProgress(currentPlayTime)
    }

    /**
     * Refreshes the elapsed/total label after new metadata or a new session. Nothing happens until
     * a playback state has arrived. When the view's audioPlay() is true and the session is
     * playing, the elapsed part is the play_time preference plus one second. Otherwise it is the
     * seekbar position. Example: play_time 59000 becomes 60000, which shows as 01:00.
     */
    private fun updateDuration() {
        if (mLastPlaybackState != null) {
            val currentPosition = mLastPlaybackState!!.position
            if (mLastPlaybackState!!.state != PlaybackStateCompat.STATE_PAUSED) {
                SystemClock.elapsedRealtime()
                mLastPlaybackState!!.lastPositionUpdateTime
            }
            // This local shadows the recordTime field. It holds the play_time preference, read as
            // milliseconds, while the field holds seconds from the server.
            var recordTime = AndroidKit.getIntPreference("play_time", 0)
            if (view.audioPlay() && mLastPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                println("TAG  --" + "Audio" + "--   " + "updateDuration ->  " + "recordTime -> " + recordTime)
                recordTime += 1000
                startOrEndChangeText = DateUtils.formatElapsedTime(recordTime.toLong() / 1000)
            } else {
                startOrEndChangeText = DateUtils.formatElapsedTime(view.playSeekbar.progress.toLong() / 1000)
            }
            println("TAG  --" + "Audio" + "--   " + "updateDuration ->  " + "startOrEndChangeText -> " + startOrEndChangeText)
            view.playSeekbar.max = mDuration.toInt()
            appendAfterClear(startOrEndChangeText)
        }
    }

    /**
     * Rebuilds the shared buffer as "elapsed / total", with the total taken from mDuration in ms.
     * Example: "00:15" with mDuration 185000 gives "00:15 / 03:05".
     */
    fun appendAfterClear(changeSeconds: String) {
        mSeekFinalText.delete(0, mSeekFinalText.length)
        mSeekFinalText.append("$changeSeconds / " + DateUtils.formatElapsedTime(mDuration / 1000))
        view.playSeekbar.setProgressText(mSeekFinalText.toString())
    }

    /**
     * Every non-null state is stored before anything else, including states the when does not
     * handle, so the estimator and the seek buttons always work from the latest one. The icon and
     * both timers then follow the state: playing starts them, every other handled state stops
     * them, and buffering also hides the button.
     */
    private fun updatePlaybackState(state: PlaybackStateCompat?) {
        if (null == state) {
            return
        }
        mLastPlaybackState = state
        println("TAG  --" + "Audio" + "--   " + "updateProgress" + "  state.state --->>> " + state.state)
        when (state.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                view.playbackView.visibility = View.VISIBLE
                view.playbackView.setImageDrawable(mPlayDrawable)
                startTimer()
                scheduleSeekbarUpdate()
                // Runs once per playFromMediaId from onChildrenLoaded. The flag is cleared before
                // the seek, so later play events do not jump back. recordTime is in seconds, so 95
                // seeks to 95000 ms, and 0 skips the seek.
                if (playFromIdStart) {
                    playFromIdStart = false
                    if (recordTime > 0) {
                        helper.seekToPosition(recordTime * 1000L)
                    }
                }
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                view.playbackView.visibility = View.VISIBLE
                view.playbackView.setImageDrawable(mPauseDrawable)
                stopTimer()
                stopSeekbarUpdate()
            }
            PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.STATE_STOPPED -> {
                view.playbackView.visibility = View.VISIBLE
                view.playbackView.setImageDrawable(mPauseDrawable)
                view.playSeekbar.progress = 0
                stopSeekbarUpdate()
                stopTimer()
            }
            PlaybackStateCompat.STATE_BUFFERING -> {
                view.playbackView.visibility = View.INVISIBLE
                stopSeekbarUpdate()
                stopTimer()
            }
            else -> {
                LogHelper.d(AudioPlayDetailActivity.TAG, "Unhandled state ", state.state)
            }
        }
    }

    /**
     * Toggle for the play button, chosen from the current session state. Playing or buffering
     * pauses. Paused or stopped resumes. None starts the current item by id with play_time reset,
     * which needs mCurrentMediaItem to be set by onChildrenLoaded, or the lateinit read throws.
     * Timers switch here before the controller call, without waiting for the state callback.
     * Nothing happens without transport controls.
     */
    fun controlPlayState(playState: PlaybackStateCompat) {
        val controller = helper.transportControls
        if (controller == null) {
            return
        }
        when (playState.state) {
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_BUFFERING -> {
                stopTimer()
                stopSeekbarUpdate()
                controller.pause()
            }
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> {
                startTimer()
                scheduleSeekbarUpdate()
                controller.play()
                // selectedSpeed is applied again on every resume, because the speed sheet or
                // handlePlayCompletion may have changed it in the meantime.
                helper.transportControls?.setPlaybackSpeed(selectedSpeed)
            }
            PlaybackStateCompat.STATE_NONE -> {
                val transportControls = helper.transportControls
                if (mCurrentMediaItem.isPlayable) {
                    AndroidKit.setPreference("audio_init_play", true)
                    AndroidKit.setPreference("play_time", 0)
                    transportControls?.playFromMediaId(mCurrentMediaItem.mediaId, null)
                    startTimer()
                    scheduleSeekbarUpdate()
                }
            }
            else -> LogHelper.d(AudioPlayDetailActivity.TAG, "onClick with state ", playState.state)
        }
    }

    fun updateMediaDescription(description: MediaDescriptionCompat?) {
        if (null == description) {
            return
        }
        fetchImageAsync(description)
    }

    /**
     * Looks for the cover in the cache first, then in the description's bitmap, and fetches only
     * when both are missing. mCurrentArtUrl holds the latest URL, so a late fetch result can be
     * compared with the item now shown.
     */
    private fun fetchImageAsync(description: MediaDescriptionCompat) {
        if (description.iconUri == null) {
            return
        }
        val artUrl = description.iconUri!!.toString()
        mCurrentArtUrl = artUrl
        var art = AudioFileCache.getInstance().getBigImage(artUrl)
        if (art == null) {
            art = description.iconBitmap
        }
        if (art == null) {
            AudioFileCache.getInstance().fetch(artUrl, object : AudioFileCache.FetchListener {
                override fun onFetched(artUrl: String, bitmap: Bitmap?, icon: Bitmap?) {
                    if (artUrl == mCurrentArtUrl) {
                        // 封面url
                    }
                }
            })
        }
    }

    /**
     * Cancels any running schedule first, so repeated calls never stack. The first tick comes
     * after 100 ms and then one every second. Each tick runs on the executor thread and only posts
     * updateProgress(0) to mHandler, so the seekbar is updated on that handler's thread. After
     * release the executor is shut down, and this does nothing.
     */
    fun scheduleSeekbarUpdate() {
        stopSeekbarUpdate()
        if (!mExecutorService.isShutdown) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                { mHandler.post(mUpdateProgressTask) }, 100, 1000, TimeUnit.MILLISECONDS)
        }
    }

    fun stopSeekbarUpdate() {
        // cancel(false) does not interrupt a tick that is already running, so one post that is
        // already queued can still update the bar.
        mScheduleFuture?.cancel(false)
    }

    // 开启定时器
    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }

        if (task != null) {
            task!!.cancel()
            task = null
        }

        if (task == null) {
            task = object : TimerTask() {
                override fun run() {
                    val message = taskHandler.obtainMessage(1)
                    message.sendToTarget()
                }
            }
        }

        if (timer != null && task != null && timer != null) {
            timer!!.schedule(task!!, 1000, 10000)
        }
    }

    /**
     * Cancels the Timer as well as the task. A cancelled Timer cannot accept new tasks, so the
     * next startTimer builds a fresh one.
     */
    fun stopTimer() {
        if (task != null) {
            task!!.cancel()
            task = null
        }

        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
    }

    /**
     * After this, scheduleSeekbarUpdate does nothing because the executor is shut down, while
     * startTimer would still create a new Timer.
     */
    fun release() {
        stopTimer()
        stopSeekbarUpdate()
        mExecutorService.shutdown()
    }

    override fun getTotalDuration(): Long {
        return mDuration
    }

    /**
     * Seeks to the seekbar's progress and schedules the once-a-second updates again. Before any
     * playback state has arrived, it does nothing.
     */
    override fun stopSeekTouch() {
        mLastPlaybackState?.let {
            helper.seekToPosition(view.playSeekbar.progress)
            scheduleSeekbarUpdate()
        }
    }

    override fun fastForwardSeconds() {
        // Seeks 15000 ms from the estimated current position. It throws if no playback state has
        // been received yet.
        mLastPlaybackState!!
        updateProgress(15000)
        helper.seekToPosition(currentPlayTime.toLong())
    }

    /**
     * Works like fastForwardSeconds with a -15000 ms offset. For example, an estimate of 40000
     * seeks to 25000.
     */
    override fun goBackSeconds() {
        mLastPlaybackState!!
        updateProgress(-15000)
        helper.seekToPosition(currentPlayTime.toLong())
    }

    /**
     * Sets audio_init_play to false, unlike the true written when playback starts in
     * onChildrenLoaded or controlPlayState. Nothing happens while the helper has no playback
     * state.
     */
    override fun startPlayback() {
        AndroidKit.setPreference("audio_init_play", false)
        val playState = helper.playbackState
        playState?.let {
            controlPlayState(playState)
        }
    }

    /**
     * With isRights 0 the buy tip is shown instead, and only once param exists from the audio
     * response. A null model does not equal 0, so before the response this goes to homeWorkTask.
     */
    override fun popHomework() {
        if (mMediaModel?.isRights == 0) {
            if (null != param) {
                CourseBuyTipDialog.newInstance(param!!).show(view.baseActivity)
            }
        } else {
            homeWorkTask()
        }
    }

    override fun popComment() {
        // The model id is force-unwrapped, so this throws until the audio response has arrived.
        CommentActivity.open(view.baseActivity, mMediaModel?.id!!)
    }

    override fun getCommentRecord() {
        val params = HashMap<String, Any?>()
        params["resourceType"] = 1
        params["resourceId"] = mediaId
        // The reply only clears commentCall in the CommonInfo handler.
        commentCall = Requestor.Found.CommonRecord("cont/comment/page", params, 100, 1, "createTime", "desc")
    }

    override fun getAudioResource() {
        // The Call is kept so that handleProtocol(MediaModel) and the Error handler can tell this
        // reply apart from others of the same type.
        mAudioCall = Requestor.Media.SingleAudio("cont/resource/get", mediaId.toString())
    }

    override fun getRecommendInfo() {
        val params = HashMap<String, Any?>()
        params["resourceId"] = mediaId
        // The reply comes back as CommonInfo and goes to view.updateRecommendInfo.
        mRecommendCall = Requestor.Found.CommonRecord("cont/recommen/page", params, 0, 0, "", "")
    }

    /**
     * Sent from taskHandler every 10 s while playing. currentTimes is currentPlayTime in whole
     * seconds, so 65400 ms sends 65. playId is made once in init, so every log from this object
     * carries the same id. The Call is not stored.
     */
    override fun recordPlayTimeLog() {
        val nickName = AndroidKit.getStringPreference("nick_name", "")
        val userId: Int = AndroidKit.getIntPreference("user_id", -1)
        val params = HashMap<String, Any?>()
        params["playDuration"] = 10    // 播放时长
        params["currentTimes"] = currentPlayTime / 1000    // 播放进度
        params["viewerId"] = userId
        params["resourceId"] = mediaId
        params["resourceType"] = 1
        params["viewerName"] = nickName
        params["videoId"] = mCurrentPlayUrl
        params["type"] = 1
        params["chapterId"] = 0   // 章节id
        params["playId"] = playId   // 播放唯一标识
        params["punchActivityUserId"] = mMediaModel?.punchActivityUserId ?: 0
        params["punchActivity"] = mMediaModel?.isPunchActivity ?: 0
        Requestor.Media.vodPlayTimeLogRecord("cont/resource/view/log/vod/add", params)
    }

    override fun homeWorkTask() {
        // paperId comes from examPaperId in the audio response and is 0 before it arrives. The
        // reply is handled by handleProtocol(HomeWorkModel).
        taskCall = Requestor.Media.homeWorkAction("univ/exam/paper/questionList", paperId.toString())
    }

    /**
     * type is privateState, which the lock icon switches between 1 and 2. currentType is never
     * assigned in this class, so resourceType goes out as 0.
     */
    override fun saveNoteTask(title: String, noteContent: String) {
        val params = HashMap<String, Any?>()
        params["resourceId"] = mediaId
        params["resourceType"] = currentType
        params["type"] = privateState
        params["note"] = noteContent
        params["title"] = title
        saveNoteCall = Requestor.Media.saveNoteAction("cont/note/add", params)
    }

    override fun postComment(comment: String) {
        val params = HashMap<String, Any?>()
        params["comment"] = comment
        params["isUpper"] = 1
        params["resourceId"] = mediaId
        params["resourceType"] = 1
        // The reply arrives as NoteSaveModel, the same type as a note save, and mWriteCommentCall
        // is how the two are told apart.
        mWriteCommentCall = Requestor.Media.postCommentAction("cont/comment/add", params)
    }

    /**
     * Uses the full URL when isRights is 1 and the preview URL otherwise, and stores it in
     * mCurrentPlayUrl for the play logs. The length in ms comes from a temporary MediaPlayer whose
     * prepare() blocks until the source is ready. The player is released in finally even when
     * prepare throws, and the IOException reaches the caller. When audioUrl is empty, 0 is
     * returned.
     */
    @Throws(IOException::class)
    private fun getAudioTotalTime(ret: RetTypes.Media.MediaModel): Int {
        var duration = 0
        mCurrentPlayUrl = if (ret.isRights == 1) ret.audioUrl else ret.preAudioUrl
        if (!TextUtils.isEmpty(ret.audioUrl)) {
            val player = MediaPlayer()
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                player.setDataSource(mCurrentPlayUrl)
                player.prepare()
                duration = player.duration
            } finally {
                player.release()
            }
        }
        return duration
    }

    // 笔记
    override fun writeNote() {
        // Follows the same rights rule as popHomework: a null model opens the note sheet.
        if (mMediaModel?.isRights == 0) {
            if (null != param) {
                CourseBuyTipDialog.newInstance(param!!).show(view.baseActivity)
            }
        } else {
            showMaterialNoteView(BottomSheet(LayoutMode.WRAP_CONTENT))
        }
    }

    override fun selectSpeed() {
        // Follows the same rights rule as popHomework.
        if (mMediaModel?.isRights == 0) {
            if (null != param) {
                CourseBuyTipDialog.newInstance(param!!).show(view.baseActivity)
            }
        } else {
            showMaterialDoubleSpeedView(BottomSheet(LayoutMode.WRAP_CONTENT))
        }
    }

    /**
     * noteContent is stored in a field so the NoteSaveModel handler can clear it after a save. The
     * lock icon flips privateState: from 1 it shows the public icon and becomes 2, and the
     * reverse. The counter shows the current length over 5000, for example 12/5000.
     */
    private fun showMaterialNoteView(dialogBehavior: DialogBehavior = ModalDialog) {
        val materialDialog = MaterialDialog(view.baseActivity, dialogBehavior).customView(R.layout.custom_note_view, null, true, true, false, false)
        materialDialog.show()
        val customView = materialDialog.getCustomView()
        val saveButton: TextView = customView.findViewById(R.id.save)
        val noteTitleInput: EditText = customView.findViewById(R.id.note_title)
        noteContent = customView.findViewById(R.id.note_content)
        val countView: TextView = customView.findViewById(R.id.count)
        val seeFeaturedNoteView: TextView = customView.findViewById(R.id.see_featured_note)
        val ivPrivate: ImageView = customView.findViewById(R.id.iv_private)
        ivPrivate.setOnClickListener {
            if (privateState == 1) {
                ivPrivate.setImageDrawable(view.context().getResources().getDrawable(R.drawable.ic_public))
                privateState = 2
            } else {
                ivPrivate.setImageDrawable(view.context().getResources().getDrawable(R.drawable.ic_private))
                privateState = 1
            }
        }
        noteContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                countView.text = "${s?.length}/5000"
            }

        })

        seeFeaturedNoteView.setOnClickListener {
            FeatureDialog.newInstance(mediaId.toString(), 0).show(view.baseActivity)
        }

        saveButton.setOnClickListener {
            val noteTitle = noteTitleInput.text.toString()
            val noteStr = noteContent.text.toString()
            saveNoteTask(noteTitle, noteStr)
        }
    }

    /**
     * The adapter receives speedList and the current position. A click stores the position and
     * speed, saves the speed under "speed" so init restores it next time, and applies it to the
     * session at once.
     */
    private fun showMaterialDoubleSpeedView(dialogBehavior: DialogBehavior = ModalDialog) {
        val materialDialog = MaterialDialog(view.baseActivity, dialogBehavior).customView(R.layout.custom_speed_view, null, true, true, false, false)
        materialDialog.show()
        val customView = materialDialog.getCustomView()
        val btnClose = customView.findViewById<TextView>(R.id.btn_close)
        btnClose.setOnClickListener {
            materialDialog.dismiss()
        }
        val speedRv: RecyclerView = customView.findViewById(R.id.speed_rv)
        speedRv.layoutManager = LinearLayoutManager(view.baseActivity, LinearLayoutManager.VERTICAL, false)
        val adapter = DoubleSpeedAdapter(view.baseActivity, speedList, selectedSpeedPosition)
        adapter.clickSpeedListener = (object : DoubleSpeedAdapter.OnClickSpeedListener {
            override fun clickSpeed(speed: Float, selectedPosition: Int) {
                selectedSpeedPosition = selectedPosition
                selectedSpeed = speed
                AndroidKit.setPreference("speed", selectedSpeed)
                helper.transportControls?.setPlaybackSpeed(speed)
            }

        })
        speedRv.adapter = adapter
    }

    /**
     * A finished track resets speed to normal, and position 1 is the same default index that init
     * starts from. The session is not told here; controlPlayState applies the stored speed on the
     * next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePlayCompletion(playCompletion: PlayCompletion) {
        AndroidKit.setPreference("speed", 1.0f)
        selectedSpeedPosition = 1
        selectedSpeed = 1.0f
    }

    /**
     * Does nothing before the audio response. The dialog is created once and reused. This object
     * is its publish listener, so publishing reaches postComment through publishComment. The
     * dialog is shown only if it is not already showing.
     */
    fun writeCommend() {
        if (mMediaModel != null) {
            if (writeCommentDialog == null) {
                writeCommentDialog = WriteCommentDialog.newInstance()
            }
            if (writeCommentDialog != null) {
                writeCommentDialog!!.onPublishListener = this
            }
            if (!writeCommentDialog!!.isShow) {
                if (writeCommentDialog != null) {
                    writeCommentDialog!!.show(view.baseActivity)
                }
            }
        }
    }

    /**
     * Opens payment only when the login-or-bind check passes and param holds a nonzero id. The
     * order uses the resource order type's ordinal.
     */
    fun goBuy() {
        if (ViewUtil.checkLoginOrBind(view.context())) {
            if (param != null && param!!.mediaId != 0) {
                val orderParam = OrderParam(param!!.mediaId, 3, 0.0, 1, 0, 0,
                    0, 0, 0, OrderType.ORDER_TYPE_RESOURCE.ordinal)
                PayActivity.open(view.context(), orderParam)
            }
        }
    }

    /**
     * Does nothing until the audio response has built shareInfo. A non-empty resBackgroundImage
     * picks the multi-card dialog; otherwise the plain share dialog is used. Each dialog is
     * created once and keeps the shareInfo it was built with, even if later responses replace
     * shareInfo.
     */
    fun shareOpt() {
        shareInfo?.let {
            AndroidKit.setPreference("share_type", 0)
            if (!TextUtils.isEmpty(shareInfo!!.resBackgroundImage)) {
                if (multipleCardDialog == null) {
                    multipleCardDialog = MultipleCardsShareDialog.newInstance(shareInfo, ShareDialog.ShareType.Share.ordinal)
                }
                if (!multipleCardDialog!!.isShow) {
                    if (multipleCardDialog != null) {
                        multipleCardDialog!!.show(view.baseActivity)
                    }
                }
            } else {
                if (shareDialog == null) {
                    shareDialog = ShareDialog.newInstance(shareInfo, shareType = ShareDialog.ShareType.Share.ordinal)
                }
                if (!shareDialog!!.isShow) {
                    if (shareDialog != null) shareDialog!!.show(view.baseActivity)
                }
            }
        }
    }

    /**
     * isCollected starts from the audio response's isCollect and changes only in the CollectModel
     * and DeleteCollectModel handlers.
     */
    override fun collect() {
        if (isCollected) {
            mCancelCollectedCall = Requestor.Media.cancelCollectAction("cont/collect/delete/1/" + mediaId)
        } else {
            mCollectedCall = Requestor.Media.collectAction("cont/collect/add", mediaId, 1)
        }
    }

    /**
     * Called at the end of handleProtocol(MediaModel), where the model is already set. The
     * ShareModel reply fills forwardId and compatUrl, which shareMiniProgram uses.
     */
    fun getForwardId() {
        val params = HashMap<String, Any?>()
        params["resourceType"] = 1
        params["contentId"] = mMediaModel?.id!!
        params["url"] = "/newDetails/" + mMediaModel?.id!!
        params["type"] = "2"
        shareRecordCall = Requestor.Media.shareAction("cont/forward/add/v2", params)
    }

    /**
     * Every AppletEvent on the bus starts a WeChat share, and each registered instance of this
     * class reacts to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppletEvent) {
        shareMiniProgram(SHARE_MEDIA.WEIXIN)
    }

    /**
     * The path carries the media id and forwardId, and compatUrl is passed to UMMin. If the
     * ShareModel reply has not arrived yet, forwardId is 0 and compatUrl is empty. shareManager's
     * listener receives the share result.
     */
    private fun shareMiniProgram(platform: SHARE_MEDIA) {
        if (shareInfo != null) {
            val path = "/pages/todayViewDetail/todayViewDetail?data=${mMediaModel?.id}&f=" + forwardId
            val min = UMMin(compatUrl)
            min.setTitle(shareInfo?.title ?: "")
            min.setDescription(shareInfo?.subTitle ?: "")
            min.setThumb(UMImage(view.baseActivity, shareInfo?.cover
                ?: ""))
            min.setPath(path)
            // 小程序原始id
            min.setUserName("gh_placeholder_id")
            ShareAction(view.baseActivity).withMedia(min)
                .setPlatform(platform)
                .setCallback(shareManager?.shareListener)
                .share()
        }
    }

    /**
     * Acts only on the reply to the current mAudioCall. It clears that call and the retry flag,
     * stores the model's fields, measures the duration, and then builds shareInfo and param from
     * the same reply. mDuration has to be set before it is saved and before appendAfterClear,
     * which both read it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        if (ret.needHandle(mAudioCall)) {
            mAudioCall = null
            audioRetried = false
            mMediaModel = ret
            paperId = ret.examPaperId
            mExamed = ret.examed
            mExamQuestionCount = ret.examQuestionCount
            recordTime = ret.currentTimes // 记录最后一次播放的时间，播放时从这一刻重新开始播放
            mDuration = getAudioTotalTime(ret).toLong()
            isCollected = ret.isCollect == 1
            view.setCollectState(isCollected)
            AndroidKit.setPreference("current_media_duration", mDuration)  // 记录当前播放总时长
            appendAfterClear(DateUtils.formatElapsedTime(0L))
            view.setBubbleComment(ret.commentCount)
            // Column 2 uses bgImage. Other columns use coverVertical, then cover, then an empty
            // string, whichever is the first non-empty one.
            val bgImage = if (ret.columnFirId == 2) {
                ret.bgImage
            } else if (!TextUtils.isEmpty(ret.coverVertical)) ret.coverVertical else if (!TextUtils.isEmpty(ret.cover)) ret.cover else ""
            shareInfo = ShareInfo(ret.title, ret.subtitle, bgImage, "",
                0, ret.id, 0, ret.leftNum,
                ret.columnFirId, 1, ret.shareImage ?: "")
            param = ActionParams(ret.isRights, ret.isSuperRights, ret.price, ret.memberPrice,
                ret.rightsType, ret.id, ret.id, 4, false, ret.leftNum,
                ret.isCollect, ret.commentCount)
            param?.let { view.switchBuyViewByRights(it) }
            view.loadHtmlText(ret)
            setBubbleInfo()
            view.loadGifVisible(View.GONE)

            getForwardId()
        }
    }

    /**
     * Shows homework state on the bubble. A nonzero mExamed shows a 12dp completed icon with no
     * text and no background. Otherwise the question count is shown on a count background, or the
     * bubble is hidden when the count is 0. setCompoundDrawables draws with the drawable's bounds,
     * so setBounds must be called first.
     */
    private fun setBubbleInfo() {
        if (view.bubbleView != null) {
            view.bubbleView!!.visibility = View.VISIBLE
            if (mExamed != 0) {
                view.bubbleView!!.text = ""
                val completeDrawable = view.context().resources.getDrawable(R.drawable.icon_home_complete)
                completeDrawable.setBounds(0, 0, view.context().resources.getDimension(R.dimen.dp_12).toInt(), view.context().resources.getDimension(R.dimen.dp_12).toInt())
                view.bubbleView!!.setCompoundDrawables(completeDrawable, null, null, null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.bubbleView!!.background = null
                } else view.bubbleView!!.setBackgroundDrawable(null)
            } else {
                if (mExamQuestionCount == 0) {
                    view.bubbleView!!.visibility = View.GONE
                } else {
                    view.bubbleView!!.text = mExamQuestionCount.toString()
                    val drawable = view.context().resources.getDrawable(R.drawable.shape_paper_count)
                    view.bubbleView!!.setCompoundDrawables(null, null, null, null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.bubbleView!!.background = drawable
                    } else view.bubbleView!!.setBackgroundDrawable(drawable)
                }
            }
        }

    }


    /**
     * Note saves and comment posts both reply with this type, so the two Call fields decide which
     * one it is. Only a note save clears the input and shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        if (ret.needHandle(saveNoteCall)) {
            saveNoteCall = null
            noteContent.text = null
            ToastEx.show("评论成功")
        } else if (ret.needHandle(mWriteCommentCall)) {
            mWriteCommentCall = null
        }
    }

    /**
     * This handler does not use needHandle: any HomeWorkModel that arrives while taskCall is set
     * is taken as its reply. Result 3 shows the message as a tip, result 1 opens the homework
     * dialog, and any other result only clears the call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.HomeWorkModel) {
        if (taskCall != null) {
            taskCall = null
            if (ret.result == 3) {
                val tip = ret.message
                HomeworkTipDialog.newInstance(tip).show(view.baseActivity)
            } else if (ret.result == 1) {
                HomeWorkDialog.newInstance(paperId.toString(), mExamed).show(view.baseActivity)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.ShareModel) {
        if (ret.needHandle(shareRecordCall)) {
            shareRecordCall = null
            forwardId = ret.forwardId
            // Joins the host, the media id, the current year-month from TimeUtil and the userId
            // read in init.
            compatUrl = Urls.host_url() + "/site/audioPage.html?url=/storyDetail/" + mMediaModel?.id + "&c=" + TimeUtil.getYearMonth() + "&u=" + userId
        }
    }

    /**
     * Recommend requests and comment-page requests both reply with this type, and the Call fields
     * tell them apart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (ret.needHandle(mRecommendCall)) {
            mRecommendCall = null
            view.updateRecommendInfo(ret.list)
        } else if (ret.needHandle(commentCall)) {
            commentCall = null
        }

    }

    /**
     * Only a reply to mCollectedCall flips the state to collected and shows the success toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.CollectModel) {
        if (ret.needHandle(mCollectedCall)) {
            mCollectedCall = null
            isCollected = true
            view.setCollectState(true)
            ToastEx.show(view.baseActivity.getResources()?.getString(R.string.collect_success))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.DeleteCollectModel) {
        // Only a reply to mCancelCollectedCall flips the state back and shows the cancel toast.
        if (ret.needHandle(mCancelCollectedCall)) {
            mCancelCollectedCall = null
            isCollected = false
            view.setCollectState(false)
            ToastEx.show(view.baseActivity.getResources()?.getString(R.string.collect_cancel))
        }
    }

    /**
     * Runs for every error on the bus, not just this object's calls. The toast and hiding the
     * loading gif happen whichever call failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(mAudioCall)) {
            mAudioCall = null
            // A failed audio request calls loadModelData once more, which reissues the audio and
            // recommend requests; a second failure in a row is not retried.
            if (!audioRetried) {
                audioRetried = true
                loadModelData()
            }
        }
        if (ret.needHandle(taskCall)) {
            taskCall = null
        }
        if (!TextUtils.isEmpty(ret.errorMsg)) {
            ToastEx.show(ret.errorMsg)
        }
        view.loadGifVisible(View.GONE)
    }


    /**
     * Starts loading the screen's data. A mediaId of 0 or less only hides the loading gif.
     */
    fun loadModelData() {
        if (mediaId > 0) {
            view.loadGifVisible(View.VISIBLE)
            getAudioResource()
            getRecommendInfo()
        } else {
            view.loadGifVisible(View.GONE)
        }
    }

    /**
     * Plays the given id, not the mediaId field, and leaves mediaId and the preferences unchanged.
     */
    override fun startPlayMediaId(mediaId: Int) {
        val controller = helper.transportControls
        controller?.playFromMediaId(mediaId.toString(), null)
    }

    override fun publishComment(commentContent: String) {
        postComment(commentContent)
    }

    /**
     * Updates currentPlayTime and the label without seeking; stopSeekTouch does the seek.
     */
    override fun progressChanged(progress: Int) {
        currentPlayTime = progress
        appendAfterClear(DateUtils.formatElapsedTime(progress.toLong() / 1000))
    }

    /**
     * Stops both timers only when a browser exists but is disconnected and the state is stopped.
     */
    override fun playEndWhenBackend(playbackState: PlaybackStateCompat) {
        if (null != helper.mediaBrowser && !helper.mediaBrowser!!.isConnected && playbackState.state == PlaybackStateCompat.STATE_STOPPED) {
            stopTimer()
            stopSeekbarUpdate()
        }
    }

    /**
     * A single buffer that appendAfterClear rebuilds and reuses.
     */
    private val mSeekFinalText = StringBuffer()
    private var startOrEndChangeText: String = "00:00"

    /**
     * Bound to the looper of the thread that builds this object, and receives the seekbar ticks.
     */
    private val mHandler = Handler()

    private val mUpdateProgressTask =
        Runnable { updateProgress(0) }

    private var mScheduleFuture: ScheduledFuture<*>? = null
    /**
     * Has one thread. release shuts it down, and it is not recreated afterwards.
     */
    private val mExecutorService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Seconds. It is the last played position from the server, used once on the first play.
     */
    private var recordTime = 0
    /**
     * Null until the first state arrives. The seek buttons force-unwrap it.
     */
    private var mLastPlaybackState: PlaybackStateCompat? = null
    private lateinit var mCurrentMediaItem: MediaBrowserCompat.MediaItem
    private var playFromIdStart = false
    /**
     * Total length in ms, 0 until the audio response arrives.
     */
    private var mDuration = 0L
    private var privateState = 1
    private var paperId = 0
    private var currentType: Int = 0
    private var mCurrentPlayUrl: String = ""   // 媒体文件地址
    private var userId: Int = 0
    private var compatUrl = ""
    private var forwardId: Int = 0
    private var mExamed = 0
    private var mCurrentArtUrl: String = ""
    private var mExamQuestionCount = 0
    private var mMediaModel: RetTypes.Media.MediaModel? = null
    /**
     * Null when no audio request is pending, which makes later replies to it ignored.
     */
    private var mAudioCall: Call<String>? = null
    // Set when a failed audio request was issued again; its success clears it.
    private var audioRetried = false
    private var taskCall: Call<String>? = null
    private var commentCall: Call<String>? = null
    private var saveNoteCall: Call<String>? = null
    private var mWriteCommentCall: Call<String>? = null
    private var mRecommendCall: Call<String>? = null
    private var mCollectedCall: Call<String>? = null
    private var mCancelCollectedCall: Call<String>? = null
    private var shareRecordCall: Call<String>? = null
    /**
     * Set only when the note sheet opens, and read by the NoteSaveModel handler.
     */
    private lateinit var noteContent: EditText
    /**
     * Last known position in ms, written by updateProgress and progressChanged.
     */
    private var currentPlayTime = 0

    private var shareInfo: ShareInfo? = null
    private var writeCommentDialog: WriteCommentDialog? = null
    private var multipleCardDialog: MultipleCardsShareDialog? = null
    private var shareDialog: ShareDialog? = null
    private var shareManager: UShareManager? = null

    private var timer: Timer? = null
    private var task: TimerTask? = null
    /**
     * Turns message 1 from the Timer thread into a play-time log on this handler's thread.
     */
    private val taskHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> recordPlayTimeLog()
            }
        }
    }

    private var selectedSpeedPosition = 1   //倍速的position
    /**
     * Labels for the speed sheet; init uses their indexes for selectedSpeedPosition.
     */
    private val speedList: ArrayList<String>
    private var selectedSpeed: Float = 1.0f
    private val mPauseDrawable: Drawable?
    private val mPlayDrawable: Drawable?
    private var isCollected: Boolean = false

    /**
     * Null until the audio response arrives. The rights checks show the buy tip only when it is
     * set.
     */
    private var param: ActionParams? = null

    /**
     * Stays the same for this object's lifetime and is sent with every play-time log.
     */
    private var playId: String = ""

    /**
     * Restores the saved speed and finds its label. A label matches if it contains the speed's
     * text, so 1.5 matches any label containing "1.5", and the normal label matches 1.0. When
     * several labels match the last one wins, and when none match the position stays 1. The helper
     * callback is set last, after both drawables exist.
     */
    init {
        userId = AndroidKit.getIntPreference("user_id", -1)
        EventBusUtil.register(this)
        playId = UUID.randomUUID().toString()
        selectedSpeed = AndroidKit.getFloatPreference("speed", 1.0f)
        speedList = ViewUtil.speedLabels
        speedList.forEachIndexed { index, s ->
            if (s.contains("${selectedSpeed}") || s == "正常倍数" && selectedSpeed == 1.0f) {
                selectedSpeedPosition = index
            }
        }
        shareManager = UShareManager(view.baseActivity)
        mPauseDrawable = ContextCompat.getDrawable(view.context(), R.drawable.icon_audio_pause1)
        mPlayDrawable = ContextCompat.getDrawable(view.context(), R.drawable.icon_audio_play1)
        helper.setCallback(this)
    }
}
