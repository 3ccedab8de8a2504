/*
 * Sends log lines to android.util.Log under one fixed tag, with the caller's tag moved into the
 * message text together with the current thread name.
 */
package com.pelbefen.century.utils

import android.util.Log

object Logger {
  private const val TAG = "huaye"

  fun v(tag: String, msg: String?) {
    Log.v(TAG, formatMessage(tag, msg))
  }

  fun d(tag: String, msg: String?) {
    Log.d(TAG, formatMessage(tag, msg))
  }

  fun i(tag: String, msg: String?) {
    Log.i(TAG, formatMessage(tag, msg))
  }

  fun w(tag: String, msg: String?) {
    Log.w(TAG, formatMessage(tag, msg))
  }

  fun w(tag: String, msg: String?, tr: Throwable?) {
    Log.w(TAG, formatMessage(tag, msg), tr)
  }

  fun w(tag: String, tr: Throwable?) {
    Log.w(TAG, formatMessage(tag, null), tr)
  }

  fun e(tag: String, msg: String?) {
    Log.e(TAG, formatMessage(tag, msg))
  }

  fun e(tag: String, msg: String?, tr: Throwable?) {
    Log.e(TAG, formatMessage(tag, msg), tr)
  }

  private fun formatMessage(tag: String?, msg: String?): String {
    // Example: tag "Net" with a null msg on thread "main" gives "[main]:Net:", because null parts
    // become empty strings.
    return ((tag ?: "") + ":" +
        (msg ?: "")).let {
        val thread = Thread.currentThread()
        "[${thread.name}]:$it"
    }
  }
}
