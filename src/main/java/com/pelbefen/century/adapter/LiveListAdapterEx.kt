/*
 * Lists live sessions as cards showing the publisher photo, the name, the lecturer, the enrollment
 * count and a status badge, and opens the live detail page for a tapped item. swapData appends to
 * courseLists and refreshes the view, and clearData empties the list and refreshes it.
 * clearDataNoUpdate empties the list without telling the RecyclerView, which suits a clear that is
 * followed at once by swapData. CourseHolder.bind derives the badge text and background by
 * comparing startTime and endTime with the current clock.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil

import java.util.Date

class LiveListAdapterEx(val context: Context,val isWrapper:Boolean = false) : RecyclerView.Adapter<LiveListAdapterEx.CourseHolder>() {
    val courseLists = ArrayList<PageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_live_extra_view,parent,false)
        val courseHolder = CourseHolder(itemView)
        courseHolder.itemView.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(courseHolder.itemView)) {
                var position=courseHolder.adapterPosition
                // adapterPosition is negative (RecyclerView.NO_POSITION) when the holder is not
                // tied to a data row, for example while a removal is pending, so such taps are
                // ignored instead of indexing courseLists.
                if (position < 0) return@setOnClickListener
                var info=  courseLists.get(position)
                 LiveDetailActivity.openLiveDetail(context,info.id)
            }
        }
        return courseHolder
    }


    override fun getItemCount(): Int {
        return if (courseLists.size > 0) courseLists.size else 0
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(position)
    }

    fun swapData(data: ArrayList<PageInfo>) {
        courseLists.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        if (courseLists.size > 0) {
            this.courseLists.clear()
            notifyDataSetChanged()
        }

    }
    /**
     * The RecyclerView is not notified here, so a notify such as the one in swapData has to follow
     * before the next layout reads the shorter list.
     */
    fun clearDataNoUpdate() {
        if (courseLists.size > 0) {
            this.courseLists.clear()
        }

    }

    inner class CourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            val liveInfo = courseLists[position]
            // Falls back to the default audio icon when there is no publisher photo, which also
            // replaces any image left over from a recycled row.
            if (!TextUtils.isEmpty(liveInfo.publisherPhoto)) {

                ImageUtil.setImage(context, null, null, itemView.findViewById(R.id.live_logo),
                    ImageUtil.handleUrl(liveInfo.publisherPhoto, ImageUtil.ImageType.BIG), 0.03125F,
                    R.drawable.ic_default_audio)


            } else {
                itemView.findViewById<ImageView>(R.id.live_logo).setImageResource(R.drawable.ic_default_audio)
            }
            itemView.findViewById<TextView>(R.id.live_title).text = liveInfo.name
            itemView.findViewById<TextView>(R.id.live_teacher_name).text = "讲师：${liveInfo.publisher}"
            itemView.findViewById<TextView>(R.id.live_learn_count).text = "${liveInfo.enrollNum}人已报名"
            //直播状态
            var stateStr = ""
            var stateDrawable :Drawable ?= null
            //开播时间
            var startLong = 0L
            //结束时间
            var endLong  = 0L
            // Without both a start and an end time the method returns here, leaving live_state blank
            // and state_ll without background.
            itemView.findViewById<LinearLayout>(R.id.state_ll).setBackgroundDrawable(null)
            itemView.findViewById<TextView>(R.id.live_state).text = ""
            if (TextUtils.isEmpty( liveInfo.startTime)) return
            // Both times become epoch milliseconds through TimeUtil.date2long, so they compare
            // directly with Date().time below.
            startLong = TimeUtil.date2long(liveInfo.startTime)
            if (TextUtils.isEmpty(liveInfo.endTime)) return
            endLong = TimeUtil.date2long(liveInfo.endTime)
            var startTime =  TimeUtil.formatClockTime(startLong)
            val currentTime = Date().time
            // Before the start, a session today reads "今晚 <clock>开播" (starts tonight) and a day
            // that getDayWeek reports as 明天 reads "明天 <clock>开播" (tomorrow). Any other day shows
            // the month and day.
            if (currentTime < startLong){
                if (TimeUtil.IsToday(liveInfo.startTime)){
                    stateStr = "今晚 ${startTime}开播"
                }else {
                    var dayWeek = TimeUtil.getDayWeek(startLong)
                    if(dayWeek=="明天"){
                        stateStr = "明天 ${startTime}开播"
                    }else {
                        // For a startTime shaped like yyyy-MM-dd HH:mm, the part before the space
                        // is yyyy-MM-dd. substring(5) drops the year to leave MM-dd, and replacing
                        // "-" gives MM月dd, so the label reads MM月dd日开播.
                        var  simpleDates = liveInfo?.startTime?.split(" ")
                        stateStr = "${simpleDates?.get(0)?.substring(5)?.replace("-","月")}日开播"
                    }
                }
                itemView.findViewById<TextView>(R.id.live_state).setTextColor(Color.parseColor("#FF3A3A"))
                stateDrawable = context.resources.getDrawable(R.drawable.shape_bg_live_state)
            }else if (startLong <= currentTime && endLong > currentTime){
                stateStr = "直播中"
                context.resources.getDrawable(R.drawable.ic_live_end)
                itemView.findViewById<TextView>(R.id.live_state).setTextColor(Color.parseColor("#FF3A3A"))
                stateDrawable = context.resources.getDrawable(R.drawable.shape_bg_live_state)
            }


            // After endTime neither branch runs, so the text stays empty and the background stays
            // null, which clears any badge left by an earlier bind of this recycled view.
            itemView.findViewById<LinearLayout>(R.id.state_ll).setBackgroundDrawable(stateDrawable)
            itemView.findViewById<TextView>(R.id.live_state).text = stateStr
        }
    }
}
