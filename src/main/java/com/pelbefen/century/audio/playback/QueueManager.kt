package com.pelbefen.century.audio.playback

import android.content.res.Resources
import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.pelbefen.century.audio.AudioFileCache
import com.pelbefen.century.audio.model.MusicProvider

/**
 * The play queue: the items of the parent that holds the item asked for, and which one is
 * current. Changes are reported to the listener (AudioPlayService passes them to the session).
 */
class QueueManager(
    private val mMusicProvider: MusicProvider,
    resources: Resources,
    private val mListener: MetadataUpdateListener
) {

    interface MetadataUpdateListener {
        fun onMetadataChanged(metadata: MediaMetadataCompat?)

        fun onMetadataRetrieveError()

        fun onCurrentQueueIndexUpdated(queueIndex: Int)

        fun onQueueUpdated(title: String?, newQueue: List<MediaSessionCompat.QueueItem>)
    }

    private var mPlayingQueue: List<MediaSessionCompat.QueueItem> = emptyList()
    private var mCurrentIndex = 0

    fun getCurrentMusic(): MediaSessionCompat.QueueItem? = mPlayingQueue.getOrNull(mCurrentIndex)

    /**
     * Makes the item's parent the queue, with the item current. An unknown item gives an empty
     * queue.
     */
    fun setQueueFromMusic(mediaId: String) {
        val parentId = mMusicProvider.getParentOf(mediaId)
        val ids = if (parentId == null) listOf(mediaId) else mMusicProvider.getChildIds(parentId)
        val queue = ArrayList<MediaSessionCompat.QueueItem>()
        ids.forEach { id ->
            mMusicProvider.getMusic(id)?.let {
                queue.add(MediaSessionCompat.QueueItem(it.description, queue.size.toLong()))
            }
        }
        mPlayingQueue = queue
        mCurrentIndex = maxOf(queue.indexOfFirst { it.description.mediaId == mediaId }, 0)
        val title = mMusicProvider.getMusic(mediaId)?.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
        mListener.onQueueUpdated(title, queue)
        updateMetadata()
    }

    fun setCurrentQueueItem(queueId: Long): Boolean {
        val index = mPlayingQueue.indexOfFirst { it.queueId == queueId }
        setCurrentQueueIndex(index)
        return index >= 0
    }

    /**
     * Moves by amount within the queue. Moving past either end fails and leaves the index alone.
     */
    fun skipQueuePosition(amount: Int): Boolean {
        val index = mCurrentIndex + amount
        if (index < 0 || index >= mPlayingQueue.size) {
            return false
        }
        mCurrentIndex = index
        return true
    }

    private fun setCurrentQueueIndex(index: Int) {
        if (index >= 0 && index < mPlayingQueue.size) {
            mCurrentIndex = index
            mListener.onCurrentQueueIndexUpdated(mCurrentIndex)
        }
    }

    /**
     * Publishes the current item's metadata. Its cover is fetched when missing and published again
     * once it arrives, if the item is still current.
     */
    fun updateMetadata() {
        val currentMusic = getCurrentMusic()
        val musicId = currentMusic?.description?.mediaId
        val metadata = mMusicProvider.getMusic(musicId)
        if (musicId == null || metadata == null) {
            mListener.onMetadataRetrieveError()
            return
        }
        mListener.onMetadataChanged(metadata)

        val description = metadata.description
        val artUrl = description.iconUri?.toString()
        if (description.iconBitmap == null && !artUrl.isNullOrEmpty()) {
            AudioFileCache.getInstance().fetch(artUrl, object : AudioFileCache.FetchListener {
                override fun onFetched(artUrl: String, bitmap: Bitmap?, icon: Bitmap?) {
                    mMusicProvider.updateMusicArt(musicId, bitmap, icon)
                    if (getCurrentMusic()?.description?.mediaId == musicId) {
                        mListener.onMetadataChanged(mMusicProvider.getMusic(musicId))
                    }
                }
            })
        }
    }
}
