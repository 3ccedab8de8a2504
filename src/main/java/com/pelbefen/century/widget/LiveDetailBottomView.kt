/*
 * A bottom bar for a live detail screen that inflates its own layout, shows a purchase price and
 * an invite tip, and hands clicks to listeners the caller supplies. setFissionBottomInfo fills the
 * price and tip from a LiveInfo and its marketing data, and leaves the views as they were when
 * either is null. setTipDrawable gives the tip text a sized left icon.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.model.LiveInfo
import com.pelbefen.century.model.Market

class LiveDetailBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private var mMarket: Market? = null

    private var mBuyPrice: TextView
    private var mInviteRoot: LinearLayout

    private var mInviteTip: TextView
    private var mFreeLearn: TextView

    init {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_live_detail_bottom, this, true)
        mBuyPrice = findViewById(R.id.buy_price)
        mInviteRoot = findViewById(R.id.invite_ll)
        mInviteTip = findViewById(R.id.invite_tip)
        mFreeLearn = findViewById(R.id.free_learn)
    }

    /**
     * The listener goes on the whole invite row, not on the free-learn text.
     */
    fun setFreeLearnClick(click: View.OnClickListener) {
        mInviteRoot.setOnClickListener(click)
    }

    fun setBuyClick(click: View.OnClickListener) {
        mBuyPrice.setOnClickListener(click)
    }

    fun setFissionBottomInfo(liveInfo: LiveInfo?) {
        liveInfo?.let {
            mMarket = liveInfo.marketing
            mMarket?.let {
                mBuyPrice.text = "￥${liveInfo.contResourcePrice}"
                // A zero grouppingAmount shows the invite icon, with groupAmount put into the
                // string resource. Any other value shows the VIP icon and fixed text.
                if (it.grouppingAmount == 0) {
                    setTipDrawable(R.drawable.ic_fission_invite, resources.getDimension(R.dimen.dp_17).toInt(), resources.getDimension(R.dimen.dp_15).toInt())
                    var str = resources.getString(R.string.invite_friend_join_zhiya)
                    str = String.format(str, it.groupAmount)
                    mInviteTip.text = str
                } else {
                    setTipDrawable(R.drawable.ic_fission_vip, resources.getDimension(R.dimen.dp_15).toInt(), resources.getDimension(R.dimen.dp_13).toInt())
                    mInviteTip.text = "被邀请好友可领取9天VIP"
                }
            }
        }
    }

    private fun setTipDrawable(drawableId: Int, w: Int, h: Int) {
        val drawable = resources.getDrawable(drawableId)
        // setCompoundDrawables draws with the drawable's own bounds, so without these it would not
        // show at the chosen size.
        drawable.setBounds(0, 0, w, h)
        mInviteTip.setCompoundDrawables(drawable, null, null, null)
    }

}
