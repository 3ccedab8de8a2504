/*
 * Shows video materials in a two-column staggered grid, filtered by the label tab the user picks,
 * on top of MaterialBaseActivity. init sets the toolbar title and the refresh layout's margins,
 * then gives refreshLayout.listLayout its grid layout manager, spacing decoration and adapter.
 * requestMaterial builds a paged query and stores the call in materialCall. updateMaterial appends
 * results to the adapter and notifyRefresh clears it. Picking a tab switches labelId, clears the
 * list and reloads page 1.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.VideoMaterialAdapter
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.widget.ToolBarEx

class VideoMaterialActivity:MaterialBaseActivity() {

    companion object {
        @JvmStatic // 没有这个注解，在java中就只能通过VideoMaterialActivity.Companion.open()访问
        fun open(context: Context,newTask: Boolean = false): Boolean {
            val intent = Intent(context, VideoMaterialActivity::class.java)
            // 如果要从后台启动此Activity，必须首先加上这个Flag
            if (newTask){
                // Assigning the flags replaces any that were already set, but the intent was just
                // created, so nothing else is lost.
                intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context,intent)
        }
    }


    /**
     * Nullable because it is only built in init; every use goes through ?., so callbacks that
     * arrive before init do nothing.
     */
    private var videoMaterialAdapter : VideoMaterialAdapter? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        findViewById<ToolBarEx>(R.id.toolbar_ex).title =
            resources.getString(R.string.video_material)
        initRecyclerParam()
        refreshLayout.listLayout.apply {
            val layoutManager = StaggeredGridLayoutManager(2/*spanCount*/,
                StaggeredGridLayoutManager.VERTICAL/*orientation*/)
            setLayoutManager(layoutManager)
            // Inside apply, `this` is the list, so the activity must be named explicitly as the
            // adapter's context.
            videoMaterialAdapter = VideoMaterialAdapter(this@VideoMaterialActivity)
            val paramMap = HashMap<String, Int>()
            // toInt truncates the pixel dimension, so a value of 6.75px becomes 6.
            paramMap["bottom_decoration"] = resources.getDimension(R.dimen.dp_6).toInt()
            paramMap["left_decoration"] = resources.getDimension(R.dimen.dp_2).toInt()
            paramMap["right_decoration"] = resources.getDimension(R.dimen.dp_2).toInt()
            addItemDecoration(
                SpaceItemDecoration(
                paramMap))
            adapter = videoMaterialAdapter
        }
    }

    override fun requestLabel() {
        loadLabelRequest("6")
    }

    override fun requestMaterial(pageNum: Int, pageSize: Int) {
        val params = HashMap<String,Any>()
        val eqParamMap = HashMap<String,Any>()
        // Every query filters on enable=1 and type=2, whatever label is chosen.
        eqParamMap["enable"] = 1
        eqParamMap["type"] = 2
        // -1 means no label is chosen; the label key is then left out so the query is not
        // narrowed.
        if (labelId != -1){
            eqParamMap["label"] = labelId
        }
        params["eqParamMap"] = eqParamMap
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        // Results come back ordered by the "sort" field, highest first.
        params["sortName"] = "sort"
        params["sortOrder"] = "desc"
        materialCall = Requestor.Tweets.getMaterialByType("tweet/page", params)
    }

    override fun updateMaterial(list: java.util.ArrayList<MaterialInfo>?) {
        // A null list is ignored, so the items already shown stay.
        if (list != null) {
            videoMaterialAdapter?.addData(list)
        }
    }

    override fun notifyRefresh() {
        videoMaterialAdapter?.clearData()
    }

    private fun initRecyclerParam(){
        val paddingTop = resources.getDimension(R.dimen.dp_7).toInt()
        val margin = resources.getDimension(R.dimen.dp_3).toInt()
        // The cast throws ClassCastException unless refreshLayout's parent gives it FrameLayout
        // params.
        val layoutParams = refreshLayout.layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = margin
        layoutParams.rightMargin = margin
        layoutParams.topMargin = paddingTop
        // The params are assigned back so the new margins trigger a layout pass.
        refreshLayout.layoutParams = layoutParams
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.apply {
            // If labelsList is null or the entry is null, the tab change is ignored; a position
            // past the list's end throws.
            labelsList?.get(position)?.let {
                labelId = it.id
                // The old label's items are cleared and paging is reset before page 1 of size 10
                // is requested, so results from two labels never mix.
                videoMaterialAdapter?.clearAndUpdateData()
                mRefreshController?.initRefresh()
                requestMaterial(1, 10)
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

}
