/*
 * Shows the detail page for one audio resource and drives its playback through a
 * MediaBrowserCompat connection to AudioPlayService. The id comes from the intent or a push
 * message, and loadModelData sends the network requests. Replies come back on the main thread as
 * EventBus handleProtocol calls. Once the media reply gives a positive duration, the browser
 * connects; connectToSession then registers mCallback, and onMediaControllerConnected subscribes,
 * so onChildrenLoaded starts the first item and updatePlaybackState can pause it at once while
 * hasPlayFromMediaId is set. A scheduled executor refreshes the seek bar each second through
 * mHandler, and a Timer posts a play-time log every ten seconds through taskHandler; both are
 * started and stopped together from the playback state.
 */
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
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.adapter.DoubleSpeedAdapter
import com.pelbefen.century.adapter.RecommendAdapter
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
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.fragment.BottomActionFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.PlayEvent
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.UpdateMediaData
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.widget.PlaySeekBar
import com.pelbefen.century.widget.ToolBarEx
import com.tencent.android.tpush.XGPushManager

import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * Also acts as the MediaBrowserProvider for its own screen: getMediaBrowser hands out the same
 * browser instance that this activity connects and subscribes.
 */
class AudioPlayDetailActivity : BaseActivity(), MediaBrowserProvider {
    /**
     * Set from the KEY_AUDIO_ID extra or from push custom content. A value of 0 or less makes
     * setIntentContent finish the screen and makes loadModelData skip both requests.
     */
    private var mAudioId = 0
    /**
     * Milliseconds from getAudioTotalTime, and 0 until the media reply arrives. It sets the seek
     * bar maximum and the total in the time label, and the browser connects only while it is
     * positive.
     */
    private var mDuration: Long = 0
    private var mWebView: WebView? = null
    private var mPlayDrawable: Drawable? = null
    private var mPauseDrawable: Drawable? = null
    private var mMediaBrowser: MediaBrowserCompat? = null
    /**
     * Read from KEY_PLAY_STATE. In onChildrenLoaded, 0 and 2 arm hasPlayFromMediaId, and 0 also
     * sets audio_init_play. In the PLAYING branch of updatePlaybackState, 2 keeps the position
     * instead of rewinding to 0.
     */
    private var playState = 0
    /**
     * Non-null while a homework request is pending; the HomeWorkModel handler does nothing unless
     * it is set.
     */
    private var taskCall: Call<String>? = null
    private var saveNoteCall: Call<String>? = null
    /**
     * Last state passed to updatePlaybackState. The progress tick, updateDuration, the ±15 s
     * buttons and onStopTrackingTouch read it, and each returns early or skips seeking while it is
     * still null.
     */
    private var mLastPlaybackState: PlaybackStateCompat? = null
    /**
     * Set by setIntentContent and by a payment reload in onResume. onMediaControllerConnected
     * subscribes only while this is true (or playNone is set) and then clears it, so a plain
     * reconnect does not restart the item.
     */
    private var hasCreate = false


    /**
     * Milliseconds last put on the seek bar. recordPlayTimeLog sends it divided by 1000.
     */
    private var currentPlayTime : Int = 0
    /**
     * Sent as resourceType by saveNoteTask; nothing in this class assigns it, so it stays 0.
     */
    private var currentType = 0
    /**
     * examPaperId from the media reply. It is the id used for the homework request and for
     * HomeWorkDialog.
     */
    private var paperId = 0
    private var mBubble: TextView? = null
    /**
     * Together with mExamQuestionCount, picks one of the three bubble looks in setBubbleInfo.
     */
    private var mExamed = 0
    private var mExamQuestionCount = 0
    /**
     * Both flags are refreshed from preferences in loadModelData. A 0 in either sends the share,
     * speed, homework and toolbar actions to AccountActivity instead.
     */
    private var loginState = 0
    private var registed = 0
    /**
     * One thread that only schedules the seek bar tick. It is shut down in onDestroy and by a
     * STOPPED event, and onStart replaces it when that has happened.
     */
    private var mExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Pending recommendation request; only the CommonInfo reply that matches it is applied.
     */
    private var mRecommendCall: Call<String>? = null
    // Set when a failed media request was issued again; its success clears it.
    private var mediaRetried = false

    private var mCurrentArtUrl = ""

    /**
     * Reused buffer for the "elapsed / total" text, cleared before each write in appendAfterClear.
     */
    private val mSeekFinalText: StringBuffer = StringBuffer()
    /**
     * Elapsed part of the label as last built by updateDuration, in DateUtils elapsed-time form.
     */
    private var startOrEndChangeText = "00:00"
    /**
     * Null until the first media reply. The gated actions check isRights == 0 only when it is
     * non-null, so before the reply they pass the rights check.
     */
    private var mMediaModel: RetTypes.Media.MediaModel? = null
    /**
     * Note visibility sent as "type". The icon in the note sheet flips it between 1 and 2, and the
     * value stays set when the sheet is opened again.
     */
    private var privateState = 1
    /**
     * Children from the latest subscription. Only index 0 is ever played, from onChildrenLoaded or
     * from the NONE branch of controlPlayState.
     */
    private val mAudioLists: ArrayList<MediaBrowserCompat.MediaItem> = arrayListOf()
    /**
     * The full audioUrl when isRights is 1, otherwise preAudioUrl. It is also reported as videoId
     * in the play-time log.
     */
    private var mCurrentPlayUrl = ""
    private var shareDialog: ShareDialog? = null
    private var shareInfo: ShareInfo? = null
    private var param: ActionParams? = null
    /**
     * Armed in onChildrenLoaded by negation, not by assignment, so two loads with no PLAYING state
     * in between leave it where it started. The next STATE_PLAYING flips it back after pausing.
     */
    private var hasPlayFromMediaId = false
    /**
     * The Timer and its task drive the ten-second play-time log; stopTimer nulls both so
     * startTimer builds fresh ones.
     */
    private var timer: Timer? = null
    private var task: TimerTask? = null

    /**
     * Pauses the first floating player view held in AppApplication.mSuperPlayerViews, removes its
     * controlFloatView from the window manager, then empties the list. Only element 0 is handled,
     * even when the list holds more.
     */
    fun removeFloatWindow() {
        val windowManager = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (AppApplication.mSuperPlayerViews != null && AppApplication.mSuperPlayerViews.size>0) {
            println("TAG  ------  onActivityPaused 111111  ---")
            AppApplication.mSuperPlayerViews[0]?.onPause()
            windowManager.removeView(AppApplication.mSuperPlayerViews[0]?.controlFloatView)
            AppApplication.mSuperPlayerViews.clear()
        }
    }

    /**
     * Handle of the current fixed-rate tick. scheduleSeekbarUpdate always cancels the previous
     * handle first, so at most one tick runs at a time.
     */
    private var mScheduleFuture: ScheduledFuture<Any>? = null

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so runnables posted from the executor touch views there.
     */
    private val mHandler: Handler = Handler()

    /**
     * Runs on the main thread once per tick and extrapolates with no offset.
     */
    private val mUpdateProgressTask: Runnable = object : Runnable {
        override fun run() {
            println("TAG  updateProgress ->  Runnable -> ")
            updateProgress(0)
        }
    }


