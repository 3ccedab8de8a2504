/*
 * Shows a paging image banner of PageInfo items with a circle indicator, and opens a detail screen
 * or H5 page when an item is tapped, chosen by matching substrings of its redirect path. initView
 * finds the Banner in the layout, sizes it, builds one ImageAdapter over currentList and wires the
 * click listener; updateData then replaces the adapter's items. initView must run first, since
 * updateData and setBannerPagerMargin do nothing while imageAdapter or bannerPager is null.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.utils.DeviceUtil
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class HomeBannerView(context: Context, val isHome: Boolean = true) : HomeViewFactory(context) {

	private var bannerPager: Banner<PageInfo, ImageAdapter>? = null
	private var imageAdapter: ImageAdapter? = null
	/**
	 * Handed to the adapter as its starting list; the adapter's init empties it.
	 */
	private val currentList: ArrayList<PageInfo> = ArrayList()

	override fun getLayoutId(): Int {
		return R.layout.home_banner_view
	}

	override fun initView(rootView: View?) {
		bannerPager =
			rootView?.findViewById(R.id.bannerPager) as Banner<PageInfo, ImageAdapter>?
		bannerPager?.let { bannerPager ->
			val screinWidth = DeviceUtil.getScreenWidth(context)
			val layoutParams = bannerPager.layoutParams as FrameLayout.LayoutParams
			// Height is 34% of screen width, truncated: a 1080 px wide screen gives 367 px.
			layoutParams.height = (screinWidth * 0.34f).toInt()

			if (!isHome) {
				layoutParams.leftMargin = context.resources.getDimension(R.dimen.dp_15)
					.toInt()
				layoutParams.rightMargin = context.resources.getDimension(R.dimen.dp_15)
					.toInt()
			}

			// Reassigning the params applies the new height and margins.
			bannerPager.layoutParams = layoutParams
			imageAdapter = ImageAdapter(context, currentList)
			bannerPager.setAdapter(imageAdapter as ImageAdapter)

			bannerPager.setIndicator(CircleIndicator(context))
			bannerPager.setOnBannerListener(object : OnBannerListener<PageInfo?> {
				override fun OnBannerClick(o: PageInfo?, i: Int) {
					(o as PageInfo).let {
						// A null redirectUrl becomes empty after trim, so the tap does nothing.
						val s = (it.redirectUrl ?: String()).trim()
						// Route the redirect path to the matching detail screen, otherwise open it as an H5 page
						if (!TextUtils.isEmpty(s)) {
							// The first matching substring wins, so branch order matters.
							// Splitting on "/" gives an empty first segment for a leading slash:
							// "/coursePlay/a/5" yields ["", "coursePlay", "a", "5"], so it[2] is
							// "a" and it[3] parses to 5. This branch expects at least four
							// segments, the fourth all digits.
							if (s.contains("coursePlay")) {
								s.split("/").let {
									VideoPlayDetailActivity.open(
										context, it[2], it[3].toInt()
									)
								}
							} else if (s.contains("CaseBaseDetail")) {
								s.split("/").let {
									VideoPlayDetailActivity.open(context, it[2], 0)
								}
							} else if (s.contains("storyDetail")) {
								s.split("/").let {
									// An empty or non-digit third segment falls back to 0.
									AudioPlayDetailActivity.open(context, if (!TextUtils.isEmpty(it[2]) && TextUtils.isDigitsOnly(it[2])) it[2].toInt() else 0)
								}
							} else if (s.contains("lookOnlineDetail")) {
								s.split("/").let {
									VideoPlayDetailActivity.open(context, it[2], 0)
								}
							} else if (s.contains("previewPlay")) {
								// Drop the query part before reading the path segments
								s.split("?").let { it1 ->
									it1[0].split("/").let {
										VideoPlayDetailActivity.open(
											context, it[2], it[3].toInt()
										)
									}
								}
							} else if (s.contains("newDetails")) {
								s.split("/").let {
									AudioPlayDetailActivity.open(context, it[2].toInt())
								}
							} else if (s.contains("withRunningDetail")) {
								s.split("/").let {
									VideoPlayDetailActivity.open(context, it[2], 0)
								}
							} else if (s.contains("liveInfo")) {
								// The last all-digit path segment is taken as the live id
								var liveId = "0"
								// For "/liveInfo/12/34?x=1" the segments are "", "liveInfo", "12",
								// "34", so liveId ends as "34"; with no digit segment it stays
								// "0".
								for (string in s.split("?")[0].split("/")) {
									if (string.isNotEmpty() && TextUtils.isDigitsOnly(string)) {
										println("TAG  HomeBannerView   s -->>> $string")
										liveId = string
									}
								}
								LiveDetailActivity.openLiveDetail(context, liveId.toInt())
							} else {
								// Any path matching no branch is appended to the H5 base URL.
								WebActivity.open(context, Urls.BASE_URL_H5_NO_SLASH + s)
							}
						}
					}
				}

			})
		}
	}

	/**
	 * Insets the banner by dp_15 on each side, as outside the home screen, or removes the inset.
	 */
	fun setBannerPagerMargin(hasMargin: Boolean) {
		// Does nothing before initView has found the banner.
		bannerPager?.let {
			val layoutParams = it.layoutParams as FrameLayout.LayoutParams
			val margin = if (hasMargin) context.resources.getDimension(R.dimen.dp_15).toInt() else 0
			layoutParams.leftMargin = margin
			layoutParams.rightMargin = margin
			it.layoutParams = layoutParams
		}
	}

	fun updateData(data: ArrayList<PageInfo>?) {
		imageAdapter?.setDatas(data)
	}

	class ImageAdapter(val context: Context, val pageInfoList: ArrayList<PageInfo>) :
		BannerAdapter<PageInfo, ImageAdapter.BannerViewHolder>(pageInfoList) {

		init {
			// Empties the list it was given, so a new adapter starts with no pages until setDatas
			// fills it.
			if (pageInfoList.size > 0) pageInfoList.clear()
		}

		override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
			parent.context.let { context ->
				val imageView = ImageView(context)
				val screinWidth = DeviceUtil.getScreenWidth(this.context)
				val params = ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				)
				imageView.layoutParams = params
				// FIT_XY stretches each image to fill the page whatever its aspect ratio.
				imageView.scaleType = ImageView.ScaleType.FIT_XY
				return BannerViewHolder(imageView)
			}
		}

		override fun onBindView(
			holder: BannerViewHolder?, data: PageInfo?, position: Int, size: Int
		) {
			// Loads the item's bannerUrl through handleUrl at the X_BIG image type into the
			// holder's ImageView.
			ImageUtil.setImage(
				context, holder?.itemView, holder?.imageview!!, ImageUtil.handleUrl(
					data?.bannerUrl, ImageUtil.ImageType.X_BIG
				), 1f / 32
			)
		}

		/**
		 * Clears the current items before adding the new ones, so each call replaces rather than
		 * appends; a null list leaves the banner empty.
		 */
		override fun setDatas(datas: List<PageInfo>?) {
			mDatas?.let {
				if (it.size > 0) {
					it.clear()
				}
			}
			mDatas.addAll(datas.orEmpty())
			notifyDataSetChanged()

		}


		class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
			/**
			 * The cast holds because onCreateHolder always builds the holder around an ImageView.
			 */
			var imageview: ImageView = view as ImageView
		}
	}
}
