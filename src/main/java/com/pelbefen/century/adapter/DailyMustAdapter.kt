/*
 * Shows a mixed list of materials in a RecyclerView, choosing a circle, soft-text or video-player
 * row from each item's type. Each row's tap handlers are attached once when its holder is created
 * and read the holder's current adapter position when tapped. Share taps go to OnShareListener,
 * soft-row taps open a web page, and play taps go through playVideo to OnPlayActionListener. Play
 * state lives in the companion object, so every adapter instance shares it. The host fills or
 * clears the list with addData and the two clear methods.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.adapter.viewholder.material.OutPlayerHolder
import com.pelbefen.century.adapter.viewholder.material.OuterCircleHolder
import com.pelbefen.century.adapter.viewholder.material.OuterSoftHolder
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.fragment.material.DailyMustFragment
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.PlaybackEvent
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import com.tencent.liteav.demo.play.SuperPlayerView

class DailyMustAdapter(val context: Context, var materialsList: ArrayList<MaterialInfo>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These fields are static: all adapter instances share the same maps, firstGo flag and
     * playPosition.
     */
    companion object {
        @JvmStatic
        val playbackMap = HashMap<Int, SuperPlayerView>()
        @JvmStatic
        val adContainerViewMap = HashMap<Int, FrameLayout>()
        @JvmStatic
        val playStateViewMap = HashMap<Int, TextView>()
        @JvmField
        var firstGo = false
        //其中一次仅为一个holder播放
        var playPosition = -1
    }

    /**
     * Assigned by the host; if it stays null, an accepted play tap still posts the event and sets
     * playPosition, but no playback is started from here.
     */
    var playActionListener: OnPlayActionListener? = null
    /**
     * If null, share taps do nothing.
     */
    var shareListener: OnShareListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type comes from getItemViewType; any value other than the two constants,
        // including its fallback of 0, gets the player layout.
        when (viewType) {
            DailyMustFragment.TYPE_DAILY_MUST_CIRCLE -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_circle_view, parent, false)
                val holder = OuterCircleHolder(view)
                holder.itemView.findViewById<TextView>(R.id.one_click_share).setOnClickListener {
                    // Click handlers index the list at adapterPosition minus one, while
                    // onBindViewHolder uses the position as is.
                    val info = materialsList?.get(holder.adapterPosition - 1)
                    shareListener?.share(info)
                }
                return holder
            }
            DailyMustFragment.TYPE_DAILY_MUST_SOFT -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_outer_soft_view, parent, false)
                val holder = OuterSoftHolder(view)
                holder.itemView.setOnClickListener {
                    // A holder with no current position ignores the click.
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                        val info = materialsList?.get(holder.adapterPosition - 1)
                        if (info != null) {
                            // The page URL is the H5 base URL followed by "writEditor/" and the
                            // item id.
                            WebActivity.open(context, Urls.BASE_URL_H5 + "writEditor/${info.id}")
                        }
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.one_click_share).setOnClickListener {
                    val info = materialsList?.get(holder.adapterPosition - 1)
                    shareListener?.share(info)
                }
                return holder
            }
            else -> {
                val view: View = LayoutInflater.from(context).inflate(R.layout.layout_play_material_view, parent, false)
                val holder = OutPlayerHolder(view)
                // Storing the holder as the view's tag lets code that holds only the item view get
                // the holder back.
                view.tag = holder
                // The playback button, state label and placeholder all start play the same way.
                // Each hides the label and passes the playback ImageView as the debounce target,
                // so taps on any of the three share one anti-shake check.
                holder.itemView.findViewById<ImageView>(R.id.playback).setOnClickListener {
                    holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
                    val playView = holder.itemView.findViewById<SuperPlayerView>(R.id.playView)
                    val targetView = holder.itemView.findViewById<ImageView>(R.id.playback)
                    playVideo(holder, playView, targetView, holder.adapterPosition - 1)
                }

                holder.itemView.findViewById<TextView>(R.id.play_state_outer).setOnClickListener {
                    holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
                    val playView = holder.itemView.findViewById<SuperPlayerView>(R.id.playView)
                    val targetView = holder.itemView.findViewById<ImageView>(R.id.playback)
                    playVideo(holder, playView, targetView, holder.adapterPosition - 1)
                }

                holder.itemView.findViewById<ImageView>(R.id.placeholder).setOnClickListener {
                    holder.itemView.findViewById<TextView>(R.id.play_state_outer).visibility = View.GONE
                    val playView = holder.itemView.findViewById<SuperPlayerView>(R.id.playView)
                    val targetView = holder.itemView.findViewById<ImageView>(R.id.playback)
                    playVideo(holder,playView,targetView, holder.adapterPosition - 1)
                }

                holder.itemView.findViewById<TextView>(R.id.share_video).setOnClickListener {
                    val info = materialsList?.get(holder.adapterPosition - 1)
                    if (info != null) {
                        shareListener?.share(info)
                    }
                }
                return holder
            }
        }
    }

    /**
     * This writes the shared companion value, so it affects every adapter instance.
     */
    fun updatePlayPosition(newPosition:Int){
        playPosition = newPosition
    }

    /**
     * 播放
     * @param playerHolder
     * @param playView
     * @param targetView
     * @param position
     */
    fun playVideo(playerHolder: OutPlayerHolder,playView: SuperPlayerView, targetView: View, position: Int) {
        //防抖：重复点击或无数据时不播放
        if (AntiShakeUtil.isInvalidClick(targetView) || materialsList == null) return
        // This event is posted on every play tap that passes the debounce and null-list check.
        EventBusUtil.post(PlaybackEvent(2))
        playPosition = position
        // The holder's autoScrollClick flag is passed to the listener unchanged.
        playActionListener?.actionPlay(materialsList?.get(position),playView, playerHolder.autoScrollClick, position)
        // firstGo is reset after every accepted play tap.
        firstGo = false
    }


    /**
     * This only detaches the callbacks; the players stay in playbackMap.
     */
    fun removePlayEventListener() {
        for ((_, value) in playbackMap) {
            value.removePlayCallback()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the list is null, the holder is left showing whatever it was last bound with.
        val info = materialsList?.get(position)
        if (info != null) {
            if (holder is OuterCircleHolder) {
                holder.bind(info)
            } else if (holder is OuterSoftHolder) {
                // A soft holder is always bound with 0 as its second argument.
                holder.bind(info, 0)
            } else if (holder is OutPlayerHolder) {
                holder.bind(position, info)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return materialsList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // For example, an item whose type equals TYPE_DAILY_MUST_SOFT gets a soft holder, while an
        // unknown type gets the player row.
        return materialsList?.get(position)?.type ?: 0
    }

    /**
     * Because this does not notify, the RecyclerView keeps its old row count until some later
     * notify call. clearAndUpdateData is the variant that refreshes the view.
     */
    fun clearData() {
        if (materialsList != null) {
            if (materialsList!!.size > 0) {
                materialsList!!.clear()
            }
        }
    }

    fun clearAndUpdateData() {
        if (materialsList != null) {
            if (materialsList!!.size > 0) {
                materialsList!!.clear()
            }
        }
        // The list object is kept and emptied rather than replaced, so a later addData appends to
        // it.
        notifyDataSetChanged()
    }

    fun addData(infos: ArrayList<MaterialInfo>) {
        if (materialsList == null) {
            // This adopts the caller's list by reference, so later clears and appends also change
            // the caller's list.
            this.materialsList = infos
        } else {
            this.materialsList!!.addAll(infos)
        }
        // This is a full refresh, so every visible row is rebound.
        notifyDataSetChanged()
    }

    interface OnPlayActionListener {
        /**
         * Receives the tapped item, the row's player view, the auto-scroll flag and the list
         * index.
         */
        fun actionPlay(pageInfo: MaterialInfo?,playView:SuperPlayerView?, autoScrollClick: Boolean, position: Int)
    }

    interface OnShareListener {
        /**
         * Receives the item at the tapped row, which can be null on the circle and soft rows.
         */
        fun share(materialInfo: MaterialInfo?)
    }
}
