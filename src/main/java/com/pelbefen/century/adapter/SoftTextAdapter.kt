/*
 * Shows a swipeable list of material entries, each with a cover image, title, subtitle, a
 * date-and-author line, a share button and a delete action behind the swipe. Click handlers are
 * attached once per holder in onCreateViewHolder and read the current entry from materialList at
 * click time, while SoftTextHolder.bind fills the views for each position. The list and the
 * segment value are shared state: addData replaces or extends them, the delete handler shrinks the
 * list, and both clear methods empty it. Open or closed swipe state is kept by the inherited item
 * manager, which is told about each bound row.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.manager.OnShareListener
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.HYImageView

/**
 * Fragments of the list can stay null until addData runs; segment picks how the author part of the
 * date line is filled.
 */
class SoftTextAdapter(val context: Context,var materialList: ArrayList<MaterialInfo>? = null,
                      var segment: Int = 0) : RecyclerSwipeAdapter<SoftTextAdapter.SoftTextHolder>(){
    var onShareListener: OnShareListener? = null

    /**
     * Told the id of an entry just before that entry is removed from the list.
     */
    var deleteTweetListener: OnDeleteTweetListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoftTextHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_soft_text_view, parent, false)
        val holder = SoftTextHolder(view)
        holder.itemView.findViewById<RelativeLayout>(R.id.soft_container).setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val info = materialList?.get(holder.adapterPosition - 1)
                info?.let { WebActivity.open(context, Urls.BASE_URL_H5 + "writEditor/" + it.id) }
            }
        }
        holder.itemView.findViewById<TextView>(R.id.one_click_share).setOnClickListener {
            val info = materialList?.get(holder.adapterPosition - 1)
            if (onShareListener != null && info != null)
                onShareListener?.share(holder.adapterPosition - 1,info)
        }
        holder.itemView.findViewById<SwipeLayout>(R.id.swipe).showMode = SwipeLayout.ShowMode.LayDown

        holder.itemView.findViewById<SwipeLayout>(R.id.swipe)
                .addSwipeListener(object : SimpleSwipeListener() {
                    override fun onOpen(layout: SwipeLayout?) {
                        super.onOpen(layout)
                    }
                })
        // Order matters: the listener is called and the swipe layout is dropped from the item
        // manager before the entry leaves the list, then every row is refreshed and any open swipe
        // is closed so no stale row stays open.
        holder.itemView.findViewById<ImageView>(R.id.trash2).setOnClickListener {
            val info = materialList?.get(holder.adapterPosition - 1)
            info?.let { deleteTweetListener?.onDelete(it.id) }
            mItemManger.removeShownLayouts(holder.itemView.findViewById(R.id.swipe))
            materialList?.removeAt(holder.adapterPosition - 1)
            notifyDataSetChanged()
            mItemManger.closeAllItems()
        }

        return holder
    }


    /**
     * Tells the swipe adapter which child view is the SwipeLayout, so the item manager can track
     * its state by position.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    override fun onBindViewHolder(holder: SoftTextHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // An unset list counts as empty rather than failing.
        return materialList?.size ?: 0
    }

    inner class SoftTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once per holder, not on every bind.
         */
        val screenWidth = DeviceUtil.getScreenWidth(context)
        fun bind(position: Int) {
            val info  = materialList?.get(position)
            // With no list, nothing is bound and the row keeps whatever it last showed.
            info?.let {
                val layoutParams = itemView.findViewById<HYImageView>(R.id.course_logo).layoutParams
                // Width is 28% of the screen and height keeps a fixed ratio to it; on a 1080 px
                // screen, 302.4 truncates to 302 wide and 302.4 × 0.6698113 ≈ 202.55 truncates to
                // 202 high.
                layoutParams.width = (screenWidth * 0.28f).toInt()
                layoutParams.height = (screenWidth * 0.28f * 0.6698113f).toInt()
                itemView.findViewById<HYImageView>(R.id.course_logo).layoutParams = layoutParams
                ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.course_logo),
                        it.advertisingImage, R.drawable.ic_default_video)
                itemView.findViewById<View>(R.id.spilt_line).visibility  = View.GONE
                itemView.findViewById<TextView>(R.id.boss_course_name).text = it.title
                itemView.findViewById<TextView>(R.id.boss_course_content).text = it.subtitle
                val stringBuilder = StringBuilder()
                // A value containing a space keeps only the text before the first space; a value
                // without one is used whole.
                if (!TextUtils.isEmpty(it.enableTime)){
                    val enableTime = it.enableTime
                    if (enableTime?.contains(" ") == true){
                        stringBuilder.append(enableTime.split(" ")[0])
                    }else{
                        stringBuilder.append(enableTime ?: "")
                    }
                }
                stringBuilder.append("  ")
                // Segment 0 shows a fixed team label, while any other segment shows the entry's
                // realName, or nothing if it is null.
                if (segment == 0)
                    stringBuilder.append("示例内容团队")
                else
                    stringBuilder.append(it.realName ?: "")

                itemView.findViewById<TextView>(R.id.course_date).text= stringBuilder.toString()

                context.resources.getDrawable(R.drawable.ic_small_man).setBounds(0, 0,
                        context.resources.getDimension(R.dimen.dp_9).toInt(),
                        context.resources.getDimension(R.dimen.dp_9).toInt())
                // Clears any left, top, right or bottom drawable on the date text.
                itemView.findViewById<TextView>(R.id.course_date).setCompoundDrawables(null,
                        null,null,null)
                // shareFlag 0 marks the entry as not yet shared: the button is selected and shows
                // the share label, while any other value shows the shared label.
                itemView.findViewById<TextView>(R.id.one_click_share).isSelected = it.shareFlag == 0
                itemView.findViewById<TextView>(R.id.one_click_share).text  = if (it.shareFlag == 0)
                    "一键分享"
                else
                    "已分享"
                // Padding follows the label just set: 5 dp on every side for the share label, 10
                // dp left and right with 5 dp top and bottom otherwise.
                if (itemView.findViewById<TextView>(R.id.one_click_share).text.toString().trim() ==
                        "一键分享"){
                    itemView.findViewById<TextView>(R.id.one_click_share).setPadding(
                            context
                                    .resources.getDimension(R.dimen.dp_5).toInt(),
                            context.resources.getDimension(R.dimen.dp_5).toInt(),
                            context.resources.getDimension(R.dimen.dp_5).toInt(),
                            context.resources.getDimension(R.dimen.dp_5).toInt()
                    )
                }else{
                    itemView.findViewById<TextView>(R.id.one_click_share).setPadding(
                            context.resources.getDimension(R.dimen.dp_10).toInt(),
                            context.resources.getDimension(R.dimen.dp_5).toInt(),
                            context.resources.getDimension(R.dimen.dp_10).toInt(),
                            context.resources.getDimension(R.dimen.dp_5).toInt()
                    )
                }
                itemView.findViewById<TextView>(R.id.corner_mark).visibility = if (it.everyday == 1)
                    View.VISIBLE
                else
                    View.GONE
                // Lets the item manager restore this position's open or closed swipe state on a
                // recycled view.
                mItemManger.bindView(itemView,position)
            }
        }
    }

    /**
     * Empties the list without notifying the adapter, so the caller must refresh the view itself.
     */
    fun clearData() {
        if (materialList?.size ?: 0 > 0) {
            materialList?.clear()
        }
    }

    fun clearDataUpdate() {
        if (materialList?.size ?: 0 > 0) {
            materialList?.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * The first call takes the passed list itself as the backing list, so later deletions and
     * additions change that same object; the new segment applies to every row, old ones included.
     */
    fun addData(infos: ArrayList<MaterialInfo>,segmentPos:Int) {
        segment = segmentPos
        if (materialList == null) {
            materialList = infos
        } else {
            materialList?.addAll(infos)
        }
        notifyDataSetChanged()
    }

    interface OnDeleteTweetListener{
        fun onDelete(id: Int)
    }
}
