/*
 * Shows a bottom-anchored list of live panic courses for one channel and hands a chosen course to
 * a payment dialog. newInstance stores the channel id in the arguments, and initView reads it back
 * and wires the list, its refresh controller and the retry view. Resume, pull-refresh, load-more
 * and retry all send the same request and keep it in mCall. The two EventBus handlers then either
 * fill the list or show the empty or error status and clear mCall. A pay tap from the adapter
 * opens PanicCoursePayDialog and closes this dialog.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PanicCourseAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.model.PanicCourseInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveCourseListDialog : BaseDialog(), PanicCourseAdapter.PanicPayCallback {

    companion object {

        @JvmStatic
        fun newInstance(channelId: Int): LiveCourseListDialog {

            val dialog = LiveCourseListDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_CHANNEL_ID, channelId)
            dialog.arguments = bundle

            return dialog
        }

        const val KEY_CHANNEL_ID = "channel_id"
    }

    private var statusLayout : StatusFrameLayout?=null
    private var statusSV : NestedScrollView?=null

    override fun getLayoutId(): Int {
        return R.layout.layout_live_course_list
    }

    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var panicCourseAdapter: PanicCourseAdapter? = null
    //刷新控制器
    private var refreshController: RefreshController? = null
    /**
     * Stays 0 if the dialog was built without KEY_CHANNEL_ID, since Bundle.getInt returns 0 for a
     * missing key.
     */
    private var mChannelId = 0

    override fun getDialogTag(): String {
        return LiveCourseListDialog::class.java.simpleName
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun initView() {
        // The @Subscribe handlers below only receive EventBus events while this dialog is
        // registered.
        register_bus()
        arguments?.run {
            mChannelId = getInt(KEY_CHANNEL_ID)
        }

        statusLayout = mHelper?.getView(R.id.status_layout)
        statusSV = mHelper?.getView(R.id.status_scroll_view)

        mHelper?.setClick(R.id.down_arrow,object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        statusLayout?.setReTry {
            requestLivePanicCourseLive()
        }

        mRefreshLayout = mHelper?.getView(R.id.list)
        refreshController = RefreshController(mRefreshLayout)
        refreshController?.setNeedNoMoreTip(false)
        refreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            // page and page_size are not forwarded, so a load-more sends the same channel-wide
            // request as a refresh.
            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                requestLivePanicCourseLive()
            }
            override fun onRefreshBegin() {
                requestLivePanicCourseLive()
            }
        })

        mRefreshLayout?.listLayout?.run {

            // The dialog's context is used here, not the list view's
            val dialogContext = this@LiveCourseListDialog.context

            val layoutManager = LinearLayoutManager(dialogContext, RecyclerView.VERTICAL, false)

            panicCourseAdapter = PanicCourseAdapter(this@LiveCourseListDialog.context!!)
            panicCourseAdapter?.callback = this@LiveCourseListDialog

            // getDimension returns pixels as a float, and toInt truncates any fraction.
            val param = HashMap<String, Int>().apply {
                put("bottom_decoration", this@LiveCourseListDialog.context?.resources?.getDimension(R.dimen.dp_21)!!.toInt())
                put("left_decoration", this@LiveCourseListDialog.context?.resources?.getDimension(R.dimen.dp_14)!!.toInt())
                put("right_decoration", this@LiveCourseListDialog.context?.resources?.getDimension(R.dimen.dp_14)!!.toInt())
            }
            addItemDecoration(SpaceItemDecoration(param))

            setLayoutManager(layoutManager)
            adapter = panicCourseAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the dialog resumes, on top of any refresh the user starts.
        requestLivePanicCourseLive()
    }

    override fun windowHeight(): Int {
        // Takes 70% of the screen height, so a 1920-pixel screen gives a 1344-pixel window.
        return (DeviceUtil.getScreenHeight(context) * 0.7).toInt()
    }

    fun requestLivePanicCourseLive(){
        // The pending call is kept so the error handler can check that an error belongs to this
        // request.
        mCall = Requestor.Media.getLivePanicCourseList("live/displayWindow/byChannelId",mChannelId.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RetTypes.Media.LivePanicCourseModel) {

        // Responses whose result is not 1 are ignored here, and mCall stays set.
        if (model.result == 1) {
            mCall = null

            val panicCourseList = model.data
            refreshController?.onRefreshComplete(-1)
            // A pull refresh clears the old entries first, so the adapter starts empty before the
            // new data is added.
            if (refreshController?.isPullRefresh!!) {
                panicCourseAdapter?.clearData()
            }

            if (panicCourseList != null && panicCourseList.size > 0) {
                statusSV?.visibility = View.GONE
                mRefreshLayout?.visibility = View.VISIBLE

                panicCourseAdapter?.swapData(panicCourseList)
            } else {
                // An empty result during load-more leaves the current list untouched. Only an
                // empty refresh switches to the EMPTY status.
                if (refreshController?.isPullRefresh!!) {
                    statusSV?.visibility = View.VISIBLE
                    mRefreshLayout?.visibility = View.VISIBLE

                    statusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // The error is acted on only when needHandle accepts the current mCall. Otherwise the list
        // and status stay as they are.
        if (error.needHandle(mCall)){

            refreshController?.onRefreshComplete(-1)
            mCall = null

            statusSV?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.VISIBLE

            statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)

            ToastEx.show(error.getErrorMsg())
        }
    }

    override fun coursePay(panicCourseInfo: PanicCourseInfo) {

        // Passes the chosen course's id, extension price, name and channel to the pay dialog. This
        // dialog then closes so only the payment dialog remains.
        PanicCoursePayDialog.newInstance(panicCourseInfo.targetId, panicCourseInfo.extensionPrice, panicCourseInfo.targetName, panicCourseInfo.channelId).show(activity)

        dismiss()
    }
}
