/*
 * Shows a course's chapters as an expandable list of chapter groups with their child lessons,
 * built from a ChapterList array passed in the fragment arguments. init turns that array into
 * CourseTitleInfo groups through makeTitleGroup and hands them to DetailListAdapter, or shows an
 * EMPTY status view when there is nothing to list. Main-thread bus events then tell the adapter
 * which child is playing and which exam paper is done.
 */
package com.pelbefen.century.fragment.video

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.DetailListAdapter
import com.pelbefen.century.audio.model.ChapterList
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.model.CourseChildInfo
import com.pelbefen.century.model.CourseTitleInfo
import com.pelbefen.century.model.EventID
import com.pelbefen.century.model.UpdateMediaData
import com.pelbefen.century.model.VideoEvent
import com.pelbefen.century.widget.StatusFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListFragment : BaseFragment() {

    private lateinit var mLoadMoreRecycleView: RecyclerView
    private var chapterLists: ArrayList<ChapterList>? = null
    private var currentChildPosition = -1
    private var courseListAdapter: DetailListAdapter? = null

    /**
     * Read from KEY_IS_RIGHT with 0 as the default, then copied unchanged into every
     * CourseChildInfo that makeTitleGroup builds.
     */
    private var isRight = 0

    private lateinit var mStatusFrameLayout: StatusFrameLayout

    /**
     * Exam state and paper id last taken from an UpdateMediaData or a type-2 VideoEvent; -1 until
     * one arrives.
     */
    private var examed =-1
    private var paperId =0

    companion object {
        const val KEY_CHAPTER_LIST = "chapters"
        const val KEY_IS_RIGHT = "isRight"

        @JvmStatic
        fun newInstance(right: Int,chapterList: ArrayList<ChapterList>?) =
            ListFragment().apply {
                arguments = Bundle().apply {
                    // init reads these back with the same keys.
                    putInt(KEY_IS_RIGHT, right)
                    putSerializable(KEY_CHAPTER_LIST, chapterList)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        getViewHelper()?.run {
            mLoadMoreRecycleView = getView(R.id.recycleView)
            mStatusFrameLayout = getView(R.id.status_layout)
        }

    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // The arguments are parsed and the adapter built only while chapterLists is still null, so
        // later calls to init change nothing.
        if(chapterLists == null) {
            isRight = arguments!!.getInt(KEY_IS_RIGHT, 0)
            chapterLists = arguments?.getSerializable(KEY_CHAPTER_LIST) as ArrayList<ChapterList>?
            if (null != chapterLists) {
                if (chapterLists!!.size > 0) {
                    mLoadMoreRecycleView.visibility = View.VISIBLE
                    mStatusFrameLayout.visibility = View.GONE
                    courseListAdapter = DetailListAdapter(makeTitleGroup())
                    mLoadMoreRecycleView.layoutManager = LinearLayoutManager(context)
                    mLoadMoreRecycleView.adapter = courseListAdapter
                    // Toggles each group exactly once, from the last group index down to 0.
                    for (i in courseListAdapter!!.groups.size - 1 downTo 0) {
                        courseListAdapter!!.toggleGroup(i)
                    }
                    return
                }
            }
            // Reached both when the argument is null and when it holds no chapters.
            mLoadMoreRecycleView.visibility = View.GONE
            mStatusFrameLayout.visibility = View.VISIBLE
            mStatusFrameLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
        }
    }

    /**
     * Flattens each ChapterList into a title plus CourseChildInfo rows, and each child gets its
     * group's index as the last argument, so a child of the third chapter gets 2. A chapter with a
     * null child list or title throws.
     */
    private fun makeTitleGroup(): ArrayList<CourseTitleInfo> {
        val titleInfoList = ArrayList<CourseTitleInfo>()
        chapterLists!!.forEachIndexed { index, chapterList ->
            val list = chapterList.childChapterList
            val courseListInfoArrayList = ArrayList<CourseChildInfo>()
            for (j in list!!.indices) {
                val childInfo = CourseChildInfo(
                    list[j].title, list[j].duration,
                    list[j].id, list[j].parentId, list[j].resourceId,
                    list[j].playPower, list[j].prelisten, list[j].preview,
                    0f, list[j].progress, isRight,
                    list[j].examed,list[j].examQuestionCount,list[j].examPaperId,index
                )
                courseListInfoArrayList.add(childInfo)
            }

            val titleInfo = CourseTitleInfo(
                chapterList.title!!,courseListInfoArrayList
            )
            titleInfoList.add(titleInfo)
        }
        return titleInfoList
    }

    /**
     * Returns the child's index inside its own chapter, not a position across all chapters. With
     * chapters [[10, 11], [12]], id 12 gives 0 and an unknown id gives -1. The first match wins.
     */
    fun getCurrentChildPos(chapId:Int):Int{
        chapterLists!!.forEachIndexed { _, chapterList ->
            chapterList.childChapterList!!.forEachIndexed { idx, chapter ->
                if(chapId == chapter.id){
                    return idx
                }
            }
        }
        return -1
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventID) {
        courseListAdapter?.updateCurrentPlay(event.chapterId,getCurrentChildPos(event.chapterId))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: UpdateMediaData) {
            // Every UpdateMediaData marks its paper as examed; only paperId is read from the
            // event.
            examed = 1
            paperId = ret.paperId
            courseListAdapter?.updateExamed(paperId, examed )
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VideoEvent) {
        // Only type 2 is handled, and it just records the values without refreshing the adapter.
        if(event.type == 2 ){
            examed = event.exam
            paperId = event.chapterId
        }

    }

}
