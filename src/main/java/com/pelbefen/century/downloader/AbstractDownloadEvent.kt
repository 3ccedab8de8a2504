/*
 * Keeps one reference per download lifecycle event and fans each event out to the listeners that
 * are set. App-facing listeners are never called directly: each call is posted to a main-thread
 * Handler and re-checks its field when the post runs. SDK-side listeners are called synchronously
 * on the caller's thread, so they run before any posted callback. Start callbacks set
 * isDownloading, and stop, success and fail callbacks clear it. Success and fail notify listener2
 * first, then the SDK end listener, then the first-generation listener.
 */
package com.pelbefen.century.downloader

import android.os.Handler
import android.os.Looper
import com.pelbefen.century.net.RetTypes

abstract class AbstractDownloadEvent : DownloaderListenerEvent {
    var downloaderProgressListener: DownloaderProgressListener? = null
    var downloaderProgressListener2: DownloaderProgressListener2? = null
    var downloaderBeforeStartListener: DownloaderBeforeStartListener? = null
    var downloaderBeforeStartListener2: DownloaderBeforeStartListener2? = null
    var downloaderStartListener: DownloaderStartListener? = null
    var downloaderStartListener2: DownloaderStartListener2? = null
    var downloaderStopListener: DownloaderStopListener? = null
    var downloaderVideoInfoListener: DownloaderVideoInfoListener? = null
    var downloaderUnzipListener: DownloaderUnzipListener? = null
    var downloaderWaitingListener: DownloaderWaitingListener? = null
    /**
     * Private, so it is set only through setDownloadPptListener and cleared by clearListener; the
     * three PPT callbacks read it.
     */
    private var downloaderPptListener: DownloaderPptListener? = null

    /**
     * The SDK listeners below are invoked inline, without the handler, wherever the shown methods
     * call them.
     */
    var sdkDownloaderProgressListener: DownloaderProgressListener? = null
    var sdkDownloaderProgressListener2: DownloaderProgressListener2? = null
    var sdkDownloaderStartListener2: DownloaderStartListener2? = null
    var sdkDownloaderStopListener: DownloaderStopListener? = null

    /**
     * Set to true by both start callbacks and to false by stop, success and fail.
     */
    private var isDownloading = false


    /**
     * Each setter only stores its argument, and passing null turns that event off. A posted
     * callback reads the field when it runs, so a later setter call decides which listener gets
     * it.
     */
    override fun setDownloadProressListener(l: DownloaderProgressListener?) {
        downloaderProgressListener = l
    }

    override fun setDownloadProgressListener2(l: DownloaderProgressListener2?) {
        downloaderProgressListener2 = l
    }

    override fun setDownloadBeforeStartListener(l: DownloaderBeforeStartListener?) {
        downloaderBeforeStartListener = l
    }

    override fun setDownloadBeforeStartListener2(l: DownloaderBeforeStartListener2?) {
        downloaderBeforeStartListener2 = l
    }

    override fun setDownloadStartListener(l: DownloaderStartListener?) {
        downloaderStartListener = l
    }

    override fun setDownloadStartListener2(l: DownloaderStartListener2?) {
        downloaderStartListener2 = l
    }

    override fun setDownloadStopListener(l: DownloaderStopListener?) {
        downloaderStopListener = l
    }

    override fun setDownloadVideoInfoListener(l: DownloaderVideoInfoListener?) {
        downloaderVideoInfoListener = l
    }

    override fun setDownloadUnzipListener(l: DownloaderUnzipListener?) {
        downloaderUnzipListener = l
    }

    override fun setDownloadWaitingListener(l: DownloaderWaitingListener?) {
        downloaderWaitingListener = l
    }

    override fun setDownloadPptListener(l: DownloaderPptListener?) {
        downloaderPptListener = l
    }

    /**
     * Stores into sdkDownloaderProgressListener. The end setter below stores into
     * sdkDownloaderProgressListener2.
     */
    override fun setDownloadSDKBeforeStartListener(l: DownloaderProgressListener?) {
        sdkDownloaderProgressListener = l
    }

    override fun setDownloadSDKStartListener(l: DownloaderStartListener2?) {
        sdkDownloaderStartListener2 = l
    }

    override fun setDownloadSDKStopListener(l: DownloaderStopListener?) {
        sdkDownloaderStopListener = l
    }

    override fun setDownloadSDKEndListener(l: DownloaderProgressListener2?) {
       sdkDownloaderProgressListener2 = l;
    }

