/*
 * Shows a prepared list of chapters and their lessons as a grouped RecyclerView, or an empty-state
 * view when there are none. newInstance packs an access flag and the chapter list into the
 * fragment's arguments. init reads them back once, while chapterLists is still null, and flattens
 * each ChapterList into a CourseTitleInfo group through makeTitleGroup. init uses the views that
 * initView looks up, so initView has to run first or the lateinit fields throw.
 */
package com.pelbefen.century.fragment.cache

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.VideoCacheListAdapter
import com.pelbefen.century.audio.model.ChapterList
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.model.CourseTitleInfo
import com.pelbefen.century.widget.StatusFrameLayout

class VideoCacheListFragment : BaseFragment() {

    /**
     * Stays null until init reads the arguments, so a second init call does not rebuild the
     * adapter.
     */
    private var chapterLists: ArrayList<ChapterList>? = null

    private var courseListAdapter: VideoCacheListAdapter? = null

    private lateinit var mVideoCacheList: RecyclerView
    private lateinit var mStatusFrameLayout: StatusFrameLayout

    /**
     * Copied into every CourseChildInfo built by makeTitleGroup. Its default is 0 when the
     * argument is missing.
     */
    private var isRight = 0

    override fun initView(savedInstanceState: Bundle?) {
        viewHelper?.apply {
            mVideoCacheList = getView(R.id.video_cache_rv) as RecyclerView
            mStatusFrameLayout = getView(R.id.status_layout) as StatusFrameLayout
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        if (null == chapterLists) {
            // arguments!! throws if the fragment was created without newInstance.
            isRight = arguments!!.getInt(KEY_IS_RIGHT, 0)
            chapterLists = arguments?.getSerializable(KEY_CHAPTER_LIST) as ArrayList<ChapterList>?
            if (null != chapterLists && chapterLists!!.size > 0) {
                mVideoCacheList.visibility = View.VISIBLE
                mStatusFrameLayout.visibility = View.GONE
                courseListAdapter = VideoCacheListAdapter(makeTitleGroup())
                val linearLayoutManager = LinearLayoutManager(context)
                mVideoCacheList.layoutManager = linearLayoutManager
                mVideoCacheList.adapter = courseListAdapter
                // Calls toggleGroup on every group, starting from the last index and going down to
                // 0.
                var i = courseListAdapter?.groups!!.size - 1
                while (i >= 0) {
                    courseListAdapter?.toggleGroup(i)
                    i--
                }
            } else {
                mVideoCacheList.visibility = View.GONE
                mStatusFrameLayout.visibility = View.VISIBLE
                // The status layout replaces the list, so the user sees the EMPTY state instead of
                // a blank RecyclerView.
                mStatusFrameLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_video_cache_list

    /**
     * Builds one CourseTitleInfo per chapter, in order, with one CourseChildInfo per child entry.
     * A null childChapterList or null chapter title throws here.
     */
    private fun makeTitleGroup(): ArrayList<CourseTitleInfo> {
        val titleInfoList = ArrayList<CourseTitleInfo>()
        for ((index, chapter) in chapterLists!!.withIndex()) {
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
                        isRight,
                        chapterEntity.examed,
                        chapterEntity.examQuestionCount,
                        chapterEntity.examPaperId,
                        index
                    )
                )
            }
            titleInfoList.add(CourseTitleInfo(chapter.title!!, childInfoList))
        }
        return titleInfoList
    }

    companion object {

        const val KEY_IS_RIGHT = "isRight"
        const val KEY_CHAPTER_LIST = "chapters"

        @JvmStatic
        fun newInstance(
            right: Int,
            chapterList: ArrayList<ChapterList>?
        ): VideoCacheListFragment {
            val fragment = VideoCacheListFragment()
            val args = Bundle()
            args.putInt(KEY_IS_RIGHT, right)
            // A null chapterList is stored as-is. It reads back as null and leads to the empty
            // state.
            args.putSerializable(KEY_CHAPTER_LIST, chapterList)
            fragment.arguments = args
            return fragment
        }
    }
}
