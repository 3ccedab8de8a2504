/*
 * Shows a bottom sheet that lists selected notes for either a video or one of its chapters,
 * fetched page by page. initView registers for bus events, reads the arguments, requests the first
 * page and then wires a RefreshController to request more pages. Each request returns a Call that
 * is kept in mFeatureNoteCall. The two MAIN-thread subscribers pass it to needHandle and ignore
 * events where that returns false. On success the page is added to the adapter; an empty result on
 * a pull refresh, or any error, shows the status layout instead.
 */
package com.pelbefen.century.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.FeatureAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class FeatureDialog : BaseDialog(), FeatureAdapter.OnAddMineNoteListener {

    override fun addMineNote() {

    }

    companion object {
        const val RES_ID = "resource_id"

        const val CHAPTER_ID = "chapter_id"

        /**
         * chapterId 0 means no chapter, so notes are then requested for the video given by resId.
         */
        @JvmStatic fun newInstance(resId: String, chapterId: Int): FeatureDialog {
            val dialog = FeatureDialog()
            val bundle = Bundle()
            bundle.putString(RES_ID, resId)
            bundle.putInt(CHAPTER_ID, chapterId)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var statusLayout: StatusFrameLayout? = null
    private var statusSV: NestedScrollView? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var refreshController: RefreshController? = null

    private var videoId: String? = null
    /**
     * Holds the chapter id taken from the arguments; a value of 0 means the notes belong to the
     * video itself.
     */
    private var chapterId: Int? = 0
    private var hasVideoChapter = false

    private var mFeatureNoteCall: Call<String>? = null

    private var mFeatureAdapter: FeatureAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.custom_note_list_view
    }

    override fun getDialogTag(): String {
        return this@FeatureDialog::class.java.simpleName
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun windowHeight(): Int {
        // For example, a screen 2000 px tall gives a sheet 1600 px tall.
        return (DeviceUtil.getScreenHeight(context).toDouble() * 0.8).toInt()
    }

    override fun initView() {
        register_bus()
        videoId = arguments?.getString(RES_ID)
        chapterId = arguments?.getInt(CHAPTER_ID, 0)
        // A nonzero chapter id switches requests to chapter mode; for example, chapterId 7 gives
        // hasVideoChapter true.
        hasVideoChapter = (chapterId == null || chapterId != 0)
        statusLayout = mHelper.getView(R.id.status_layout)
        statusSV = mHelper.getView(R.id.status_scroll_view)

        // Requests the first page before the list and refresh controller are built; the result
        // arrives later through handleProtocol.
        getFeatureNoteList(1, 10)

        mHelper.setClick(R.id.down_arrow, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        mRefreshLayout = mHelper.getView(R.id.list)
        refreshController = RefreshController(mRefreshLayout)
        refreshController?.apply {
            setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    getFeatureNoteList(1, 10)
                }

                // The controller supplies the page number and size for the next page to load.
                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    getFeatureNoteList(page, page_size)
                }

            })
        }
        mRefreshLayout?.getListLayout()?.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

            val spaceMap: HashMap<String, Any> = HashMap()
            // Adds 5dp of space below each item, converted to whole pixels.
            spaceMap["bottom_decoration"] = this@FeatureDialog.resources.getDimension(R.dimen.dp_5).toInt()
            addItemDecoration(SpaceItemDecoration(spaceMap))

            mFeatureAdapter = FeatureAdapter(this@FeatureDialog.context!!)
            adapter = mFeatureAdapter

            mFeatureAdapter?.addMineNoteListener = this@FeatureDialog
        }
    }

    /**
     * Builds the query: isSelect is always 1. Chapter mode sends resourceType 2 with the chapter
     * id, otherwise resourceType 1 with videoId parsed as an Int. For example, videoId "42" gives
     * resourceType 1 and resourceId 42. A videoId that is not numeric makes toInt throw
     * NumberFormatException.
     */
    private fun getFeatureNoteList(pageNum: Int, pageSize: Int) {
        val map: HashMap<String, Any> = HashMap()
        map["isSelect"] = 1
        if (hasVideoChapter) {
            map["resourceType"] = 2
            map["resourceId"] = chapterId!!
        } else {
            map["resourceType"] = 1
            map["resourceId"] = videoId!!.toInt()
        }
        // Results are sorted by createTime, newest first. Keeping the returned call lets the
        // subscribers match the event to this request.
        mFeatureNoteCall = Requestor.Media.getFeatureNoteAction("cont/note/page", map, pageSize, pageNum,
            "createTime", "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(mFeatureNoteCall)) return
        // Clearing the call once handled means a later event for the same call returns at the
        // needHandle check.
        mFeatureNoteCall = null

        // The page count from the response lets the controller decide whether more pages can be
        // loaded.
        refreshController?.onRefreshComplete(ret.getPages())
        // A pull refresh clears the old items so the first page replaces the list; load-more pages
        // are added to what is already shown.
        if (refreshController?.isPullRefresh() ?: throw  NullPointerException()) {
            mFeatureAdapter?.clearData()
        }
        if (ret.getList() != null && ret.getList().size > 0) {
            statusSV?.visibility = View.GONE
            mRefreshLayout?.visibility = View.VISIBLE
            mFeatureAdapter?.let {
                val list = ret.getList()
                it.swapData(list)
            }
        } else {
            // An empty load-more page leaves the current list as it is. Only an empty refresh
            // shows the empty status.
            if (refreshController?.isPullRefresh() ?: throw NullPointerException()) {
                statusSV?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                statusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (!error.needHandle(mFeatureNoteCall)) return
        mFeatureNoteCall = null

        // Passing -1 as the page count tells the controller that this load ended without a valid
        // page count.
        refreshController?.onRefreshComplete(-1)
        statusSV?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)

        ToastEx.show(error.getErrorMsg())
    }
}
