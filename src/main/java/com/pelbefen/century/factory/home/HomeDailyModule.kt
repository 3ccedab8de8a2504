/*
 * Builds the home screen's daily listening section: a header whose more link opens the category
 * list, above a vertical list of audio items. initView binds the header and list from the given
 * root view and creates the DailyAdapter, which updateData later fills. updateData depends on
 * initView having run first; otherwise the adapter reference is null and the data is dropped
 * without effect. Tapping a daily row, or the learn button of a NewsAdapter row, opens the audio
 * detail screen for that item's id. Each adapter keeps its own copy of the items, replaced as a
 * whole on every swapData.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.HomeTitleView

class HomeDailyModule(context: Context) : HomeViewFactory(context) {

    private var mDailyView: LinearLayout? = null
    private var mDailyTitleView: HomeTitleView? = null
    private var dailyRecyclerView: RecyclerView? = null
    private var dailyAdapter: DailyAdapter? = null

    // 每日一听音频更新
    private var mAudioResId = 0
    private var mNewTitle: TextView? = null
    private var mLabelView: TextView? = null
    private var labelIcon: ImageView? = null
    private var bookLogo: ImageView? = null
    private var btnPlay: ImageView? = null

    /**
     * Looks up the header and list inside rootView. A null rootView leaves every reference null,
     * so later calls to updateData do nothing.
     */
    override fun initView(rootView: View?) {
        mDailyTitleView = rootView?.findViewById(R.id.home_daily_title)
        mDailyTitleView?.run {
            moreView.setOnClickListener {
                // Passes a fixed type key and the recommend label, so the more link always opens
                // the same category page.
                AllCategoriesActivity.openToType(this@HomeDailyModule.context, "categories_vision_today", AllCategoriesActivity.LABEL_RECOMMEND)
            }
            setTitle(this@HomeDailyModule.context.resources.getString(R.string.daily_vision), this@HomeDailyModule.context.resources.getColor(R.color.black_24), 18f)
            setTitleTextStyle(Typeface.BOLD)
            configLabel(R.drawable.icon_audio)
        }
        dailyRecyclerView = rootView?.findViewById(R.id.daily_recycler)
        dailyRecyclerView?.run {
            // A vertical list that is not reversed. setHasFixedSize tells RecyclerView that
            // changes to the adapter contents do not resize the list view itself.
            layoutManager = LinearLayoutManager(this@HomeDailyModule.context, LinearLayoutManager.VERTICAL, false)
            dailyAdapter = DailyAdapter(this@HomeDailyModule.context)
            adapter = dailyAdapter
            setHasFixedSize(true)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_daily_module_view
    }

    /**
     * A non-empty list shows the header and replaces the adapter contents. An empty list only
     * hides the header, so rows from the previous call stay in the adapter.
     */
    fun updateData(data: ArrayList<PageInfo>) {
        if (data.size > 0) {
            mDailyTitleView?.run {
                visibility = View.VISIBLE
            }
            dailyAdapter?.run {
                swapData(data)
            }
        } else {
            mDailyTitleView?.run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Copies one item's title, id, first label and cover into the single-item views. A null
     * pageInfo leaves them all unchanged. An empty labelNames keeps the old label text, unlike
     * DailyHolder, which clears it.
     */
    private fun setCurrentCase(pageInfo: PageInfo?) {
        pageInfo?.run {
            mNewTitle?.text = title
            mAudioResId = id
            if (!TextUtils.isEmpty(labelNames)) {
                if (labelNames.contains(",")) {
                    val labels = labelNames.split(",")
                    mLabelView?.text = labels[0]
                } else {
                    mLabelView?.text = labelNames
                }
            }
            // The animated living icon is loaded whatever the item is, with -1 passed as the last
            // argument.
            ImageUtil.setNormalGifImage(context, null, null, labelIcon, R.drawable.living, -1)
            ImageUtil.setImage(context, null, null, bookLogo!!, coverVertical, 0.03125F, R.drawable.ic_default_audio)
        }
    }

    /**
     * Follows the same pattern as DailyAdapter, but each row shows cover, title, subtitle and view
     * count, and only the learn button is clickable.
     */
    class NewsAdapter(val context: Context) : RecyclerView.Adapter<NewsAdapter.NewsHolder>() {
        private var newsItem = ArrayList<PageInfo>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_news_view, parent, false)
            val holder = NewsHolder(itemView)
            // The listener is attached once per holder at creation and reads adapterPosition at
            // click time, so a recycled holder opens the item it currently shows. A negative
            // position means the holder is not bound to an item, such as during removal, and is
            // ignored.
            holder.itemView.findViewById<TextView>(R.id.btn_learn).setOnClickListener {
                if (holder.adapterPosition >= 0)
                    AudioPlayDetailActivity.open(context, newsItem[holder.adapterPosition].id)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return if (newsItem.size > 0) newsItem.size else 0
        }

        override fun onBindViewHolder(holder: NewsHolder, position: Int) {
            holder.bindData(position)
        }

        /**
         * Clears the list and then copies the given items, so later edits to the caller's list do
         * not reach the adapter. notifyDataSetChanged then rebinds every visible row.
         */
        fun swapData(data: ArrayList<PageInfo>) {
            if (newsItem.size > 0) {
                newsItem.clear()
            }
            newsItem.addAll(data)
            notifyDataSetChanged()
        }

        inner class NewsHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            fun bindData(position: Int) {
                ImageUtil.setImage(context, null, null, itemView.findViewById<ImageView>(R.id.placeholder), newsItem[position].cover, 0.03125F)
                itemView.findViewById<TextView>(R.id.news_title).text = newsItem[position].title
                itemView.findViewById<TextView>(R.id.news_subtitle).text = newsItem[position].subtitle
                // The view count is followed by a fixed suffix; for example, 120 displays as "120"
                // plus that suffix.
                itemView.findViewById<TextView>(R.id.news_learn_count).text = "${newsItem[position].viewCount}人已学习"
            }
        }
    }

    /**
     * Backs the daily list. Each row shows cover, title, formatted date and first label, and the
     * whole row root is the click target.
     */
    class DailyAdapter(val context: Context) : RecyclerView.Adapter<DailyAdapter.DailyHolder>() {

        private var dailyItems = ArrayList<PageInfo>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_daily_view, parent, false)
            val holder = DailyHolder(itemView)
            holder.itemView.findViewById<LinearLayout>(R.id.daily_root).setOnClickListener {
                // As in NewsAdapter, the position is resolved at click time and a negative
                // position is skipped.
                if (holder.adapterPosition >= 0)
                    AudioPlayDetailActivity.open(context, dailyItems[holder.adapterPosition].id)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return if (dailyItems.size > 0) dailyItems.size else 0
        }

        override fun onBindViewHolder(holder: DailyHolder, position: Int) {
            holder.bindData(position)
        }

        /**
         * Replaces all rows at once. Passing an empty list leaves the adapter empty.
         */
        fun swapData(data: ArrayList<PageInfo>) {
            if (dailyItems.size > 0) {
                dailyItems.clear()
            }
            dailyItems.addAll(data)
            notifyDataSetChanged()
        }

        inner class DailyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindData(position: Int) {
                val item = dailyItems[position]
                item.run {
                    // Each row's cover loads into book_logo, and createTime is reformatted by
                    // TimeUtil.swapDateFormat before display.
                    ImageUtil.setImage(context, null, null, itemView.findViewById<HYImageView>(R.id.book_logo), cover, 0.03125F)
                    itemView.findViewById<TextView>(R.id.listen_title).text = title
                    itemView.findViewById<TextView>(R.id.label_date).text = TimeUtil.swapDateFormat(createTime)
                    if (!TextUtils.isEmpty(labelNames)) {
                        // Only the first label is shown, e.g. "a,b" shows "a". When labelNames is
                        // empty the TextView is cleared, so a recycled row does not keep its
                        // earlier text.
                        if (labelNames.contains(",")) {
                            val labels = labelNames.split(",")
                            itemView.findViewById<TextView>(R.id.listen_label).text = labels[0]
                        } else {
                            itemView.findViewById<TextView>(R.id.listen_label).text = labelNames
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.listen_label).text = ""
                    }
                }
            }
        }
    }
}
