/*
 * Shows a ranked list of RankInfo entries in a RecyclerView, one layout_rank_item per entry. The
 * adapter holds the list and reports its size, then hands each position to the inner RankHolder.
 * RankHolder looks up the entry and fills in the rank badge, nickname, invite count, points and
 * avatar. updateRankList swaps in a new list and triggers a full rebind.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.RankInfo
import com.pelbefen.century.utils.EmojiUtil
import com.pelbefen.century.widget.HYImageView

import java.util.ArrayList

class RankAdapter(val context: Context, var rankList: ArrayList<RankInfo>? = null) :
    RecyclerView.Adapter<RankAdapter.RankHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankAdapter.RankHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_rank_item, parent, false)
        return RankHolder(view)
    }

    override fun onBindViewHolder(holder: RankAdapter.RankHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so no row is bound while it stays null.
        return rankList?.size ?: 0
    }


    /**
     * Keeps the given list by reference and rebinds every row. Passing null, the default, empties
     * the view.
     */
    fun updateRankList(lists: ArrayList<RankInfo>? = null) {
        this.rankList = lists
        notifyDataSetChanged()
    }

    /**
     * Declared inner so that bind can read the adapter's current rankList and context.
     */
    inner class RankHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {

            val info = rankList?.get(position)
            info?.let {
                var drawable: Drawable? = null
                // Ranks above 5 show the number as text with no background, and ranks 1 to 5 show
                // only a medal drawable. For example, rownum 7 shows "7", while rownum 3 shows
                // ic_rank_3 with empty text. A rownum of 0 or below goes to the else branch,
                // matches no case and ends with empty text and a null background.
                if (it.rownum > 5) {
                    itemView.findViewById<TextView>(R.id.rank_state).text = it.rownum.toString()
                    // Holders are reused, so the background has to be cleared here or a row that
                    // last showed a medal would keep it.
                    itemView.findViewById<TextView>(R.id.rank_state).setBackgroundDrawable(null)
                } else {
                    itemView.findViewById<TextView>(R.id.rank_state).text = ""
                    when (it.rownum) {
                        1 -> drawable = context.resources.getDrawable(R.drawable.ic_rank_1)
                        2 -> drawable = context.resources.getDrawable(R.drawable.ic_rank_2)
                        3 -> drawable = context.resources.getDrawable(R.drawable.ic_rank_3)
                        4 -> drawable = context.resources.getDrawable(R.drawable.ic_rank_4)
                        5 -> drawable = context.resources.getDrawable(R.drawable.ic_rank_5)
                    }
                    itemView.findViewById<TextView>(R.id.rank_state).setBackgroundDrawable(drawable)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        itemView.findViewById<TextView>(R.id.rank_state).background = drawable
                    } else {
                        itemView.findViewById<TextView>(R.id.rank_state).setBackgroundDrawable(drawable)
                    }
                }

                itemView.findViewById<TextView>(R.id.user_name).text = EmojiUtil.hideSensitiveChar(it.userNickName)
                // The unit character is appended so that only it can be styled. For num 12 the
                // text is "12人", and both spans below cover index 2 to 3.
                val invite_nums = it.num.toString() + "人"
                val numberSpanBuilder = SpannableStringBuilder(invite_nums)
                // Shrinks the unit character to two thirds of the digits' size, and the next span
                // gives it its own color.
                numberSpanBuilder.setSpan(RelativeSizeSpan(0.66666666f), invite_nums.length - 1, invite_nums.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                numberSpanBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#988A8A")), invite_nums.length - 1, invite_nums.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.findViewById<TextView>(R.id.invite_number).text = numberSpanBuilder
                itemView.findViewById<TextView>(R.id.point_number).text = it.points.toString()
                ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.user_avatar), it.userHeadImgUrl, R.drawable.ic_girl)
            }
        }


        // Masks a string, keeping only its first and last characters
        fun String.textDesensitization(): String {
            // Traced cases: "a" stays "a", and "ab" becomes "a". "abc" becomes "a**c", and any
            // longer string also gets exactly two asterisks, so "abcdef" becomes "a**f". An empty
            // string goes to the else branch, where substring(0, 1) throws.
            return when (length) {
                1 -> {
                    this
                }
                2 -> {
                    this.substring(0, length - 1)
                }
                else -> {
                    val firstStr = this.substring(0, 1)
                    val lastStr = this.substring(this.length - 1, this.length)
                    "$firstStr**$lastStr"
                }
            }
        }
    }

}
