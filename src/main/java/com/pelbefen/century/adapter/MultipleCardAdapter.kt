/*
 * Supplies a RecyclerView with poster cards, each showing an image loaded from the item's URL and
 * the item's QR bitmap. Holders read cardItems and shareType from the adapter at bind time, so
 * changing either field shows only after a rebind. updateData swaps the list and refreshes every
 * row. A null list counts as empty.
 */
package com.pelbefen.century.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.CardItem

class MultipleCardAdapter(
    var cardItems: ArrayList<CardItem>? = null,
    var shareType: Int = MultipleCardsShareDialog.ShareType.Share.ordinal
) :
    RecyclerView.Adapter<MultipleCardAdapter.MultipleCardHolder>() {
    private var currentPosition = -1

    inner class MultipleCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {
            // With a null list the holder is left as it is, so a recycled view keeps its previous
            // card.
            val item = cardItems?.get(position) ?: return
            itemView.apply {
                // Live shares push the QR code further in from the corner
                val qrParams =
                    findViewById<ImageView>(R.id.qr_iv).layoutParams as FrameLayout.LayoutParams
                // shareType holds a ShareType ordinal, so Live compares by position in the enum.
                // Any other value, including unknown ones, gets the dp_10 margin. getDimension
                // returns pixels as a float, and toInt truncates it.
                qrParams.bottomMargin = when (shareType) {
                    MultipleCardsShareDialog.ShareType.Share.ordinal -> {
                        context.resources.getDimension(R.dimen.dp_10)
                    }
                    MultipleCardsShareDialog.ShareType.Live.ordinal -> {
                        context.resources.getDimension(R.dimen.dp_18)
                    }
                    else -> {
                        context.resources.getDimension(R.dimen.dp_10)
                    }
                }.toInt()
                qrParams.rightMargin = when (shareType) {
                    MultipleCardsShareDialog.ShareType.Share.ordinal -> {
                        context.resources.getDimension(R.dimen.dp_10)
                    }
                    MultipleCardsShareDialog.ShareType.Live.ordinal -> {
                        context.resources.getDimension(R.dimen.dp_18)
                    }
                    else -> {
                        context.resources.getDimension(R.dimen.dp_10)
                    }
                }.toInt()
                // Assigning layoutParams back makes the view request a new layout, so the changed
                // margins are applied.
                findViewById<ImageView>(R.id.qr_iv).layoutParams = qrParams
                ImageUtil.setImageOriginalSize(
                    context,
                    null,
                    null,
                    findViewById<ImageView>(R.id.post_iv),
                    item.imageUrl,
                    R.drawable.ic_default_zy
                )
                findViewById<ImageView>(R.id.qr_iv).setImageBitmap(item.qrBitmap)
            }
        }

        /**
         * The view is looked up on every access rather than cached in the holder.
         */
        val postRootView: ViewGroup get() = itemView.findViewById<FrameLayout>(R.id.poster_root)
    }

    override fun onBindViewHolder(holder: MultipleCardHolder, position: Int) =
        holder.bind(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleCardHolder =
        MultipleCardHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_multiple_card_view, parent, false)
        )

    override fun getItemCount(): Int = cardItems?.size ?: 0

    fun updateData(items: ArrayList<CardItem>) {
        cardItems = items
        // The whole list is replaced without a diff, so every visible row is rebound.
        notifyDataSetChanged()
    }
}
