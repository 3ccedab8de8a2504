/*
 * Shows one page of either system or activity messages, chosen by the "type" argument given to
 * newInstance. init subscribes to the bus, reads the argument, sends the matching request and
 * builds the list. The reply arrives later as a bus event and is recognised by its echoed type
 * together with its page number and size. The "all read" button only shows a fixed toast. Error
 * events on the bus become toasts.
 */
package com.pelbefen.century.fragment.msglist

import android.os.Bundle
import android.view.View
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

class CommonMsgListFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(action: String): CommonMsgListFragment {
            return CommonMsgListFragment().apply {
                arguments = Bundle().apply {
                    putString("type", action)
                }
            }
        }
    }

    /**
     * Set from the arguments in init. Only "message_list_system" and "message_list_active" lead to
     * a request.
     */
    private var type: String? = null
    private var msgListAdapter: CommonMsgListAdapter? = null

    override fun initView(savedInstanceState: Bundle?) {
        getViewHelper()?.setClick(R.id.btn_all_read, View.OnClickListener { ToastEx.show("开发中") })
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        // arguments is asserted non-null, so the fragment must be created through newInstance or
        // given a Bundle some other way.
        type = arguments!!.getString("type")
        loadCommonListRequest()

        val recyclerView: RecyclerView = mRootView!!.findViewById(R.id.common_recyclerview)
        msgListAdapter = CommonMsgListAdapter(recyclerView.context)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = msgListAdapter
    }

    private fun loadCommonListRequest() {
        // Any other type value sends no request, and the list stays empty.
        when (type) {
            "message_list_system" -> {
                val map = HashMap<String, Any>()
                map["type"] = 1
                // Type 1 is requested with page size 17, and type 2 below with page size 10; the
                // handler relies on these pairs to tell the two replies apart.
                Requestor.Found.CommonRecord("sys/message/page", map, 17, 1, "", "")
            }
            "message_list_active" -> {
                val map = HashMap<String, Any>()
                map["type"] = 2
                Requestor.Found.CommonRecord("sys/message/page", map, 10, 1, "", "")
            }
        }
    }


    // Only accept responses matching the request made for this list type
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(ret: RetTypes.Found.CommonInfo) {
        // The branch is chosen by the reply's echoed type, not by this fragment's type field. For
        // example, a reply echoing type 2, page 1, size 10 is shown, while the same reply with
        // size 17 is dropped.
        when (ret.eqParamMap.type) {
            1 -> {
                if (ret.pageNum == 1 && ret.pageSize == 17) {
                    msgListAdapter?.swapData(ret.list)
                }
            }
            2 -> {
                if (ret.pageNum == 1 && ret.pageSize == 10) {
                    msgListAdapter?.swapData(ret.list)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(error: RetTypes.Error) {
        // Every error event on the bus is toasted, whichever request caused it.
        ToastEx.show(error.errorMsg)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_common_msg_list
    }


}
