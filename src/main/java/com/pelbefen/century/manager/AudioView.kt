/*
 * Declares what an audio page's view exposes to the code driving it: a context and host activity,
 * the playback image, seek bar and optional bubble text, plus setters for loading state, comment
 * count, HTML text, recommendations, purchase state, record time and collect state.
 */
package com.pelbefen.century.manager

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.PlaySeekBar
import java.util.ArrayList

interface AudioView {

    fun context(): Context

    fun audioPlay(): Boolean

    fun loadGifVisible(visible: Int)

    fun setBubbleComment(commentCount: Int)

    fun loadHtmlText(item: RetTypes.Media.MediaModel)

    fun updateRecommendInfo(arrays: ArrayList<PageInfo>?)

    fun switchBuyViewByRights(item: ActionParams)

    fun setRecordTime(recordTime: Long)

    fun setCollectState(collected: Boolean)

    fun setRemoteNeedPlayInfo()

    val playbackView: ImageView

    fun getSkipRecordTime(): Long

    val bubbleView: TextView?

    val playSeekbar: PlaySeekBar

    val baseActivity: BaseActivity

}