    /**
     * Builds the browser once; its callbacks fire only after connect(), which waits for a positive
     * mDuration in handleProtocol or onStart. Then it checks the push launch, loads the two icons
     * and reads the intent extras.
     */
    override fun beforeSetContentView(savedInstanceState: Bundle?) {
        super.beforeSetContentView(savedInstanceState)

        val currentTimeMillis = System.currentTimeMillis()
        if (mMediaBrowser == null) {
            mMediaBrowser = MediaBrowserCompat(
                this,
                ComponentName(this, AudioPlayService::class.java),
                mConnectionCallback,
                null
            )
        }

        finishIfOpenedFromPush()

        // updatePlaybackState shows mPlayDrawable only in the STATE_PLAYING branch and
        // mPauseDrawable in every other state it handles.
        mPauseDrawable = ContextCompat.getDrawable(this, R.drawable.ic_audio_pause)
        mPlayDrawable = ContextCompat.getDrawable(this, R.drawable.ic_audio_play)
        println("TAG   onCreate  setIntentContent mediaId --->")
        setIntentContent()
    }

    /**
     * The order matters. The controller is attached to the activity first, because
     * updatePlaybackState and setPlayProgress fetch it back with getMediaController(this).
     * updatePlaybackState stores mLastPlaybackState before updateDuration and setPlayProgress read
     * it, and the subscription in onMediaControllerConnected comes last. A RemoteException
     * propagates to onConnected, which logs it.
     */
    @Throws(RemoteException::class)
    private fun connectToSession(token: MediaSessionCompat.Token) {
        val mediaController = MediaControllerCompat(this, token)
        MediaControllerCompat.setMediaController(this, mediaController)
        mediaController.registerCallback(mCallback)
        val state: PlaybackStateCompat = mediaController.playbackState
        println("TAG   updateProgress   updatePlaybackState -->> go ")
        updatePlaybackState(state)
        val metadata = mediaController.metadata
        println("TAG  updateProgress ->  connectToSession  ->  1111")
        if (metadata != null) {
            updateMediaDescription(metadata.description)
        }
        updateDuration()
        println("TAG  connectToSession -> > play_seekbar.progress ->>> " + findViewById<PlaySeekBar>(R.id.play_seekbar).progress + ")")
        setPlayProgress(state)
        println("TAG  updateProgress ->  connectToSession -> 2222")
        // Ticking resumes right away only when the service is already playing or buffering; other
        // states wait for a play action.
        if (state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_BUFFERING) {
            scheduleSeekbarUpdate()
        }
        onMediaControllerConnected()
    }

    /**
     * Places the seek bar after a connection. A bar still at 0 means a fresh screen: when the same
     * audio is already playing, it restores play_time plus 1000 and seeks there. Example: a stored
     * 42000 puts the bar at 43000 and seeks to 43000. Otherwise it extrapolates through
     * updateProgress. A bar already positioned follows the service state instead.
     */
    private fun setPlayProgress(state: PlaybackStateCompat) {
        var currentProgress = 0
        if (findViewById<PlaySeekBar>(R.id.play_seekbar).progress == 0) {
            // Resume the same audio from the stored play time
            var recordTime = AndroidKit.getIntPreference("play_time", 0)
            println("TAG  connectToSession ->  progress111 > recordTime ->>> $recordTime")
            println("TAG  connectToSession ->  progress111 > audioPlaying() ->>> ${audioPlaying()}")
            println("TAG  connectToSession ->  progress111 > state.playbackState ->>> ${state.playbackState}")
            if (audioPlaying() && state.state == PlaybackStateCompat.STATE_PLAYING) {
                // updateDuration adds the same 1000 ms to the stored time, so the label and the
                // bar agree.
                recordTime += 1000
                findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(recordTime)
                val transportControls = MediaControllerCompat.getMediaController(this).transportControls
                transportControls.seekTo(findViewById<PlaySeekBar>(R.id.play_seekbar).progress.toLong())
            } else {
                updateProgress(0)
            }
        } else {
            // The paused branch keeps the current bar value, which is read only when the
            // app_foreground preference is false.
            if (!AndroidKit.getBoolPreference("app_foreground", false)) {
                currentProgress = findViewById<PlaySeekBar>(R.id.play_seekbar).progress
            }
            // Extrapolation example: position 30000, 2000 ms since lastPositionUpdateTime and
            // speed 1.0 give 32000, which becomes both the bar value and the seek target.
            var currentPosition = state.position
            if (state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_BUFFERING) {
                val timeDelta: Long = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
                println("TAG  connectToSession ->  progress > 0 -> $currentProgress")
                currentPosition += (timeDelta * state.playbackSpeed).toLong()
                findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(currentPosition.toInt())
                val transportControls = MediaControllerCompat.getMediaController(this).transportControls
                transportControls.seekTo(findViewById<PlaySeekBar>(R.id.play_seekbar).progress.toLong())
            } else if (state.state == PlaybackStateCompat.STATE_PAUSED) {
                findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(currentProgress)
            }
        }
    }

    /**
     * XGPushManager.onActivityStarted returns a click result when the screen was opened from a
     * notification. The screen finishes only when such a result exists and another activity
     * already sits under it in the task.
     */
    private fun finishIfOpenedFromPush() {
        val xgPushClickedResult = XGPushManager.onActivityStarted(this)
        if (xgPushClickedResult != null && !isTaskRoot) {
            finish()
        }
    }

