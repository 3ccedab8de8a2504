/*
 * Pre-warms web content for later pages: when the job runs it builds one BridgeWebView on a
 * MutableContextWrapper around the application context, hands it to WebPools through recycle, and
 * then reports the job finished without asking for a reschedule.
 */
package com.pelbefen.century.webview.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.MutableContextWrapper

import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools

/**
 * 用于提前预加载WebView
 */
class PreWebJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        val webView = BridgeWebView(MutableContextWrapper(this.applicationContext))
        WebPools.getInstance().recycle(webView)
        jobFinished(params, false)
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }
}
