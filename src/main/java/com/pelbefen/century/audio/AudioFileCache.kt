package com.pelbefen.century.audio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.pelbefen.century.audio.utils.LogHelper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Cover art of the audio items, kept in memory by url: a big image for the player screens and a
 * small icon for the notification. Fetching runs off the main thread; listeners are answered on
 * the main thread.
 */
class AudioFileCache private constructor() {

    /**
     * onFetched gets the url it was asked for, so a late answer for another item can be told apart.
     */
    interface FetchListener {
        fun onFetched(artUrl: String, bitmap: Bitmap?, icon: Bitmap?)

        fun onError(artUrl: String, e: Exception) {
            LogHelper.e(TAG, e, "AudioFileCache: failed to fetch ", artUrl)
        }
    }

    /**
     * Index 0 holds the big image, index 1 the icon. The size is counted in bytes.
     */
    private val mCache = object : LruCache<String, Array<Bitmap>>(MAX_CACHE_SIZE) {
        override fun sizeOf(key: String, value: Array<Bitmap>): Int =
            value[BIG_BITMAP_INDEX].byteCount + value[ICON_BITMAP_INDEX].byteCount
    }

    private val mExecutor = Executors.newSingleThreadExecutor()
    private val mMainHandler = Handler(Looper.getMainLooper())

    fun getBigImage(artUrl: String?): Bitmap? {
        if (artUrl == null) return null
        return mCache.get(artUrl)?.get(BIG_BITMAP_INDEX)
    }

    fun getIconImage(artUrl: String?): Bitmap? {
        if (artUrl == null) return null
        return mCache.get(artUrl)?.get(ICON_BITMAP_INDEX)
    }

    /**
     * A cached url is answered at once; otherwise the image is downloaded and scaled to both sizes.
     */
    fun fetch(artUrl: String, listener: FetchListener) {
        val cached = mCache.get(artUrl)
        if (cached != null) {
            listener.onFetched(artUrl, cached[BIG_BITMAP_INDEX], cached[ICON_BITMAP_INDEX])
            return
        }
        mExecutor.execute {
            try {
                val bitmap = download(artUrl)
                val big = scale(bitmap, MAX_ART_WIDTH, MAX_ART_HEIGHT)
                val icon = scale(bitmap, MAX_ART_WIDTH_ICON, MAX_ART_HEIGHT_ICON)
                mCache.put(artUrl, arrayOf(big, icon))
                mMainHandler.post { listener.onFetched(artUrl, big, icon) }
            } catch (e: Exception) {
                mMainHandler.post { listener.onError(artUrl, e) }
            }
        }
    }

    private fun download(artUrl: String): Bitmap {
        val connection = URL(artUrl).openConnection() as HttpURLConnection
        try {
            connection.inputStream.use { input ->
                return BitmapFactory.decodeStream(input)
                    ?: throw IllegalStateException("not an image: $artUrl")
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Keeps the aspect ratio and never enlarges.
     */
    private fun scale(src: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val factor = minOf(maxWidth.toDouble() / src.width, maxHeight.toDouble() / src.height, 1.0)
        if (factor >= 1.0) return src
        return Bitmap.createScaledBitmap(src, (src.width * factor).toInt(), (src.height * factor).toInt(), true)
    }

    companion object {
        private val TAG = LogHelper.makeLogTag(AudioFileCache::class.java)

        private const val MAX_CACHE_SIZE = 12 * 1024 * 1024
        private const val MAX_ART_WIDTH = 800
        private const val MAX_ART_HEIGHT = 480
        private const val MAX_ART_WIDTH_ICON = 128
        private const val MAX_ART_HEIGHT_ICON = 128
        private const val BIG_BITMAP_INDEX = 0
        private const val ICON_BITMAP_INDEX = 1

        private val sInstance = AudioFileCache()

        @JvmStatic
        fun getInstance(): AudioFileCache = sInstance
    }
}
