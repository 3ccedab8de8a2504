/*
 * Shows a vertical list of notice images on the home page. initView creates a RecyclerView with
 * NoticeImageAdapter, and updateDataList swaps in a new PupInfo list and redraws it. Each row
 * loads its item's cover, and tapping a row routes its redirectUrl to a video, audio or web screen
 * based on keywords in the URL. updateDataList needs initView to have run first, because the
 * adapter is a lateinit property set there.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PupInfo
import com.pelbefen.century.widget.HYImageView

//公告
class HomeNoticeView : HomeViewFactory {

    private lateinit var noticeRecyclerView: RecyclerView
    private var noticeImage: ImageView? = null
    private var noticeInfo: PupInfo? = null

    private lateinit var noticeImageAdapter: NoticeImageAdapter

    constructor(context: Context) : super(context)

    override fun initView(rootView: View?) {
        rootView?.let {
            noticeRecyclerView = rootView.findViewById(R.id.notice_recyclerview) as RecyclerView
            val linearLayoutManager = LinearLayoutManager(context)
            // Auto-measure plus disabled nested scrolling let the list size to its content and
            // scroll with the enclosing page instead of on its own.
            linearLayoutManager.setAutoMeasureEnabled(true)
            noticeRecyclerView.setLayoutManager(linearLayoutManager)
            noticeImageAdapter = NoticeImageAdapter(context)
            noticeRecyclerView.setAdapter(noticeImageAdapter)
            noticeRecyclerView.setNestedScrollingEnabled(false)
        }

    }


    fun updateData(data: PupInfo) {
        // Only stores the item; nothing here redraws the list.
        noticeInfo = data
    }

    fun updateDataList(datas: ArrayList<PupInfo>) {
        noticeImageAdapter.updateList(datas)
    }

    override fun getLayoutId(): Int {
        return R.layout.home_notice_view
    }

    class NoticeImageAdapter(val context: Context, var noticeList: ArrayList<PupInfo>? = null) : RecyclerView.Adapter<NoticeImageAdapter.ImageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            var view: View = LayoutInflater.from(context).inflate(R.layout.item_image_view, parent, false)
            var holder: ImageHolder = ImageHolder(view)

            holder.itemView.setOnClickListener {
                // The item is looked up at click time through adapterPosition, so the handler set
                // once per holder follows rebinding. NO_POSITION or a null list gives no action.
                var pupInfo: PupInfo? = if (noticeList != null && holder.adapterPosition != RecyclerView.NO_POSITION) noticeList!!.get(holder.adapterPosition) else null
                pupInfo?.apply {
                    val url = pupInfo.redirectUrl.trim().toString()
                    if (!TextUtils.isEmpty(url)) {
                        // Keywords are checked in this order and the first match wins. The ids
                        // come from fixed path segments: a/coursePlay/57/2 splits into [a,
                        // coursePlay, 57, 2], opening video 57 with 2 as the second argument.
                        if (url.contains("coursePlay")) {
                            var ids: List<String> = url.split("/");
                        VideoPlayDetailActivity.open(context, ids[2], ids[3].toInt())
                        } else if (url.contains("CaseBaseDetail")) {
                            var ids: List<String> = url.split("/")
                            VideoPlayDetailActivity.open(context, ids[2], 0)
                        } else if (url.contains("storyDetail")) {
                            var ids: List<String> = url.split("/")
                            // A non-numeric or empty third segment falls back to id 0.
                            AudioPlayDetailActivity.open(context, if (!TextUtils.isEmpty(ids[2]) && TextUtils.isDigitsOnly(ids[2])) ids[2].toInt() else 0)
                        } else if (url.contains("lookOnlineDetail")) {
                            var ids: List<String> = url.split("/")
                            VideoPlayDetailActivity.open(context, ids[2], 0)
                        } else if (url.contains("previewPlay")) {
                            // The query string is cut off first so it does not end up inside the
                            // segments; a/previewPlay/8/1?x=y gives 8 and 1.
                            val s: String = url.split("?").get(0)
                            var ids: List<String> = s.split("/")
                            VideoPlayDetailActivity.open(context, ids[2], ids[3].toInt())
                        } else {
                            // A non-empty URL matching none of the keywords is opened as a web
                            // page.
                            WebActivity.open(context, url)
                        }
                    }
                }
            }
            return holder


        }

        override fun getItemCount(): Int {
            // A list that was never set counts as empty.
            return noticeList?.size?:0
        }

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            holder.bind(position)
        }


        fun updateList(datas: ArrayList<PupInfo>) {
            // The passed list reference is kept as is, and the full refresh rebinds every row.
            noticeList = datas
            notifyDataSetChanged()
        }



        inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(position: Int) {
                var pupInfo: PupInfo? = if (noticeList != null) noticeList!!.get(position) else null
                pupInfo?.apply {
                    // Items without a cover load nothing into the row's HYImageView.
                    pupInfo.cover?.let {
                        ImageUtil.setImage(context, null, null, itemView.findViewById<View>(R.id.notice_image) as HYImageView, pupInfo.cover)
                    }

                }

            }
        }
    }

}