    /**
     * Bound to the main looper, so every posted listener call runs on the main thread in post
     * order, after the notifying method has returned.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * internal callback for receiving download progress during ongoing process.
     * The share "bytesDownloaded / videoDuration" (in whole percent) is applied to bytesTotal
     * @param	bytesTotal	Total number of bytes to download
     * @param	bytesDownloaded	Current position of the download
     * @param	videoDuration	Total against which bytesDownloaded is measured
     */
    protected open fun callProgressListenerDownload(
        bytesTotal: Long,
        bytesDownloaded: Long,
        videoDuration: Long
    ) {
        // Integer math truncates to a whole percent before scaling. Example: bytesTotal 2000,
        // bytesDownloaded 37 and videoDuration 120 give 3700/120 = 30, then 30*2000/100 = 600. A
        // videoDuration of 0 throws ArithmeticException.
        val downloaderProgress = bytesDownloaded * 100 / videoDuration * bytesTotal / 100
        // listener2 is posted before listener1, so on the main thread it receives the same
        // progress first.
        onDownloadCallback2(downloaderProgress, bytesTotal)

        if (downloaderProgressListener != null) {
            handler.post {
                // The field is checked again when the post runs, so a listener cleared in between,
                // for example by clearListener, is skipped.
                if (downloaderProgressListener != null) {
                    downloaderProgressListener?.onDownload(downloaderProgress, bytesTotal)
                }
            }
        }
    }

    /**
     * Open and public, so a subclass can override it to reroute listener2 progress.
     * callProgressListenerDownload always goes through it.
     */
    open fun onDownloadCallback2(current: Long, total: Long) {
        if (downloaderProgressListener2 != null) {
            handler.post {
                if (downloaderProgressListener2 != null) {
                    downloaderProgressListener2?.onDownload(
                        current, total
                    )
                }
            }
        }
    }

    /**
     * internal callback broadcast to notify download complete
     */
    protected open fun callProgressListenerSuccess(downloadDuration: Int) {
        // The flag is cleared before any listener is notified, so code running in those callbacks
        // already sees the download as not running.
        isDownloading = false

        callProgressSuccess(downloadDuration)
        // Runs inline with a fixed duration of 0, before either posted success callback executes.
        callSDKEndListenerSuccess()

        if (downloaderProgressListener != null) {
            handler.post {
                if (downloaderProgressListener != null) {
                    downloaderProgressListener?.onDownloadSuccess()
                }
            }
        }
    }

    /**
     * internal callback broadcast to notify download complete
     */
    open fun callProgressSuccess(downloadDuration: Int) {
        // Only this listener2 path receives the real downloadDuration.
        if (downloaderProgressListener2 != null) {
            handler.post {
                if (downloaderProgressListener2 != null) {
                    downloaderProgressListener2?.onDownloadSuccess(downloadDuration);
                }
            }
        }
    }

    /**
     * Internal callback broadcast to notify download failure
     */
    protected open fun callProgressListenerFail(
        errorReason: DownloaderErrorReason,
        playId: String?,
        videoId: String?,
        bitrate: Int
    ) {
        // The shorter overloads chain down, filling null for exceptionList and logList and
        // "downloadError" for event. All of them end in the seven-argument version.
        callProgressListenerFail(errorReason, playId, videoId, bitrate, null)
    }

    protected open fun callProgressListenerFail(
        errorReason: DownloaderErrorReason,
        playId: String?,
        videoId: String?,
        bitrate: Int,
        exceptionList: MutableList<String>?
    ) {
        callProgressListenerFail(errorReason, playId, videoId, bitrate, exceptionList, null)
    }

    protected open fun callProgressListenerFail(
        errorReason: DownloaderErrorReason,
        playId: String?,
        videoId: String?,
        bitrate: Int,
        exceptionList: MutableList<String>?,
        logList: MutableList<String>?
    ) {
        callProgressListenerFail("downloadError", errorReason, playId, videoId, bitrate, exceptionList, logList)
    }

    protected open fun callProgressListenerFail(
        event: String?,
        errorReason: DownloaderErrorReason,
        playId: String?,
        videoId: String?,
        bitrate: Int,
        exceptionList: MutableList<String>?,
        logList: MutableList<String>?
    ) {
        // The order mirrors the success path: clear the flag, post to listener2, call the SDK end
        // listener inline, then post to listener1.
        isDownloading = false

        callProgressFail(errorReason)
        // Runs inline and reports a null reason, whatever errorReason was.
        callSDKEndListenerFail()

        if (downloaderProgressListener != null) {
            handler.post {
                if (downloaderProgressListener != null) {
                    downloaderProgressListener?.onDownloadFail(errorReason);
                }
            }
        }
    }

    open fun callProgressFail(errorReason: DownloaderErrorReason) {
        if (downloaderProgressListener2 != null) {
            handler.post {
                if (downloaderProgressListener2 != null) {
                    downloaderProgressListener2?.onDownloadFail(errorReason);
                }
            }
        }
    }

    /**
     * Asks the external before-start listener whether the download may start
     */
    @Deprecated("")
    protected fun callBeforeStartListenerExternal(): Boolean {
        // Only the second-generation before-start listener is consulted, and it is called
        // synchronously so its answer can be returned. With no listener set, the result is true.
        if (downloaderBeforeStartListener2 != null) {
            if (!downloaderBeforeStartListener2?.onBeforeStart()!!) {
                return false
            }
        }
        return true
    }

    /**
     * internal callback to notify download start
     */
    @Deprecated("")
    protected open fun callStartListener() {
        // The SDK start listener is called inline before the first-generation start listener is
        // posted. callStartListener2 does the same but posts to the second-generation listener.
        isDownloading = true

        callSdkOnStart()

        if (downloaderStartListener != null) {
            handler.post {
                if (downloaderStartListener != null) {
                    downloaderStartListener?.onStart()
                }
            }
        }
    }

