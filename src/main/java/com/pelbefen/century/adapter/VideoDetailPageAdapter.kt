/*
 * Builds the tabs of a video detail pager: an intro, then either a chapter list or comments, then
 * comments or recommendations, chosen by whether mediaModel has a chapter list. The tab count
 * comes from courseNames, so the number of titles decides how many of these pages appear.
 * updatePage replaces every input and triggers a pager refresh.
 */
package com.pelbefen.century.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelbefen.century.fragment.video.CommentFragment
import com.pelbefen.century.fragment.video.IntroFragment
import com.pelbefen.century.fragment.video.ListFragment
import com.pelbefen.century.fragment.video.RecommendsFragment
import com.pelbefen.century.net.RetTypes

class VideoDetailPageAdapter(
    fm: FragmentManager,
    var courseNames: Array<String>? = null,
    var mediaModel: RetTypes.Media.MediaModel? = null,
    var resourceId:Int = -1,
    var withRun:Boolean = false
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // With a chapter list, the order is intro, list, comments, recommendations. Without one,
        // it is intro, comments, recommendations, and any later position also shows
        // recommendations.
        return when(position){
            0 -> {
                IntroFragment.newInstance(mediaModel)
            }
            1 -> {
                if (mediaModel?.chapterList == null){
                    // The fifth argument is false here and true at position 2, so it mirrors
                    // whether chapterList exists.
                    CommentFragment.newInstance(mediaModel?.id!!, mediaModel?.isRights!!, resourceId, false, withRun)
                }else{
                    ListFragment.newInstance(mediaModel?.isRights!!, mediaModel?.chapterList)
                }
            }
            2 -> {
                if (mediaModel?.chapterList == null){
                    RecommendsFragment.newInstance(mediaModel)
                }else{
                    CommentFragment.newInstance(mediaModel?.id!!, mediaModel?.isRights!!, resourceId, true, withRun)
                }

            }
            else -> {
                RecommendsFragment.newInstance(mediaModel)
            }

        }
    }

    override fun getCount(): Int {
        return courseNames?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return courseNames?.get(position)
    }


    fun updatePage(names: Array<String>? = null, model: RetTypes.Media.MediaModel?,resourceId: Int,withRun:Boolean) {
        courseNames = names
        mediaModel = model
        this.resourceId = resourceId
        this.withRun = withRun
        notifyDataSetChanged()
    }
}
