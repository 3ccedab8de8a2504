/*
 * Shows one tab of a course page, chosen by the tab name passed in. The detail tab shows HTML in a
 * WebView, and the list tab shows a grouped chapter list. Both read their data from AndroidKit
 * storage under the keys "course_rich" and "course_datas", not from arguments. initView reads the
 * arguments and sets up the views and link handling. init then fills whichever tab matches, and
 * only while mIsVisible is set. Each tab's content is cached in a field after the first non-empty
 * load, so later init calls reuse it.
 */
package com.pelbefen.century.fragment.course

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CourseListAdapter
import com.pelbefen.century.audio.model.ChapterList
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.model.CourseTitleInfo
import com.pelbefen.century.utils.IOUtil

class CourseFragment : BaseFragment() {

    private var chapterLists: ArrayList<ChapterList>? = null

    private var courseListAdapter: CourseListAdapter? = null

    /**
     * Compared with localized string resources in init. An empty or unmatched name leaves both
     * views as the layout defines them.
     */
    private var tabName = ""
    private var isRight = 0
    private var webRoot: LinearLayout? = null
    private var richContent = ""
    private lateinit var detailScrollView: NestedScrollView

    private lateinit var mCourseListView: RecyclerView
    private lateinit var mWebView: WebView

    override fun initView(savedInstanceState: Bundle?) {
        viewHelper?.apply {
            tabName = arguments?.getString(KEY_NAME) ?: ""
            isRight = arguments!!.getInt(KEY_IS_RIGHT, 0)
            mWebView = getView(R.id.webView) as WebView
            configWebView(mWebView)
            mWebView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
                // Always returns true, so the WebView never navigates by itself. URLs containing
                // "blank" are ignored, and every other URL is handed to FunctionHelper.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.apply {
                        if (!contains("blank")) {
                            var formatUrl = ""
                            if (contains("http")) {
                                formatUrl = url.substring(url.indexOf("#") + 1, length)
                                formatUrl = formatUrl.trim()
                            } else {
                                formatUrl = url.trim()
                            }
                            FunctionHelper.popSpecialPageByWebUrl(context!!, formatUrl)
                        }
                    }
                    return true
                }
            }

            detailScrollView = getView(R.id.detail_scroll) as NestedScrollView
            mCourseListView = getView(R.id.course_list) as RecyclerView
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        // Skips all work when the fragment is not visible, so init must be called again once it
        // becomes visible.
        if (mIsVisible && !tabName.isNullOrEmpty()) {
            if (tabName == context?.resources?.getString(R.string.course_detail)) {
                mCourseListView.visibility = View.GONE
                detailScrollView.visibility = View.VISIBLE
                // If the stored preference is empty, richContent stays empty and the next init
                // reads it again.
                if (richContent.isNullOrEmpty()) {
                    richContent = AndroidKit.getStringPreference("course_rich", "")
                    if (!richContent.isNullOrEmpty())
                        loadWebViewData(richContent)
                }
            } else if (tabName == context?.resources?.getString(R.string.course_list)) {
                mCourseListView.visibility = View.VISIBLE
                detailScrollView.visibility = View.GONE
                // A null result from storage leaves chapterLists null, so a later init retries. An
                // empty list is kept, and no adapter is ever set.
                if (null == chapterLists) {
                    chapterLists = AndroidKit.getObjectArrayList("course_datas")
                    if (null != chapterLists && chapterLists!!.size > 0) {
                        courseListAdapter = CourseListAdapter(makeTitleGroup())
                        val linearLayoutManager = LinearLayoutManager(context)
                        mCourseListView.layoutManager = linearLayoutManager
                        mCourseListView.adapter = courseListAdapter
                        // Calls toggleGroup on every group, from the last index down to 0, as
                        // VideoCacheListFragment does.
                        var i = courseListAdapter?.groups!!.size - 1
                        while (i >= 0) {
                            courseListAdapter?.toggleGroup(i)
                            i--
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_course

    //章节课程RecyclerView显示
    private fun makeTitleGroup(): ArrayList<CourseTitleInfo> {
        val titleInfoList = ArrayList<CourseTitleInfo>()
        for (chapter in chapterLists!!) {
            val chapterList = chapter.childChapterList!!
            val childInfoList = ArrayList<CourseChildInfo>()
            for (chapterEntity in chapterList) {
                childInfoList.add(
                    CourseChildInfo(
                        chapterEntity.title,
                        chapterEntity.duration,
                        chapterEntity.id,
                        chapterEntity.parentId,
                        chapterEntity.resourceId,
                        chapterEntity.playPower,
                        chapterEntity.prelisten,
                        chapterEntity.preview,
                        0f,
                        chapterEntity.progress,
                        isRight
                    )
                )
            }
            titleInfoList.add(CourseTitleInfo(chapter.title!!, childInfoList))
        }
        return titleInfoList
    }

    private fun loadWebViewData(html:String){
        // The note.html asset is a page template. The stored HTML is inserted just before its
        // closing body tag.
        var pageContent = IOUtil.readAssetText("note.html",resources.assets)
        if (pageContent.contains("</body>")) {
            // replace changes every "</body>" occurrence. When the template has none, the given
            // HTML is dropped and only the template is loaded.
            pageContent = pageContent.replace("</body>", "$html</body>")
        }
        // With a null base URL, relative links and resources in the content have no base to
        // resolve against.
        mWebView.loadDataWithBaseURL(null, pageContent, "text/html", "utf-8", null)
    }

    companion object {
        const val KEY_NAME = "name"
        const val KEY_IS_RIGHT = "isRight"

        @JvmStatic
        fun newInstance(name: String?, right: Int): CourseFragment {
            val fragment = CourseFragment()
            val args = Bundle()
            args.putString(KEY_NAME, name)
            args.putInt(KEY_IS_RIGHT, right)
            fragment.arguments = args
            return fragment
        }
    }
}
