/*
 * Drives the home-screen audio card. It shows the title of the first PageInfo and keeps its id, so
 * tapping the card opens AudioPlayDetailActivity for that audio. The section title's more link
 * opens the all-categories screen with the vision-today type and the recommend label. The nested
 * NewsAdapter binds a list of PageInfo rows showing cover, title, subtitle and view count. Each
 * row's learn button opens the same detail activity for that row's id.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.widget.HomeTitleView

/**
 * 周视光播报
 */
class HomeNewsModule(context: Context) : HomeViewFactory(context) {

    private var mNewTitle: TextView? = null
    private var btnPlay: ImageView? = null
    private var mCardView: CardView? = null

    private var mListenNewsTitleView: HomeTitleView? = null
    /**
     * This holds the id of the audio to open. A value of 0 means nothing has loaded yet, and the
     * click handlers ignore taps while it is 0.
     */
    private var mAudioResId = 0;

    override fun initView(rootView: View?) {
        mNewTitle = rootView?.findViewById(R.id.listen_title)
        mCardView = rootView?.findViewById(R.id.cardview)
        mCardView?.setOnClickListener {
            if (mAudioResId != 0) {
                // The id is saved as a string preference under audio_id before the detail screen
                // opens.
                AndroidKit.setPreference("audio_id", mAudioResId.toString())
                AudioPlayDetailActivity.open(context!!, mAudioResId)
            }
        }
        btnPlay?.setOnClickListener {
            if (mAudioResId != 0) {
                AndroidKit.setPreference("audio_id", mAudioResId.toString())
                AudioPlayDetailActivity.open(context!!, mAudioResId)
            }
        }
        mListenNewsTitleView = rootView?.findViewById(R.id.home_news_title)
        mListenNewsTitleView?.setTitle(context.resources.getString(R.string.must_learn),
                context.resources.getColor(R.color.black_44), 17F)
        mListenNewsTitleView?.moreView?.setOnClickListener {
            AllCategoriesActivity.openToType(context, "categories_vision_today", AllCategoriesActivity.LABEL_RECOMMEND)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_news_module_view
    }

    class NewsAdapter(val context: Context) : RecyclerView.Adapter<NewsAdapter.NewsHolder>() {

        /**
         * The adapter owns this list. swapData copies the given items into it rather than keeping
         * the caller's list.
         */
        private var newsItem: ArrayList<PageInfo>? = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder {
            return NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_news_view, parent, false)).apply {
                itemView.findViewById<TextView>(R.id.btn_learn).setOnClickListener {
                    // adapterPosition is read when the click happens, so the row's current
                    // position is used, not the position at creation.
                    val info: PageInfo? = newsItem?.get(adapterPosition)
                    if (info != null) {
                        AudioPlayDetailActivity.open(context, info.id)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // The elvis counts a null list as 0 items, so !! runs only on a non-null, non-empty
            // list.
            if (newsItem?.size ?: 0 > 0) {
                return newsItem!!.size
            }
            return 0
        }

        override fun onBindViewHolder(holder: NewsHolder, position: Int) {
            holder.bindData(position)
        }

        fun swapData(data: ArrayList<PageInfo>) {
            // Clearing and then adding replaces the contents, so an empty data list leaves the
            // adapter empty. notifyDataSetChanged then rebinds every visible row.
            if (newsItem?.size ?: 0 > 0) {
                newsItem?.clear()
            }
            newsItem?.addAll(data)
            notifyDataSetChanged()
        }

        inner class NewsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindData(position: Int) {
                ImageUtil.setImage(context, null, null, itemView.findViewById(R.id.placeholder),
                        newsItem?.get(position)!!.cover, 0.03125f)
                itemView.findViewById<TextView>(R.id.news_title).text = newsItem?.get(position)?.title
                itemView.findViewById<TextView>(R.id.news_subtitle).text = newsItem?.get(position)?.subtitle
                // The view count is placed before 人已学习, so a count of 120 shows "120人已学习".
                itemView.findViewById<TextView>(R.id.news_learn_count).setText("${newsItem?.get(position)?.viewCount}" + "人已学习")
            }
        }
    }

    /**
     * Only the first item is used. An empty list hides the title but keeps the previous title text
     * and audio id, so tapping the card still opens the earlier audio.
     */
    fun updateData(data: ArrayList<PageInfo>) {
        if (data.size > 0) {
            mListenNewsTitleView?.setVisibility(View.VISIBLE)
            setCurrentCase(data.get(0))
        } else {
            mListenNewsTitleView?.setVisibility(View.GONE)
        }
    }

    private fun setCurrentCase(pageInfo: PageInfo?) {
        if (pageInfo != null) {
            mNewTitle?.setText(pageInfo.title)
            mAudioResId = pageInfo.id
        }
    }
}
