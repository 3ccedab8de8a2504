/*
 * Downloads an app package from the URL passed in the intent, shows its progress, and hands the
 * finished file to the package installer. init reads the URL, builds a single okdownload task,
 * shows any saved progress, then enqueues the task. Network-state callbacks enqueue it again when
 * the connection returns and the startTask flag says it is not running. The force_update
 * preference hides the option row, swallows the back key and makes the retry dialog
 * non-cancelable. Progress reaches the bar from the task listener and from a main-thread coroutine
 * that drains the task's progress channel.
 */
package com.pelbefen.century.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.connectivity.base.ConnectivityProvider
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.model.OnCloseUpdatePage
import com.pelbefen.century.utils.IOUtil
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.kotlin.enqueue4WithSpeed
import com.liulishuo.okdownload.kotlin.spChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class AppUpdateActivity : BaseActivity() {
    companion object {
        const val KEY_DOWN_LOAD_URL = "url"

        /**
         * Returns whatever IntentHelper.OpenIntent reports for starting this activity with the URL
         * stored under KEY_DOWN_LOAD_URL.
         */
        fun open(context: Context, downUrl: String): Boolean {
            val intent = Intent(context, AppUpdateActivity::class.java)
            intent.putExtra(KEY_DOWN_LOAD_URL, downUrl)
            return IntentHelper.OpenIntent(context, intent)
        }
    }


    /**
     * Stays null when the intent has no URL, and every later use goes through ?., so in that case
     * nothing downloads.
     */
    private var task: DownloadTask? = null

    override fun getContentId(): Int {
        return R.layout.activity_app_update
    }

    private var url : String? = null
    /**
     * Read from the force_update preference in initView and consulted by the cancel button,
     * onKeyDown and the retry dialog.
     */
    private var forceUpdate = false
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // Portrait is locked on every API level except 26 (O), where the requested orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        url = intent.getStringExtra(KEY_DOWN_LOAD_URL)
        // initTask must run before initStatus and startTask, because both read the task field it
        // sets.
        initTask()
        initView()
        // Any progress already recorded for the task is shown before the task is enqueued.
        var progressBar = findViewById<ProgressBar>(R.id.progress)!!
        initStatus(progressBar)
        progressBar = findViewById<ProgressBar>(R.id.progress)!!
        startTask(progressBar)
    }
    private fun initView(){
        forceUpdate = AndroidKit.getBoolPreference("force_update",false)
        mHelper?.setVisible(!forceUpdate,R.id.opt_ll)
        mHelper?.setClick(R.id.download_cancel,{
            // In force mode the cancel button also passes null for force_update to
            // AndroidKit.setPreference before it cancels the task and finishes.
            if(forceUpdate){
                AndroidKit.setPreference("force_update",null)
            }
            task?.cancel()
            finish()
        })
    }

    private fun initTask(){
        val parentFile = IOUtil.getParentFile(this)
        // This local shadows the field, and an early return leaves task null.
        val url = url ?: return
        // The download uses the fixed file name "pelbefen" in the IOUtil parent directory and one
        // connection, with progress callbacks at least 16 ms apart. Because passIfAlreadyCompleted
        // is false, a completed file is downloaded again rather than being reported done at once.
        task = DownloadTask.Builder(
                url,
                parentFile
        ).setFilename("pelbefen").setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false).setConnectionCount(1).build()
    }
    private fun initStatus(progressBar: ProgressBar){
        val task = task ?: return
        val status = StatusUtil.getStatus(task)
        // A completed task fills the bar, but stored breakpoint info below can set it again from
        // its offsets.
        if (status === StatusUtil.Status.COMPLETED) {
            progressBar.progress = progressBar.max
        }

        val currentInfo = StatusUtil.getCurrentInfo(task)
        if (currentInfo != null) {
            IOUtil.calcProgressToView(progressBar, currentInfo.totalOffset, currentInfo.totalLength)
        }
    }
    /**
     * Set by the task-start callback and cleared on connection loss or on a download error, so
     * stateChangeCallback only enqueues a task that is not running.
     */
    private var startTask =false
    override fun stateChangeCallback(state: ConnectivityProvider.NetworkState) {
        if(hasInternet(state)){
            if(!startTask){
                val progressBar = findViewById<ProgressBar>(R.id.progress)
                startTask(progressBar)
            }
        }else{
            startTask = false
        }
    }
    private fun startTask(progressBar: ProgressBar) {
        // Shared with the coroutine below and set only in the info callback, so progress events
        // that arrive before it are drawn against a total length of 0.
        var totalLength : Long = 0
        var readableTotalLength: String? = null

        // Positional callbacks are used: the first marks the task started, the one taking info
        // records the total length and draws the stored offset, and the last handles the end cause
        // and any exception. The nulls leave the other events unhandled.
        task?.enqueue4WithSpeed( {
            startTask = true
        },  { _, _, _ ->
            println("TAG,   onConnectStart ")
        },null, { _, info, _, _ ->
            totalLength = info.totalLength


            readableTotalLength = Util.humanReadableBytes(totalLength, true)
            IOUtil.calcProgressToView(progressBar, info.totalOffset, totalLength)
        }, null,null,null, { task, cause, e, taskSpeed ->
            val avgSpeed = taskSpeed.averageSpeed()
            println("TAG,   onTaskEndWithSpeed ")
            println("TAG,  onTaskEndWithSpeed cause : $cause" )
            // A completed download is passed by file path to FunctorHelper.installApk, and then
            // the page closes.
            if(cause == EndCause.COMPLETED){
                FunctorHelper.installApk(this, task.file!!.path)
                finish()
            }else if(cause == EndCause.CANCELED){

            }

            // This check is separate from the cause branch. Any exception clears startTask and
            // offers a retry that enqueues the same task with the same bar.
            if (e != null) {
                println("TAG,  download error : $e" )
                startTask = false
                // Skips the dialog while the activity is finishing.
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                            .setMessage("下载失败，请重试")
                            .setPositiveButton("重试") { _, _ -> startTask(progressBar) }
                            .setCancelable(!forceUpdate)
                            .show()
                }
            }
        }
        )
        val calculator = SpeedCalculator()
        // Each call to startTask creates a new main-dispatcher scope and a new collector for the
        // task's progress channel.
        val scope = CoroutineScope(Dispatchers.Main)

        scope.launch {
            var lastStatistics: Long = 0
            val task = task ?: return@launch

            task.spChannel()?.let {
                it.consumeEach { progress ->
                    // bytes downloaded since the previous progress event
                    val increase = if (lastStatistics == 0L) 0L else progress.currentOffset - lastStatistics
                    lastStatistics = progress.currentOffset
                    // speed calculate
                    calculator.downloading(increase)
                    val downloadedLengthStr = Util.humanReadableBytes(progress.currentOffset, true) + "/" + readableTotalLength
                    val speed = calculator.speed()


                    // The current offset is measured against the totalLength captured from the
                    // info callback.
                    IOUtil.calcProgressToView(progressBar, progress.currentOffset, totalLength)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the page stops the download.
        task?.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In force mode the first back press is consumed, and every other key or repeat returns
        // false without reaching super.
        return if(forceUpdate){
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                true
            }else{
                false
            }
        }else{
            super.onKeyDown(keyCode,event)
        }
    }

    @NeedsPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )
    fun permissionForExternalStorage() {
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions:  Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the dispatcher that PermissionsDispatcher generates for this class,
        // which calls the matching annotated method.
        onRequestPermissionsResult(requestCode, grantResults)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBusEvent(event: OnCloseUpdatePage) {
        finish()
    }

    @OnPermissionDenied(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )
    fun showDeniedForStorage() {
        ToastEx.show("存储许可被拒绝，请考虑授予它才可以访问相册")
    }

    @OnShowRationale(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )
    fun showRationalForStorage(request: PermissionRequest?) {
        showRationaleDialog("需要访问存储权限", request!!)
    }

    @OnNeverAskAgain(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )
    fun showNeverAskAgain() {
        showNeverAsk()
    }
    private fun showNeverAsk() {
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.permission_tip)
                .setMessage(R.string.permission_camera_never_ask)
                .setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                .setNeutralButton(R.string.go_to_setting) { _, _ ->
                    val intent = Intent()
                    // Opens the system app-details settings screen for this package, so the user
                    // can grant the storage permission there.
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                }
                .setCancelable(false)
                .create()
        dialog.show()
    }
    /**
     * The dialog cannot be dismissed without a choice: the negative button cancels the permission
     * request and the positive button proceeds with it.
     */
    private fun showRationaleDialog(content: String, request: PermissionRequest) {
        AlertDialog.Builder(this).setMessage(content)
                .setNegativeButton("拒绝") { _, _ -> request.cancel() }
                .setPositiveButton("同意") { _, _ -> request.proceed() }
                .setCancelable(false)
                .show()
    }
}
