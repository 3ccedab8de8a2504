package com.pelbefen.century.audio.model

import android.content.res.Resources
import android.graphics.Bitmap
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.text.TextUtils
import com.google.gson.Gson
import com.pelbefen.century.audio.utils.LogHelper
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.PlayEvent
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.util.concurrent.ConcurrentHashMap

/**
 * The catalogue AudioPlayService browses. A parent id is the id a screen subscribes to: an audio
 * resource, or a chapter of a course. Its one child, under the same id, is the playable item.
 *
 * What to play comes from the server, the way the screens find it for their own duration: the
 * resource named in the "play_info" preference (the screens write it before they subscribe) is
 * fetched with cont/resource/get. Its audioUrl plays with rights, its preAudioUrl without; a
 * chapter's video is turned into mp3 with cont/resource/getMp3Url.
 */
class MusicProvider {

    enum class State {
        NON_INITIALIZED, INITIALIZING, INITIALIZED
    }

    interface Callback {
        fun onMusicCatalogReady(success: Boolean)
    }

    private val mMusicListById = ConcurrentHashMap<String, MediaMetadataCompat>()
    private val mChildrenByParent = ConcurrentHashMap<String, List<String>>()

    @Volatile
    private var mCurrentState = State.NON_INITIALIZED

    private var mPendingParentId: String? = null
    private var mPendingChapterId = 0
    private val mPendingCallbacks = ArrayList<Callback>()
    private var mPendingBuilder: MediaMetadataCompat.Builder? = null
    private var mMediaCall: Call<String>? = null
    private var mMp3Call: Call<String>? = null

    init {
        EventBusUtil.register(this)
    }

    val isInitialized: Boolean
        get() = mCurrentState == State.INITIALIZED

    fun setCurrentState(state: State) {
        mCurrentState = state
    }

    fun getMusic(musicId: String?): MediaMetadataCompat? {
        return if (musicId == null) null else mMusicListById[musicId]
    }

    /**
     * The parent whose children hold the item; null when the item is unknown.
     */
    fun getParentOf(musicId: String): String? {
        return mChildrenByParent.entries.firstOrNull { it.value.contains(musicId) }?.key
    }

    fun getChildIds(parentId: String): List<String> {
        return mChildrenByParent[parentId] ?: emptyList()
    }

    /**
     * Stores the fetched cover with the item, so later metadata carries the bitmaps.
     */
    @Synchronized
    fun updateMusicArt(musicId: String, albumArt: Bitmap?, icon: Bitmap?) {
        val metadata = mMusicListById[musicId] ?: return
        mMusicListById[musicId] = MediaMetadataCompat.Builder(metadata)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
            .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
            .build()
    }

    /**
     * The root lists every item loaded so far; a parent lists its item.
     */
    fun getChildren(mediaId: String, resources: Resources): MutableList<MediaBrowserCompat.MediaItem> {
        val ids = if (mediaId == MEDIA_ID_ROOT) mMusicListById.keys.toList() else getChildIds(mediaId)
        return ids.mapNotNull { mMusicListById[it] }
            .map { MediaBrowserCompat.MediaItem(it.description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE) }
            .toMutableList()
    }