    /**
     * internal callback to notify download start
     */
    protected open fun callStartListener2() {
        // This non-deprecated start path has the same order: set the flag, call the SDK listener
        // inline, then post.
        isDownloading = true

        callSdkOnStart()

        if (downloaderStartListener2 != null) {
            handler.post {
                if (downloaderStartListener2 != null) {
                    downloaderStartListener2?.onStart()
                }
            }
        }
    }

    /**
     * Internal callback to notify download stop
     */
    protected open fun callStopListener() {
        // The SDK stop listener runs inline before the posted app stop callback.
        isDownloading = false

        callSdkOnStop()
        if (downloaderStopListener != null) {
            handler.post {
                if (downloaderStopListener != null) {
                    downloaderStopListener?.onStop()
                }
            }
        }
    }

    /**
     * videoVO is passed through unchanged, including null.
     */
    protected open fun callVideoInfoListener(videoVO: RetTypes.Media.MediaModel?) {
        if (downloaderVideoInfoListener != null) {
            handler.post {
                if (downloaderVideoInfoListener != null) {
                    downloaderVideoInfoListener?.onVideoInfo(videoVO)
                }
            }
        }
    }

    /**
     * Internal callback to notify download unzip
     * @param	progress Call progress
     */
    protected open fun callUnzipListenerProgress(progress: Int) {
        // The progress value is forwarded as given, with no range check.
        if (downloaderUnzipListener != null) {
            handler.post {
                if (downloaderUnzipListener != null) {
                    downloaderUnzipListener?.onProgress(progress);
                }
            }
        }
    }

    /**
     * Internal callback to notify unzip done
     */
    protected open fun callUnzipListenerDone() {
        // Posted after any earlier progress posts, so on the main thread onDone arrives after
        // them.
        if (downloaderUnzipListener != null) {
            handler.post {
                if (downloaderUnzipListener != null) {
                    downloaderUnzipListener?.onDone();
                }
            }
        }
    }

    /**
     * internal callback to notify that download enter waiting
     */
    protected open fun callWaitingListenerEnterWaiting() {
        // This is a notification only and does not change isDownloading.
        if (downloaderWaitingListener != null) {
            handler.post {
                if (null != downloaderWaitingListener) {
                    downloaderWaitingListener?.onEnterWaiting();
                }
            }
        }
    }

    /**
     * internal callback to notify that PPT download success
     */
    protected fun callPptListenerSuccess() {
        // PPT callbacks do not touch isDownloading or the download listeners.
        if (downloaderPptListener != null) {
            handler.post {
                if (null != downloaderPptListener) {
                    downloaderPptListener?.onSuccess();
                }
            }
        }
    }

    /**
     * internal callback to notify that PPT download fail
     */
    protected fun callPptListenerFailure(@PptErrorReason.PptError errorReason: Int) {
        // errorReason is an Int constrained by the PptErrorReason.PptError annotation and passed
        // through unchanged.
        if (downloaderPptListener != null) {
            handler.post {
                if (null != downloaderPptListener) {
                    downloaderPptListener?.onFailure(errorReason);
                }
            }
        }
    }

    /**
     * internal callback to notify that PPT download progress
     */
    protected fun callPptListenerProgress(progress: Int, total: Int) {
        // progress and total are forwarded unchanged, with no percent computed here.
        if (downloaderPptListener != null) {
            handler.post {
                if (null != downloaderPptListener) {
                    downloaderPptListener?.onProgress(progress, total);
                }
            }
        }
    }


    open fun callSdkOnStart() {
        // Called inline, not posted, so it runs on the caller's thread before the posted start
        // callbacks.
        if (sdkDownloaderStartListener2 != null && sdkDownloaderStartListener2 != null) {
            sdkDownloaderStartListener2!!.onStart()
        }
    }

    open fun callSdkOnStop() {
        // Called inline, like callSdkOnStart.
        if (sdkDownloaderStopListener != null && sdkDownloaderStopListener != null) {
            sdkDownloaderStopListener!!.onStop()
        }
    }

    /**
     * internal callback broadcast to notify download complete
     */
    protected open fun callSDKEndListenerSuccess() {
        // Always reports a duration of 0 and runs on the caller's thread.
        if (sdkDownloaderProgressListener2 != null) {
            sdkDownloaderProgressListener2?.onDownloadSuccess(0);
        }
    }

    /**
     * Internal callback broadcast to notify download failure
     */
    protected open fun callSDKEndListenerFail() {
        if (sdkDownloaderProgressListener2 != null) {
            // Passes null as the failure reason.
            sdkDownloaderProgressListener2?.onDownloadFail(null);
        }
    }

    /**
     * Clears the progress and PPT listeners
     */
    protected open fun clearListener() {
        // Start, stop, video-info, unzip, waiting and SDK start/stop listeners are left set. Posts
        // already queued for the cleared listeners re-check their fields and do nothing.
        downloaderProgressListener = null
        downloaderProgressListener2 = null
        sdkDownloaderProgressListener2 = null
        downloaderPptListener = null
    }

}
