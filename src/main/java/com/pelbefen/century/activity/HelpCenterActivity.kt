/*
 * Shows the help center's question-and-answer list, fed by a server request rather than by local
 * data. `init` styles the toolbar and fires the question request. The reply arrives later as an
 * event on the main thread. `loadQuestionData` then turns the first category's questions into
 * expandable groups and attaches a fresh adapter to the recycler view. Error events go straight to
 * a toast.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.adapter.QuestionAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.ContentInfo
import com.pelbefen.century.model.TitleInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import kotlinx.android.synthetic.main.activity_help_center.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HelpCenterActivity : BaseActivity() {
    /**
     * Assigned only inside `loadQuestionData` on a successful reply, so reading it before then
     * throws.
     */
    private lateinit var questionAdapter: QuestionAdapter

    companion object {
        @JvmStatic
        fun open(context: Context): Boolean {
            return IntentHelper.OpenIntent(context, Intent(context, HelpCenterActivity::class.java))
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        toolbar_ex.doOnApplyWindowInsets()
        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))
        toolbar_ex.setTitleSize(17)
        // Nothing comes back from this call; the reply is delivered to the `handle_protocol`
        // subscribers below, which only fire because `register_bus` ran first.
        Requestor.Account.getHelpCenterQuestion("sys/question/list", 2)

    }

    override fun getContentId(): Int {
        return R.layout.activity_help_center
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(ret: RetTypes.User.HelpCenterData) {

        loadQuestionData(ret)
    }

    private fun loadQuestionData(ret : RetTypes.User.HelpCenterData){
        // Replies with any other result value are ignored and leave the list empty. A successful
        // reply is assumed to hold at least one category, and only the first one is shown.
        if (ret.result == 1){
            category_name.text = ret.data[0].category
            val groups = makeTitleGroup(ret.data[0])

            val recyclerView = this.question_recyclerview
            // A new adapter is built on every successful reply, so a repeated reply replaces the
            // list instead of appending to it.
            questionAdapter = QuestionAdapter(groups)
            questionAdapter.setOnGroupExpandCollapseListener(object :  GroupExpandCollapseListener{
                override fun onGroupExpanded(group: ExpandableGroup<*>) {
                }

                override fun onGroupCollapsed(group: ExpandableGroup<*>) {
                }
            })

            val layoutManager = LinearLayoutManager(recyclerView.getContext())
            recyclerView.setLayoutManager(layoutManager)
            recyclerView.setAdapter(questionAdapter)

        }

    }

    /**
     * Each question becomes one group whose single child holds its answer text; for example, three
     * questions give three collapsible titles, each expanding to one content row.
     */
    private fun makeTitleGroup(ret : RetTypes.User.HelpCenterInfo): ArrayList<TitleInfo> {
        val titleList = arrayListOf<TitleInfo>()
        ret.questionList.forEach {
            titleList.add(TitleInfo(it.title, arrayListOf(ContentInfo(it.content))))
        }

        return titleList
    }

    /**
     * Any error event posted while this screen is registered is shown here; unlike the other
     * screens, it is not matched against a pending call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(error: RetTypes.Error) {
        ToastEx.show(error.errorMsg)
    }
}
