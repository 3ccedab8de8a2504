package com.pelbefen.century.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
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
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.adapter.DoubleSpeedAdapter
import com.pelbefen.century.app.AppApplication
import com.pelbefen.century.audio.AudioFileCache
import com.pelbefen.century.audio.AudioPlayService
import com.pelbefen.century.audio.MediaBrowserProvider
import com.pelbefen.century.audio.utils.LogHelper
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.CourseBuyTipDialog
import com.pelbefen.century.dialog.FeatureDialog
import com.pelbefen.century.dialog.HomeWorkDialog
import com.pelbefen.century.dialog.HomeworkTipDialog
import com.pelbefen.century.dialog.PlaybackListDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.PlayCompletion
import com.pelbefen.century.model.PlayEvent
import com.pelbefen.century.model.PlayTimePost
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.UpdateMediaData
import com.pelbefen.century.model.VAMediaInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.PlaySeekBar
import com.pelbefen.century.widget.ToolBarEx

import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * 音频/视频播放页面
 */
class VideoAudioPlayDetailActivity : BaseActivity(), MediaBrowserProvider,
        PlaybackListDialog.OnPlayCallback {

    /**
     * Built once in beforeSetContentView, connected in onStart or by the Mp3Model handler, and
     * disconnected in onStop; a later onStart connects it again and reruns connectToSession.
     */
    private var mMediaBrowser: MediaBrowserCompat? = null
    /**
     * Pending details request from loadModelData; handleProtocol(MediaModel) ignores any reply
     * that needHandle does not match to this call, and the field is cleared on a matching reply or
     * error.
     */
    private var mMediaCall: Call<String>? = null
    /**
     * Icon URL of the latest description passed to fetchImageAsync; the fetch callback compares
     * against it so that a late image for an earlier item can be told apart.
     */
    private var mCurrentArtUrl = ""
    /**
     * Visibility flag sent as "type" in saveNoteTask; the note dialog toggles it between 1 and 2
     * along with the lock icon, and being a field it keeps its value across dialog openings.
     */
    private var privateState = 1
    /**
     * Created from shareInfo in the toolbar action menu; when shareInfo is null the menu shows the
     * last dialog built, if any.
     */
    private var shareDialog: ShareDialog? = null
    /**
     * Rebuilt on every list button click with the current list and position; handlePlayCompletion
     * also moves its highlighted row.
     */
    private var playbackListDialog: PlaybackListDialog? = null
    /**
     * Last details reply; while it is non-null with isRights 0, the note, speed and task buttons
     * show CourseBuyTipDialog instead of acting, and while it is null they are not gated.
     */
    private var mMediaModel: RetTypes.Media.MediaModel? = null
    private var saveNoteCall: Call<String>? = null
    /**
     * Reused buffer for the "elapsed / total" label that appendAfterClear writes onto the seek
     * bar.
     */
    private var mSeekFinalText = StringBuffer()
    /**
     * Written by updateProgress and by every seek bar progress change; recordPlayTimeLog sends it
     * divided by 1000, and finishDownPage posts it in PlayTimePost.
     */
    private var currentPlayTime: Int = 0 // 当前播放位置（毫秒）
    private var mBubble  /* 气泡B */: TextView? = null
    /**
     * Current item ID; its string form is also the browser subscription key, and a value of 0 or
     * less makes setIntentContent finish the screen.
     */
    private var mAudioId: Int = 0        /* 媒体ID */
    /**
     * Latest state from the controller; updateProgress extrapolates from it, and the 15-second
     * skip buttons seek relative to its stored position.
     */
    private var mLastPlaybackState: PlaybackStateCompat? = null
    private var shareInfo: ShareInfo? = null
    /**
     * Playlist from the KEY_MEDIAS extra; configNoChapterInfo updates the matching entry in place
     * when fresher details arrive.
     */
    private var vaMediaInfoList: ArrayList<VAMediaInfo>? = null //列表播放

    /**
     * Item whose cover, title and purchase data are on screen; set by setAudioInfo, the previous
     * and next moves, and the list dialog's play callback.
     */
    private var currentVAMediaInfo: VAMediaInfo? = null
    private var mPreHolderImage: ImageView? = null           // 占位图
    private var mPauseDrawable: Drawable? = null
    private var mPlayDrawable: Drawable? = null

    /**
     * Index into getArray that the speed dialog highlights; it starts at 1, the normal speed
     * label.
     */
    private var selectedSpeedPosition: Int = 1
    /**
     * Set when playback is requested by media ID, or on a stop after a next move; the next
     * STATE_PLAYING runs updateKnowProgress once to restore saved progress and then clears it.
     */
    private var hasPlayFromMediaId: Boolean = false
    /**
     * Derived from the intent playlist in setIntentContent; chooses between fetching an mp3 URL
     * and reading the duration directly, and decides whether the play button on a stopped state
     * calls play() or resubscribes.
     */
    private var hasVideoChapter: Boolean = false  //是否有播放列表
    /**
     * Elapsed-time text last built by updateDuration, formatted by DateUtils.formatElapsedTime.
     */
    private var startOrEndChangeText: String = "00:00"// 实时播放时长记录
    /**
     * Children from the latest subscription result, replaced on each onChildrenLoaded; only index
     * 0 is ever played.
     */
    private var mAudioLists: ArrayList<MediaBrowserCompat.MediaItem> = arrayListOf()   // 播放列表
    private var mCurrentPlayUrl: String = ""      // 当前播放地址
    /**
     * hasPlayOpt treats only 1 and 2 as pending, so a stop that follows a previous move (0) clears
     * the progress instead of re-arming playback; STATE_PLAYING after a media-ID request resets it
     * to -1.
     */
    private var playOpt: Int = -1            // 播放列表操作：0 上一首，1 下一首，2 播放完成，-1 无
    private var playId: String = ""      //播放ID
    /**
     * Cached preference value; checkLoginState, setAudioInfo and loadModelData reread it, while
     * the note, speed, task, seek and share handlers read the cached value.
     */
    private var registed: Int = 0
    /**
     * Cached login flag with the same refresh rules as registed; 0 sends the user to
     * AccountActivity before most actions.
     */
    private var loginState: Int = 0
    /**
     * Set on STATE_ERROR; while true, updatePlaybackState returns at once on STATE_PLAYING, so the
     * loading overlay and play icon are not updated there.
     */
    private var playError: Boolean = false
    /**
     * Set on STATE_NONE and cleared when the controller connects and resubscribes; it is otherwise
     * only logged.
     */
    private var playNone: Boolean = false
    /**
     * Flipped in finishDownPage so that the stop caused by leaving the screen does not re-arm
     * playback in the STATE_STOPPED branch.
     */
    private var finishPage: Boolean = false
    /**
     * Purchase parameters passed to CourseBuyTipDialog, rebuilt by setCurrentPlayInfo and by
     * handleProtocol(MediaModel).
     */
    private var param: ActionParams? = null
    private var hasCreate: Boolean = false
    /**
     * Total length in milliseconds; it sets the seek bar maximum and the total half of the time
     * label, and it gates the browser connection in the Mp3Model handler.
     */
    private var mDuration: Long = 0
    /**
     * Exam paper ID of the current item, sent with the homework request and passed to
     * HomeWorkDialog.
     */
    private var paperId: Int = 0
    /**
     * Not read in this class.
     */
    private var currentState: Int = 0
    private var taskCall: Call<String>? = null
    private var mExamed: Int = 0
    private var mExamQuestionCount: Int = 0
    /**
     * From KEY_IS_RUN; when true, previous, next and completion first fetch details through
     * loadModelData, and handleProtocol(MediaModel) then performs the move chosen by playOpt.
     */
    private var withRun: Boolean = false
    /**
     * Index of currentVAMediaInfo in vaMediaInfoList, -1 until setAudioInfo finds a match; it is
     * posted back in PlayTimePost when the screen closes.
     */
    var currentPlayPos = -1
    /**
     * Sent as resourceType with saved notes.
     */
    private var currentType: Int = 0
    /**
     * Copied from the KEY_PLAY_STATE extra when present.
     */
    private var playState: Int = 0
    private var clickPause: Boolean = false //是否是点击来播放的
    /**
     * Recreated by startTimer after stopTimer cancels it, since a cancelled Timer cannot schedule
     * again.
     */
    private var timer: Timer? = null
    /**
     * Replaced on every startTimer call, because a TimerTask can be scheduled only once.
     */
    private var task: TimerTask? = null
    /**
     * True when cachePlayIdIfNeed found the stored "audio_id" equal to mAudioId; it decides
     * whether saved progress is restored and whether "has_close" is set.
     */
    private var samePlayingAudio: Boolean = false   //是否是同一首歌

    /**
     * A single thread drives the seek bar ticks. After a shutdown onStart replaces it, unless the
     * activity is gone.
     */
    private var mExecutorService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Handle of the running seek bar tick, kept so the next schedule or stop can cancel it.
     */
    private var mScheduleFuture: ScheduledFuture<*>? = null
    /**
     * Created on the main thread with the activity, so posts from the executor thread run where
     * views can be touched.
     */
    private val mHandler = Handler()
    /**
     * One seek bar tick with no skip offset, posted to mHandler by the executor.
     */
    private val mUpdateProgressTask = Runnable {
        println("TAG    VideoAudio  updateProgress ->  Runnable -> ")
        updateProgress(0)
    }

    /**
     * Registered in connectToSession and unregistered in onStop, so controller updates reach the
     * views only while the screen is started.
     */
    private val mCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            println("TAG    VideoAudio  mCallback --> onPlaybackStateChanged  <--")
            updatePlaybackState(state)
        }

        // Metadata only feeds the art cache; the duration and time label are refreshed whether or
        // not metadata is present.
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (metadata != null) {
                updateMediaDescription(metadata.description)
            }
            println("TAG    VideoAudio  mCallback --> onMetadataChanged  <--")
            updateDuration()
        }
    }

    /**
     * Cancels any earlier tick first so only one repeating job runs; the first tick comes after
     * 100 ms and later ones every 1000 ms, and after a shutdown of the executor nothing is
     * scheduled until onStart replaces it.
     */
    private fun scheduleSeekbarUpdate() {
        stopSeekbarUpdate()
        if (!mExecutorService.isShutdown) {
            // The executor thread only posts to mHandler; the seek bar is updated on the main
            // thread.
            mScheduleFuture = mExecutorService.scheduleAtFixedRate({
                mHandler.post(mUpdateProgressTask)
            }, PROGRESS_UPDATE_INITIAL_INTERVAL, PROGRESS_UPDATE_INTERNAL,
                    TimeUnit.MILLISECONDS)
        }
    }

    /**
     * cancel(false) lets a tick already running finish, and a post already queued on mHandler
     * still moves the bar once.
     */
    private fun stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            mScheduleFuture!!.cancel(false)
        }
    }

    /**
     * Estimates the position from the last reported state instead of querying the controller.
     * Example: position 30000 ms, last update 2000 ms ago at speed 1.5 gives 33000 ms; an offset
     * of -15000 then puts 18000 on the bar. A paused state uses its stored position unchanged, and
     * with no state yet nothing happens.
     */
    private fun updateProgress(offsetMs: Int) {
        if (mLastPlaybackState == null) {
            return
        }
        var currentPosition: Long = mLastPlaybackState!!.position
        if (mLastPlaybackState!!.state != PlaybackStateCompat.STATE_PAUSED) {
            // Calculate the elapsed time between the last position update and now and unless
            // paused, we can assume (delta * speed) + current position is approximately the
            // latest position. This ensure that we do not repeatedly call the getPlaybackState()
            // on MediaControllCompat.
            val timeDelta = SystemClock.elapsedRealtime() -
                    mLastPlaybackState!!.lastPositionUpdateTime
            println("TAG    VideoAudio  updateProgress ->  timeDelta -> $timeDelta")
            println("TAG    VideoAudio  updateProgress ->  mLastPlaybackState.position -> ${mLastPlaybackState!!.position}")
            currentPosition += (timeDelta * mLastPlaybackState!!.playbackSpeed).toLong()
            // Stopped and none states report no meaningful position, so the bar goes back to the
            // start before any skip offset is added.
            if (mLastPlaybackState!!.state == PlaybackStateCompat.STATE_STOPPED || mLastPlaybackState!!.state == PlaybackStateCompat.STATE_NONE) {
                currentPosition = 0
            }
        }
        // offsetMs is the extra offset from the skip buttons (+15000 or -15000 ms).
        // currentPlayTime is also what the play-time log reports, in seconds.
        currentPlayTime = currentPosition.toInt() + offsetMs
        findViewById<PlaySeekBar>(R.id.play_seekbar).progress = currentPlayTime
    }

    /**
     * Wrapper over samePlayingAudio, read when deciding whether saved progress is restored.
     */
    private fun audioPlaying(): Boolean = samePlayingAudio
    /**
     * Runs recordPlayTimeLog on the main thread when the Timer task sends message 1; other message
     * codes are ignored.
     */
    private val taskHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    recordPlayTimeLog()
                }
            }
        }
    }

    /**
     * On connection, builds the controller from the browser's session token; only RemoteException
     * is caught here.
     */
    private val mConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            try {
                println("TAG    VideoAudio   open here111")
                mMediaBrowser?.apply { connectToSession(sessionToken) }
            } catch (e: RemoteException) {
                LogHelper.e(TAG, e, "could not connect media controller")
            }
        }
    }

    /**
     * Order matters: the controller is attached to the activity before callbacks are registered so
     * getMediaController finds it, and mLastPlaybackState is stored before updateDuration, which
     * returns early while it is null. The seek bar ticker starts only if the service is already
     * playing or buffering, and the subscription for the current ID is made last.
     */
    @Throws(RemoteException::class)
    private fun connectToSession(token: MediaSessionCompat.Token) {
        val mediaController = MediaControllerCompat(this, token)
        MediaControllerCompat.setMediaController(this, mediaController)
        mediaController.registerCallback(mCallback)
        println("TAG    VideoAudio   ->  connectToSession  ->  1111")
        val state = mediaController.playbackState
        mLastPlaybackState = state
        updateDuration()
        updatePlaybackState(state)

        val metadata = mediaController.metadata
        if (metadata != null) {
            updateMediaDescription(metadata.description)
        }
        println("TAG    VideoAudio  connectToSession -> > audioPlay() ->>> ${audioPlaying()})")
        println("TAG    VideoAudio   ->  connectToSession -> 2222")
        // Paused, stopped or missing states leave the bar where updateDuration put it.
        if (state != null && (state.state == PlaybackStateCompat.STATE_PLAYING ||
                        state.state == PlaybackStateCompat.STATE_BUFFERING)) {
            scheduleSeekbarUpdate()
        }

        onMediaControllerConnected()
    }

    /**
     * Each load replaces the stored list and starts only the first child, and only when it is
     * playable. Setting hasPlayFromMediaId makes the next STATE_PLAYING restore saved progress,
     * and the ten-second log timer starts at the same moment. Any throwable is logged instead of
     * thrown.
     */
    private val mSubscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            try {
                LogHelper.d(TAG,
                        "fragment onChildrenLoaded, parentId=$parentId  count=${children.size}")
                if (mAudioLists.size > 0) {
                    mAudioLists.clear()
                }
                mAudioLists.addAll(children)

                val mediaController = MediaControllerCompat.getMediaController(this@VideoAudioPlayDetailActivity)
                val controls = mediaController.transportControls
                if (mAudioLists.size > 0) {
                    val item = mAudioLists[0]
                    if (item.isPlayable) {
                        println("TAG    VideoAudio   mSubscriptionCallback    onChildrenLoaded -->> go access")
                        controls.playFromMediaId(item.mediaId, null)
                        hasPlayFromMediaId = true
                        startTimer()
                        findViewById<ImageView>(R.id.audio_play).setImageDrawable(mPlayDrawable)
                    }
                }
            } catch (t: Throwable) {
                LogHelper.e(TAG, "Error on childrenloaded", t)
            }

        }

        // A failed subscription only logs and shows a toast; the loading overlay stays as it is.
        override fun onError(id: String) {
            LogHelper.e(TAG, "browse fragment subscription onError, id=$id")
            ToastEx.show("加载item错误！")
        }
    }

    /**
     * Runs before the layout exists, so setIntentContent here only reads extras and preferences
     * and may call finish for an ID of 0 or less; the browser is built once and reused across
     * restarts.
     */
    override fun beforeSetContentView(savedInstanceState: Bundle?) {
        super.beforeSetContentView(savedInstanceState)
        if (mMediaBrowser == null) {
            mMediaBrowser = MediaBrowserCompat(
                    this,
                    ComponentName(this, AudioPlayService::class.java),
                    mConnectionCallback,
                    null)
        }

        mPauseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_v_a_pause)
        mPlayDrawable = ContextCompat.getDrawable(this, R.drawable.ic_v_a_play)

        println("TAG    VideoAudio   onCreate  setIntentContent mediaId  --->")
        setIntentContent()
    }

    /**
     * Reloads both cached flags from preferences; 0 means not logged in or not registered.
     */
    private fun getLoginRegisterState() {
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)
    }

    /**
     * True only for next (1) and completion (2); previous (0) and none (-1) return false.
     */
    private fun hasPlayOpt(): Boolean = playOpt > 0

    /**
     * Wires every control; playback actions go through the controller's transport controls, and
     * the screen starts with the loading overlay shown until playback begins.
     */
    override fun init(savedInstanceState: Bundle?) {
        println("TAG    VideoAudio   Audio   onCreate")
        configToolBar()
        mBubble = getMHelper()?.getView(R.id.bubble)
        mPreHolderImage = getMHelper()?.getView(R.id.play_image)
        /* 操作相关 */
        getMHelper()?.setClick(R.id.audio_play) {
            // Needs a controller and a known state; with either missing the click does nothing,
            // otherwise the toggle depends on the current state.
            if (!checkLoginState()) return@setClick
            val mediaController = MediaControllerCompat.getMediaController(this)
            mediaController?.let {
                mediaController.playbackState?.let {
                    AndroidKit.setPreference("audio_init_play", false)
                    controlPlayState(it)
                }
            }
        }

        getMHelper()?.setClick(R.id.audio_previous_iv) {
            if (!checkLoginState()) return@setClick
            // AntiShakeUtil drops rapid repeat clicks on the same view before the playlist moves.
            val view = getMHelper()?.getView<View>(R.id.audio_previous_iv)
            if (AntiShakeUtil.isInvalidClick(view!!)) return@setClick
            playOpt = 0
            clickPause = false
            // With withRun, details are fetched first and handleProtocol(MediaModel) calls
            // playPreviousItem because playOpt is 0.
            if (withRun) {
                loadModelData()
            } else {
                playPreviousItem()
            }
        }

        // Same flow as previous with playOpt 1, so the details reply calls playNextItem(false).
        getMHelper()?.setClick(R.id.audio_next_iv) {
            if (!checkLoginState()) return@setClick
            val view = getMHelper()?.getView<View>(R.id.audio_next_iv)
            if (AntiShakeUtil.isInvalidClick(view!!)) return@setClick
            playOpt = 1
            clickPause = false
            if (withRun) {
                loadModelData()
            } else {
                clickPause = false
                playNextItem(false)
            }
        }

        // Seeks from the last reported position, not the extrapolated one. Example: a stored
        // position of 40000 ms seeks to 25000; a stored 10000 ms passes -5000 to seekTo. The bar
        // moves at once through updateProgress(-15000).
        findViewById<ImageView>(R.id.half_back).setOnClickListener {
            var currentPosition: Long = mLastPlaybackState?.position ?: return@setOnClickListener
            currentPosition -= 15 * 1000
            val mediaController = MediaControllerCompat.getMediaController(this)
            mediaController?.let {
                val controls = mediaController.transportControls
                controls?.let {
                    controls.seekTo(currentPosition)
                    updateProgress(-15 * 1000)
                }
            }
        }

        // Mirror of the back button: a stored 40000 ms seeks to 55000 and the bar is moved with
        // updateProgress(15000).
        findViewById<ImageView>(R.id.half_go_forward).setOnClickListener {
            var currentPosition: Long = mLastPlaybackState?.position ?: return@setOnClickListener
            currentPosition += 15 * 1000
            val mediaController = MediaControllerCompat.getMediaController(this)
            mediaController?.let {
                val controls = mediaController.transportControls
                controls?.let {
                    controls.seekTo(currentPosition)
                    updateProgress(15 * 1000)
                }
            }
        }

        findViewById<PlaySeekBar>(R.id.play_seekbar).setMIndicatorSeekBarChangeListener(object : PlaySeekBar.OnIndicatorSeekBarChangeListener {
            // Seeks to the dragged value and restarts ticks only while playing; in any other state
            // the bar keeps the dragged value and ticks stay stopped from onStartTrackingTouch.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                println("TAG    VideoAudio   onStopTrackingTouch -> <-- ")
                if (mLastPlaybackState != null &&
                        mLastPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    val controls = MediaControllerCompat.getMediaController(this@VideoAudioPlayDetailActivity).transportControls
                    controls?.let {
                        controls.seekTo(seekBar?.progress?.toLong()!!)
                        scheduleSeekbarUpdate()
                    }
                }
            }

            // Uses the cached flags; when logged out it returns without stopping ticks, and when
            // unregistered it opens phone login instead of starting the drag.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                println("TAG    VideoAudio   onStartTrackingTouch -> <-- ")
                if (loginState == 0) return
                if (registed == 0) {
                    AccountActivity.openToType(this@VideoAudioPlayDetailActivity, "account_login_phone")
                    return
                }
                stopSeekbarUpdate()
            }

            // Fires for user drags and for programmatic updates alike, so the label always follows
            // the bar. Example: progress 75000 formats 75 seconds as "01:15", shown as "01:15 /
            // total".
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                println("TAG    VideoAudio   onProgressChanged ->  progress -> $progress")
                currentPlayTime = progress
                val changeSeconds = DateUtils.formatElapsedTime(progress.toLong() / 1000).toString()
                appendAfterClear(changeSeconds)
            }
        })

        // The dialog is rebuilt each click with the current list and position, then shown if the
        // new instance is not already showing.
        getMHelper()?.setClick(R.id.btn_list) {
            playbackListDialog = PlaybackListDialog.newInstance(vaMediaInfoList, currentPlayPos)
            if (playbackListDialog!!.isShow()?.not()!!) {
                playbackListDialog?.show(this)
            }
        }

        // Login and registration come first, then the purchase check; only then does the note
        // sheet open.
        getMHelper()?.setClick(R.id.btn_note) {
            if (loginState == 0) {
                AccountActivity.open(this)
                return@setClick
            } else if (registed == 0) {
                AccountActivity.openToType(this, "account_login_phone")
                return@setClick
            }

            if (mMediaModel != null && mMediaModel?.isRights == 0) {
                if (param != null) {
                    CourseBuyTipDialog.newInstance(param!!).show(this)
                }
                return@setClick
            }

            showMaterialNoteView(BottomSheet(LayoutMode.WRAP_CONTENT))
        }

        // Same login and purchase gates as the note button before the speed sheet opens.
        getMHelper()?.setClick(R.id.btn_speed) {
            if (loginState == 0) {
                AccountActivity.open(this)
                return@setClick
            } else if (registed == 0) {
                AccountActivity.openToType(this, "account_login_phone")
                return@setClick
            }
            if (mMediaModel != null && mMediaModel?.isRights == 0) {
                if (param != null) {
                    CourseBuyTipDialog.newInstance(param!!).show(this)
                }
                return@setClick
            }
            showMaterialDoubleSpeedView(BottomSheet(LayoutMode.WRAP_CONTENT))
        }

        // Same gates again; the homework dialog is chosen later by the HomeWorkModel reply.
        getMHelper()?.setClick(R.id.btn_task) {
            if (loginState == 0) {
                AccountActivity.open(this)
                return@setClick
            } else if (registed == 0) {
                AccountActivity.openToType(this, "account_login_phone")
                return@setClick
            }
            if (mMediaModel != null && mMediaModel?.isRights == 0) {
                if (param != null) {
                    CourseBuyTipDialog.newInstance(param!!).show(this)
                }
                return@setClick
            }
            homeWorkTask()
        }

        // The overlay also disables every control; it is hidden by STATE_PLAYING, a locked
        // previous item or an error reply.
        loadGifVisible(View.VISIBLE)
        setAudioInfo()
    }

    /**
     * Rereads the flags first, so a login finished on another screen is seen here; returns false
     * after opening the login or phone-binding screen.
     */
    private fun checkLoginState(): Boolean {
        getLoginRegisterState()
        if (loginState == 0) {
            AccountActivity.open(this)
            return false
        } else if (registed == 0) {
            AccountActivity.openToType(this, "account_login_phone")
            return false
        }
        return true
    }

    /**
     * Steps back with wrap-around: at index 0 of 5 items it moves to 4. A locked item (playPower
     * 1) shows the buy tip and resets to index 0 with the overlay hidden; otherwise the current
     * playback is stopped, saved progress is zeroed, "has_close" is set and the browser
     * resubscribes to the new ID.
     */
    private fun playPreviousItem() {
        hasPlayFromMediaId = false
        loadGifVisible(View.VISIBLE)
        val mediaList = vaMediaInfoList
        if (mediaList != null && mediaList.size > 0) {
            currentPlayPos--
            if (currentPlayPos < 0) {
                currentPlayPos = mediaList.size - 1
            }
            currentVAMediaInfo = mediaList[currentPlayPos]
            if (currentVAMediaInfo?.playPower == 1) {
                if (param != null) {
                    CourseBuyTipDialog.newInstance(param!!).show(this)
                }
                currentPlayPos = 0
                currentVAMediaInfo = mediaList[currentPlayPos]
                loadGifVisible(View.GONE)
            } else {
                setCurrentPlayInfo(currentVAMediaInfo!!)
                mAudioId = currentVAMediaInfo!!.id
                cachePlayIdIfNeed()
                stopPlay()
                AndroidKit.setPreference("current_play_progress", 0f)
                AndroidKit.setPreference("has_close", true)
                subscribeBrowser()
            }
        }
    }

    /**
     * Steps forward with wrap-around: at index 4 of 5 it moves to 0, and if that item is locked it
     * steps back to 4 after the buy tip. When complete is true playback has already ended, so
     * stopPlay is skipped; the overlay is shown only on the unlocked path.
     */
    private fun playNextItem(complete: Boolean) {
        hasPlayFromMediaId = false
        val mediaList = vaMediaInfoList
        if (mediaList != null && mediaList.size > 0) {
            currentPlayPos++
            if (currentPlayPos >= mediaList.size) {
                currentPlayPos = 0
            }
            currentVAMediaInfo = mediaList[currentPlayPos]
            if (currentVAMediaInfo?.playPower == 1) {
                if (param != null) {
                    CourseBuyTipDialog.newInstance(param!!).show(this)
                }
                // 回到上一个位置（从列表开头回绕到末尾）
                currentPlayPos = if (currentPlayPos > 0) currentPlayPos - 1 else mediaList.size - 1
                currentVAMediaInfo = mediaList[currentPlayPos]
            } else {
                loadGifVisible(View.VISIBLE)
                setCurrentPlayInfo(currentVAMediaInfo!!)
                mAudioId = currentVAMediaInfo!!.id
                cachePlayIdIfNeed()
                if (!complete) {
                    stopPlay()
                }
                AndroidKit.setPreference("current_play_progress", 0f)
                AndroidKit.setPreference("has_close", true)
                subscribeBrowser()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        println("TAG    VideoAudio   AudioPlayDetailActivity   onResume")
    }

    override fun onPause() {
        super.onPause()
        println("TAG    VideoAudio   AudioPlayDetailActivity   onPause")
    }

    /**
     * Maps the state to the opposite action. A stopped item with chapters is restarted with
     * play(); without chapters the browser resubscribes so the service loads it again. Paused
     * resumes, while playing or buffering pauses and stops both the log timer and the seek ticks.
     */
    private fun controlPlayState(state: PlaybackStateCompat) {
        val mediaController = MediaControllerCompat.getMediaController(this)
        val controls = mediaController.transportControls
        when (state.state) {
            PlaybackStateCompat.STATE_STOPPED -> if (hasVideoChapter) {// stopped
                controls.play()
                startTimer()
                scheduleSeekbarUpdate()
            } else {
                hasPlayFromMediaId = false
                loadGifVisible(View.VISIBLE)
                AndroidKit.setPreference("current_play_progress", 0f)
                AndroidKit.setPreference("has_close", true)
                subscribeBrowser()
            }
            PlaybackStateCompat.STATE_PAUSED -> {// paused
                startTimer()
                controls.play()
                scheduleSeekbarUpdate()
            }
            PlaybackStateCompat.STATE_PLAYING -> {  // playing
                stopTimer()
                controls.pause()
                stopSeekbarUpdate()
            }
            PlaybackStateCompat.STATE_BUFFERING -> {  // buffering
                stopTimer()
                controls.pause()
                stopSeekbarUpdate()
            }
            else -> LogHelper.d(TAG, "onClick with state ", state.state)
        }
    }

    /**
     * Only stores the pending call; handleProtocol(HomeWorkModel) picks the dialog once the reply
     * arrives.
     */
    private fun homeWorkTask() {
        taskCall = Requestor.Media.homeWorkAction("univ/exam/paper/questionList", paperId.toString())
    }

    /**
     * The adapter receives the labels and the stored index; a click keeps the new index for the
     * next opening and sends the speed to the service through the transport controls.
     */
    private fun showMaterialDoubleSpeedView(dialogBehavior: DialogBehavior = ModalDialog) {
        val dialog = MaterialDialog(this, dialogBehavior)
        dialog.customView(R.layout.custom_speed_view, scrollable = true, noVerticalPadding = true).show()
        val customView = dialog.getCustomView()
        val btn_close = customView.findViewById<TextView>(R.id.btn_close)
        val speed_rv = customView.findViewById<RecyclerView>(R.id.speed_rv)
        btn_close.setOnClickListener { dialog.dismiss() }
        speed_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = DoubleSpeedAdapter(this, getArray(), selectedSpeedPosition)
        adapter.clickSpeedListener = (object : DoubleSpeedAdapter.OnClickSpeedListener {
            override fun clickSpeed(speed: Float, selectedPosition: Int) {
                selectedSpeedPosition = selectedPosition
                val mediaController = MediaControllerCompat.getMediaController(this@VideoAudioPlayDetailActivity)
                val controls = mediaController.transportControls
                controls?.let {
                    controls.setPlaybackSpeed(speed)
                }
            }
        })
        speed_rv.adapter = adapter
    }

    /**
     * Labels in the order that selectedSpeedPosition indexes; index 1 is the normal speed.
     */
    fun getArray(): ArrayList<String> {
        val array = ArrayList<String>()
        array.add("0.75倍数")
        array.add("正常倍数")
        array.add("1.25倍数")
        array.add("1.5倍数")
        array.add("2.0倍数")
        return array
    }

    /**
     * The lock icon toggles privateState, the counter shows the content length after each edit,
     * and save sends the title and content as typed; the sheet does not close itself on save.
     */
    private fun showMaterialNoteView(dialogBehavior: DialogBehavior = ModalDialog) {
        val dialog = MaterialDialog(this, dialogBehavior)
        dialog.customView(R.layout.custom_note_view, scrollable = true, noVerticalPadding = true).show()
        val customView = dialog.getCustomView()
        val saveTxt = customView.findViewById<TextView>(R.id.save)
        val note_title = customView.findViewById<EditText>(R.id.note_title)
        val saveContent = customView.findViewById<EditText>(R.id.note_content)
        val countTxt = customView.findViewById<TextView>(R.id.count)
        val seeFeatureTxt = customView.findViewById<TextView>(R.id.see_featured_note)
        val private_iv = customView.findViewById<ImageView>(R.id.iv_private)
        private_iv.setOnClickListener {
            if (privateState == 1) {
                private_iv.setImageDrawable(resources.getDrawable(R.drawable.ic_public))
                privateState = 2
            } else {
                private_iv.setImageDrawable(resources.getDrawable(R.drawable.ic_private))
                privateState = 1
            }
        }
        saveContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // 显示已输入的字数
                countTxt.text = (s?.length ?: 0).toString()
            }
        })
        seeFeatureTxt.setOnClickListener {
            FeatureDialog.newInstance(mAudioId.toString(), 0).show(this)
        }
        saveTxt.setOnClickListener {
            val titleStr = note_title.text.toString()
            val contentStr = saveContent.text.toString()
            saveNoteTask(titleStr, contentStr)
        }
    }

    /**
     * Sends the current item ID, type and visibility flag; the NoteSaveModel handler shows the
     * success toast.
     */
    private fun saveNoteTask(title: String, noteContent: String) {
        val params = HashMap<String, Any>()
        params["resourceId"] = mAudioId
        params["resourceType"] = currentType
        params["type"] = privateState
        params["note"] = noteContent
        params["title"] = title
        saveNoteCall = Requestor.Media.saveNoteAction("cont/note/add", params)
    }

    /**
     * setIntentContent reads the activity's intent property, while the description refresh uses
     * the delivered intent directly.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        println("TAG    VideoAudio   onNewIntent  setIntentContent mediaId --->")
        setIntentContent()
        updateFromParams(intent)
    }

    /**
     * Only an intent carrying a current description refreshes the art cache.
     */
    private fun updateFromParams(intent: Intent?) {
        if (intent != null && intent.hasExtra(EXTRA_CURRENT_MEDIA_DESCRIPTION)) {
            val description = intent.getParcelableExtra<MediaDescriptionCompat>(EXTRA_CURRENT_MEDIA_DESCRIPTION)
            if (description != null) {
                updateMediaDescription(description)
            }
        }
    }

    /**
     * Does nothing without a non-empty playlist. With chapters it takes the entry whose id equals
     * mAudioId and records its index; without a match currentVAMediaInfo keeps its earlier value.
     * Without chapters the first entry is used. The list and skip controls are shown for
     * columnFirId 5 or 60, or when withRun is set.
     */
    private fun setAudioInfo() {
        getLoginRegisterState()
        println("TAG    setAudioInfo -->  ${vaMediaInfoList?.size}")

        if (vaMediaInfoList == null) return
        if (vaMediaInfoList!!.size > 0) {
            val vaMediaInfoList = vaMediaInfoList
            if (vaMediaInfoList != null) {
                if (hasVideoChapter) {
                    for ((position, vaMInfo: VAMediaInfo) in vaMediaInfoList.withIndex()) {
                        if (vaMInfo.id == mAudioId) {
                            println("TAG    setAudioInfo --> vaMInfo.id -->>  ${vaMInfo.id}")
                            println("TAG    setAudioInfo -->  mAudioId  -->>> ${mAudioId}")
                            currentPlayPos = position
                            currentVAMediaInfo = vaMInfo
                            break
                        }
                    }
                } else {
                    currentVAMediaInfo = vaMediaInfoList[0]
                }

                currentVAMediaInfo?.let {
                    if (it.columnFirId == 5 || withRun || it.columnFirId == 60) {
                        findViewById<TextView>(R.id.btn_list).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.audio_previous_iv).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.audio_next_iv).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.btn_list).visibility = View.GONE
                        findViewById<ImageView>(R.id.audio_previous_iv).visibility = View.GONE
                        findViewById<ImageView>(R.id.audio_next_iv).visibility = View.GONE
                    }
                    hasCreate = true
                    setCurrentPlayInfo(it)
                }
            }
        }
    }

    /**
     * With chapters the duration waits for the getMp3Url reply, whose handler connects the
     * browser; without chapters it is read at once from the item's own URL. It also saves a
     * PlayEvent as JSON under "play_info" and rebuilds the share and purchase data.
     */
    private fun setCurrentPlayInfo(vaMediaInfo: VAMediaInfo) {
        ImageUtil.setImage(null, this, null, mPreHolderImage!!, vaMediaInfo.coverVertical, R.drawable.ic_default_audio)
        paperId = vaMediaInfo.examPaperId
        mExamed = vaMediaInfo.examed
        println("TAG     VideoPlay   mExamed  -->> $mExamed")
        mExamQuestionCount = vaMediaInfo.examQuestionCount
        println("TAG     VideoPlay   vaMediaInfo.videoUrl  -->> ${vaMediaInfo.videoUrl}")
        if (hasVideoChapter) {
            setCall(Requestor.Media.getMp3Url("cont/resource/getMp3Url", vaMediaInfo.videoUrl))
        } else {
            setPlayDuration("")
        }
        val playEvent = PlayEvent(vaMediaInfo.resourceId, vaMediaInfo.id, false)
        AndroidKit.setPreference("play_info", Gson().toJson(playEvent))
        findViewById<TextView>(R.id.listen_book_name).text = vaMediaInfo.title
        findViewById<TextView>(R.id.listen_book_desc).text = vaMediaInfo.subtitle

        // Image choice order: bgImage for the weekly listening column, then a non-empty vertical
        // cover, then the cover, else an empty string.
        val mShareImage = when {
            vaMediaInfo.columnFirId == FunctionHelper.ColumnFirId_Weekly_Listening -> vaMediaInfo.bgImage
            !vaMediaInfo.coverVertical.isNullOrEmpty() -> vaMediaInfo.coverVertical
            !vaMediaInfo.cover.isNullOrEmpty() -> vaMediaInfo.cover
            else -> ""
        }
        shareInfo = ShareInfo(vaMediaInfo.title, vaMediaInfo.subtitle, mShareImage, "", 0,
                vaMediaInfo.resourceId, 0, vaMediaInfo.leftNum, vaMediaInfo.columnFirId, 1,
                vaMediaInfo.shareImage ?: "")
        param = ActionParams(vaMediaInfo.isRights, vaMediaInfo.isSuperRights,
                vaMediaInfo.price,
                vaMediaInfo.memberPrice,
                vaMediaInfo.rightsType,
                vaMediaInfo.id,
                vaMediaInfo.id,
                4,
                hasVideoChapter,
                vaMediaInfo.leftNum,
                0, 0, 0)
        setBubbleInfo()
    }

    /**
     * Reads the duration, resets the label to "00:00 / total" and rewrites the total. Example:
     * 3725000 ms formats as "1:02:05"; the last colon becomes 分 giving "1:02分05", the remaining
     * colon becomes 小时, and 秒 | 管理 is appended. For 125000 ms, "02:05" becomes "02分05秒 | 管理".
     * Needs currentVAMediaInfo to be set.
     */
    private fun setPlayDuration(downloadUrl: String) {
        mDuration = getAudioTotalTime(currentVAMediaInfo!!, downloadUrl).toLong()
        println("TAG    VideoAudio   VideoAudioPlayDetailActivity  ->  Media.MediaModel ---> $mDuration  ---- ")
        AndroidKit.setPreference("current_media_duration", mDuration)
        val changeSeconds = DateUtils.formatElapsedTime(0).toString()
        appendAfterClear(changeSeconds)
        var totalTimeStr = DateUtils.formatElapsedTime(mDuration / 1000).toString()
        if (totalTimeStr.contains(":")) {
            // "时:分:秒" 转成 "x小时x分x秒"
            val lastColon = totalTimeStr.lastIndexOf(':')
            val minuteStr = totalTimeStr.replaceRange(lastColon, lastColon + 1, "分")
            totalTimeStr = (if (minuteStr.contains(":")) minuteStr.replace(":", "小时") else minuteStr) + "秒 | 管理"
        }
        findViewById<TextView>(R.id.listen_book_total_time).text = totalTimeStr
    }

    /**
     * Registers on the bus so the handleProtocol subscribers start receiving replies.
     */
    override fun afterSetContentView(savedInstanceState: Bundle?) {
        super.afterSetContentView(savedInstanceState)
        register_bus()
    }

    /**
     * IDs of 0 or less are treated as missing.
     */
    private fun illegalId(): Boolean {
        return mAudioId <= 0
    }

    /**
     * Pauses and detaches only the first floating player view from the window manager, then
     * empties the whole list.
     */
    fun removeFloatWindow() {
        val wm = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (AppApplication.mSuperPlayerViews != null && AppApplication.mSuperPlayerViews.size > 0) {
            println("TAG    VideoAudio  ------  onActivityPaused 111111  ---")
            AppApplication.mSuperPlayerViews[0]?.onPause()
            wm.removeView(AppApplication.mSuperPlayerViews[0]?.controlFloatView)
            AppApplication.mSuperPlayerViews.clear()
        }
    }

    /**
     * Marks "covert_page" true, which finishDownPage sets back to false. Each playlist entry
     * overwrites hasVideoChapter, so the last entry that matches a branch decides. Example:
     * resourceId 7 with id 0 gives false, then resourceId 0 with id 3 gives true; entries with
     * both 0 change nothing. A new playId is made on every call.
     */
    private fun setIntentContent() {
        AndroidKit.setPreference("covert_page", true)
        if (intent.hasExtra(KEY_IS_RUN)) {
            withRun = intent.getBooleanExtra(KEY_IS_RUN, false)
        }

        if (intent.hasExtra(KEY_MEDIAS)) {
            vaMediaInfoList = intent.getParcelableArrayListExtra<VAMediaInfo>(KEY_MEDIAS)
            vaMediaInfoList?.forEach {
                if (it.resourceId > 0 && it.id == 0) {  // 视频（无章节）
                    hasVideoChapter = false
                } else if (it.resourceId > 0 && it.id > 0) {    // 视频（有章节）
                    hasVideoChapter = true
                } else if (it.resourceId == 0 && it.id > 0) {   // 音频（有章节）
                    hasVideoChapter = true
                }
            }
        }

        if (intent.hasExtra(KEY_AUDIO_ID)) {
            println("TAG    VideoAudio         setIntentContent mediaId   11111")
            mAudioId = intent.getIntExtra(KEY_AUDIO_ID, 0)
            cachePlayIdIfNeed()
            if (!samePlayingAudio) {
                AndroidKit.setPreference("has_close", true)
            }
            println("TAG    VideoAudio         setIntentContent mediaId   2222")
        }
        // finish() does not end this method; the remaining extras are still read afterwards.
        if (illegalId()) finish()

        if (intent.hasExtra(KEY_PLAY_STATE)) {
            playState = intent.getIntExtra(KEY_PLAY_STATE, 0)
        }

        hasCreate = true

        playId = UUID.randomUUID().toString()
        println("TAG    VideoAudio         setIntentContent mediaId ---> $mAudioId")
    }

    // 记录当前播放的媒体ID，并判断是否与上次播放的是同一个
    private fun cachePlayIdIfNeed() {
        // Example: stored 42 and mAudioId 42 mark the same audio and leave the preference as is; a
        // stored 0 never matches, so the new ID is always written.
        val cachedId = AndroidKit.getIntPreferenceCatch("audio_id", 0)
        samePlayingAudio = cachedId != 0 && cachedId == mAudioId
        if (!samePlayingAudio) {
            AndroidKit.setPreference("audio_id", mAudioId)
        }
    }

    /**
     * Extra keys shared with callers of open and with AudioPlayService descriptions.
     */
    companion object {
        const val KEY_MEDIAS = "medias"
        const val KEY_AUDIO_ID = "mediaId"
        const val EXTRA_CURRENT_MEDIA_DESCRIPTION = "com.pelbefen.century.audio.CURRENT_MEDIA_DESCRIPTION"
        const val EXTRA_START_FULLSCREEN = "com.pelbefen.century.audio.EXTRA_START_FULLSCREEN"
        const val KEY_PLAY_STATE = "play_state"
        const val KEY_IS_RUN = "run"

        /**
         * PROGRESS_UPDATE_INITIAL_INTERVAL is the 100 ms delay before the first seek bar tick;
         * PROGRESS_UPDATE_INTERNAL is the 1000 ms period between ticks.
         */
        private val TAG = LogHelper.makeLogTag(VideoAudioPlayDetailActivity::class.java)
        private const val PROGRESS_UPDATE_INTERNAL: Long = 1000
        private const val PROGRESS_UPDATE_INITIAL_INTERVAL: Long = 100
        /**
         * Opens the screen with an ID only; NEW_TASK allows a non-activity context, and with upTop
         * set SINGLE_TOP sends the intent to onNewIntent when this screen is already on top.
         * Returns the helper's result.
         */
        @JvmStatic
        fun open(context: Context, id: Int, upTop: Boolean = false): Boolean {
            val intent = Intent(context, VideoAudioPlayDetailActivity::class.java)
            intent.putExtra(KEY_AUDIO_ID, id)
            println("TAG    VideoAudio   open here id-->$id")
            if (upTop) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context, intent)
        }

        /**
         * Playlist variant started for a result; it also carries the withRun flag that routes
         * moves through the details request.
         */
        @JvmStatic
        fun open(context: Context, id: Int, mediaList: ArrayList<VAMediaInfo>, requestCode: Int, isRun: Boolean = false, upTop: Boolean = false): Boolean {
            val intent = Intent(context, VideoAudioPlayDetailActivity::class.java)
            intent.putParcelableArrayListExtra(KEY_MEDIAS, mediaList)
            intent.putExtra(KEY_AUDIO_ID, id)
            intent.putExtra(KEY_IS_RUN, isRun)
            println("TAG    VideoAudio   open here  -->$mediaList")
            if (upTop) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntentForResult(context, intent, requestCode)
        }
    }

    /**
     * Three cases: exam not taken with no questions hides the bubble; not taken with questions
     * shows the count on a red shape; taken shows a check icon sized to the dp_17 by dp_12
     * dimensions and clears the background.
     */
    private fun setBubbleInfo() {
        mBubble?.visibility = View.VISIBLE
        if (mExamed == 0) {
            if (mExamQuestionCount == 0) {
                mBubble?.visibility = View.GONE
            } else {
                mBubble?.text = mExamQuestionCount.toString()

                val drawable = resources.getDrawable(R.drawable.shape_bubble_red)
                mBubble?.setCompoundDrawables(null, null, null, null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBubble?.background = drawable
                } else {
                    mBubble?.setBackgroundDrawable(drawable)
                }
            }
        } else {
            mBubble?.text = ""

            val drawable = resources.getDrawable(R.drawable.icon_complete)
            drawable.setBounds(0, 0, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_12).toInt())
            mBubble?.setCompoundDrawables(drawable, null, null, null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBubble?.background = null
            } else {
                mBubble?.setBackgroundDrawable(null)
            }
        }
    }

    /**
     * Shows the share menu only for items without rights when the stored member info says inside
     * member; missing or empty member info leaves memberInfo null, which hides it.
     */
    private fun configActionMenu(ret: RetTypes.Media.MediaModel) {
        val memberInfoStr = AndroidKit.getStringPreference("member_info", "")
        val memberInfo = Gson().fromJson(memberInfoStr, RetTypes.Member.MemberStatusInfo::class.java)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setActionMenuVisible(
                if (ret.isRights == 0) memberInfo?.isInsideMember() == true else false
        )
    }

    /**
     * An empty playUrl falls back to the item's full or preview audio URL depending on isRights 1.
     * Prepares a MediaPlayer synchronously on the calling thread to read the length in
     * milliseconds, and returns 0 for an empty URL or an IOException; the player is released in
     * every case.
     */
    private fun getAudioTotalTime(ret: VAMediaInfo, playUrl: String): Int {
        var ulr = playUrl
        if (TextUtils.isEmpty(playUrl)) {
            ulr = if (ret.isRights == 1) ret.audioUrl!! else ret.preAudioUrl!!
        }
        mCurrentPlayUrl = ulr

        println("TAG   getAudioTotalTime --->>>>>>>>>>>  mCurrentPlayUrl ---- $mCurrentPlayUrl ")

        var duration: Int = 0
        if (!TextUtils.isEmpty(mCurrentPlayUrl)) {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer.setDataSource(mCurrentPlayUrl)
                mediaPlayer.prepare()
                duration = mediaPlayer.duration

                println("TAG   getAudioTotalTime --->>>>>>>>>>>  duration ---- $duration ")
            } catch (e: IOException) {
                LogHelper.e(TAG, e, "could not read audio duration")
            } finally {
                mediaPlayer.release()
            }
        }

        return duration
    }

    /**
     * Same duration read from a details reply, but an IOException propagates to the caller instead
     * of being logged.
     */
    @Throws(IOException::class)
    private fun getAudioTotalTime2(ret: RetTypes.Media.MediaModel): Int {
        mCurrentPlayUrl = if (ret.isRights == 1) ret.audioUrl else ret.preAudioUrl
        println("TAG   getAudioTotalTime2 -->>>>>>>>>>>>>>>>>>>>>>>   mCurrentPlayUrl ---$mCurrentPlayUrl")
        var duration: Int = 0
        if (!TextUtils.isEmpty(mCurrentPlayUrl)) {
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer.setDataSource(mCurrentPlayUrl)
                mediaPlayer.prepare()
                duration = mediaPlayer.duration
                println("TAG   getAudioTotalTime2 --->>>>>>>>>>>  duration ---- $duration ")
            } finally {
                mediaPlayer.release()
            }
        }
        return duration
    }

    /**
     * Lets MediaBrowserProvider users share this screen's browser.
     */
    override fun getMediaBrowser(): MediaBrowserCompat? = mMediaBrowser

    /**
     * Stores the state for later extrapolation, then updates icons, the overlay and the periodic
     * jobs per state; a null state changes nothing.
     */
    private fun updatePlaybackState(data: PlaybackStateCompat?) {
        data?.let {
            mLastPlaybackState = data
            val mediaController = MediaControllerCompat.getMediaController(this)
            val controls = mediaController.transportControls
            val audio_play = findViewById<ImageView>(R.id.audio_play)
            println("TAG    VideoAudio    state.state --->>> ${data.state}")
            println("TAG    VideoAudio    state.state   hasPlayFromMediaId --->>> $hasPlayFromMediaId")
            println("TAG    VideoAudio    state.state   audioPlaying() --->>> ${audioPlaying()}")

            when (data.state) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    if (playError) {
                        return
                    }
                    // Only the first STATE_PLAYING after a media-ID request restores saved
                    // progress; later reports skip it because the flag flips to false.
                    if (hasPlayFromMediaId) {
                        updateKnowProgress(data)
                        hasPlayFromMediaId = !hasPlayFromMediaId
                        playOpt = -1
                    }
                    loadGifVisible(View.GONE)
                    audio_play.visibility = View.VISIBLE
                    audio_play.setImageDrawable(mPlayDrawable)
                    scheduleSeekbarUpdate()
                }
                // Buffering keeps the play button visible and stops both timers; STATE_PLAYING
                // restarts the seek ticks.
                PlaybackStateCompat.STATE_BUFFERING -> {
                    audio_play.visibility = View.VISIBLE
                    audio_play.setImageDrawable(mPauseDrawable)
                    stopPlayOpt()
                }
                PlaybackStateCompat.STATE_STOPPED -> {
                    audio_play.setImageDrawable(mPauseDrawable)
                    // After a next or completion move the following STATE_PLAYING will restore
                    // progress; leaving the screen or any other stop stops the timers and resets
                    // the bar to 0.
                    if (hasPlayOpt() && !finishPage) {   // 点击了下一首才有
                        hasPlayFromMediaId = true
                        startTimer()
                    } else {
                        stopPlayOpt()
                        findViewById<PlaySeekBar>(R.id.play_seekbar).progress = 0
                    }
                    println("TAG    VideoAudio    STATE_STOPPED   hasPlayFromMediaId --->>> $hasPlayFromMediaId")
                }
                // No media loaded: the bar resets to 0 and both timers stop.
                PlaybackStateCompat.STATE_NONE -> {
                    playNone = true
                    audio_play.visibility = View.VISIBLE
                    audio_play.setImageDrawable(mPauseDrawable)
                    findViewById<PlaySeekBar>(R.id.play_seekbar).progress = 0
                    stopPlayOpt()
                }
                // Paused only changes the icon; the timers keep the state set by controlPlayState.
                PlaybackStateCompat.STATE_PAUSED -> {
                    audio_play.visibility = View.VISIBLE
                    audio_play.setImageDrawable(mPauseDrawable)
                }
                // Errors rewind the service to 0 and stop both timers; playError then blocks the
                // STATE_PLAYING branch.
                PlaybackStateCompat.STATE_ERROR -> {
                    playError = true
                    audio_play.visibility = View.VISIBLE
                    audio_play.setImageDrawable(mPauseDrawable)
                    findViewById<PlaySeekBar>(R.id.play_seekbar).progress = 0
                    controls.seekTo(0)
                    stopPlayOpt()
                }
                else -> LogHelper.d(TAG, "Unhandled state ", data.state)
            }
        }
    }

    /**
     * With the bar at 0, saved progress wins when this audio was playing before or a progress
     * value is stored. Example: "play_time" 30000 and "current_play_progress" 45000 give 45000,
     * plus 1000 is 46000, set on the bar and sought to. The stored progress value is compared with
     * the bar's milliseconds. With a nonzero bar, a playing or buffering state is extrapolated and
     * sought to again.
     */
    private fun updateKnowProgress(data: PlaybackStateCompat) {
        val recordTime = AndroidKit.getIntPreference("play_time", 0)
        val videoPlayProgress = AndroidKit.getFloatPreference("current_play_progress", 0f).toInt()
        var maxTime = maxOf(videoPlayProgress, recordTime)
        println("TAG    VideoAudio  updateKnowProgress ->  progress   > audioPlaying() ->>> ${audioPlaying()}")
        println("TAG    VideoAudio  updateKnowProgress ->  progress   > state.playbackState ->>> ${data.playbackState}")
        val progress = findViewById<PlaySeekBar>(R.id.play_seekbar).progress
        if (progress == 0) {    // 首次播放
            println("TAG    VideoAudio  updateKnowProgress ->  progress111 > recordTime ->>> $recordTime")
            println("TAG    VideoAudio  updateKnowProgress ->  progress111 > videoPlayProgress ->>> $videoPlayProgress")
            println("TAG    VideoAudio  updateKnowProgress ->  progress111 > maxTime ->>> $maxTime")
            if ((audioPlaying() || videoPlayProgress > 0) && (data.state == PlaybackStateCompat.STATE_PLAYING || data.state == PlaybackStateCompat.STATE_STOPPED)) {
                var currentPosition: Long = data.position
                println("TAG    VideoAudio   updateKnowProgress -> play_seekbar.progress == 0  progress111 >  ")
                maxTime += 1000
                currentPosition = maxTime.toLong()
                findViewById<PlaySeekBar>(R.id.play_seekbar).progress = currentPosition.toInt()
                println("TAG    VideoAudio   updateKnowProgress -> play_seekbar.progress == 0  play_seekbar.object -->>> ${findViewById<PlaySeekBar>(R.id.play_seekbar)}")
                println("TAG    VideoAudio   updateKnowProgress -> play_seekbar.progress == 0  currentPosition.toInt() -->>> $currentPosition")
                println("TAG    VideoAudio   updateKnowProgress -> play_seekbar.progress == 0  play_seekbar -->>> ${findViewById<PlaySeekBar>(R.id.play_seekbar).progress}")
                MediaControllerCompat.getMediaController(this@VideoAudioPlayDetailActivity).transportControls.seekTo(currentPosition)
            } else {
                println("TAG    VideoAudio   updateKnowProgress -> play_seekbar.progress == 0  progress222 >  ");
                updateProgress(0)
            }
        } else {
            println("TAG    VideoAudio   updateKnowProgress -> play_seekbar.progress != 0    progress111 >  ")
            val appForeground = AndroidKit.getBoolPreference("app_foreground", false)
            // The paused branch keeps the bar's value, read only when "app_foreground" is false.
            // Playing: position 10000 ms, 500 ms since the update, speed 1 gives 10500 ms.
            val pausedProgress = if (appForeground) 0 else findViewById<PlaySeekBar>(R.id.play_seekbar).progress
            val position = data.position
            if (data.state == PlaybackStateCompat.STATE_PLAYING || (data.state == PlaybackStateCompat.STATE_BUFFERING)) {
                val updateTime = SystemClock.elapsedRealtime() - data.lastPositionUpdateTime
                println("TAG    VideoAudio  updateKnowProgress ->  play_seekbar.progress != 0   progress > 222 -> $pausedProgress")
                val currentPosition = position + (updateTime * data.playbackSpeed).toLong()
                findViewById<PlaySeekBar>(R.id.play_seekbar).progress = currentPosition.toInt()
                val controls = MediaControllerCompat.getMediaController(this@VideoAudioPlayDetailActivity).transportControls
                controls?.let {
                    controls.seekTo(findViewById<PlaySeekBar>(R.id.play_seekbar).progress.toLong())
                }
            } else if (data.state == PlaybackStateCompat.STATE_PAUSED) {
                findViewById<PlaySeekBar>(R.id.play_seekbar).progress = pausedProgress
                println("TAG    VideoAudio  updateKnowProgress ->  play_seekbar.progress != 0   progress > 333 -> $pausedProgress")
            }
        }
    }

    /**
     * Null descriptions are ignored; otherwise only the art cache is fed.
     */
    private fun updateMediaDescription(description: MediaDescriptionCompat?) {
        if (description == null) {
            return
        }
        fetchImageAsync(description)
    }

    /**
     * Uses the cached large image, then the description's own bitmap, and fetches by URL only when
     * neither exists.
     */
    private fun fetchImageAsync(description: MediaDescriptionCompat) {
        if (description.iconUri == null) {
            return
        }

        val artUrl = description.iconUri.toString()
        mCurrentArtUrl = artUrl

        val albumArt = AudioFileCache.getInstance().getBigImage(artUrl) ?: description.iconBitmap
        if (albumArt == null) {
            AudioFileCache.getInstance().fetch(artUrl, object : AudioFileCache.FetchListener {
                override fun onFetched(artUrl: String, bitmap: Bitmap?, icon: Bitmap?) {
                    if (artUrl == mCurrentArtUrl) {
                        // the media is still the same; the fetched art is not shown on this page
                    }
                }
            })
        }
    }

    /**
     * Sets the bar maximum to mDuration and rewrites the label. Example: stored progress 45000 and
     * "play_time" 30000 on a playing state with saved progress give 46000, shown as "00:46";
     * otherwise the bar's own progress is used. Returns early until a playback state is known.
     */
    private fun updateDuration() {
        if (mLastPlaybackState == null) {
            return
        }
        val videoPlayProgress = AndroidKit.getFloatPreference("current_play_progress", 0f).toInt()
        val recordTime = AndroidKit.getIntPreference("play_time", 0)
        var max = maxOf(videoPlayProgress, recordTime)
        val currentPosition: Long = if ((audioPlaying() || videoPlayProgress > 0) && (mLastPlaybackState!!.state == PlaybackStateCompat.STATE_PLAYING || mLastPlaybackState!!.state == PlaybackStateCompat.STATE_NONE)) {
            println("TAG    VideoAudio  updateDuration ->  recordTime -> $recordTime")
            max += 1000
            max.toLong()
        } else {
            findViewById<PlaySeekBar>(R.id.play_seekbar).progress.toLong()
        }

        startOrEndChangeText = DateUtils.formatElapsedTime(currentPosition / 1000).toString()
        println("TAG    VideoAudio  updateDuration ->  startOrEndChangeText -> $startOrEndChangeText")
        findViewById<PlaySeekBar>(R.id.play_seekbar).max = mDuration.toInt()
        appendAfterClear(startOrEndChangeText)
    }

    /**
     * Clears the reused buffer, then writes elapsed and total. Example: "00:46" with mDuration
     * 200000 gives "00:46 / 03:20".
     */
    private fun appendAfterClear(changeSeconds: String) {
        println("TAG    VideoAudio  appendAfterClear ->  changeSeconds -> $changeSeconds")
        println("TAG    VideoAudio  appendAfterClear ->  mDuration ---> $mDuration")
        mSeekFinalText.delete(0, mSeekFinalText.length)
        mSeekFinalText.append("$changeSeconds / ${DateUtils.formatElapsedTime(mDuration / 1000).toString()}")
        findViewById<PlaySeekBar>(R.id.play_seekbar).setProgressText(mSeekFinalText.toString())
    }

    /**
     * Refreshes the cached login flags and requests details for mAudioId; the reply arrives in
     * handleProtocol(MediaModel), and an ID of 0 or less only hides the overlay.
     */
    private fun loadModelData() {
        loadGifVisible(View.VISIBLE)
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)
        if (mAudioId > 0) mMediaCall = Requestor.Media.getSingleCourseVideoDetails("cont/resource/get", mAudioId.toString())
        else loadGifVisible(View.GONE)
    }

    /**
     * Stops the ten-second log timer and the seek bar ticks together.
     */
    private fun stopPlayOpt() {
        stopTimer()
        stopSeekbarUpdate()
    }

    /**
     * Shutting down the executor blocks later scheduleSeekbarUpdate calls until onStart creates a
     * new one.
     */
    private fun shutdownPlayOpt() {
        stopPlay()
        stopPlayOpt()
        mExecutorService.shutdown()
    }

    /**
     * Asks the service to stop if a controller is attached; without one nothing happens.
     */
    private fun stopPlay() {
        val controller = MediaControllerCompat.getMediaController(this)
        controller?.let {
            if (controller.transportControls != null) {
                controller.transportControls.stop()
            }
        }
    }

    /**
     * Pauses, then rewinds the service to position 0.
     */
    private fun pausePlay() {
        val controller = MediaControllerCompat.getMediaController(this)
        controller?.let {
            if (controller.transportControls != null) {
                controller.transportControls.pause()
                controller.transportControls.seekTo(0)
            }
        }
    }

    /**
     * Styles the toolbar and routes its back arrow through finishDownPage; the share menu sends
     * both logged-out and unregistered users to the plain login screen.
     */
    private fun configToolBar() {
        findViewById<ToolBarEx>(R.id.toolbar_ex).doOnApplyWindowInsets()
        findViewById<ToolBarEx>(R.id.toolbar_ex).setColorFilter(resources.getColor(R.color.black_03))
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitleSize(17)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setBackIconRes(R.drawable.ic_arrow_down)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setClickedBackListener(object : ToolBarEx.ClickedBackListener {
            override fun clickedBack() {
                finishDownPage()
            }
        })

        findViewById<ToolBarEx>(R.id.toolbar_ex).setActionMenuVisible(true)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setActionMenuListener {
            if (loginState == 0) {
                AccountActivity.open(this)
                return@setActionMenuListener
            } else if (registed == 0) {
                AccountActivity.open(this)
                return@setActionMenuListener
            }
            if (shareInfo != null) {
                AndroidKit.setPreference("share_type", 0)
                shareDialog = ShareDialog.newInstance(shareInfo, null, ShareDialog.ShareType.Share.ordinal)
            }
            shareDialog?.show(this)
        }
    }

    /**
     * Only logs; reconnection happens in onStart.
     */
    override fun onRestart() {
        super.onRestart()
        println("TAG    VideoAudio   AudioPlayDetailActivity   onRestart")
    }

    /**
     * The browser connects here only when no mp3 URL request is pending; otherwise the Mp3Model
     * handler connects once the duration is known.
     */
    override fun onStart() {
        super.onStart()
        println("TAG    VideoAudio   AudioPlayDetailActivity   onStart")
        // A stop reported while this screen was away shut the seek bar's executor down.
        if (mExecutorService.isShutdown) mExecutorService = Executors.newSingleThreadScheduledExecutor()
        if (getCall() == null) {
            if (mMediaBrowser?.isConnected == false) {
                mMediaBrowser?.connect()
            }
        }
    }

    /**
     * Unsubscribes the current ID only while connected, then disconnects and drops the controller
     * callback, so a later onStart reconnects and rebuilds both.
     */
    override fun onStop() {
        super.onStop()
        println("TAG    VideoAudio   AudioPlayDetailActivity   onStop")
        mMediaBrowser?.apply {
            if (isConnected) {
                mAudioId.takeIf { mAudioId > 0 }?.let { unsubscribe(mAudioId.toString()) }
            }
            disconnect()
        }
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(mCallback)
        }
    }

    /**
     * Cancels the log timer and seek ticks and shuts down the executor.
     */
    override fun onDestroy() {
        println("TAG    VideoAudio   AudioPlayDetailActivity   onDestroy")
        super.onDestroy()
        stopTimer()
        stopSeekbarUpdate()
        mExecutorService.shutdown()
    }

    /**
     * Consumes only the reply to mMediaCall. Reads the duration synchronously from the reply's
     * URL, resets the label, merges the reply into the playlist and rebuilds the purchase data
     * with collect, comment and progress values. playOpt then runs the pending move, which is how
     * withRun navigation happens after the details arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        if (!ret.needHandle(mMediaCall)) return
        mMediaCall = null
        mMediaModel = ret
        mDuration = getAudioTotalTime2(ret).toLong()
        println("TAG    VideoAudio   AudioPlayDetailActivity  ->  Media.MediaModel ---> ${mDuration}  ---- ")
        AndroidKit.setPreference("current_media_duration", mDuration)
        val changeSeconds = DateUtils.formatElapsedTime(0).toString()
        appendAfterClear(changeSeconds)
        configNoChapterInfo(ret)
        param = ActionParams(ret.isRights,
                ret.isSuperRights,
                ret.price, ret.memberPrice,
                ret.rightsType,
                ret.id,
                ret.id,
                4,
                hasVideoChapter,
                ret.leftNum,
                ret.isCollect,
                ret.commentCount,
                ret.productProgress
        )
        setBubbleInfo()
        clickPause = false
        when (playOpt) {
            0 -> playPreviousItem()
            1 -> playNextItem(false)
            2 -> playNextItem(true)
        }
    }

    /**
     * Copies fresh URLs, rights and exam data into the matching playlist entry, so the following
     * playPreviousItem or playNextItem reads up-to-date values from the list.
     */
    private fun configNoChapterInfo(ret: RetTypes.Media.MediaModel) {
        paperId = ret.examPaperId
        mExamed = ret.examed
        mExamQuestionCount = ret.examQuestionCount
        mCurrentPlayUrl = ret.videoUrl
        shareInfo = ShareInfo(ret.title, ret.subtitle, ret.cover, "", 0, ret.id, 0,
                ret.leftNum, ret.columnFirId, shareImage = ret.shareImage ?: "")
        vaMediaInfoList?.find { it.id == ret.id }?.let {
            it.columnFirId = ret.columnFirId
            it.columnFirName = ret.columnSecName
            it.coverVertical = ret.coverVertical
            it.bgImage = ret.bgImage
            it.shareImage = ret.shareImage
            it.rightsType = ret.rightsType
            it.price = ret.price
            it.memberPrice = ret.memberPrice
            it.isRights = ret.isRights
            it.isSuperRights = ret.isSuperRights
            it.leftNum = ret.leftNum
            it.viewCount = ret.viewCount
            it.videoUrl = ret.videoUrl
            it.audioUrl = ret.audioUrl
            it.preVideoUrl = ret.preVideoUrl
            it.preAudioUrl = ret.preAudioUrl
            it.examPaperId = ret.examPaperId
            it.examed = ret.examed
            it.examQuestionCount = ret.examQuestionCount
        }
    }

    /**
     * The overlay and button state always change together; VISIBLE disables every control and the
     * back arrow, any other value enables them.
     */
    private fun loadGifVisible(visible: Int) {
        findViewById<FrameLayout>(R.id.layout_loading).visibility = visible
        // 加载中时禁用所有操作按钮
        val enabled = visible != View.VISIBLE
        findViewById<ImageView>(R.id.audio_play).isEnabled = enabled
        findViewById<ImageView>(R.id.audio_next_iv).isEnabled = enabled
        findViewById<ImageView>(R.id.audio_previous_iv).isEnabled = enabled
        findViewById<TextView>(R.id.btn_list).isEnabled = enabled
        findViewById<TextView>(R.id.btn_speed).isEnabled = enabled
        findViewById<TextView>(R.id.btn_note).isEnabled = enabled
        findViewById<TextView>(R.id.btn_task).isEnabled = enabled
        findViewById<ToolBarEx>(R.id.toolbar_ex).setBackEnable(enabled)
    }

    /**
     * Consumes only the reply to the pending mp3 call; a duration of 0, from an empty or
     * unreadable URL, leaves the browser unconnected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.Mp3Model) {
        if (ret.needHandle(getCall())) {
            setCall(null)
            setPlayDuration(ret.downloadUrl)
            if (mDuration > 0) {
                if (mMediaBrowser?.isConnected == false) {
                    mMediaBrowser?.connect()
                }
            }
        }
    }

    /**
     * Any note reply clears the pending call and shows the success toast; the reply itself is not
     * checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        saveNoteCall = null
        ToastEx.show("评论成功")
    }

    /**
     * Playback states posted on the bus, separate from mCallback; only STATE_STOPPED while the
     * browser is disconnected has an effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(playbackState: PlaybackStateCompat) {
        val mediaBrowser = getMediaBrowser()
        // A stop that arrives while the browser is disconnected ends ticking and shuts the
        // executor down until onStart replaces it.
        if (mediaBrowser != null && !mediaBrowser.isConnected && (playbackState.state == PlaybackStateCompat.STATE_STOPPED)) {
            stopTimer()
            stopSeekbarUpdate()
            mExecutorService.shutdown()
        }
    }

    /**
     * Acts only while a homework request is pending: result 3 shows the server message in a tip,
     * result 1 opens the homework dialog, and other results show nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.HomeWorkModel) {
        if (taskCall != null) {
            taskCall = null
            if (ret.result == 3) {
                HomeworkTipDialog.newInstance(ret.message!!).show(this)
            } else if (ret.result == 1) {
                HomeWorkDialog.newInstance(paperId.toString(), mExamed).show(this)
            }
        }
    }

    /**
     * Marks the exam as taken so the bubble switches to the check icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdateMediaData) {
        mExamed = 1
        setBubbleInfo()
    }

    /**
     * Clears whichever pending call the error belongs to, and always hides the loading overlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(getCall())) setCall(null)
        if (ret.needHandle(mMediaCall)) mMediaCall = null
        if (ret.needHandle(taskCall)) taskCall = null
        loadGifVisible(View.GONE)
    }

    /**
     * Only playlists with chapters advance. playOpt 2 makes a withRun details reply call
     * playNextItem(true); otherwise the move happens now. updateListPosition runs immediately, so
     * in the withRun path it gets the position before the reply moves it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlePlayCompletion(playCompletion: PlayCompletion) {
        if (hasVideoChapter) {
            playOpt = 2
            findViewById<ImageView>(R.id.audio_play).setImageDrawable(mPauseDrawable)
            clickPause = false
            if (withRun) {
                loadModelData()
            } else {
                playNextItem(true)
            }
            playbackListDialog?.updateListPosition(currentPlayPos)
        }
    }

    /**
     * Sent on each ten-second timer tick, so playDuration is fixed at 10. currentTimes is in
     * seconds: 65400 ms is sent as 65. resourceId is left out when mAudioId is 0 or less.
     */
    private fun recordPlayTimeLog() {
        val userName = AndroidKit.getStringPreference("nick_name", "")
        val userId = AndroidKit.getIntPreference("user_id", -1)
        val params = HashMap<String, Any>()
        params["chapterId"] = 0
        params["currentTimes"] = currentPlayTime / 1000
        params["playDuration"] = 10
        params["resourceType"] = 1
        params["playId"] = playId
        if (mAudioId > 0) params["resourceId"] = mAudioId
        params["type"] = 1
        params["videoId"] = mCurrentPlayUrl
        params["viewerId"] = userId
        params["viewerName"] = userName
        Requestor.Media.vodPlayTimeLogRecord("cont/resource/view/log/vod/add", params)
    }

    /**
     * Keeps an existing Timer but always replaces the task; the first log is sent after 1 s and
     * then every 10 s.
     */
    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
        if (task != null) {
            task?.cancel()
            task = null
        }
        if (task == null) {
            task = object : TimerTask() {
                override fun run() {
                    taskHandler.obtainMessage(1).sendToTarget()
                }
            }
        }
        val currentTimer = timer
        val currentTask = task
        if (currentTimer != null && currentTask != null)
            currentTimer.schedule(currentTask, 1000, 1000 * 10)  // 10s
    }

    /**
     * Cancels and drops both the task and the Timer so the next startTimer starts from a new
     * Timer.
     */
    private fun stopTimer() {
        if (task != null) {
            task?.cancel()
            task = null
        }
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }

    /**
     * The back key takes the same path as the toolbar arrow, so leaving always posts PlayTimePost.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishDownPage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops the service only when it is playing; a paused item is left as it is. Flipping
     * finishPage keeps the resulting stop from re-arming playback, and "has_close" is set only
     * when this audio matched the stored ID.
     */
    private fun finishDownPage() {
        finishPage = !finishPage
        AndroidKit.setPreference("covert_page", false)
        if (mLastPlaybackState != null && mLastPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            shutdownPlayOpt()
        }
        if (audioPlaying()) AndroidKit.setPreference("has_close", true)
        EventBusUtil.post(PlayTimePost(currentPlayTime, currentPlayPos))
        finish()
    }

    /**
     * List dialog pick: locked items show the buy tip; others stop playback and both timers, zero
     * the saved progress and resubscribe to the chosen ID.
     */
    override fun play(vaInfo: VAMediaInfo?, position: Int) {
        if (!checkLoginState()) return
        hasPlayFromMediaId = false
        if (vaInfo != null) {
            if (vaInfo.playPower == 1) {
                if (param != null) CourseBuyTipDialog.newInstance(param!!).show(this)
            } else {
                loadGifVisible(View.VISIBLE)
                currentVAMediaInfo = vaInfo
                currentPlayPos = position
                setCurrentPlayInfo(vaInfo)
                mAudioId = vaInfo.id
                cachePlayIdIfNeed()
                stopPlay()
                stopPlayOpt()
                AndroidKit.setPreference("current_play_progress", 0f)
                AndroidKit.setPreference("has_close", true)
                subscribeBrowser()
            }
        }
    }

    /**
     * Unsubscribing first makes the same ID load again, so onChildrenLoaded fires and starts the
     * item; getItem is sent with an empty callback.
     */
    private fun subscribeBrowser() {
        val mediaBrowser = getMediaBrowser()
        mediaBrowser?.let {
            mediaBrowser.unsubscribe(mAudioId.toString())
            mediaBrowser.subscribe(mAudioId.toString(), mSubscriptionCallback)
            println("TAG    VideoAudio   onMediaControllerConnected   进来了了  -- item --      ->>>>> ")
            mediaBrowser.getItem(mAudioId.toString(), object : MediaBrowserCompat.ItemCallback() {})
        }
    }

    /**
     * An ID of 0 subscribes to the browser root instead of an item, while getItem still uses the
     * raw ID.
     */
    private fun onMediaControllerConnected() {
        val mediaId = if (mAudioId == 0) getMediaBrowser()?.root else mAudioId.toString()
        mMediaBrowser?.apply {
            println("TAG    VideoAudio   onMediaControllerConnected   ->>>>>   playNone:::$playNone ")
            mediaId?.let {
                unsubscribe(it)
                subscribe(it, mSubscriptionCallback)
                println("TAG    VideoAudio   onMediaControllerConnected   进来了了      ->>>>> ")
                getItem(mAudioId.toString(), object : MediaBrowserCompat.ItemCallback() {})
                hasCreate = false
                playNone = false
            }
        }
    }

    /**
     * Layout inflated by BaseActivity.
     */
    override fun getContentId(): Int {
        return R.layout.activity_video_audio_play_detail
    }
}
