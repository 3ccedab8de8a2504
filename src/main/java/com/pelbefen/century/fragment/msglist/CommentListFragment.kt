/*
 * Shows one page of comment messages in a vertical list. init subscribes to the event bus, sends a
 * request for type 1, page 1 with 17 items, and then builds the list and its adapter. The reply
 * comes back as a bus event rather than as a return value. The handler therefore picks out its own
 * reply by the echoed type, page number and page size. Each error event on the bus is shown as a
 * toast.
 */
package com.pelbefen.century.fragment.msglist

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CommonMsgListAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class CommentListFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(action: String): CommentListFragment {
            return CommentListFragment().apply {
                arguments = Bundle().apply {
                    putString("type", action)
                }
            }
        }
    }

    private var msgListAdapter: CommonMsgListAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        loadCommentRequest()

        val recyclerView: RecyclerView = mRootView!!.findViewById(R.id.comment_recyclerview)
        msgListAdapter = CommonMsgListAdapter(recyclerView.context)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = msgListAdapter
    }

    private fun loadCommentRequest() {
        val map = HashMap<String, Any>()
        map["type"] = 1
        // 17 is the page size and 1 the page number, with sort field and direction left empty;
        // handle_protocol checks for these same values, so changing one here without the other
        // drops the reply.
        Requestor.Found.CommonRecord("cont/comment/page", map, 17, 1, "", "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(ret: RetTypes.Found.CommonInfo) {
        // Every CommonInfo event on the bus reaches this handler, including replies to other
        // fragments' requests. Only one echoing type 1, page 1 and size 17 is handed to the
        // adapter.
        if (ret.eqParamMap.type == 1 && ret.pageNum == 1 && ret.pageSize == 17) {
            msgListAdapter?.swapData(ret.list)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(error: RetTypes.Error) {
        // Any error event on the bus is toasted here, whichever request caused it.
        ToastEx.show(error.errorMsg)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_comment_list
    }


}
