/*
 * Shows a list of coupons and lets the user pick one. The click listener set in onCreateViewHolder
 * flips a coupon's isSelected flag and updates cachePageInfos to hold the chosen coupon. It then
 * reports the position and that coupon, or null, to selectedCouponListener and redraws the list.
 * CouponHolder.bind reads couponInfoList to show each coupon's selection mark, amount, use
 * condition, name, expiry and type. swapData appends new coupons and rebuilds cachePageInfos from
 * those already flagged selected.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.ViewUtil

/**
 * currentPosition starts at -1 and is overwritten on each handled click with the index that was
 * looked up in couponInfoList.
 */
class SelectCouponAdapter(val context: Context, var currentPosition: Int = -1,
                          var couponInfoList: ArrayList<PageInfo>? = null
                            ) : RecyclerView.Adapter<SelectCouponAdapter.CouponHolder>(){

    /**
     * Holds the current pick. Only index 0 is read, and click handling replaces or removes that
     * entry rather than adding a second one.
     */
    private val cachePageInfos : ArrayList<PageInfo> = ArrayList<PageInfo>()

    var selectedCouponListener : OnSelectedCouponListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.item_coupon_view, parent, false)
        val couponHolder = CouponHolder(layout)
        couponHolder.itemView.setOnClickListener {
            if (ViewUtil.isFastDoubleClick() && couponInfoList != null && couponInfoList!!.size > 0) {
                    // list index is one less than the adapter position
                    currentPosition = couponHolder.adapterPosition -1
                    val couponInfo = couponInfoList?.get(currentPosition)
                    couponInfo?.let { info ->
                        info.isSelected = !info.isSelected
                        // First pick: with nothing cached, a coupon that has just become selected
                        // is stored, and one that became unselected is ignored.
                        if (cachePageInfos.size == 0){
                            if (info.isSelected){
                                cachePageInfos.add(info)
                            }
                        }else{
                            val couponSelecedInfo = cachePageInfos[0]
                            if (info.isSelected){

                                // Switching coupons: tapping B while A is cached clears A's flag
                                // in couponInfoList so only B shows the mark, and the cache goes
                                // from [A] to [B].
                                if (info.id != couponSelecedInfo.id){
                                    for (listInfo in couponInfoList!!) {
                                        if (listInfo.id == couponSelecedInfo.id){
                                            listInfo.isSelected = false
                                            break
                                        }
                                    }
                                    cachePageInfos.remove(couponSelecedInfo)
                                    cachePageInfos.add(info)
                                }

                            }else{
                                // Tapping the cached coupon again deselects it and empties the
                                // cache, so the listener below receives null.
                                if (info.id == couponSelecedInfo.id){
                                    cachePageInfos.remove(couponSelecedInfo)
                                }
                            }
                        }
                        println("TAG   Select   id cacheIds --》》 ${cachePageInfos.size}")
                        // Reports the looked-up index together with the cached coupon, or null
                        // when the cache is empty.
                        selectedCouponListener?.selectedCoupon(currentPosition,if(cachePageInfos.size > 0) cachePageInfos[0] else null)

                    }
                    // A whole-list refresh is used because one click can change two rows: the
                    // tapped one and the previously selected one.
                    notifyDataSetChanged()

            }
        }
        return couponHolder
    }

    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return couponInfoList?.size?:0
    }

    /**
     * Appends data to couponInfoList rather than replacing it, creating the list first if it is
     * null.
     */
    fun swapData(data: ArrayList<PageInfo>){
        if (couponInfoList == null){
            couponInfoList = ArrayList()
        }
        // The cache is rebuilt only from incoming coupons whose isSelected is already true, so
        // earlier cache contents are dropped.
        cachePageInfos.clear()
        data.forEach {pageInfo ->
            if (pageInfo.isSelected){
                cachePageInfos.add(pageInfo)
            }
        }
        couponInfoList?.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Empties the list in place and redraws nothing when it is null or already empty;
     * cachePageInfos is left unchanged.
     */
    fun clearData() {
        if (couponInfoList != null && couponInfoList!!.size > 0) {
            couponInfoList!!.clear()
            notifyDataSetChanged()
        }
    }

    inner class CouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bind(position: Int){
            var pageInfo : PageInfo? = null
            couponInfoList?.let {
                pageInfo = it[position]
            }
            pageInfo?.let {
                val selectLabel = itemView.findViewById<ImageView>(R.id.selected_label)
                // Visibility is set in both cases because holders are recycled and may still show
                // a previous row's mark.
                selectLabel.visibility = if(it.isSelected) View.VISIBLE else View.GONE

                val couponPrice = itemView.findViewById<TextView>(R.id.coupon_price)
                couponPrice.text = it.money.toString()

                val couponUseTV = itemView.findViewById<TextView>(R.id.coupon_use_condition)
                // A limitType of 0 shows the no-limit label; any other value shows a spending
                // threshold built from limitMoney.
                val couponUseStr = if (it.limitType == 0) "无限额" else "满" + it.limitMoney + "元可用"
                couponUseTV.text = couponUseStr

                val couponNameTV = itemView.findViewById<TextView>(R.id.coupon_name)
                couponNameTV.text = it.couponName

                val couponDateTV = itemView.findViewById<TextView>(R.id.coupon_date)
                couponDateTV.text = "有效期至：${it.expireTime}"

                val couponUseTypeTV = itemView.findViewById<TextView>(R.id.coupon_use_type)
                // A couponType of 0 shows a fixed general-use label; other types show
                // couponTypeName.
                couponUseTypeTV.text = if (it.couponType == 0)"课程通用" else it.couponTypeName
            }


        }
    }

    interface OnSelectedCouponListener {
        fun selectedCoupon(position: Int, pageInfo: PageInfo?)
    }



}
