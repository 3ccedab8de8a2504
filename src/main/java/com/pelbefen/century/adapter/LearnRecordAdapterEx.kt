/*
 * Second RecordInfo list adapter, using item_learn_record_view_ex rows. Instead of a cover and
 * progress bar, each row shows the last viewed date, the column name, the resource name and a
 * completion label. Tap handling matches the other adapter: a debounced listener, attached once
 * per holder, finds the row from its adapterPosition at tap time and routes on columnFirId. swap
 * replaces the private list's contents and refreshes every row, after which onBindViewHolder hands
 * each position to the holder to read from that same list. There is no clear-only method, so
 * passing an empty list to swap empties the adapter.
 */
package com.pelbefen.century.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.model.RecordInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil

import kotlinx.android.synthetic.main.item_learn_record_view_ex.view.*

class LearnRecordAdapterEx(val context: Context) : RecyclerView.Adapter<LearnRecordAdapterEx.LearnRecordHolder>() {
    // The listener, getItemCount and bind all read this list, and swap mutates it in place.
    private var recordLists = ArrayList<RecordInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LearnRecordHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_learn_record_view_ex, parent, false)
        val holder = LearnRecordHolder(view)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A debounced repeat tap returns here, before the position lookup.
                if (AntiShakeUtil.isInvalidClick(holder.itemView)) {
                    return
                }
                // NO_POSITION means the row no longer maps to a list entry, for example during
                // removal, so the tap is ignored.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) {
                    return
                }
                val info = recordLists[holder.adapterPosition]
                // columnFirId 1 or 2 goes to audio with the numeric id. 3, 4, 5, 59 or 60 go to
                // video with the id as a string plus chapterId. 8 shows a toast. Any other id has
                // no effect.
                if ((info.columnFirId == 1) or  (info.columnFirId == 2)){
                    AudioPlayDetailActivity.open(context, info.resourceId)
                }

                if ((info.columnFirId == 3) or  (info.columnFirId == 4) or  (info.columnFirId == 5) or  (info.columnFirId == 59) or  (info.columnFirId == 60)){
                    VideoPlayDetailActivity.open(context, info.resourceId.toString(),info.chapterId)
                }

                if (info.columnFirId == 8){
                    ToastEx.show("开发中")
                    return
                }
            }
        })
        return holder
    }

    override fun getItemCount(): Int {
        return if (recordLists != null && recordLists.size > 0)
            recordLists.size
        else
            0
    }

    override fun onBindViewHolder(holder: LearnRecordHolder, position: Int) {
        holder.bind(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun swap(data: ArrayList<RecordInfo>) {
        // The old contents are dropped before data is appended, so the list ends up holding
        // exactly the elements of data.
        if (recordLists != null && recordLists.size > 0) {
            recordLists.clear()
        }
        recordLists.addAll(data)
        notifyDataSetChanged()
    }

    inner class LearnRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val info = recordLists[position]
            if (info != null) {
                // Only a non-empty lastViewTime is parsed, and learn_date is not set during this
                // bind when it is empty; text that is not a number makes toLong throw.
                if (!TextUtils.isEmpty(info.lastViewTime)){
                    println("TAG"+"   "+"recordInfo.lastViewTime --> % "+info.lastViewTime)
                    // The string is read as a Long time value and formatted with the yyyy-MM-dd
                    // HH:mm pattern.
                    itemView.learn_date.text = TimeUtil.getDate(info.lastViewTime.toLong(), "yyyy-MM-dd HH:mm")
                }
                itemView.learn_title.text = info.columnFirName
                itemView.learn_subtitle.text = info.resourceName
                // Exactly 100 shows 已学完; any other value shows as a number with a percent sign, so
                // 45 becomes 45%.
                if (info.progress == 100) {
					itemView.learn_state.text = "已学完"
				}else{
                    itemView.learn_state.text = info.progress.toString()+"%"
				}
            }
        }
    }
}
