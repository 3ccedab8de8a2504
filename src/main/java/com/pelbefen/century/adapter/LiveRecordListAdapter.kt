/*
 * Adapter that turns RecordLiveInfo entries into item_live_recommend_view rows, each showing an
 * image, the name behind a label icon, the publisher, and a status line worked out by comparing
 * the start and end times with the current clock. courseLists is the state shared by everything
 * here: swapData and the clear methods change it, bind reads it by position, and the click
 * listener maps the clicked position back to an entry and opens LiveDetailActivity with its id.
 * The isPlayback flag decides whether new data replaces or appends, which label the first row
 * gets, the row background and the click index offset. The isHome flag skips the extra padding.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.RecordLiveInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.HYImageView
import java.util.Date

/**
 * desc: 直播课程快讯列表数据绑定
 */
class LiveRecordListAdapter(
    val context: Context,
    val isPlayback: Boolean = true,//是不是快讯式直播
    val isHome: Boolean = false//是不是在首页的快讯式直播
) : RecyclerView.Adapter<LiveRecordListAdapter.CourseHolder>() {

    /**
     * Backing list for every row; in playback mode swapData only appends, so it grows with each
     * call until one of the clear methods empties it.
     */
    val courseLists = ArrayList<RecordLiveInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_live_recommend_view, parent, false)
        return CourseHolder(view).apply {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (AntiShakeUtil.isInvalidClick(itemView)) {
                        return
                    }
                    val adapterPosition = adapterPosition
                    // adapterPosition is negative (RecyclerView.NO_POSITION) when the holder is no
                    // longer tied to a row, so such clicks are ignored.
                    if (adapterPosition < 0) {
                        return
                    }
                    // With isPlayback the entry opened is the one before the clicked row, e.g. a
                    // tap on position 3 opens courseLists[2]; otherwise the position is used
                    // unchanged.
                    courseLists[if (isPlayback) adapterPosition - 1 else adapterPosition].apply {
                        //调到详情页
                        if (this != null) {
                            LiveDetailActivity.openLiveDetail(context,  this.id)
                        }
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // The count is simply the list size, so an empty list yields zero rows.
        return if (courseLists != null && courseLists.size > 0) courseLists.size else 0
    }

    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * 添加数据
     */
    fun swapData(data: ArrayList<RecordLiveInfo>) {
        // Outside playback mode each call replaces the old rows; in playback mode data is
        // appended, e.g. two calls of 10 items leave 20 rows, and both cases rebind everything.
        if (!isPlayback && courseLists != null && courseLists.size > 0) {
            courseLists.clear()
        }
        courseLists.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 清空数据
     */
    fun clearData() {
        // Only notifies when something was actually removed, so clearing an empty list causes no
        // redraw.
        if (courseLists != null && courseLists.size > 0) {
            courseLists.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Empties the list without telling RecyclerView, so the caller must follow with a notify or a
     * swapData (which notifies) before the shown rows match the data again.
     */
    fun clearDataNoUpdate() {
        if (courseLists != null && courseLists.size > 0) {
            courseLists.clear()
        }
    }

    inner class CourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Reads courseLists[position] with no offset, unlike the click handler. The image path
            // falls back from recommendImage to coverImg to publisherPhoto, and ends as an empty
            // string when all three are empty.
            courseLists[position].apply {
                //详课详情头部播放配图
                val path =
                    if (!TextUtils.isEmpty(this.recommendImage)) this.recommendImage else if (!TextUtils.isEmpty(
                            this.coverImg
                        )
                    ) this.coverImg else if (!TextUtils.isEmpty(this.publisherPhoto)) this.publisherPhoto else ""
                (itemView.findViewById(R.id.title_container) as LinearLayout).visibility = View.GONE
                (itemView.findViewById(R.id.live_logo) as HYImageView).also {
                    ImageUtil.setImage(
                        context,
                       null,
                        null,
                        it,
                        path,
                        0.03125f,
                        R.drawable.ic_default_audio
                    )
                }

                //标签
                val drawable = context.resources.getDrawable(
                    if (!isPlayback && position == 0)
                        R.drawable.icon_label_last
                    else R.drawable.icon_label_live
                )
                // Outside the home screen the row gets dp_11 horizontal padding, and in playback
                // mode also a white background.
                if (!isHome) {
                    (itemView.findViewById(R.id.live_layout) as RelativeLayout).setPadding(
                        context.resources.getDimension(R.dimen.dp_11).toInt(), 0,
                        context.resources.getDimension(R.dimen.dp_11).toInt(), 0
                    )
                    if (isPlayback) {
                        (itemView.findViewById(R.id.live_layout) as RelativeLayout).setBackgroundColor(
                            context.resources.getColor(R.color.white)
                        )
                    }
                }

                // The label is sized here: the first row of a non-playback list uses
                // icon_label_last at dp_52 wide, every other row uses icon_label_live at dp_26,
                // and both are dp_15 high.
                val width = context.resources.getDimension(
                    if (!isPlayback && position == 0) R.dimen.dp_52 else R.dimen.dp_26
                ).toInt()
                // ImageSpan needs explicit bounds. The title is the name prefixed by five spaces;
                // the span covers characters 0 to 2, leaving three plain spaces between the icon
                // and the name.
                drawable.setBounds(
                    0, 0, width, context.resources.getDimension(R.dimen.dp_15).toInt()
                )
                //创建一个 SpannableString对象
                val spannableString = SpannableString("     ${this.name}")
                //用 ImageSpan 替换前面两个普通字符
                spannableString.setSpan(
                    ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER),
                    0,
                    2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                (itemView.findViewById(R.id.live_title) as TextView).apply {
                    text = spannableString
                }

                (itemView.findViewById(R.id.live_teacher_name) as TextView).apply {
                    text = "讲师：${publisher}"
                }
                //判断开始或结束时间是否为空
                var startDate = this.startTime
                (itemView.findViewById(R.id.state_ll) as LinearLayout).visibility = View.INVISIBLE
                (itemView.findViewById(R.id.live_learn_count) as TextView).text = ""
                (itemView.findViewById(R.id.live_play_state) as TextView).apply {
                    // Holders are recycled, so the status views are reset before the early returns
                    // below; otherwise a row without times would show the previous row's state.
                    text = ""
                    setCompoundDrawables(null, null, null, null)
                }
                // Without both a start and an end time, binding stops here and the status row,
                // count and play state views keep the cleared values set just above.
                if (TextUtils.isEmpty(startDate))
                    return
                var startTime = TimeUtil.date2long(startDate)

                var endDate = this.endTime
                if (TextUtils.isEmpty(endDate))
                    return
                var endTime = TimeUtil.date2long(endDate)

                //获取开始时间
                val startTimeShow = TimeUtil.formatClockTime(startTime)

                //当前时间
                val nowTime = Date().time
                // tag encodes the state chosen below: 0 not started, 1 live, 2 replay available, 3
                // ended. textColor stays grey unless the row is live.
                var drawableNew: Drawable? = null
                var text = ""
                var textColor = "#8D939D"
                var tag = 0
                (itemView.findViewById(R.id.state_ll) as LinearLayout).visibility = View.VISIBLE
                // For a future start, the text is the clock time today, "明天" plus the clock time
                // tomorrow, or else the date part before the first space with its first five
                // characters dropped, e.g. "yyyy-MM-dd" becomes "MM-dd".
                if (nowTime < startTime) {//还未开始
                    if (TimeUtil.IsToday(this.startTime))
                        text = "${startTimeShow}开始"
                    else if (TimeUtil.getDayWeek(startTime) == "明天")
                        text = "明天 ${startTimeShow}开始"
                    else
                        text = "${this.startTime?.split(" ")?.get(0)?.substring(5)}开始"
                    drawableNew = context.resources.getDrawable(R.drawable.icon_live_time)
                } else if (startTime <= nowTime && endTime > nowTime) {//直播中
                    text = "直播中"
                    drawableNew = context.resources.getDrawable(R.drawable.icon_living)
                    textColor = "#FF4200"
                    tag = 1
                    context.resources.getDrawable(R.drawable.shape_bg_live_state)
                } else {//回播和已结束
                    // Replay needs both flags equal to 1. In both finished branches state_ll is
                    // hidden again, so only upcoming and live rows show the status row made
                    // visible above.
                    if (this.playPackVideoUploaded == 1 && this.playPacked == 1) {//已打包
                        tag = 2
                        text = "回放"
                        drawableNew = context.resources.getDrawable(R.drawable.icon_live_playbac)
                        (itemView.findViewById(R.id.state_ll) as LinearLayout).visibility =
                            View.INVISIBLE
                    } else {//未打包/没有视频
                        tag = 3
                        text = "已结束"
                        drawableNew = context.resources.getDrawable(R.drawable.icon_live_over)
                        (itemView.findViewById(R.id.state_ll) as LinearLayout).visibility =
                            View.INVISIBLE
                    }
                }
                (itemView.findViewById(R.id.live_state) as TextView).visibility = View.GONE
                (itemView.findViewById(R.id.live_learn_count) as TextView).text =
                    if (tag == 0 || tag == 1) "${this.enrollNum}人已预约" else "${this.pageView}人已观看"
                (itemView.findViewById(R.id.live_play_state) as TextView).apply {
                    this@apply.text = text
                    this@apply.setTextColor(Color.parseColor(textColor))
                    drawableNew!!.setBounds(
                        0,
                        0,
                        this@LiveRecordListAdapter.context.resources.getDimension(R.dimen.dp_12).toInt(),
                        this@LiveRecordListAdapter.context.resources.getDimension(R.dimen.dp_12).toInt()
                    )
                    // setCompoundDrawables uses the bounds set just before, so the status icon is
                    // drawn as a dp_12 square left of the text.
                    this.setCompoundDrawables(drawableNew, null, null, null)
                }
            }
        }
    }
}
