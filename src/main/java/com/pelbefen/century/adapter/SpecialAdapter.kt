/*
 * Shows special items as images with a lock overlay and passes clicks on to callback. Each click
 * goes through AntiShakeUtil and a position check before the item at that position is looked up in
 * specialInfo. bind sizes each image from the screen width and shows the lock when status is 0.
 * swapData replaces the list contents in place, and clearData empties them.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.model.SpecialInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.HYImageView

class SpecialAdapter(val context: Context, var specialInfo: ArrayList<SpecialInfo>? = null) : RecyclerView.Adapter<SpecialAdapter.SpecialHolder>() {

    var callback :OnItemClickedCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_special_view, parent, false)
        val viewHolder = SpecialHolder(layout)
        viewHolder.itemView.setOnClickListener{
            // A click is handled only when AntiShakeUtil.isInvalidClick returns false for this
            // view.
            if (!AntiShakeUtil.isInvalidClick(viewHolder.itemView)) {
                // adapterPosition is NO_POSITION (-1) while the holder has no bound row, and
                // get(-1) would throw.
                if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val info = specialInfo?.get(viewHolder.adapterPosition)
                    if (callback != null){
                        callback?.itemClick(viewHolder.adapterPosition,info)
                    }
            }
        }
        return viewHolder

    }

    override fun getItemCount(): Int {
        if (specialInfo != null && specialInfo!!.size > 0) {
            return specialInfo!!.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: SpecialHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Replaces the contents: clears the existing list, or creates one if it is null, then copies
     * in data. The list object itself is kept.
     */
    fun swapData(data: ArrayList<SpecialInfo>) {
        if (specialInfo != null && specialInfo!!.size > 0) {
            specialInfo!!.clear()
        }
        if (specialInfo == null) {
            specialInfo = ArrayList()
        }
        specialInfo!!.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Nothing is redrawn when the list is null or already empty.
     */
    fun clearData() {
        if (specialInfo != null && specialInfo!!.size > 0) {
            specialInfo!!.clear()
            notifyDataSetChanged()
        }
    }

    inner class SpecialHolder(itemView: View) : RecyclerView.ViewHolder(itemView){


        fun bind(position: Int){
            var info : SpecialInfo? = null
            specialInfo?.let {
                    info = it[position]
            }

            info?.let {
                    // Both branches set the lock's visibility because recycled holders keep the
                    // last row's state.
                    if (it.status == 0){
                        val specialLock = itemView.findViewById<ImageView>(R.id.special_lock)
                        specialLock.visibility = View.VISIBLE
                    }else{
                        val specialLock = itemView.findViewById<ImageView>(R.id.special_lock)
                        specialLock.visibility = View.GONE
                    }
                // The image is 40% of the screen width wide, and its height is that width times
                // 0.5608108. On a screen 1080 px wide that gives 432.0 by about 242.27, which
                // toInt truncates to 432 by 242.
                val itemImageWidth = DeviceUtil.getScreenWidth(context) * 0.4f
                val itemImageHeight = itemImageWidth * 0.5608108f
                val specialBack = itemView.findViewById<HYImageView>(R.id.special_back)
                val layoutParm = specialBack.layoutParams as FrameLayout.LayoutParams
                layoutParm.width = itemImageWidth.toInt()
                layoutParm.height = itemImageHeight.toInt()
                specialBack.layoutParams = layoutParm
                specialBack.setImageDrawable(it.drawable)
            }

        }
    }

    interface OnItemClickedCallback {
        fun itemClick(position: Int, specialInfo: SpecialInfo?)
    }
}
