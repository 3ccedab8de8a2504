/*
 * Shows chapters in a RecyclerView list and marks which one is selected, using each chapter's
 * playPower to choose between a lock look and a selectable look. A tap on a row first passes
 * AntiShakeUtil's click check. It then either reports a play through the listener and moves the
 * highlight to that chapter, or reports a locked tap. swapData replaces the list contents and
 * updateSelectedState changes the highlighted id. Both redraw every row, and bind reads the shared
 * list and initSelectedId each time it draws a row.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.audio.model.Chapter
import com.pelbefen.century.utils.AntiShakeUtil

/**
 * initSelectedId holds the id of the highlighted chapter; rows with playPower 2 or 3 compare their
 * id against it when bound.
 */
class ChapterAdapter(val context: Context, var initSelectedId: Int) : RecyclerView.Adapter<ChapterAdapter.ChapterHolder>() {

    /**
     * The same list object is kept for the adapter's lifetime; swapData empties and refills it in
     * place.
     */
    private var chapters: ArrayList<Chapter> = arrayListOf()
    private var currentSelectedChapterId = 0
    var listener: OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_chapter_view, parent, false)
        val holder = ChapterHolder(itemView)
        // The listener is attached once per created holder and looks up the row through
        // adapterPosition at click time, so a recycled holder reports whichever row it currently
        // shows.
        itemView.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(holder.itemView)) {
                val chapterIndex = holder.adapterPosition
                // adapterPosition is -1 when the holder has no current position, for example while
                // the list is changing; such taps are ignored.
                if (chapterIndex > -1) {
                    val chapter = chapters[chapterIndex]
                    // On a tap, playPower 1 goes to onLock with the highlight unchanged, and every
                    // other value plays; for example, playPower 0 shows the lock icon in bind but
                    // still plays here.
                    if (chapter.playPower != 1) {
                        listener?.onPlay(chapter, chapterIndex)
                        // Called after the listener so the redraw clears the old highlight and
                        // marks the tapped chapter.
                        updateSelectedState(chapter.id)
                    } else {
                        listener?.onLock()
                    }
                }
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return if (chapters != null && chapters.size > 0) {
            chapters.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: ChapterHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * No check that the id is in the list; an unknown id leaves every playPower 2 or 3 row
     * unselected.
     */
    fun updateSelectedState(selectedId: Int) {
        initSelectedId = selectedId
        notifyDataSetChanged()
    }

    /**
     * After this call the list holds exactly the rows of data; an empty data leaves the list
     * empty.
     */
    fun swapData(data: ArrayList<Chapter>) {
        if (chapters != null && chapters.size > 0) {
            chapters.clear()
        }
        chapters.addAll(data)
        notifyDataSetChanged()
    }


    inner class ChapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val chapter = chapters[position]
            if (chapter != null) {
                itemView.findViewById<TextView>(R.id.chapter_title).text = chapter.title
                // Rows with playPower other than 2 and 3 get the lock icon and empty text, and
                // their selected look follows playPower != 1 rather than the chosen id: playPower
                // 1 is unselected, 0 is selected.
                if (chapter.playPower != 2 && chapter.playPower != 3) {
                    val drawable = context.resources.getDrawable(R.drawable.ic_state_lock)
                    // setCompoundDrawables draws the drawable at its current bounds, so the size
                    // from dp_11 by dp_14 must be set here first.
                    drawable.bounds = Rect(0, 0, context.resources.getDimension(R.dimen.dp_11).toInt(), context.resources.getDimension(R.dimen.dp_14).toInt())//设置宽高
                    itemView.findViewById<TextView>(R.id.chapter_state).setCompoundDrawables(drawable, null, null, null)
                    itemView.findViewById<TextView>(R.id.chapter_state).text = ""
                    itemView.findViewById<TextView>(R.id.label_video).isSelected = chapter.playPower != 1
                    itemView.isSelected = chapter.playPower != 1
                    itemView.findViewById<TextView>(R.id.chapter_title).isSelected = chapter.playPower != 1
                    itemView.findViewById<TextView>(R.id.chapter_state).isSelected = chapter.playPower != 1
                } else {
                    // Both branches set the icon, text and every selected flag, because a recycled
                    // holder would otherwise keep the previous row's look.
                    itemView.findViewById<TextView>(R.id.label_video).isSelected = initSelectedId == chapter.id
                    itemView.isSelected = initSelectedId == chapter.id
                    itemView.findViewById<TextView>(R.id.chapter_title).isSelected = initSelectedId == chapter.id
                    itemView.findViewById<TextView>(R.id.chapter_state).isSelected = initSelectedId == chapter.id
                    itemView.findViewById<TextView>(R.id.chapter_state).setCompoundDrawables(null, null, null, null)
                    itemView.findViewById<TextView>(R.id.chapter_state).text = "戳此学习"
                }
            }
        }
    }

    /**
     * onPlay receives the chapter and its list position; onLock takes no arguments.
     */
    interface OnClickListener {
        fun onPlay(chapter: Chapter, position: Int)

        fun onLock()
    }

}
