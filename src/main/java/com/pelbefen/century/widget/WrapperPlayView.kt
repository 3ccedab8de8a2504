/*
 * Wraps a SuperPlayerView with overlay layers: a loading layer that shows either a spinner or a
 * playback button, a tappable error-state layer, a background holder image, and an ad container
 * with image, countdown text and close button. Each clickable overlay routes its clicks through
 * onClick to the optional playListener, and the view only changes its own visibility first where
 * noted. Callers drive overlay visibility through the setters and reach the player itself through
 * getSuperPlayerView.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.tencent.liteav.demo.play.SuperPlayerView

class WrapperPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val mSuperPlayerView: SuperPlayerView
    private val mLoadLayoutView: FrameLayout
    private val mPlayStateLayout: FrameLayout
    private val mAdContainerView: FrameLayout
    private val mPlayErrorView: TextView
    private val mPlaybackView: ImageView
    private val mLoadingView: ProgressBar
    private val mBackendHolderView: ImageView
    private val mAdImageView: ImageView
    private val mAdTimeView: TextView
    private val mAdClose: ImageView

    init {
        // Attached to this FrameLayout, so findViewById on this view finds the inflated children
        // below.
        LayoutInflater.from(context).inflate(R.layout.layout_wrapper_play_view, this, true)

        mSuperPlayerView = findViewById(R.id.superVodPlayerView)
        mLoadLayoutView = findViewById(R.id.loading_layout)
        mPlayStateLayout = findViewById(R.id.player_state_layout)
        mPlayStateLayout.setOnClickListener(this)
        mAdContainerView = findViewById(R.id.ad_container)
        mPlayErrorView = findViewById(R.id.play_state)
        mPlaybackView = findViewById(R.id.playback)
        mPlaybackView.setOnClickListener(this)
        mLoadingView = findViewById(R.id.loading_pb)
        mBackendHolderView = findViewById(R.id.backend_holder)
        mAdImageView = findViewById(R.id.ad_image)
        mAdImageView.setOnClickListener(this)
        mAdTimeView = findViewById(R.id.ad_time)
        mAdClose = findViewById(R.id.ad_close)
        mAdClose.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The null guard keeps the when on v.id from failing.
        if (v == null) return

        when(v.id) {
            R.id.player_state_layout -> {
                playListener?.updateErrorState()
            }
            R.id.playback -> {
                // The spinner is hidden before the listener starts playback, so a tapped playback
                // button does not leave a stale spinner showing.
                mLoadingView.visibility = View.GONE
                playListener?.playVideo()
            }
            R.id.ad_image -> {
                playListener?.popAdDetail()
            }
            R.id.ad_close -> {
                // The ad container is hidden locally before notifying the listener, so it
                // disappears even when no listener is set.
                setAdContainerVisible(false)
                playListener?.closeAdView()
            }
        }
    }

    fun setHolderBackground(url: String?) {
        ImageUtil.setImageOriginalSize(context, null, null, mBackendHolderView,
            url, R.drawable.ic_default_video)
    }

    fun setAdViewBackground(url: String?) {
        ImageUtil.setImageOriginalSize(context, null, null, mAdImageView,
            url, R.drawable.ic_default_video)
    }

    /**
     * The spinner and playback button are mutually exclusive, and both are set even when the layer
     * is hidden; for example, setLoadingLayoutVisible(true) shows the layer with the playback
     * button, while (true, true) shows the spinner instead.
     */
    fun setLoadingLayoutVisible(visible: Boolean, showSpinner: Boolean = false) {
        mLoadLayoutView.visibility = if (visible) View.VISIBLE else View.GONE
        mLoadingView.visibility = if (showSpinner) View.VISIBLE else View.GONE
        mPlaybackView.visibility = if (showSpinner) View.GONE else View.VISIBLE
    }

    fun setAdContainerVisible(visible: Boolean) {
        mAdContainerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the remaining ad time in seconds. */
    fun showAdCountDown(millisUntilFinished: Long) {
        val msg = resources.getString(R.string.ad_count_down_time)
        // Integer division truncates, so 4999 ms shows as 4 seconds and anything under 1000 ms
        // shows as 0; the string resource must have a placeholder that accepts a Long.
        mAdTimeView.text = String.format(msg, millisUntilFinished / 1000)
    }

    fun getSuperPlayerView(): SuperPlayerView {
        return mSuperPlayerView
    }

    fun getPlaybackView(): ImageView {
        return mPlaybackView
    }

    /**
     * While this stays null, clicks only make the local visibility changes in onClick.
     */
    var playListener: OnSuperPlayListener? = null

    /**
     * Each callback matches one clickable overlay handled in onClick.
     */
    interface OnSuperPlayListener {
        fun updateErrorState()

        fun playVideo()

        fun popAdDetail()

        fun closeAdView()
    }
}
