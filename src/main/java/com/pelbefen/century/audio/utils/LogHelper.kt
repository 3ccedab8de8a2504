package com.pelbefen.century.audio.utils

import android.util.Log

/**
 * Logging for the audio player. The messages are joined without separators, so
 * d(tag, "state ", 3) logs "state 3".
 */
object LogHelper {

    private const val LOG_PREFIX = "century_"
    private const val MAX_LOG_TAG_LENGTH = 23

    /**
     * The tag is the class name behind a prefix, cut to the 23 characters Log accepts.
     */
    @JvmStatic
    fun makeLogTag(cls: Class<*>): String {
        val tag = LOG_PREFIX + cls.simpleName
        return if (tag.length > MAX_LOG_TAG_LENGTH) tag.substring(0, MAX_LOG_TAG_LENGTH) else tag
    }

    @JvmStatic
    fun d(tag: String, vararg messages: Any?) {
        log(tag, Log.DEBUG, null, *messages)
    }

    @JvmStatic
    fun i(tag: String, vararg messages: Any?) {
        log(tag, Log.INFO, null, *messages)
    }

    @JvmStatic
    fun e(tag: String, vararg messages: Any?) {
        log(tag, Log.ERROR, null, *messages)
    }

    @JvmStatic
    fun e(tag: String, t: Throwable?, vararg messages: Any?) {
        log(tag, Log.ERROR, t, *messages)
    }

    private fun log(tag: String, level: Int, t: Throwable?, vararg messages: Any?) {
        val message = messages.joinToString(separator = "") { it.toString() }
        if (t == null) {
            Log.println(level, tag, message)
        } else {
            Log.println(level, tag, message + "\n" + Log.getStackTraceString(t))
        }
    }
}