    /**
     * Loads the item behind mediaId unless it is loaded already. The answer comes on the main
     * thread. A new id replaces a load still running for another one.
     */
    fun retrieveMediaAsync(mediaId: String, callback: Callback) {
        if (mCurrentState == State.INITIALIZED && mChildrenByParent.containsKey(mediaId)) {
            callback.onMusicCatalogReady(true)
            return
        }
        // The browser roots are not resource ids and have nothing to fetch.
        val subscribedId = if (TextUtils.isDigitsOnly(mediaId)) mediaId.toIntOrNull() else null
        if (subscribedId == null) {
            if (mCurrentState != State.INITIALIZING) mCurrentState = State.INITIALIZED
            callback.onMusicCatalogReady(true)
            return
        }
        if (mCurrentState == State.INITIALIZING && mediaId == mPendingParentId) {
            mPendingCallbacks.add(callback)
            return
        }
        failPending()
        mCurrentState = State.INITIALIZING
        mPendingParentId = mediaId
        mPendingCallbacks.add(callback)

        // play_info names the resource and chapter the screen shows; it applies when it is about
        // this id. Otherwise the id is the resource itself.
        val playInfo = readPlayInfo()
        var resourceId = subscribedId
        mPendingChapterId = 0
        if (playInfo != null && playInfo.mediaId > 0 &&
            (playInfo.mediaId == subscribedId || playInfo.chapterId == subscribedId)) {
            resourceId = playInfo.mediaId
            if (playInfo.chapterId > 0 && playInfo.chapterId != resourceId) mPendingChapterId = playInfo.chapterId
        }
        LogHelper.d(TAG, "retrieveMediaAsync ", mediaId, " resource ", resourceId, " chapter ", mPendingChapterId)
        // A chapter is found in the resource's chapter list, which comes only with the chapterQ flag.
        mMediaCall = if (mPendingChapterId > 0) Requestor.Media.getCourseVideoDetails("cont/resource/get/v2", hashMapOf<String, Any>("id" to resourceId, "chapterQ" to 1))
        else Requestor.Media.SingleAudio("cont/resource/get", resourceId.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        if (!ret.needHandle(mMediaCall)) return
        mMediaCall = null
        val parentId = mPendingParentId ?: return

        val chapter = if (mPendingChapterId > 0) findChapter(ret, mPendingChapterId) else null
        // The cover the screens show: bgImage for column 2, else the vertical cover, else cover.
        val cover = when {
            ret.columnFirId == 2 -> ret.bgImage
            !TextUtils.isEmpty(ret.coverVertical) -> ret.coverVertical
            else -> ret.cover
        }
        val builder = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, parentId)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, chapter?.title ?: ret.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, chapter?.subtitle ?: ret.subtitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, ret.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, cover)
        // The screen stores the duration before it connects.
        val duration = AndroidKit.getLongPreference("current_media_duration", 0L)
        if (duration > 0) builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)

        if (chapter != null) {
            if (!TextUtils.isEmpty(chapter.videoUrl)) {
                mPendingBuilder = builder
                mMp3Call = Requestor.Media.getMp3Url("cont/resource/getMp3Url", chapter.videoUrl)
            } else {
                finishRetrieve(parentId, builder, chapter.audioUrl)
            }
        } else {
            finishRetrieve(parentId, builder, if (ret.isRights == 1) ret.audioUrl else ret.preAudioUrl)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.Mp3Model) {
        if (!ret.needHandle(mMp3Call)) return
        mMp3Call = null
        val parentId = mPendingParentId ?: return
        val builder = mPendingBuilder ?: return
        mPendingBuilder = null
        finishRetrieve(parentId, builder, ret.downloadUrl)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(mMediaCall) || error.needHandle(mMp3Call)) {
            LogHelper.e(TAG, "retrieveMediaAsync failed: ", error.errorMsg)
            failPending()
        }
    }

    private fun finishRetrieve(parentId: String, builder: MediaMetadataCompat.Builder, url: String?) {
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "no playable url for ", parentId)
            failPending()
            return
        }
        mMusicListById[parentId] = builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url).build()
        mChildrenByParent[parentId] = listOf(parentId)
        mCurrentState = State.INITIALIZED
        mPendingParentId = null
        val callbacks = ArrayList(mPendingCallbacks)
        mPendingCallbacks.clear()
        callbacks.forEach { it.onMusicCatalogReady(true) }
    }

    /**
     * Drops the load in progress, if any; its callbacks get false. Its calls are not cancelled (a
     * cancel is posted as an error to every screen); their late answers no longer match.
     */
    private fun failPending() {
        mMediaCall = null
        mMp3Call = null
        mPendingBuilder = null
        mPendingParentId = null
        if (mCurrentState == State.INITIALIZING) mCurrentState = State.NON_INITIALIZED
        val callbacks = ArrayList(mPendingCallbacks)
        mPendingCallbacks.clear()
        callbacks.forEach { it.onMusicCatalogReady(false) }
    }

    private fun readPlayInfo(): PlayEvent? {
        val json = AndroidKit.getStringPreference("play_info", "")
        if (TextUtils.isEmpty(json)) return null
        return try {
            Gson().fromJson(json, PlayEvent::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private class ChapterSource(val title: String?, val subtitle: String?, val videoUrl: String?, val audioUrl: String?)

    /**
     * A chapter is a group of the chapter list or one of its children.
     */
    private fun findChapter(ret: RetTypes.Media.MediaModel, chapterId: Int): ChapterSource? {
        val groups: List<ChapterList>? = ret.chapterList
        groups?.forEach { group ->
            if (group.id == chapterId) {
                return ChapterSource(group.title, group.subtitle, group.videoUrl, group.audioUrl)
            }
            val children: List<Chapter>? = group.childChapterList
            children?.forEach { child ->
                if (child.id == chapterId) {
                    return ChapterSource(child.title, child.subtitle, child.videoUrl, child.audioUrl)
                }
            }
        }
        return null
    }

    fun onDestroy() {
        EventBusUtil.unregister(this)
        mPendingCallbacks.clear()
    }

    companion object {
        private val TAG = LogHelper.makeLogTag(MusicProvider::class.java)

        const val MEDIA_ID_ROOT = "__ROOT__"
    }
}
