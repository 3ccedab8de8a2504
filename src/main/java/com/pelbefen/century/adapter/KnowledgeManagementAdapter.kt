/*
 * Shows a list of PageInfo courses as cards with a cover image, a title and a learner count, and
 * opens the playback list when a card is tapped. Data arrives through swapData, which appends to
 * onlineLists and refreshes the view. OnlineHolder.bind reads that same list by position. The
 * click listener is attached once per holder in onCreateViewHolder and looks up the holder's
 * adapter position only at tap time. When isEquity is false, the first row is marked with the
 * flag_new badge.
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
import com.pelbefen.century.activity.PlaybackListActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayerIntentExtra
import com.pelbefen.century.utils.AntiShakeUtil

class KnowledgeManagementAdapter(val context: Context, var  isEquity : Boolean= false ,  ) :
    RecyclerView.Adapter<KnowledgeManagementAdapter.OnlineHolder>() {
    /**
     * Backing list shared by getItemCount, bind and the click handler; only swapData adds to it
     * and only clearData empties it.
     */
    val onlineLists = ArrayList<PageInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_knowledge_manage_view, parent, false)
        val onlineHolder = OnlineHolder(itemView)
        // Attached once per created holder rather than in bind, so adapterPosition is read at tap
        // time and follows whatever row the recycled view currently shows.
        onlineHolder.itemView.setOnClickListener {
            var playerIntentExtra=PlayerIntentExtra()
            playerIntentExtra.playPosition = onlineHolder.adapterPosition
            println("Tag            oncreate    ${onlineHolder.adapterPosition}    onlineLists.id  == ${onlineLists[onlineHolder.adapterPosition].id}")
            if(isEquity){
                playerIntentExtra.columnFirId = 4
                playerIntentExtra.labelId = 7

            }else {
                playerIntentExtra.columnFirId = 4
                playerIntentExtra.labelId = 7
            }

                if (!AntiShakeUtil.isInvalidClick(onlineHolder.itemView)) {
                    PlaybackListActivity.openPlayPage(context,playerIntentExtra)
                }
            }
        return onlineHolder
    }


    override fun getItemCount(): Int {
        return if (onlineLists.size > 0) onlineLists.size else 0
    }

    override fun onBindViewHolder(holder: OnlineHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Appends rather than replaces, so successive pages accumulate; call clearData first to show a
     * fresh list.
     */
    fun swapData(data: ArrayList<PageInfo>) {
        onlineLists.addAll(data)
        println("Tag            oncreate    onlineLists.size     ${onlineLists.size}")
        notifyDataSetChanged()
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the RecyclerView keeps its old
     * rows until the next notification, such as the one in swapData.
     */
    fun clearData() {
        if (onlineLists.size > 0) this.onlineLists.clear()
    }

    inner class OnlineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(position: Int) {
            val onlineCourse = onlineLists[position]
            AndroidKit.getStringPreference("member_info", "")
            onlineCourse?.let { it ->
                if (!TextUtils.isEmpty(it.cover)) {
                    ImageUtil.setImage(context, null, null, itemView.findViewById(R.id.placeholder),
                        ImageUtil.handleUrl(it.cover, ImageUtil.ImageType.BIG), 0.03125F,
                        R.drawable.ic_default_video)

                } else {
                    itemView.findViewById<ImageView>(R.id.placeholder).setImageResource(R.drawable.ic_default_video)
                }
                // Only the first row of a non-equity list shows the badge, and its title gets
                // leading spaces, with a null title becoming empty. Both branches set the title
                // and the badge visibility because holders are recycled: a view first bound at
                // position 0 must hide its badge when reused for another row.
                if (isEquity==false&&position==0){
                    itemView.findViewById<TextView>(R.id.online_title).text = "          ${it.title?:""}"
                    itemView.findViewById<TextView>(R.id.flag_new).visibility = View.VISIBLE

                }else{
                    itemView.findViewById<TextView>(R.id.flag_new).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.online_title).text = it.title
                }
                // defaultAmount is shown as the learner count, e.g. 120 gives "120人已学习" (120
                // people have studied).
                itemView.findViewById<TextView>(R.id.online_learn_count).text =
                    "${it.defaultAmount}人已学习"
            }

        }
    }
}