    /**
     * Reads the same two preferences that loadModelData also refreshes before every load.
     */
    private fun getLoginRegisterState() {
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)
    }

    /**
     * True when the audio_id preference is non-zero and equals the id from the intent.
     * audioPlaying returns it, so it tracks the id match, not the player's real state.
     */
    private var samePlayingAudio = false

    /**
     * Example: with 12 stored and 12 in the intent, samePlayingAudio is true and the preference is
     * left alone; with 15 in the intent, it is false and 15 is stored. finish() does not end this
     * method, so the remaining steps still run for an invalid id.
     */
    private fun setIntentContent() {
        if (intent.hasExtra(KEY_AUDIO_ID)) {
            println("TAG         setIntentContent mediaId   11111")
            mAudioId = intent.getIntExtra(KEY_AUDIO_ID, 0)
            val cachedId = AndroidKit.getIntPreferenceCatch("audio_id", 0)
            samePlayingAudio = cachedId != 0 && cachedId == mAudioId
            if (!samePlayingAudio)
                AndroidKit.setPreference("audio_id", mAudioId)
            println("TAG         setIntentContent mediaId   2222")
        }
        if (illegalId()) finish()
        if (intent.hasExtra(KEY_PLAY_STATE)) {
            playState = intent.getIntExtra(KEY_PLAY_STATE, 0)
        }
        // Arms onMediaControllerConnected to subscribe once for this intent.
        hasCreate = true
          // A new id per intent; every log sent by recordPlayTimeLog carries it as playId until
          // the next intent.
          playId =  UUID.randomUUID().toString() + ""
        println("TAG         setIntentContent mediaId ---> $mAudioId")
        val play = PlayEvent(mAudioId, 0, true)
        // Stores PlayEvent(mAudioId, 0, true) as JSON under play_info; clickedXgHandle writes the
        // same shape for a push id.
        AndroidKit.setPreference("play_info", Gson().toJson(play))
    }

    override fun afterSetContentView(savedInstanceState: Bundle?) {
        super.afterSetContentView(savedInstanceState)
        // Runs only after the content view exists, so subscribers that call findViewById have
        // views to find.
        register_bus()
    }

    private fun illegalId(): Boolean {
        return mAudioId <= 0
    }

    /**
     * Wires every control, sets up the recommendation list and starts the first load. Playback
     * itself starts later, from the browser callbacks.
     */
    override fun init(savedInstanceState: Bundle?) {
        println("TAG   Audio   onCreate")
        configToolBar()
        mBubble = mHelper?.getView(R.id.bubble) as TextView?
        mWebView = mHelper?.getView(R.id.bridge_webview) as WebView?
        findViewById<ImageView>(R.id.playback).setOnClickListener {
            val mediaController = MediaControllerCompat.getMediaController(this)
            if (mediaController != null) {
                val state = mediaController.playbackState
                if (state != null) {
                    AndroidKit.setPreference("audio_init_play", false)
                    controlPlayState(state)
                }
            }
        }
        // Seeks 15 s back from the last reported position, not the extrapolated one. Example:
        // 40000 gives a seek to 25000, and updateProgress(-15000) moves the bar before the service
        // reports the new state.
        findViewById<ImageView>(R.id.half_back).setOnClickListener {
            val currentMills = mLastPlaybackState?.position ?: return@setOnClickListener
            val nextMills = currentMills - 15000
            val mediaController = MediaControllerCompat.getMediaController(this)
            if (mediaController != null) {
                val transportControls = mediaController.transportControls
                if (transportControls != null) {
                    transportControls.seekTo(nextMills)
                    updateProgress(-15000)
                }
            }
        }
        // Mirror of the back button. Example: a reported 40000 seeks to 55000 and shifts the bar
        // by +15000 at once.
        findViewById<ImageView>(R.id.half_go_forward).setOnClickListener {
            val currentMills = mLastPlaybackState?.position ?: return@setOnClickListener
            val nextMills = currentMills + 15000
            val mediaController = MediaControllerCompat.getMediaController(this)
            if (mediaController != null) {
                val transportControls = mediaController.transportControls
                if (transportControls != null) {
                    transportControls.seekTo(nextMills)
                    updateProgress(15000)
                }
            }
        }
        findViewById<PlaySeekBar>(R.id.play_seekbar).setMIndicatorSeekBarChangeListener(object : PlaySeekBar.OnIndicatorSeekBarChangeListener {
            // Runs for programmatic setProgress calls too, because fromUserTouch is not checked,
            // so every tick also updates currentPlayTime and the label.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUserTouch: Boolean) {
                println("TAG   onProgressChanged ->  progress -> $progress")
                currentPlayTime = progress
                val changeSeconds = DateUtils.formatElapsedTime(progress.toLong() / 1000)
                appendAfterClear(changeSeconds)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                println("TAG   onStartTrackingTouch -> <-- ")
                // When loginState is 0 it returns before stopSeekbarUpdate, so the tick keeps
                // moving the bar during the drag.
                if (loginState == 0) return
                if (registed == 0) {
                    AccountActivity.openToType(this@AudioPlayDetailActivity,
                        "account_login_phone"
                    )
                    return
                }
                stopSeekbarUpdate()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                println("TAG   onStopTrackingTouch -> <-- ")
                // The drop position becomes a seek only in STATE_PLAYING; in any other state the
                // bar moves but the player does not, and the next state update can move the bar
                // back.
                val state = mLastPlaybackState
                if (state != null && state.state == PlaybackStateCompat.STATE_PLAYING) {
                    val mediaController = MediaControllerCompat.getMediaController(this@AudioPlayDetailActivity)
                    val transportControls = mediaController.transportControls
                    transportControls.seekTo(seekBar!!.progress.toLong())
                    scheduleSeekbarUpdate()
                }
            }
        })
        // This button opens the note sheet. All three gated buttons check in the same order: no
        // login toggles playback and opens AccountActivity, no registration toggles playback and
        // opens the phone login, and no rights shows the buy dialog when param exists.
        mHelper?.setClick(R.id.share_btn) {
            if (loginState == 0) {
                controlPlayState(MediaControllerCompat.getMediaController(this).playbackState)
                AccountActivity.open(this)
                return@setClick
            }
            if (registed == 0) {
                controlPlayState(MediaControllerCompat.getMediaController(this).playbackState)
                AccountActivity.openToType(this, "account_login_phone")
                return@setClick
            }
            if (mMediaModel != null && mMediaModel!!.isRights == 0) {
                param?.let { it1 -> CourseBuyTipDialog.newInstance(it1).show(this) }
                return@setClick
            }
            // Reached only when the user is logged in, registered, and has rights or the model is
            // not loaded yet.
            showMaterialNoteView(BottomSheet(LayoutMode.WRAP_CONTENT))
        }
        // Same gate order as the note button, then the speed sheet.
        mHelper?.setClick(R.id.double_speed_btn) {
            if (loginState == 0) {
                controlPlayState(MediaControllerCompat.getMediaController(this).playbackState)
                AccountActivity.open(this)
                return@setClick
            }
            if (registed == 0) {
                controlPlayState(MediaControllerCompat.getMediaController(this).playbackState)
                AccountActivity.openToType(this, "account_login_phone")
                return@setClick
            }
            if (mMediaModel != null && mMediaModel!!.isRights == 0) {
                param?.let { it1 -> CourseBuyTipDialog.newInstance(it1).show(this) }
                return@setClick
            }
            showMaterialDoubleSpeedView(BottomSheet(LayoutMode.WRAP_CONTENT))
        }
        // Same gate order, then the homework request; its reply picks the dialog.
        mHelper?.setClick(R.id.homework) {
            if (loginState == 0) {
                controlPlayState(MediaControllerCompat.getMediaController(this).playbackState)
                AccountActivity.open(this)
                return@setClick
            }
            if (registed == 0) {
                controlPlayState(MediaControllerCompat.getMediaController(this).playbackState)
                AccountActivity.openToType(this, "account_login_phone")
                return@setClick
            }
            if (mMediaModel != null && mMediaModel!!.isRights == 0) {
                param?.let { it1 -> CourseBuyTipDialog.newInstance(it1).show(this) }
                return@setClick
            }
            homeWorkTask()
        }
        val mRecommendView = findViewById<RecyclerView>(R.id.related_recyclerview)
        val linearLayoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecommendView.layoutManager = linearLayoutManager
        recommendAdapter = RecommendAdapter(this)
        mRecommendView.adapter = recommendAdapter
        // Sends the media and recommendation requests; their replies arrive in the handleProtocol
        // subscribers.
        loadModelData()
    }

    override fun onResume() {
        super.onResume()
        println("TAG   AudioPlayDetailActivity   onResume")
        // Checks on every resume whether the screen was reached through a push click and reloads
        // for the pushed id.
        clickedXgHandle()
        AndroidKit.setPreference("res_reward_to_pay", false)
        // A set pay_state means a payment finished elsewhere. The model reloads, hasCreate lets
        // the next connection subscribe again, and the flag is cleared so this runs once.
        if (AndroidKit.getBoolPreference("pay_state", false)) {
            loadModelData()
            hasCreate = true
            AndroidKit.setPreference("pay_state", false)
        }
    }

    /**
     * Parses the push custom content as a string map and takes the value under KEY_AUDIO_ID.
     * value.toInt() throws NumberFormatException for a non-numeric value. Without that key the
     * current mAudioId is kept and reloaded.
     */
    private fun clickedXgHandle() {
        val xgPushClickedResult = XGPushManager.onActivityStarted(this)
        if (xgPushClickedResult != null) {
            val customContent = xgPushClickedResult.customContent
            if (!TextUtils.isEmpty(customContent)) {
                val type = object : TypeToken<HashMap<String, String>>() {}.type
                val customMap = GsonUtil.fromJson<HashMap<String, String>>(customContent, type)
                for ((key, value) in customMap) {
                    if (key == KEY_AUDIO_ID) {
                        mAudioId = value.toInt()
                    }
                }
                val play = PlayEvent(mAudioId, 0, true)
                AndroidKit.setPreference("play_info", Gson().toJson(play))
                loadModelData()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        println("TAG   AudioPlayDetailActivity   onPause")
        XGPushManager.onActivityStoped(this)
    }

    /**
     * Toggles playback from the given state. NONE plays the first subscribed item when it is
     * playable and starts the log timer and tick even when the list is empty. PAUSED and STOPPED
     * resume, PLAYING and BUFFERING pause, and any other state is only logged.
     */
    private fun controlPlayState(state: PlaybackStateCompat) {
        val mediaController = MediaControllerCompat.getMediaController(this)
        val transportControls = mediaController.transportControls
        when (state.state) {
            PlaybackStateCompat.STATE_NONE -> {
                if (mAudioLists.size > 0) {
                    val mediaItem = mAudioLists[0]
                    if (mediaItem.isPlayable) {
                        println("TAG   controlPlayState   ->>>>> state.state  PlaybackStateCompat.STATE_NONE ")
                        transportControls.playFromMediaId(mediaItem.mediaId, null)
                    }
                }
                startTimer()
                scheduleSeekbarUpdate()
            }
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_STOPPED -> {
                startTimer()
                transportControls.play()
                scheduleSeekbarUpdate()
            }
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_BUFFERING -> {
                stopTimer()
                transportControls.pause()
                stopSeekbarUpdate()
            }
            else -> LogHelper.d(TAG, "onClick with state ", state.state)
        }
    }

    /**
     * Keeping the call in taskCall marks the request as pending for the HomeWorkModel and Error
     * handlers.
     */
    private fun homeWorkTask() {
        taskCall = Requestor.Media.homeWorkAction("univ/exam/paper/questionList",paperId.toString())
    }

    private var recommendAdapter: RecommendAdapter? = null
    /**
     * Index into getArray of the highlighted speed, which is the second of the five entries by
     * default. clickSpeed overwrites it so reopening the sheet shows the last choice.
     */
    private var selectedSpeedPosition = 1

    /**
     * The adapter reports a speed value and a row position. The position is kept for the next
     * sheet, and the speed goes straight to the service through setPlaybackSpeed.
     */
    private fun showMaterialDoubleSpeedView(dialogBehavior: DialogBehavior = ModalDialog) {
        val dialog = MaterialDialog(this, dialogBehavior).show {
            customView(R.layout.custom_speed_view, scrollable = true, noVerticalPadding = true)
        }
        val v = dialog.getCustomView()
        v.findViewById<TextView>(R.id.btn_close).setOnClickListener { dialog.dismiss() }
        val speedRV = v.findViewById<RecyclerView>(R.id.speed_rv)
        speedRV.layoutManager = LinearLayoutManager(this)
        val doubleSpeedAdapter = DoubleSpeedAdapter(this, getArray(),selectedSpeedPosition)
        doubleSpeedAdapter.clickSpeedListener = (object : DoubleSpeedAdapter.OnClickSpeedListener {
            override fun clickSpeed(speed: Float, selectedPosition: Int) {
                selectedSpeedPosition = selectedPosition
                val mediaController = MediaControllerCompat.getMediaController(this@AudioPlayDetailActivity)
                var transportControls = mediaController.transportControls
                if (transportControls != null) {
                    transportControls.setPlaybackSpeed(speed)
                }
            }
        })
        speedRV.adapter = doubleSpeedAdapter
    }
    /**
     * Five speed labels; their order is the position space that selectedSpeedPosition and the
     * adapter's clicks refer to.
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
     * The note sheet has a visibility toggle, a live character counter, a button that opens
     * featured notes for mAudioId, and a save button that sends the title and body through
     * saveNoteTask.
     */
    private fun showMaterialNoteView(dialogBehavior: DialogBehavior = ModalDialog) {
        val dialog = MaterialDialog(this, dialogBehavior).show {
            customView(R.layout.custom_note_view, scrollable = true, noVerticalPadding = true)
        }
        val v = dialog.getCustomView()
        val saveBtn = v.findViewById<TextView>(R.id.save)
        val noteTitle = v.findViewById<EditText>(R.id.note_title)
        val noteContent = v.findViewById<EditText>(R.id.note_content)
        val noteCount = v.findViewById<TextView>(R.id.count)
        val seeFeaturedNoteBtn = v.findViewById<TextView>(R.id.see_featured_note)
        val privateIcon = v.findViewById<ImageView>(R.id.iv_private)
        privateIcon.setOnClickListener(View.OnClickListener {
            if (privateState == 1) {
                privateIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_public))
                privateState = 2
            }else{
                privateIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_private))
                privateState = 1
            }
            return@OnClickListener
        })
        noteContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Counts characters of the body only, and an empty or null text shows 0.
                noteCount.text = (s?.length ?: 0).toString()
            }
        })
        seeFeaturedNoteBtn.setOnClickListener(View.OnClickListener {
            FeatureDialog.newInstance(mAudioId.toString(), 0).show(this)
            return@OnClickListener
        })
        saveBtn.setOnClickListener(View.OnClickListener {
            val title = noteTitle.text.toString()
            val content = noteContent.text.toString()
            saveNoteTask(title, content)
            return@OnClickListener
        })
    }

    /**
     * Sends the note as a map. The NoteSaveModel subscriber clears saveNoteCall and shows the
     * confirmation toast.
     */
    private fun saveNoteTask(title: String, noteContent: String) {
        val params = HashMap<String, Any>()
        params["resourceId"] = mAudioId
        params["resourceType"] = currentType
        params["type"] = privateState
        params["note"] = noteContent
        params["title"] = title
        saveNoteCall = Requestor.Media.saveNoteAction("cont/note/add",params)
    }

    /**
     * Reached when open() reuses a single-top instance. It rereads the extras, arms a new
     * subscription and updates the description from EXTRA_CURRENT_MEDIA_DESCRIPTION when present.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        println("TAG   onNewIntent  setIntentContent mediaId --->")
        setIntentContent()
        updateFromParams(intent)
    }

    private fun updateFromParams(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_CURRENT_MEDIA_DESCRIPTION)) {
                val description = intent.getParcelableExtra<MediaDescriptionCompat>(EXTRA_CURRENT_MEDIA_DESCRIPTION)
                if (description != null) {
                    updateMediaDescription(description)
                }
            }
        }
    }

    /**
     * Only onConnected is handled. A failed or suspended connection leaves the screen without a
     * controller, so the controls that look one up do nothing.
     */
    private val mConnectionCallback: MediaBrowserCompat.ConnectionCallback =
        object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                try {
                    println("TAG   open here111")
                    if (mMediaBrowser != null) {
                        connectToSession(mMediaBrowser!!.getSessionToken())
                    }
                } catch (e: RemoteException) {
                    LogHelper.e(TAG, e, "could not connect media controller")
                }
            }
        }

    /**
     * Subscribes to mAudioId, or to the browser root when the id is 0. && binds before ||, so a
     * new item on a fresh intent or a prior STATE_NONE triggers it. Example: a different id with
     * hasCreate true subscribes, while the same audio with playNone false does not. Unsubscribing
     * first replaces any earlier callback, and both flags are cleared so it runs once.
     */
    private fun onMediaControllerConnected() {
        val mediaId = if (mAudioId == 0) getMediaBrowser()?.getRoot() else mAudioId.toString()
        if (mMediaBrowser != null) {
            println("TAG   onMediaControllerConnected   ->>>>>   playNone:::$playNone ")
            if ((hasCreate && !audioPlaying() || playNone) && mediaId != null) {
                mMediaBrowser!!.unsubscribe(mediaId)
                mMediaBrowser!!.subscribe(mediaId, mSubscriptionCallback)
                println("TAG   onMediaControllerConnected   进来了了      ->>>>> ")
                mMediaBrowser!!.getItem(mAudioId.toString(), object : MediaBrowserCompat.ItemCallback() {})
                hasCreate = false
                playNone = false
            }
        }
    }

    override fun getMediaBrowser(): MediaBrowserCompat? {
        return mMediaBrowser
    }

    /**
     * Keeps the screen in step with the service while connected; onStop unregisters it.
     */
    private val mCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            println("TAG   mCallback   onPlaybackStateChanged -->> go ")
            updatePlaybackState(state)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (metadata != null) {
                updateMediaDescription(metadata.description)
            }
            updateDuration()
        }
    }
    private val mSubscriptionCallback: MediaBrowserCompat.SubscriptionCallback =
        object : MediaBrowserCompat.SubscriptionCallback() {
            // Replaces the list with the new children and starts the first playable one. For
            // playState 0 or 2 it also arms hasPlayFromMediaId so the first PLAYING report is
            // paused, and other values let playback continue. Any throwable is logged instead of
            // escaping the callback.
            override fun onChildrenLoaded(
                parentId: String,
                children: List<MediaBrowserCompat.MediaItem>
            ) {
                try {
                    LogHelper.d(TAG, "fragment onChildrenLoaded, parentId=$parentId  count=" + children.size)
                    if (mAudioLists != null && mAudioLists.size > 0) {
                        mAudioLists.clear()
                    }
                    mAudioLists.addAll(children)

                    val mediaController = MediaControllerCompat.getMediaController(this@AudioPlayDetailActivity)
                    val transportControls = mediaController.transportControls
                    if (mAudioLists.size > 0) {
                        val mediaItem = mAudioLists[0]
                        if (mediaItem.isPlayable) {
                            println("TAG   state.state   hasPlayFromMediaId -->> go access")
                            transportControls.playFromMediaId(mediaItem.mediaId, null)
                            startTimer()
                            if (playState == 0) {
                                hasPlayFromMediaId = !hasPlayFromMediaId
                                AndroidKit.setPreference("audio_init_play", true)
                            } else if (playState == 2) {
                                hasPlayFromMediaId = !hasPlayFromMediaId
                            }

                        }
                    }
                } catch (t: Throwable) {
                    LogHelper.e(TAG, "Error on childrenloaded", t)
                }
            }

            // Only logs and shows a toast; the list keeps its previous contents.
            override fun onError(id: String) {
                LogHelper.e(TAG, "browse fragment subscription onError, id=$id")
                ToastEx.show("加载item错误！")
            }
        }

    /**
     * First tick after 100 ms, then every 1000 ms, each posting the progress runnable to the main
     * thread. After the executor is shut down, this schedules nothing until onStart makes a new
     * one.
     */
    private fun scheduleSeekbarUpdate() {
        stopSeekbarUpdate()
        if (!mExecutorService.isShutdown) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(object : Runnable {
                override fun run() {
                    mHandler.post(mUpdateProgressTask)
                }
            }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                PROGRESS_UPDATE_INTERNAL,
                TimeUnit.MILLISECONDS) as ScheduledFuture<Any>
        }
    }

    /**
     * cancel(false) lets a tick that is already running finish. The handle is kept, and cancelling
     * it again is harmless.
     */
    private fun stopSeekbarUpdate() {
        if (mScheduleFuture != null && mScheduleFuture!=null ) {
            mScheduleFuture!!.cancel(false)
        }
    }

    /**
     * A TimerTask cannot be scheduled twice, so any old task is cancelled and a new one is built
     * each time. The first log comes after 1 s, then every 10 s, and the timer thread only posts
     * message 1 to the main-thread handler.
     */
    private fun startTimer() {
        if (timer == null) timer =Timer()
        if (task != null) {
            task!!.cancel()
            task = null
        }
        if (task == null) task = object : TimerTask() {
            override fun run() {
                taskHandler.obtainMessage(1).sendToTarget()
            }
        }
        if (timer != null && task != null) timer?.schedule(task!!, 1000, 10000)
    }

    /**
     * A cancelled Timer cannot schedule again, so it is purged and nulled here and startTimer
     * creates a new one.
     */
    private fun stopTimer() {
        if (task != null) {
            if (task != null) {
                task!!.cancel()
            }
            task = null
        }
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }

    private var playId = ""

    /**
     * Turns the timer's message 1 into a play-time log on the main thread; other message codes are
     * ignored.
     */
    private val taskHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                recordPlayTimeLog()
            }
        }
    }
    /**
     * Set in STATE_ERROR and kept for the life of the activity. While it is set, a PLAYING report
     * neither updates the button nor restarts the tick, except in the hasPlayFromMediaId branch.
     */
    private var playError = false
    /**
     * offsetMs is a millisecond offset added after extrapolation, so a ±15 s jump shows before
     * the service reports it. Example: position 60000, 500 ms since the last update, speed 1.0 and
     * offset 15000 give 75500. STOPPED and NONE always show 0.
     */
    private fun updateProgress(offsetMs: Int) {
        if (mLastPlaybackState == null) {
            return
        }
        println("TAG  updateProgress --->>>>>> > recordTime ->>> " + AndroidKit.getIntPreference("play_time",0))
        var currentTime: Long
        if (mLastPlaybackState != null) {
            var currentPosition = mLastPlaybackState!!.position
            // A paused position is shown as reported, with only the offset added.
            if (mLastPlaybackState!!.state != PlaybackStateCompat.STATE_PAUSED) {
                val timeDelta: Long = SystemClock.elapsedRealtime() -
                        mLastPlaybackState!!.lastPositionUpdateTime
                println("TAG  updateProgress ->  timeDelta -> $timeDelta")
                println("TAG  updateProgress ->  mLastPlaybackState.position -> ${mLastPlaybackState!!.position}")
                currentPosition += (timeDelta * mLastPlaybackState!!.playbackSpeed).toLong()
                // Zeroing happens only in the non-paused branch, so the offset is still added:
                // STOPPED with offsetMs 15000 shows 15000.
                if (mLastPlaybackState!!.state == PlaybackStateCompat.STATE_STOPPED || mLastPlaybackState!!.state == PlaybackStateCompat.STATE_NONE) {
                    currentPosition = 0
                }
            }
            currentTime = findViewById<PlaySeekBar>(R.id.play_seekbar).progress.toLong()
            currentPlayTime = currentPosition.toInt() + offsetMs
            findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(currentPlayTime)
        }
    }

    /**
     * Stores the state first, so the running tick extrapolates from the newest one, then sets the
     * button, the bar and both periodic tasks for each state. A null state is ignored and keeps
     * the previous one.
     */
    private fun updatePlaybackState(state: PlaybackStateCompat?) {
        if (state == null) {
            return
        }
        mLastPlaybackState = state
        val mediaController = MediaControllerCompat.getMediaController(this)
        val transportControls = mediaController.transportControls
        println("TAG   state.state --->>> " + state.state)
        println("TAG   state.state   hasPlayFromMediaId --->>> $hasPlayFromMediaId")
        when (state.state) {
            PlaybackStateCompat.STATE_PLAYING -> {
                // Playback started from the subscription is paused right away and waits for the user
                if (hasPlayFromMediaId) {
                    transportControls.pause()
                    stopSeekbarUpdate()
                    findViewById<ImageView>(R.id.playback).setImageDrawable(mPauseDrawable)
                    // Only playState 2 keeps the reached position; every other value rewinds the
                    // bar and the player to 0.
                    if (playState != 2) {
                        findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(0)
                        transportControls.seekTo(0)
                    }
                    // Flipping back means only the first PLAYING after a subscription is paused,
                    // and later plays pass through.
                    hasPlayFromMediaId = !hasPlayFromMediaId
                    return
                }
                if (playError) return
                findViewById<ImageView>(R.id.playback).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playback).setImageDrawable(mPlayDrawable)
                scheduleSeekbarUpdate()
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                findViewById<ImageView>(R.id.playback).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playback).setImageDrawable(mPauseDrawable)
                stopTimer()
                stopSeekbarUpdate()
            }
            // The button is hidden while buffering, and both periodic tasks stop until PLAYING
            // arrives.
            PlaybackStateCompat.STATE_BUFFERING -> {
                findViewById<ImageView>(R.id.playback).visibility = View.INVISIBLE
                stopSeekbarUpdate()
                stopTimer()
            }
            PlaybackStateCompat.STATE_NONE -> {
                // A NONE that is not part of a pending auto-pause sets playNone, so the next
                // controller connection subscribes and plays again.
                if (!hasPlayFromMediaId) {
                    playNone = true
                }
                findViewById<ImageView>(R.id.playback).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playback).setImageDrawable(mPauseDrawable)
                findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(0)
                stopSeekbarUpdate()
                stopTimer()
            }
            // Rewinds both the bar and the player to 0 and sets playError, which blocks the normal
            // PLAYING branch from then on.
            PlaybackStateCompat.STATE_ERROR -> {
                playError = true
                findViewById<ImageView>(R.id.playback).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playback).setImageDrawable(mPauseDrawable)
                findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(0)
                transportControls.seekTo(0)
                stopSeekbarUpdate()
                stopTimer()
            }
            PlaybackStateCompat.STATE_STOPPED -> {
                findViewById<ImageView>(R.id.playback).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playback).setImageDrawable(mPauseDrawable)
                findViewById<PlaySeekBar>(R.id.play_seekbar).setProgress(0)
                stopSeekbarUpdate()
                stopTimer()
            }
            else -> LogHelper.d(
                TAG,
                "Unhandled state ", state.state
            )
        }
    }

    /**
     * Set by STATE_NONE and cleared by onMediaControllerConnected after it subscribes.
     */
    private var playNone = false

    private fun audioPlaying():Boolean {
        return samePlayingAudio
    }

    private fun updateMediaDescription(description: MediaDescriptionCompat?) {
        if (description == null) {
            return
        }
        fetchImageAsync(description)
    }

    /**
     * Looks for art in the cache's big image first, then the description's bitmap, and asks the
     * cache to fetch the URL only when both are missing. A description without an icon URI is
     * skipped entirely.
     */
    private fun fetchImageAsync(description: MediaDescriptionCompat) {
        if (description.iconUri == null) {
            return
        }
        val artUrl = description.iconUri.toString()
        mCurrentArtUrl = artUrl
        val cache = AudioFileCache.getInstance()
        var art = cache.getBigImage(artUrl)
        if (art == null) {
            art = description.iconBitmap
        }
        if (art == null) {
            cache.fetch(artUrl, object : AudioFileCache.FetchListener {
                override fun onFetched(artUrl: String, bitmap: Bitmap?, icon: Bitmap?) {
                }
            })
        }
    }

    /**
     * Builds the elapsed part of the label. When the same audio is playing it uses play_time plus
     * 1000 ms, otherwise the bar's current value. Example: a stored 61000 gives 62000 and "01:02".
     * It then sets the bar maximum from mDuration, which is 0 before the model loads.
     */
    private fun updateDuration() {
        if (mLastPlaybackState == null) {
            return
        }
        var duration: Long? = mLastPlaybackState?.position
        val timeDelta: Long = SystemClock.elapsedRealtime() -
                mLastPlaybackState!!.lastPositionUpdateTime
        var recordTime = findViewById<PlaySeekBar>(R.id.play_seekbar).progress
        if (audioPlaying() && mLastPlaybackState!!.state == PlaybackStateCompat.STATE_PLAYING) {
            recordTime = AndroidKit.getIntPreference("play_time",0)
            println("TAG  updateDuration ->  recordTime -> $recordTime")
            recordTime += 1000
        }else{
            recordTime = findViewById<PlaySeekBar>(R.id.play_seekbar).progress
        }
        startOrEndChangeText = DateUtils.formatElapsedTime(recordTime / 1000L)
        println("TAG  updateDuration ->  startOrEndChangeText -> $startOrEndChangeText")
        findViewById<PlaySeekBar>(R.id.play_seekbar).setMax(mDuration.toInt())
        appendAfterClear(startOrEndChangeText)
    }

    /**
     * Example: elapsed "01:02" and an mDuration of 300000 give "01:02 / 05:00". formatElapsedTime
     * adds an hours field only from one hour up.
     */
    private fun appendAfterClear(changeSeconds: String) {
        println("TAG  appendAfterClear ->  changeSeconds -> $changeSeconds")
        println("TAG  appendAfterClear ->  play_seekbar ---> ${findViewById<PlaySeekBar>(R.id.play_seekbar)}")
        println("TAG  appendAfterClear ->  mDuration ---> $mDuration")
        val length = mSeekFinalText.length
        mSeekFinalText.delete(0, length)
        mSeekFinalText.append(changeSeconds).append(" / ")
            .append(DateUtils.formatElapsedTime(mDuration / 1000))
        findViewById<PlaySeekBar>(R.id.play_seekbar).setProgressText(mSeekFinalText.toString())
    }

    /**
     * Shows the loader and refreshes the login flags before sending. The loader is hidden by the
     * media reply or by the Error subscriber, and at once when the id is 0 or less, in which case
     * nothing is sent.
     */
    private fun loadModelData() {
        loadGifVisible(View.VISIBLE)
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)
        if (mAudioId > 0) {
            // Keeping the call in the shared call field is what lets needHandle match the reply
            // and the error to this request.
            call = Requestor.Media.SingleAudio("cont/resource/get", mAudioId.toString())
            val params = HashMap<String, Any>()
            params["resourceId"] = mAudioId
            mRecommendCall = Requestor.Found.CommonRecord("cont/recommen/page",params,0,0,"","")
        } else {
            loadGifVisible(View.GONE)
        }
    }

    /**
     * Styles the toolbar and wires its action menu. Without login or registration the menu opens
     * AccountActivity. It builds a fresh ShareDialog only while shareInfo exists, and otherwise
     * shows the last one built, or nothing.
     */
    private fun configToolBar() {
        val toolbarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        doOnApplyWindowInsets(toolbarEx)
        toolbarEx.setColorFilter(resources.getColor(R.color.black_03))
        toolbarEx.setTitleSize(17)
        toolbarEx.setActionMenuVisible(true)
        toolbarEx.setActionMenuListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (loginState == 0) {
                    AccountActivity.open(this@AudioPlayDetailActivity)
                    return
                }
                if (registed == 0) {
                    AccountActivity.open(this@AudioPlayDetailActivity)
                    return
                }
                if (shareInfo != null) {
                    AndroidKit.setPreference("share_type", 0)
                    shareDialog = ShareDialog.newInstance(shareInfo, null, ShareDialog.ShareType.Share.ordinal)
                }
                shareDialog?.show(this@AudioPlayDetailActivity)
            }
        })
    }

    /**
     * The fragment is looked up by its class's simple name. The first reply adds it to R.id.fl,
     * and later replies push the new data into the existing one and show it.
     */
    private fun addBottomFragment(param: ActionParams, shareInfo: ShareInfo) {
        var transaction = supportFragmentManager.beginTransaction()
        var exist = supportFragmentManager.findFragmentByTag(BottomActionFragment::class.java.simpleName)
        if (exist == null) {
            transaction.add(
                R.id.fl,
                BottomActionFragment.newInstance(param, shareInfo),
                BottomActionFragment::class.java.simpleName
            ).commit()
        } else {
            (exist as BottomActionFragment).UpdateBottomData(param, shareInfo)
            transaction.show(exist).commit()
        }
    }

    /**
     * Does nothing until the bottom fragment has been added by a media reply.
     */
    private fun updateCommentCount(commentCount: Int) {
        val exist = supportFragmentManager.findFragmentByTag(BottomActionFragment::class.java.simpleName)
        if (exist != null) {
            (exist as BottomActionFragment).updateCommentCount(commentCount)
        }
    }

    override fun onRestart() {
        super.onRestart()
        println("TAG   AudioPlayDetailActivity   onRestart")
    }

    /**
     * Connects only when a duration is known. The first connection comes from the media reply, and
     * this covers a return to the screen after onStop disconnected the browser.
     */
    override fun onStart() {
        super.onStart()
        println("TAG   AudioPlayDetailActivity   onStart")
        // A stop reported while this screen was away shut the seek bar's executor down.
        if (mExecutorService.isShutdown) mExecutorService = Executors.newSingleThreadScheduledExecutor()
        if (mDuration > 0) {
            if (mMediaBrowser != null && !mMediaBrowser!!.isConnected) mMediaBrowser!!.connect()
        }
    }

    /**
     * Disconnecting here and reconnecting in onStart means connectToSession runs again on return,
     * registering mCallback anew after the unregister below.
     */
    override fun onStop() {
        super.onStop()
        println("TAG   AudioPlayDetailActivity   onStop")
        if (mMediaBrowser != null) {
            mMediaBrowser!!.disconnect()
            if ( mMediaBrowser!!.isConnected ) {
                if (mAudioId > 0) mMediaBrowser!!.unsubscribe(mAudioId.toString())
            }
        }
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(mCallback)
        }
    }

    /**
     * Clears the auto-pause flag, stops both periodic tasks and shuts the executor down for good;
     * onStart cannot revive it on this instance.
     */
    override fun onDestroy() {
        println("TAG   AudioPlayDetailActivity   onDestroy")
        super.onDestroy()
        hasPlayFromMediaId = false
        stopTimer()
        stopSeekbarUpdate()
        mExecutorService.shutdown()
    }

    /**
     * Applies the media reply only when it answers the current call. It stores the exam fields,
     * measures the duration and connects the browser once the duration is positive, then fills the
     * label, share data, bottom fragment, page text and bubble.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        if (!ret.needHandle(call)) return
        call = null
        mediaRetried = false
        mMediaModel = ret
        paperId = ret.examPaperId
        mExamed = ret.examed
        mExamQuestionCount = ret.examQuestionCount
        // getAudioTotalTime runs prepare() synchronously, so this handler goes on only after the
        // data source is prepared.
        mDuration = getAudioTotalTime(ret).toLong()
        if (mDuration > 0) {
            if (mMediaBrowser != null && !mMediaBrowser!!.isConnected) mMediaBrowser!!.connect()
        }
        println("TAG   AudioPlayDetailActivity  ->  Media.MediaModel ---> " + mDuration + "  ---- ")
        AndroidKit.setPreference("current_media_duration", mDuration)
        val changeSeconds = DateUtils.formatElapsedTime(0)
        // Resets the elapsed part of the label to zero against the new total.
        appendAfterClear(changeSeconds)

        // The weekly listening column always uses bgImage. Other columns use coverVertical, then
        // cover, and stay empty when both are empty.
        var currentCover: String = ""
        if (ret.columnFirId == FunctionHelper.ColumnFirId_Weekly_Listening) {
            currentCover = ret.bgImage
        } else {
            if (!TextUtils.isEmpty(ret.coverVertical)) {
                currentCover = ret.coverVertical
            } else if (!TextUtils.isEmpty(ret.cover)) {
                currentCover = ret.cover
            }
        }
        var shareImage = ret.shareImage
        // A null shareImage becomes an empty string before it goes into ShareInfo.
        shareImage = shareImage ?: ""
        shareInfo = ShareInfo(ret.title,ret.subtitle,currentCover,"", 0,ret.id,0,ret.leftNum,ret.columnFirId,1,shareImage)
        param = ActionParams(ret.isRights, ret.isSuperRights, ret.price,ret.memberPrice,ret.rightsType,ret.id,ret.id,4,false,ret.leftNum,ret.isCollect,ret.commentCount)
        addBottomFragment(param!!,shareInfo!!)
        loadHtmlText(ret)
        setBubbleInfo()
        loadGifVisible(View.GONE)
    }

    /**
     * Showing the loader starts the open_book gif in the progress view. Hiding it stops the gif
     * only when the view holds a running GifDrawable.
     */
    private fun loadGifVisible(visible: Int) {
        findViewById<FrameLayout>(R.id.layout_loading).visibility = visible
        if (visible == View.VISIBLE) {
            ImageUtil.setNormalGifImage(
                null,
                this,
                null,
                findViewById<ImageView>(R.id.progress),
                R.drawable.open_book,
                -1
            )
        } else {
            if (findViewById<ImageView>(R.id.progress).drawable is GifDrawable) {
                val gifDrawable = findViewById<ImageView>(R.id.progress).drawable as GifDrawable
                if (gifDrawable.isRunning) {
                    gifDrawable.stop()
                }
            }
        }
    }

    /**
     * Three looks: not examined with no questions hides the bubble, not examined with questions
     * shows the count on a red background, and examined shows an empty text with a completion
     * icon.
     */
    private fun setBubbleInfo() {
        if (mBubble != null) {
            mBubble!!.visibility = View.VISIBLE
        }
        if (mExamed == 0) {
            if (mExamQuestionCount == 0) {
                mBubble?.visibility = View.GONE
            } else {
                val drawable = resources.getDrawable(R.drawable.shape_bubble_red)
                mBubble?.text = mExamQuestionCount.toString()
                mBubble?.setCompoundDrawables(null, null, null, null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mBubble?.background = drawable else mBubble?.setBackgroundDrawable(
                    drawable
                )
            }
        } else {
            mBubble?.text = ""
            val drawable = resources.getDrawable(R.drawable.icon_complete)
            // setCompoundDrawables draws with the drawable's own bounds, so bounds of dp_17 by
            // dp_12 are set first.
            drawable.setBounds(0, 0, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_12).toInt())
            mBubble?.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Shows the action menu only when the user lacks rights and the stored member info marks them
     * as an inside member; with rights it is always hidden.
     */
    private fun configActionMenu(ret: RetTypes.Media.MediaModel) {
        val memberStatusString = AndroidKit.getStringPreference("member_info", "")
        val info = Gson().fromJson<RetTypes.Member.MemberStatusInfo>(memberStatusString, RetTypes.Member.MemberStatusInfo::class.java)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setActionMenuVisible(if (ret.isRights == 0) info.isInsideMember else false)
    }

    /**
     * Loads the blurred background, writes the duration label, title and subtitle, and places
     * ret.content into the note.html page in the WebView.
     */
    private fun loadHtmlText(ret: RetTypes.Media.MediaModel) {
        ImageUtil.setImage(null,this, null, findViewById<ImageView>(R.id.play_bg),ret.bgImage,0.03125f ,R.drawable.ic_default_audio)
        var duration = DateUtils.formatElapsedTime(mDuration/1000)
        // Rewrites the elapsed time as a worded label. The last colon becomes the minutes marker,
        // any remaining colon becomes the hours marker, and a seconds suffix is appended. Example:
        // "1:05:30" gets hours, minutes and seconds markers.
        if (duration.contains(":")) {
            val index = duration.indexOfLast { it == ':' }
            duration = duration.replaceRange(index, index + 1,"分").toString()
            if (duration.contains(":")) {
                duration = duration.replace(":", "小时")
            }
            duration +=  "秒 | 管理"
        }

        findViewById<TextView>(R.id.listen_book_total_time).text = duration
        findViewById<TextView>(R.id.listen_book_name).text = ret.title
        findViewById<TextView>(R.id.listen_book_desc).text = ret.subtitle
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(ret.title)
        var html = IOUtil.readAssetText("note.html", assets)
        // The content goes in just before </body>; an asset without that tag is loaded without the
        // content.
        if (html.contains("</body>")) html = html.replace("</body>", ret.content + "</body>")
        mWebView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        // Posted, so the scroll runs after the WebView call returns and the layout has a header
        // position; it scrolls the page to the top of the audio header.
        mWebView?.post(object :Runnable{
            override fun run() {
                findViewById<NestedScrollView>(R.id.layout_scroll).scrollTo(0,findViewById<RelativeLayout>(R.id.audio_header).top)
            }
        })
    }

    /**
     * Chooses the full URL only when isRights is 1, otherwise the preview URL. Preparation depends
     * on ret.audioUrl being non-empty even when the preview URL is the one prepared. It returns
     * milliseconds, or 0 when skipped, and the player is released in finally even when prepare
     * throws.
     */
    private fun getAudioTotalTime(ret: RetTypes.Media.MediaModel): Int {
        val audioUrl = if (ret.isRights == 1) ret.audioUrl else ret.preAudioUrl
        mCurrentPlayUrl = audioUrl
        if (!TextUtils.isEmpty(ret.audioUrl)) {
            val player = MediaPlayer()
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC)
                player.setDataSource(mCurrentPlayUrl)
                player.prepare()
                return player.getDuration()
            } finally {
                player.release()
            }
        }
        return 0
    }

    /**
     * Only updates an existing bottom fragment, and shareInfo must be non-null when it does.
     */
    private fun updateShareInfo(shareInfo: ShareInfo?) {
        val exist = supportFragmentManager.findFragmentByTag(BottomActionFragment::class.java.simpleName)
        if (exist != null) {
            (exist as BottomActionFragment).setShareParams(shareInfo!!)
        }
    }

    /**
     * Has no request check, so any NoteSaveModel event clears the pending note call and shows the
     * toast.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.NoteSaveModel) {
        saveNoteCall = null
        ToastEx.show("评论成功")
    }

    /**
     * Acts only when the browser is disconnected and the service reports STOPPED. Until onStart
     * replaces the shut down executor, scheduleSeekbarUpdate calls do nothing.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(playbackState: PlaybackStateCompat) {
        if (getMediaBrowser() != null && !getMediaBrowser()!!.isConnected) {
            if (playbackState.state == PlaybackStateCompat.STATE_STOPPED) {
                stopTimer()
                stopSeekbarUpdate()
                mExecutorService.shutdown()
            }
        }
    }

    /**
     * Acts only while a homework request is pending. Result 3 shows the tip dialog with the server
     * message, result 1 opens the homework dialog for paperId with the exam flag, and any other
     * result just clears the call.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.HomeWorkModel) {
        if (taskCall != null) {
            taskCall = null
            if (ret.result == 3) {
                val message = ret.message
                HomeworkTipDialog.newInstance(message).show(this)
            } else if (ret.result == 1) {
                HomeWorkDialog.newInstance(paperId.toString(),mExamed).show(this)
            }
        }
    }

    /**
     * A reply for the current request replaces the adapter's data and shows the section title. A
     * null or empty list hides the title and leaves the old items in the adapter.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (ret.needHandle(mRecommendCall)) {
            mRecommendCall = null
            if (ret.list != null && ret.list.size>0) {
                if(recommendAdapter != null) recommendAdapter!!.clearData()
                if(recommendAdapter != null) recommendAdapter!!.swapData(ret.list)
                findViewById<TextView>(R.id.related_title).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.related_title).visibility = View.GONE
            }
        }
    }

    /**
     * An error for the media request issues that request once more; a second error in a row is
     * not retried. An error for the homework request only clears it. Every error shows a toast
     * and hides the loader.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(call)) {
            call = null
            if (!mediaRetried) {
                mediaRetried = true
                loadModelData()
            }
        }
        if (ret.needHandle(taskCall)) {
            taskCall = null
        }
        ToastEx.show(ret.errorMsg)
        loadGifVisible(View.GONE)
    }

    /**
     * Any UpdateMediaData event reloads the model and the recommendations for the current id.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdateMediaData) {
        loadModelData()
    }

    /**
     * Sends one log per timer tick. currentTimes is in whole seconds, so a currentPlayTime of
     * 75500 sends 75. playDuration is fixed at 10, matching the 10 s timer period, and resourceId
     * is left out when the id is 0 or less.
     */
    private fun recordPlayTimeLog() {
        val userName = AndroidKit.getStringPreference("nick_name", "")
        val userId = AndroidKit.getIntPreference("user_id", -1)
        val eventKVMap = HashMap<String, Any>()
        eventKVMap["chapterId"] = 0
        eventKVMap["currentTimes"] = currentPlayTime / 1000
        eventKVMap["playDuration"] = 10
        eventKVMap["resourceType"] = 1
        eventKVMap["playId"] = playId
        if(mAudioId > 0) {
            eventKVMap["resourceId"] =mAudioId
        }
        eventKVMap["type"] = 1
        eventKVMap["videoId"] = mCurrentPlayUrl
        eventKVMap["viewerId"] = userId
        eventKVMap["viewerName"] = userName
        Requestor.Media.vodPlayTimeLogRecord("cont/resource/view/log/vod/add",eventKVMap)
    }

    override fun getContentId(): Int {
        return R.layout.activity_audio_play_detail
    }

    companion object {
        const val KEY_AUDIO_ID = "mediaId"
        const val KEY_PLAY_STATE = "play_state"
        const val EXTRA_START_FULLSCREEN = "com.pelbefen.century.audio.EXTRA_START_FULLSCREEN"
        const val EXTRA_CURRENT_MEDIA_DESCRIPTION = "com.pelbefen.century.audio.CURRENT_MEDIA_DESCRIPTION"
        internal val TAG = LogHelper.makeLogTag(AudioPlayDetailActivity::class.java)

        /**
         * Delay before the first seek bar tick, in milliseconds.
         */
        private const val PROGRESS_UPDATE_INITIAL_INTERVAL: Long = 100

        /**
         * Period between seek bar ticks, in milliseconds; each tick refreshes the bar once.
         */
        private const val PROGRESS_UPDATE_INTERNAL: Long = 1000

        /**
         * Always adds NEW_TASK, so a non-activity context can start it. With upTop it adds
         * SINGLE_TOP, so an instance already on top gets onNewIntent instead of a new screen. It
         * returns whatever IntentHelper.OpenIntent reports.
         */
        @JvmStatic
        fun open(context: Context, id: Int, upTop: Boolean = false): Boolean {
            val intent = Intent(context, AudioPlayDetailActivity::class.java)
            intent.putExtra(KEY_AUDIO_ID, id)
            println("TAG   open here")
            println("TAG   open here id-->$id")
            if (upTop) {
                intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
