/*
 * Shows a RecyclerView list of live course cards built from PageInfo entries, and opens
 * LiveDetailActivity with the course id when a card is tapped. Callers fill courseLists through
 * swapData, which appends in playback mode and replaces the list otherwise, or empty it with
 * clearData or clearDataNoUpdate. onBindViewHolder hands each position to CourseHolder.bind, which
 * picks a cover image, adjusts the layout from isPlayback and isHome, puts a label icon before the
 * title and derives a status by comparing startTime and endTime with the current time. The two
 * flags are fixed per adapter, so every holder in one adapter takes the same layout branch.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView

import java.util.Date

class LiveRecommendListAdapter (val context: Context,val isPlayback:Boolean=true,val isHome:Boolean=false) : RecyclerView.Adapter<LiveRecommendListAdapter.CourseHolder>() {

    /**
     * Backing list for the cards; bind indexes it directly by adapter position, so it must change
     * only through the methods below, which notify the adapter.
     */
    val courseLists:ArrayList<PageInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_live_recommend_view, parent,false)
        val courseHolder=CourseHolder(view)
        // The listener is attached once per holder and reads the position when the click happens,
        // so a recycled holder opens the item it currently shows.
        courseHolder.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                if (AntiShakeUtil.isInvalidClick(courseHolder.itemView)) {
                    return
                }
                var position = courseHolder.adapterPosition
                // adapterPosition is negative when the holder has no position, for example while
                // its item is being removed, and the click is ignored then.
                if (position < 0) return

                // In playback mode the clicked position is shifted down by one, so adapter
                // position 3 opens courseLists[2]; otherwise the position is used as is.
                var courseInfo = courseLists[if(isPlayback)position-1 else position]

                if (courseInfo != null) {
                    LiveDetailActivity.openLiveDetail(context, courseInfo.id)
                }
            }



        })
        return courseHolder
    }

    override fun getItemCount(): Int {

        return if (courseLists.size>0) courseLists.size else 0
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(position)


    }
    /**
     * In playback mode new pages are appended to what is already shown; otherwise the incoming
     * list replaces the current contents. Either way the whole list is redrawn.
     */
    fun swapData(data: ArrayList<PageInfo>) {


        if (!isPlayback) {
            if (courseLists.size > 0) {
                courseLists.clear()
            }
        }

        data.let { courseLists.addAll(it) }
        notifyDataSetChanged()

    }

    fun clearData(){
        if (courseLists.size>0){
            courseLists.clear()
            notifyDataSetChanged()
        }
    }
    /**
     * Empties the list without notifying, so the caller must refresh the adapter before it lays
     * out again.
     */
    fun clearDataNoUpdate(){
        if (courseLists.size>0){
            courseLists.clear()
        }
    }

    inner class CourseHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        fun bind(position: Int) {

            var courseInfo = courseLists[position]

            // Cover fallback order: recommendImage, then coverImg, then publisherPhoto, else an
            // empty string. A coverImg that does not contain "http" gets "http:" put in front of
            // it.
            var imgUrl = if (!TextUtils.isEmpty(courseInfo.recommendImage)) {
                courseInfo.recommendImage
            } else if (!TextUtils.isEmpty(courseInfo.coverImg)) {

                if (courseInfo!!.coverImg!!.contains("http")) courseInfo.coverImg else
                    "http:" + courseInfo.coverImg
            } else if (!TextUtils.isEmpty(courseInfo.publisherPhoto)) {
                courseInfo.publisherPhoto
            } else {
                ""
            }
            // Home list without playback: side padding of dp_11 and bottom padding of dp_8, no top
            // margin on the divider, the title block shown, the lecturer name aligned to the
            // bottom of the cover, and the play-state text hidden. The combination of home and
            // playback matches no branch and keeps the inflated layout.
            if (isHome && !isPlayback){

                var layout_view =
                itemView.findViewById<RelativeLayout>(R.id.live_layout)
                layout_view.setPadding(context.resources.getDimension(R.dimen.dp_11).toInt(),0,context.resources.getDimension(R.dimen.dp_11).toInt(),context.resources.getDimension(R.dimen.dp_8).toInt())

                var linearParams =
                    itemView.findViewById<View>(R.id.line).layoutParams as LinearLayout.LayoutParams
                linearParams.topMargin =0;
                itemView.findViewById<View>(R.id.line).layoutParams = linearParams


                var relativeLayoutParams =
                    itemView.findViewById<TextView>(R.id.live_teacher_name).layoutParams as RelativeLayout.LayoutParams
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.live_logo)

                itemView.findViewById<LinearLayout>(R.id.title_container).visibility=View.VISIBLE

              itemView.findViewById<TextView>(R.id.live_teacher_name).layoutParams =   relativeLayoutParams
                itemView.findViewById<TextView>(R.id.live_play_state).visibility=View.GONE
            }else if (!isHome && !isPlayback){
                var relativeLayoutParams =
                    itemView.findViewById<TextView>(R.id.live_teacher_name).layoutParams as RelativeLayout.LayoutParams
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.live_logo)
                itemView.findViewById<LinearLayout>(R.id.title_container).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.live_teacher_name).layoutParams =   relativeLayoutParams
                itemView.findViewById<TextView>(R.id.live_play_state).visibility=View.GONE
            }else if (!isHome && isPlayback){
                var layout_view =
                    itemView.findViewById<RelativeLayout>(R.id.live_layout)
                layout_view.setPadding(context.resources.getDimension(R.dimen.dp_11).toInt(),0,context.resources.getDimension(R.dimen.dp_11).toInt(),0)
                itemView.findViewById<LinearLayout>(R.id.title_container).visibility=View.GONE
                itemView.findViewById<TextView>(R.id.live_play_state).visibility=View.VISIBLE
            }

            ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.live_logo), imgUrl, 0.03125f, R.drawable.ic_default_audio)
            // Only the first row of a list without playback gets the wider icon_label_last label,
            // sized dp_52 by dp_15; every other row gets icon_label_live at dp_26 by dp_15.
            val labelIcon=context.resources.getDrawable(if (!isPlayback&&position == 0) R.drawable.icon_label_last else R.drawable.icon_label_live)

            if (!isHome && isPlayback){
                itemView.findViewById<RelativeLayout>(R.id.live_layout).setBackgroundColor(context.resources.getColor(R.color.white))
            }
            labelIcon!!.setBounds(
                0,
                0,
                context.resources.getDimension( if (!isPlayback&&position == 0) R.dimen.dp_52 else R.dimen.dp_26).toInt(),
                context.resources.getDimension(R.dimen.dp_15).toInt()
            )
            // The five leading spaces reserve room for the label, and the ImageSpan replaces the
            // first two of them with the icon centred on the text.
            var ss = SpannableString("     " + courseInfo.name)

            var imageSpan = ImageSpan(labelIcon, ImageSpan.ALIGN_CENTER)
            ss.setSpan(imageSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            itemView.findViewById<TextView>(R.id.live_title).text = ss

            // The lecturer label uses teacherName, falls back to publisher, then to an empty name.
            itemView.findViewById<TextView>(R.id.live_teacher_name).text = "讲师："+(courseInfo.teacherName ?: courseInfo.publisher ?: "")
            // The state row is filled only when both startTime and endTime are present, and is
            // cleared first so a recycled holder does not keep the previous item's state.
            itemView.findViewById<LinearLayout>(R.id.state_ll).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.live_state).text = ""
            itemView.findViewById<TextView>(R.id.live_learn_count).text = ""
            itemView.findViewById<TextView>(R.id.live_mark).text = ""
            itemView.findViewById<TextView>(R.id.live_mark).setCompoundDrawables(null, null, null, null)
            itemView.findViewById<ImageView>(R.id.iv_living).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.live_play_state).text = ""
            itemView.findViewById<TextView>(R.id.live_play_state).setCompoundDrawables(null, null, null, null)
            // Times go through TimeUtil.date2long, and now is taken from the device clock.
            if(!TextUtils.isEmpty(courseInfo.startTime)){
                var startTimeMill = TimeUtil.date2long(courseInfo.startTime)
                if (!TextUtils.isEmpty(courseInfo.endTime)) {
                    var endTimeMill = TimeUtil.date2long(courseInfo.endTime)

                    var startTime = TimeUtil.formatClockTime(startTimeMill)

                    val currentTime = Date().time

                    val liveState: String
                    val drawable: Drawable?
                    val state: Int
                    itemView.findViewById<LinearLayout>(R.id.state_ll).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.live_play_state).setTextColor(Color.parseColor("#8D939D"))
                    // Status rule: before the start is state 0 (upcoming), from the start up to
                    // the end is state 1 (live), after the end with both playback flags equal to 1
                    // is state 2 (replay), and anything else is state 3 (ended). States 2 and 3
                    // hide the state row again.
                    if (currentTime < startTimeMill) {
                        var timeString = ""
                        if (TimeUtil.IsToday(courseInfo.startTime)) {
                            timeString = "今天" + startTime + "开始"
                        } else {
                            // Upcoming text reads "today hh:mm start" or "tomorrow hh:mm start".
                            // Otherwise it is built from the raw startTime, split at the space
                            // into date and time.
                            timeString = if (TimeUtil.getDayWeek(startTimeMill) == "明天") {
                                "明天" + " " + startTime + "开始"
                            } else {
                                var time = courseInfo.startTime
                                var timeArray = time!!.split(" ")
                                // For a value shaped "YYYY-MM-DD hh:mm:ss", substring(5) drops the
                                // year and its dash, leaving "MM-DD", which becomes "MM月DD日". The
                                // time part loses its last three characters, ":ss", leaving
                                // "hh:mm".
                                if (timeArray[0].substring(5).contains("-")) {
                                    timeArray[0].substring(5).replace("-", "月") + "日" + (if (!TextUtils.isEmpty(timeArray[1])) timeArray[1].substring(0, timeArray[1].length - 3) else "") + "开始"
                                } else {
                                    timeArray[0].substring(5) + "日" + (if (!TextUtils.isEmpty(timeArray[1])) timeArray[1].substring(0, timeArray[1].length - 3) else "") + "开始"
                                }
                            }
                        }
                        liveState = timeString
                        drawable = context.resources.getDrawable(R.drawable.icon_live_time)
                        state = 0
                    } else if (startTimeMill <= currentTime && endTimeMill > currentTime) {
                        liveState = "直播中"
                        state = 1
                        drawable = context.resources.getDrawable(R.drawable.icon_living)
                        itemView.findViewById<TextView>(R.id.live_play_state).setTextColor(Color.parseColor("#FF4200"))
                        context.resources.getDrawable(R.drawable.shape_bg_live_state)
                    } else if (courseInfo.playPackVideoUploaded == 1 && courseInfo.playPacked == 1) {
                        liveState = "回放"
                        state = 2
                        drawable = context.resources.getDrawable(R.drawable.icon_live_playbac)
                        itemView.findViewById<LinearLayout>(R.id.state_ll).visibility =View.INVISIBLE
                    } else {
                        liveState = "已结束"
                        state = 3
                        drawable = context.resources.getDrawable(R.drawable.icon_live_over)
                        itemView.findViewById<LinearLayout>(R.id.state_ll).visibility =View.INVISIBLE
                    }

                    // The booking label reflects enrolled: a value of 1 shows grey "booked" text,
                    // and any other value shows orange-red "book now".
                    var stateColor = if (courseInfo.enrolled == 1) Color.parseColor("#898D99") else Color.parseColor("#FF4200")
                    itemView.findViewById<TextView>(R.id.live_state).setTextColor(stateColor)
                    itemView.findViewById<TextView>(R.id.live_state).text = if (courseInfo.enrolled == 1) "已预约" else "立即预约"

                    // Upcoming courses show the number of people enrolled, and every other state
                    // shows the view count.
                    itemView.findViewById<TextView>(R.id.live_learn_count).text = if (state != 0) "${courseInfo.pageView}人次" else "${courseInfo.enrollNum}人已报名"
                    // Home cards use the bundled SourceHanSerifCN bold font from assets; other
                    // cards use the default bold typeface.
                    if (isHome) {
                        ViewUtil.setTypeface(itemView.findViewById<TextView>(R.id.live_mark), "fonts/SourceHanSerifCN-Bold.otf")
                    } else {
                        itemView.findViewById<TextView>(R.id.live_mark).setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                    }
                    // A live course shows its status text next to an animated GIF in iv_living and
                    // no compound icon. The other states hide the GIF and show "直播课·" plus the
                    // status, with a dp_21 icon on the left.
                    if (state == 1){
                        itemView.findViewById<TextView>(R.id.live_mark).text = liveState
                        itemView.findViewById<ImageView>(R.id.iv_living).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.live_mark).setCompoundDrawables(null, null, null, null)
                        ImageUtil.setNormalGifImage(context, null, null, itemView.findViewById<ImageView>(R.id.iv_living), R.drawable.icon_living_pop, -1)
                    }else{
                        itemView.findViewById<ImageView>(R.id.iv_living).visibility=View.GONE
                        itemView.findViewById<TextView>(R.id.live_mark).text = "直播课" + "·" + liveState
                        val icon = context.resources.getDrawable(R.drawable.icon_live)
                        icon.setBounds(0, 0, context.resources.getDimension(R.dimen.dp_21).toInt(), context.resources.getDimension(R.dimen.dp_21).toInt())
                        itemView.findViewById<TextView>(R.id.live_mark).setCompoundDrawables(icon, null, null, null)
                    }

                    itemView.findViewById<TextView>(R.id.live_play_state).text = liveState
                    // The status icon chosen above is sized to a dp_12 square and placed to the
                    // left of the play-state text.
                    drawable!!.setBounds(0, 0, context.resources.getDimension(R.dimen.dp_12).toInt(), context.resources.getDimension(R.dimen.dp_12).toInt())
                    itemView.findViewById<TextView>(R.id.live_play_state).setCompoundDrawables(drawable, null, null, null)

                }}

        }

    }

}
