/*
 * Shows post materials in a two-column grid under label tabs. Paging and refresh come from the
 * inherited flow. requestMaterial builds the filtered, paged query for the selected label, and
 * updateMaterial appends each returned page. Picking a tab records the label id, resets the list
 * and refresh state, then asks for the first page again.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.adapter.PostMaterialAdapter
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.R
import com.pelbefen.century.widget.ToolBarEx

class PostMaterialActivity : MaterialBaseActivity() {
    private var postMaterialAdapter: PostMaterialAdapter? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(resources.getString(R.string.post_material))
        val recyclerView = refreshLayout.listLayout
        recyclerView.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        postMaterialAdapter = PostMaterialAdapter(this)
        recyclerView.addItemDecoration(SpaceItemDecoration(labelSpaceMap))
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = postMaterialAdapter
    }

    override fun requestLabel() {
        loadLabelRequest("4")
    }

    override fun requestMaterial(pageNum: Int, pageSize: Int) {
        val params = HashMap<String, Any>()
        val eqParamMap = HashMap<String, Any>()
        eqParamMap["enable"] = 1
        eqParamMap["type"] = 1
        // A labelId of -1 leaves the label filter out, so the query covers all labels.
        if (labelId != -1) {
            eqParamMap["label"] = labelId
        }
        params["eqParamMap"] = eqParamMap
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["sortName"] = "sort"
        params["sortOrder"] = "desc"

        // Only builds the call and keeps it in materialCall; nothing in this method runs it.
        materialCall = Requestor.Tweets.getMaterialByType("tweet/page", params)
    }

    override fun updateMaterial(list: ArrayList<MaterialInfo>?) {
        // A null page is ignored; a non-null page is added after the items the adapter already
        // holds.
        if (list != null) {
            postMaterialAdapter?.addData(list)
        }
    }

    override fun notifyRefresh() {
        postMaterialAdapter?.clearData()
    }

    private val labelSpaceMap: HashMap<String, Int>
        get() {
            val map = HashMap<String, Int>()
            map["top_decoration"] = resources.getDimension(R.dimen.dp_11).toInt()
            map["left_decoration"] = resources.getDimension(R.dimen.dp_6).toInt()
            map["right_decoration"] = resources.getDimension(R.dimen.dp_6).toInt()
            return map
        }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            labelsList?.get(tab.position)?.let {
                // labelId must be set before requestMaterial, which reads it for the label filter
                // of page 1 with 10 items.
                labelId = it.id
                postMaterialAdapter?.clearAndUpdateData()
                mRefreshController?.initRefresh()
                requestMaterial(1, 10)
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    companion object {
        @JvmStatic
        fun open(context: Context, newTask: Boolean = false): Boolean {
            val intent = Intent(context, PostMaterialActivity::class.java)
            // This flag is needed when context is not an Activity, because starting an activity
            // from any other context requires a new task.
            if (newTask) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
