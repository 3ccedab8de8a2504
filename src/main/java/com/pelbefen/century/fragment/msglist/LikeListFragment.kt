/*
 * Shows a list of like messages. init subscribes to the bus, sends one request for page 1 with 10
 * items sorted by createTime descending, and keeps the returned Call. The reply comes back as a
 * bus event, and the handler uses the stored Call to recognise its own reply before clearing it.
 * Error events on the bus are shown as toasts.
 */
package com.pelbefen.century.fragment.msglist

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.LikeListAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import java.util.HashMap

class LikeListFragment : BaseFragment() {
    private var likeListAdapter: LikeListAdapter? = null
    /**
     * Holds the request sent by loadLikeListRequest until its reply has been shown; it is then set
     * to null.
     */
    private var call: Call<String>? = null

    companion object {
        @JvmStatic
        fun newInstance(): LikeListFragment {
            return LikeListFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        loadLikeListRequest()

        // The comment_recyclerview id is used because getLayoutId inflates the same layout as
        // CommentListFragment.
        val recyclerView: RecyclerView = mRootView!!.findViewById(R.id.comment_recyclerview)
        likeListAdapter = LikeListAdapter(recyclerView.context)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = likeListAdapter
    }

    private fun loadLikeListRequest() {
        val paramsMap = HashMap<String, Any>()
        // The params map is left empty, so unlike the comment and message lists, no type filter is
        // sent.
        call = Requestor.Found.CommonRecord("sys/message/like/page", paramsMap, 10, 1, "createTime", "desc")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(ret: RetTypes.Found.CommonInfo) {
        // Every CommonInfo event on the bus arrives here; only the reply to this list's request is shown.
        if (!ret.needHandle(call)) return
        // The Call is cleared once its reply has been used, so this field only refers to a request
        // that is still waiting for its reply.
        call = null
        likeListAdapter?.swapData(ret.list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(error: RetTypes.Error) {
        // Any error event on the bus is toasted, including errors from requests this fragment did
        // not send.
        ToastEx.show(error.errorMsg)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_comment_list
    }


}
