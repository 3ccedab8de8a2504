/*
 * Shows comment rows with avatar, name, time, text, like count and an optional reply line. A tap
 * on the like button reports the comment to likeCallback, then flips its like flag and count in
 * place and redraws. When isPop is set, it also posts an UpdateComment event. Rows arrive through
 * three methods. clearData empties the list, and the one-argument swapData appends. The
 * two-argument swapData either merges rows by id or pages them, using currentPageNum to decide
 * when the list restarts.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.UpdateComment
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil

/**
 * With isWrapper, holder positions run one ahead of commentLists indices; isPop controls whether a
 * like tap posts UpdateComment.
 */
class CommentAdapter(val context: Context, val isWrapper: Boolean = false, val isPop: Boolean = false) : RecyclerView.Adapter<CommentAdapter.RecommendHolder>() {

    /**
     * When this is null, getItemCount returns 0, like taps find no comment, and both swapData
     * methods add nothing.
     */
    var commentLists: ArrayList<PageInfo>? = arrayListOf()
    var likeCallback: OnCommentLikeCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_comment_view, parent, false)
        val holder = RecommendHolder(itemView)
        itemView.findViewById<TextView>(R.id.comment_like).setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(holder.itemView)) {
                // With isWrapper, a tap at adapter position 3 reads commentLists[2] and reports
                // position 2.
                val info = if (isWrapper) {
                    commentLists?.get(holder.adapterPosition - 1)
                } else {
                    commentLists?.get(holder.adapterPosition)
                }
                if (info != null) {
                    // The callback runs before the local toggle, so it sees the old state: a
                    // comment at isLike 1 with 5 likes is reported as 1 and 5, then becomes 0 and
                    // 4.
                    likeCallback?.clickLike(info, if (isWrapper) holder.adapterPosition - 1 else holder.adapterPosition)
                    // A negative count is reset to 0 and isLike is left as it was.
                    if (info.likeCount < 0) {
                        info.likeCount = 0
                    } else {
                        if (info.isLike == 1) {
                            info.isLike = 0
                            info.likeCount -= 1
                        } else {
                            info.isLike = 1
                            info.likeCount += 1
                        }
                    }
                    notifyDataSetChanged()
                    if (isPop) {
                        EventBusUtil.post(UpdateComment())
                    }
                }
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return if (commentLists != null && commentLists!!.size > 0) {
            commentLists!!.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecommendHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Redraws only when there were rows to remove.
     */
    fun clearData() {
        if (commentLists != null && commentLists!!.size > 0) {
            commentLists!!.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Appends to the rows already shown; to start over, clearData has to run first.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        commentLists?.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The page the screen's list restarts from. Rows arriving while it is 1 replace the list.
     */
    private var currentPageNum = 1

    /**
     * Setting 1 makes the next non-update swapData replace the rows instead of appending.
     */
    fun updateCurrentPageNum(pageNum: Int) {
        currentPageNum = pageNum
    }

    /**
     * isUpdate marks a reload of a page already shown (after a like): its rows replace the rows
     * with the same id and only unknown ones are appended. Otherwise the page follows the rows
     * shown, or replaces them when the list restarted at page 1.
     */
    fun swapData(data: ArrayList<PageInfo>, isUpdate: Boolean) {
        // A null list returns here without redrawing.
        val rows = commentLists ?: return
        if (isUpdate) {
            for (info in data) {
                // Each incoming row is searched linearly; if ids repeat in the list, only the
                // first match is replaced.
                val index = rows.indexOfFirst { it.id == info.id }
                if (index >= 0) rows[index] = info else rows.add(info)
            }
        } else {
            // Starting at 1, the rows are cleared, page 1 is added and the counter becomes 2; the
            // next call appends and moves it to 3.
            if (currentPageNum == 1) rows.clear()
            rows.addAll(data)
            currentPageNum++
        }
        notifyDataSetChanged()
    }

    inner class RecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val info = commentLists?.get(position)
            if (info != null) {
                //头像
                if (!TextUtils.isEmpty(info.headImgUrl)) {
                    // When there is no avatar URL the image is cleared, so a recycled holder does
                    // not show the previous commenter's avatar.
                    ImageUtil.setCircleImage(context, null, null, itemView.findViewById<ImageView>(R.id.commentator_image), info.headImgUrl)
                } else {
                    itemView.findViewById<ImageView>(R.id.commentator_image).setImageDrawable(null)
                }
                //昵称
                itemView.findViewById<TextView>(R.id.commentator_name).text = info.nickName
                //时间
                itemView.findViewById<TextView>(R.id.comment_date).text = info.createTime
                //内容
                itemView.findViewById<TextView>(R.id.comment_content).text = info.comment
                //点赞
                itemView.findViewById<TextView>(R.id.comment_like).isSelected = info.isLike == 1
                // The count is shown as it is stored, including the value after a local toggle.
                itemView.findViewById<TextView>(R.id.comment_like).text = info.likeCount.toString()
                //回复
                if (info.childComment != null) {
                    // The reply line is shown only when childComment exists and is hidden
                    // otherwise, so a recycled holder drops an earlier reply.
                    itemView.findViewById<TextView>(R.id.responder_content).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.responder_content).text = "客服：${info.childComment?.comment}"
                } else {
                    itemView.findViewById<TextView>(R.id.responder_content).visibility = View.GONE
                }
            }
        }
    }

    /**
     * position is the index in commentLists, already adjusted when isWrapper is set.
     */
    interface OnCommentLikeCallback {
        fun clickLike(pageInfo: PageInfo, position: Int)
    }

}
