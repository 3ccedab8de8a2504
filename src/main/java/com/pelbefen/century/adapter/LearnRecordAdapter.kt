/*
 * Shows a list of RecordInfo entries in a RecyclerView, one item_learn_record_view row per entry,
 * and opens an audio or video detail screen when a row is tapped. The adapter owns a private list:
 * swap and clearAndUpdate change its contents in place and then refresh every row.
 * onBindViewHolder passes the position to the holder, which reads that same list to fill in the
 * cover, episode text and progress bar. Each holder gets its click listener once, when it is
 * created, and the listener looks up the row's current adapterPosition at tap time, so it stays
 * correct after the row is rebound.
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
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.RecordInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil

import kotlinx.android.synthetic.main.item_learn_record_view.view.*

class LearnRecordAdapter(val context: Context) : RecyclerView.Adapter<LearnRecordAdapter.LearnRecordHolder>() {
	// The click listener, getItemCount and bind all read this list, and it is cleared and refilled
	// in place rather than replaced.
	private var recordLists = ArrayList<RecordInfo>()

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LearnRecordHolder {
		val view = LayoutInflater.from(context).inflate(R.layout.item_learn_record_view, parent, false)
		val holder = LearnRecordHolder(view)
		holder.itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				// The debounce check comes first, so a quick repeat tap returns before any list
				// lookup or navigation.
				if (AntiShakeUtil.isInvalidClick(holder.itemView)) {
					return
				}
				// adapterPosition is NO_POSITION while the row is being removed or a data refresh
				// is pending, and indexing the list with it would throw.
				if (holder.adapterPosition == RecyclerView.NO_POSITION) {
					return
				}
				val info = recordLists[holder.adapterPosition]
				// Routing by columnFirId: 1 or 2 opens the audio screen with the numeric
				// resourceId. 3, 4, 5, 59 or 60 open the video screen with the id as a string plus
				// chapterId. 8 shows a toast. Any other value does nothing.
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
	fun clearAndUpdate() {
		recordLists.clear()
		notifyDataSetChanged()
	}

	@SuppressLint("NotifyDataSetChanged")
	fun swap(data: ArrayList<RecordInfo>) {
		// Copies the elements of data into the owned list, so later changes to the caller's list
		// do not reach the adapter until swap is called again.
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
				if (!TextUtils.isEmpty(info.coverVertical)){
					// A non-empty vertical cover is used when present, otherwise resourceCover;
					// all other arguments are the same in both calls.
					ImageUtil.setImage(context, null, null, itemView.listen_logo, info.coverVertical, 0.03125f, R.drawable.ic_default_audio)
				}else{
					ImageUtil.setImage(context, null, null, itemView.listen_logo, info.resourceCover, 0.03125f, R.drawable.ic_default_audio)
				}
				// For example, chapterSort 3 gives 第3集, then two spaces, 已观看 and currentTimes as
				// formatted by TimeUtil.formatTime.
				itemView.tv_learn_episode.text = "第" + info.chapterSort + "集" + "  已观看" + TimeUtil.formatTime(info.currentTimes)
				itemView.tv_total_episode.text = "共" + info.chapterCount + "集"
				itemView.tv_learn_content.text = if (!TextUtils.isEmpty(info.chapterName)) info.chapterName else info.resourceName
				// With max fixed at 100, progress is treated as a percentage: exactly 100 is set
				// directly, and any other value is passed through unchanged.
				itemView.pb_learn_progress.max = 100
				if (recordLists[position].progress != 100) {
					itemView.pb_learn_progress.progress = info.progress
				} else {
					itemView.pb_learn_progress.progress = 100
				}
			}
		}
	}
}
