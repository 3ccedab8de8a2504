/*
 * Supplies banner pages built from PageInfo items to the banner library's adapter. Each page is a
 * full-size ImageView stretched with FIT_XY that loads the item's bannerUrl. updateData swaps the
 * list in and redraws every page. It keeps its own reference to the list in pageInfoList next to
 * the one handed to the banner base class.
 */
package com.pelbefen.century.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(
    val context: Context, datas: ArrayList<PageInfo>? = null
) : BannerAdapter<PageInfo, ImageAdapter.BannerViewHolder>(datas) {
    /**
     * Mirrors the list last given to the banner base class, set here and again in updateData.
     */
    var pageInfoList: ArrayList<PageInfo>? = datas

    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageview: ImageView = view as ImageView
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        imageView.scaleType = ImageView.ScaleType.FIT_XY

        return BannerViewHolder(imageView)
    }


    override fun onBindView(holder: BannerViewHolder?, data: PageInfo?, position: Int, size: Int) {

        // The holder is forced non-null, so a null holder throws here; a null data item passes a
        // null URL to ImageUtil.
        ImageUtil.setImage(context, holder?.itemView, holder?.imageview!!, data?.bannerUrl, 0.03125f)

    }

    /**
     * 刷新数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(datas: ArrayList<PageInfo>) {
        pageInfoList = datas
        // setDatas hands the new list to the banner base class, and notifyDataSetChanged then
        // rebinds every page.
        setDatas(datas)
        notifyDataSetChanged()
    }


}
