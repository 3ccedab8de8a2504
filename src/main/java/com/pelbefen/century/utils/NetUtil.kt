package com.pelbefen.century.utils

import java.io.IOException
import java.net.HttpURLConnection

object NetUtil {

    private const val TIMEOUT = 15_000

    /**
     * Prepares a download GET. When end is above 0 only the bytes start to end (inclusive) are
     * asked for, and the server answers 206; 0 and 0 ask for the whole file.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun setConnectionProperty(conn: HttpURLConnection, url: String, start: Long, end: Long) {
        conn.requestMethod = "GET"
        conn.connectTimeout = TIMEOUT
        conn.readTimeout = TIMEOUT
        conn.setRequestProperty("Accept", "*/*")
        conn.setRequestProperty("Accept-Language", "zh-CN")
        conn.setRequestProperty("Referer", url)
        conn.setRequestProperty("Charset", "UTF-8")
        conn.setRequestProperty("Connection", "Keep-Alive")
        if (end > 0) {
            conn.setRequestProperty("Range", "bytes=$start-$end")
        }
    }
}
