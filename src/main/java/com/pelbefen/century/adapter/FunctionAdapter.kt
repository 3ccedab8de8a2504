/*
 * Displays function entries in a RecyclerView, each as an icon above a name, and sends a tap to
 * AllCategoriesActivity.openToType. setData replaces the backing list and triggers a full rebind.
 * Each holder gets one click listener in onCreateViewHolder, and that listener reads the item at
 * the holder's current layoutPosition, so a recycled holder routes by the data it shows now. The
 * isLabel flag switches binding to a compact style with a circular image loaded from labelUrl; the
 * default style uses a local icon resource. Taps are dropped whenever AntiShakeUtil.isInvalidClick
 * returns true for the item view.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.factory.home.item.FunctionItem
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.utils.AntiShakeUtil

/**
 * isLabel is fixed at construction, so one adapter instance renders only one of the two styles.
 */
class FunctionAdapter(private val context: Context, val isLabel: Boolean = false) :
    RecyclerView.Adapter<FunctionAdapter.FuncViewHolder>() {
    /**
     * Owned by the adapter; setData copies the caller's elements into it, so later changes to the
     * caller's list do not show here.
     */
    private var itemLists = ArrayList<FunctionItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuncViewHolder {
        val viewHolder =
            FuncViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_function_view, parent, false)
            )
        viewHolder.itemView?.setOnClickListener {
            if (!AntiShakeUtil.isInvalidClick(viewHolder.itemView)) {
                // The item name is compared with string resources, so routing depends on the name
                // matching the current locale's text exactly; any name that matches none falls to
                // the else branch.
                when (itemLists[viewHolder.layoutPosition].name) {
                    // Daily vision passes label -2; the other fixed entries below pass -1.
                    context.resources.getString(R.string.daily_vision) -> {
                        AllCategoriesActivity.openToType(
                            context = context,
                            type = "categories_vision_today",
                            label = AllCategoriesActivity.LABEL_RECOMMEND
                        )
                    }

                    context.resources.getString(R.string.hot_see) -> {
                        AllCategoriesActivity.openToType(
                            context = context,
                            type = "categories_hot_spot",
                            label = AllCategoriesActivity.LABEL_ALL
                        )
                    }

                    context.resources.getString(R.string.weekly_listen) -> {
                        AllCategoriesActivity.openToType(
                            context = context,
                            type = "categories_weekly_listen_book",
                            label = AllCategoriesActivity.LABEL_ALL
                        )
                    }

                    context.resources.getString(R.string.quality_course) -> {
                        AllCategoriesActivity.openToType(
                            context = context,
                            type = "categories_quality_course",
                            label = AllCategoriesActivity.LABEL_ALL
                        )
                    }

                    context.resources.getString(R.string.case_study) -> {
                        AllCategoriesActivity.openToType(
                            context = context,
                            type = "categories_case_study",
                            label = AllCategoriesActivity.LABEL_ALL
                        )
                    }

                    else -> {
                        // Label items reuse the weekly-listen category index and pass their own
                        // labelId as the label.
                        AllCategoriesActivity.openToType(
                            context = context,
                            type = "categories_weekly_listen_book",
                            label = itemLists[viewHolder.layoutPosition].labelId
                        )
                    }
                }
            }

        }
        return viewHolder
    }

    /**
     * Reports the backing list size, giving 0 when the list is empty.
     */
    override fun getItemCount(): Int {
        return if (itemLists.size > 0) {
            itemLists.size
        } else 0
    }

    override fun onBindViewHolder(holder: FuncViewHolder, position: Int) {
        holder.bind(position)
    }


    inner class FuncViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val item = itemLists[position]
            item?.also {
                // Label style shrinks the root to wrap its content, sets the icon to a 32dp square
                // with a 4dp bottom margin, and sets the name to 10sp; these values are written on
                // every bind and never undone.
                if (isLabel) {
                    val layoutParam = itemView?.findViewById<LinearLayout>(R.id.root_item)?.layoutParams
                    layoutParam?.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    itemView?.findViewById<LinearLayout>(R.id.root_item)?.layoutParams = layoutParam

                    // The cast needs the icon view to exist with a LinearLayout parent; otherwise
                    // binding throws.
                    val layoutParams = itemView?.findViewById<ImageView>(R.id.icon)?.layoutParams as LinearLayout.LayoutParams
                    // getDimension returns pixels as a float and toInt truncates; for example,
                    // 32dp at density 2.625 gives 84 px.
                    layoutParams.height = context.resources.getDimension(R.dimen.dp_32).toInt()
                    layoutParams.width = context.resources.getDimension(R.dimen.dp_32).toInt()
                    layoutParams.bottomMargin = context.resources.getDimension(R.dimen.dp_4).toInt()
                    itemView?.findViewById<ImageView>(R.id.icon)?.layoutParams = layoutParams

                    itemView?.findViewById<TextView>(R.id.name)?.textSize = 10f
                }
                if (isLabel) {
                    // With an empty labelUrl no image is requested and the icon is cleared.
                    if (!TextUtils.isEmpty(item.labelUrl)) {
                        ImageUtil.setCircleImage(
                            context, null, null,
                            itemView?.findViewById<ImageView>(R.id.icon),
                            item.labelUrl
                        )
                    } else {
                        itemView?.findViewById<ImageView>(R.id.icon)?.setImageDrawable(null)
                    }
                } else {
                    // An icon value of -1 skips the image step, leaving the view as it was.
                    if (item.icon != -1) {
                        // Only the entry whose name equals this literal loads its icon as an
                        // animated GIF; every other entry sets the resource as the view's
                        // background, not as its image drawable.
                        if (item.name == "热门看") {
                            ImageUtil.setGifImage(
                                context, null, null,
                                itemView?.findViewById<ImageView>(R.id.icon),
                                item.icon, -1 // loop count -1: forever
                            )
                        } else {
                            itemView?.findViewById<ImageView>(R.id.icon)?.let { itView ->
                                item.icon?.let {
                                    itView.setBackgroundResource(it)
                                }
                            }
                        }
                    }
                }
            }
            // The name text is set in both styles, after the image step.
            itemView?.findViewById<TextView>(R.id.name)?.let {
                it.text = item?.name
            }
        }
    }

    /**
     * Replaces the contents and rebinds all rows through notifyDataSetChanged; an empty argument
     * leaves the adapter with no rows.
     */
    fun setData(funcitonLists: ArrayList<FunctionItem>) {
        if (itemLists.size > 0) {
            itemLists.clear()
        }
        itemLists.addAll(funcitonLists)
        notifyDataSetChanged()
    }
}
