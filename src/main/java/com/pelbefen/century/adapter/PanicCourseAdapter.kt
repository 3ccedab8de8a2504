/*
 * Lists courses offered for purchase with their name, price and cover, and forwards a buy-button
 * tap to PanicPayCallback. Rows are bound straight from panicCourseList. swapData appends to that
 * list and clearData empties it, and each is followed by a full refresh.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PanicCourseInfo
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.widget.HYImageView

/**
 * 搶課課程適配器
 */
class PanicCourseAdapter(var context: Context) : RecyclerView.Adapter<PanicCourseAdapter.PanicCourseHolder>() {
    /**
     * 課程數據源
     */
    val panicCourseList = ArrayList<PanicCourseInfo>()

    /**
     * 支付回調
     */
    var callback: PanicPayCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanicCourseHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_panic_course_view, parent, false)
        val courseHolder = PanicCourseHolder(view)
        // The buy listener is set once per holder, and a tap is passed on only when AntiShakeUtil
        // does not flag it as invalid for this row's view.
        courseHolder.itemView.findViewById<TextView>(R.id.course_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!AntiShakeUtil.isInvalidClick(courseHolder.itemView)) {
                    val position = courseHolder.adapterPosition - 1
                    val panicCourseInfo = panicCourseList[position]
                    panicCourseInfo?.let {
                        callback?.coursePay(it)
                    }
                }
            }
        })
        return courseHolder
    }

    override fun getItemCount(): Int {
        return if (panicCourseList.size > 0) panicCourseList.size else 0
    }

    override fun onBindViewHolder(holder: PanicCourseHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * 支付回调接口
     */
    interface PanicPayCallback {
        /**
         * 支付
         */
        fun coursePay(panicCourseInfo: PanicCourseInfo)
    }

    /**
     * 搶課課程條目
     */
    inner class PanicCourseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 为条目填充数据
         */
        fun bind(position: Int) {
            val courseInfo = panicCourseList[position]
            courseInfo?.let {
                itemView.findViewById<TextView>(R.id.course_name).text = courseInfo.targetName
                // The price is shown as the raw extensionPrice value behind a yuan sign, with no
                // number formatting.
                itemView.findViewById<TextView>(R.id.course_price).text = "￥" + courseInfo.extensionPrice
                // Loads targetCover into the cover view through ImageUtil, passing
                // ic_default_video as the drawable argument.
                ImageUtil.setImage(context,null,null,itemView.findViewById<HYImageView>(R.id.course_image),courseInfo.targetCover, R.drawable.ic_default_video)
            }
        }
    }

    /**
     * 追加数据
     */
    fun swapData(data: ArrayList<PanicCourseInfo>) {
        // Adds to the end rather than replacing, so call clearData first to show a fresh list.
        panicCourseList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 清除数据
     */
    fun clearData() {
        // Skips the refresh when the list is already empty.
        if (panicCourseList.size > 0) {
            panicCourseList.clear()
            notifyDataSetChanged()
        }
    }
}
