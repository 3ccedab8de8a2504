/*
 * Renders a list of homework questions in a RecyclerView and collects the user's answers. Choice
 * questions (view types 1 and 2) get a nested OptionAdapter, and written questions (type 4) get an
 * EditText. Input comes back through OptionAdapter's SelectedCallback and a TextWatcher into
 * answerMaps, keyed by question id. Two flags control what is shown: examed == 1 shows graded data
 * taken from HomeworkInfo, and submitAnswerFlag == 1 shows the locally recorded answers next to
 * the correct ones. Both setters rebind every row, and updateList must load the questions first.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.model.AnswerInfo
import com.pelbefen.century.model.HomeworkInfo

/**
 * 展示题目adapter
 */
class HomeWorkAdapter(val context: Context, var examed: Int?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Changed only through submitUpdateAnswerState, and any value other than 1 keeps options and
     * text fields editable.
     */
    private var submitAnswerFlag = 0 // 为1时显示答案
    private var homeworkLists = ArrayList<HomeworkInfo>()
    /**
     * Maps question id to a map from option id to whether that option is selected. It stays null
     * until the first option callback, or until updateList runs in graded mode, and it is handed
     * to each new OptionAdapter so selections survive a rebind.
     */
    private var questionOptionAnswerMap : HashMap<Int, HashMap<Int,Boolean>> ? = null
    /**
     * Choice answers fill the AnswerInfo answer list and written answers fill answerText, and
     * later edits mutate the same stored object.
     */
    internal var answerMaps = HashMap<Int, AnswerInfo>()  // 用户填写的答案

    inner class ChoiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindChoice(position: Int) {
            val homeWorkInfo = homeworkLists[position]
            if (homeWorkInfo != null) {
                itemView.findViewById<TextView>(R.id.homework_title).text = homeWorkInfo.title
                val rightAnswer = arrayListOf<Int>()
                val optionList = homeWorkInfo.optionList
                val recyclerView = itemView.findViewById<RecyclerView>(R.id.opt_recyclerview)
                if (recyclerView != null) {
                    // A fresh OptionAdapter is built on every bind, so any selection that must
                    // survive a rebind has to live in this adapter's maps.
                    recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    val optionAdapter = OptionAdapter(context, examed,homeWorkInfo.type, optionList)
                    recyclerView.adapter = optionAdapter
                    // Captured per bind, this is created on the first callback only, and later
                    // callbacks update the entry already in answerMaps instead.
                    var answerInfo: AnswerInfo? = null
                    optionAdapter.mCallback = (object : OptionAdapter.SelectedCallback {
                        override fun callback (selectedAnswerSet: HashMap<Int, ArrayList<Int>>,index: Int, questionOptionMap : HashMap<Int, HashMap<Int,Boolean>>) {
                            // The callback's set must contain this question's id, otherwise the !!
                            // below throws.
                            val answer = selectedAnswerSet[homeWorkInfo.id]
                            if (answerInfo == null) {
                                answerInfo = AnswerInfo(answer!!, "", homeWorkInfo.id)
                            }
                            // An existing entry only has its answer list replaced, so any
                            // answerText already on it is kept.
                            val savedAnswer = answerMaps[homeWorkInfo.id]
                            if (savedAnswer != null) {
                                savedAnswer.answer = answer!!
                            } else {
                                answerMaps[homeWorkInfo.id] = answerInfo!!
                            }
                           if (questionOptionAnswerMap == null) {
                                questionOptionAnswerMap = HashMap()
                            }
                            // Copies this question's option states into the shared map so a later
                            // bind in review mode can restore them.
                            questionOptionAnswerMap?.set(homeWorkInfo.id,questionOptionMap[homeWorkInfo.id]!!)
                        }

                    })
                    // && binds tighter than ||, so this runs when submitted or when graded, and
                    // only then are stored selections and the button state pushed into the option
                    // list.
                    if (submitAnswerFlag == 1 || examed != null && examed == 1) {
                        if (questionOptionAnswerMap != null){
                            optionAdapter.updateQuestionMap(questionOptionAnswerMap!!)
                        }
                        optionAdapter.updateButtonState(submitAnswerFlag)
                    }
                }
                var answerKey = ""
                var rightAnswerKey = ""
                if (examed != null && examed == 1) {
                    if (!TextUtils.isEmpty(homeWorkInfo.answerText)) {
                        itemView.findViewById<TextView>(R.id.answer_key).text = homeWorkInfo.answerText
                        itemView.findViewById<LinearLayout>(R.id.ll_title).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.answer_key).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.ll_title).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.answer_key).visibility = View.GONE
                    }
                    // Each option is matched by its id's string form, and the option contents are
                    // concatenated in option-list order. Example: options "A" (id 3) and "B" (id
                    // 5), with refAnswer containing "5" and userAnswer containing "3", give user
                    // answer A and correct answer B.
                    for (index in optionList.indices) {
                        if ((homeWorkInfo.refAnswer != null && homeWorkInfo.refAnswer!!.contains(optionList[index].id.toString()))) {
                            rightAnswerKey += optionList[index].optContent
                        }
                        if ((homeWorkInfo.userAnswer != null && homeWorkInfo.userAnswer!!.contains(optionList[index].id.toString()))) {
                            answerKey += optionList[index].optContent
                        }
                    }
                    itemView.findViewById<TextView>(R.id.right_answer).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.right_answer).text = "用户答案：${answerKey}  正确答案：${rightAnswerKey}"

                } else {
                    if (submitAnswerFlag == 1) {
                        if (!TextUtils.isEmpty(homeWorkInfo.answerText)) {
                            itemView.findViewById<TextView>(R.id.answer_key).text = "${homeWorkInfo.answerText}"
                            itemView.findViewById<LinearLayout>(R.id.ll_title).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.answer_key).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<LinearLayout>(R.id.ll_title).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.answer_key).visibility = View.GONE
                        }
                        // When submitted but not graded, the user's choices come from answerMaps
                        // and the correct ones from option.isAnswer, not from refAnswer.
                        val answerInfo = answerMaps[homeWorkInfo.id]
                        if (answerInfo != null) {
                            val answer = answerInfo.answer
                            for (option in optionList) {
                                // Every recorded id is compared against every option, so the
                                // output follows option order, not the order of selection.
                                for (answeredId in answer) {
                                    if (answeredId != null &&answeredId == option.id) {
                                        answerKey += option.optContent
                                    }
                                }
                                if (option.isAnswer) {
                                    rightAnswerKey += option.optContent
                                }
                            }
                            itemView.findViewById<TextView>(R.id.right_answer).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.right_answer).text = "用户答案：${answerKey}  正确答案：${rightAnswerKey}"
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.right_answer).visibility = View.GONE
                        itemView.findViewById<LinearLayout>(R.id.ll_title).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.answer_key).visibility = View.GONE
                    }
                }
            }
        }
    }

    inner class AnswerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept so the previous watcher can be removed on rebind. Otherwise a recycled EditText
         * would keep writing into another question's entry, and the setText calls below would fire
         * it.
         */
        private var answerWatcher: TextWatcher? = null
        fun bindAnswer(position: Int) {
            val homeWorkInfo = homeworkLists[position]
            if (homeWorkInfo != null) {
                answerWatcher?.let { itemView.findViewById<EditText>(R.id.answer_edit).removeTextChangedListener(it) }
                itemView.findViewById<TextView>(R.id.hw_answer_title).text = homeWorkInfo.title
                if (examed != null && examed == 1) {
                    itemView.findViewById<LinearLayout>(R.id.ll_answer_title).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.h_answer_key).visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(homeWorkInfo.answerText)) {
                        itemView.findViewById<TextView>(R.id.h_answer_key).text = homeWorkInfo.answerText
                    }
                    // The field is filled before the new watcher is attached, so displaying a
                    // saved answer does not record an answer.
                    itemView.findViewById<EditText>(R.id.answer_edit).setText(homeWorkInfo.userAnswer, null)
                } else {
                    // Restores text typed earlier for this question, or clears the field when
                    // nothing has been recorded.
                    itemView.findViewById<EditText>(R.id.answer_edit).setText(answerMaps[homeWorkInfo.id]?.answerText, null)
                    if (submitAnswerFlag == 1) {
                        itemView.findViewById<LinearLayout>(R.id.ll_answer_title).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.h_answer_key).visibility = View.VISIBLE
                        if (!TextUtils.isEmpty(homeWorkInfo.answerText)) {
                            itemView.findViewById<TextView>(R.id.h_answer_key).text = homeWorkInfo.answerText
                        }
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.ll_answer_title).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.h_answer_key).visibility = View.GONE
                    }
                }
                // The field can only be focused while the question is neither submitted nor
                // graded.
                itemView.findViewById<EditText>(R.id.answer_edit).setFocusable(submitAnswerFlag != 1 && examed != 1)
                var answerInfo: AnswerInfo? = null
                answerWatcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // The first change creates the entry with the current text, and later
                        // changes overwrite answerText on the stored object.
                        if (answerInfo == null) {
                            answerInfo = AnswerInfo(arrayListOf(), "$s", homeWorkInfo.id)
                        }
                        val savedAnswer = answerMaps[homeWorkInfo.id]
                        if (savedAnswer != null) {
                            savedAnswer.answerText = "$s"
                        } else {
                            answerMaps[homeWorkInfo.id] = answerInfo!!
                        }
                    }
                }
                itemView.findViewById<EditText>(R.id.answer_edit).addTextChangedListener(answerWatcher)
            }
        }
    }

    /**
     * Types 1 and 2 share the choice layout and type 4 uses the answer layout. Any other type
     * leaves viewHolder null, and the !! then throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            1, 2 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_homework_choice_view, parent, false)
                viewHolder = ChoiceHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_homework_answer_view, parent, false)
                viewHolder = AnswerHolder(view)
            }
        }
        return viewHolder!!
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is ChoiceHolder -> {
                viewHolder.bindChoice(position)
            }
            is AnswerHolder -> {
                viewHolder.bindAnswer(position)
            }
        }
    }

    override fun getItemCount(): Int {
        // Returns the list size, which is 0 when the list is empty.
        return if (homeworkLists != null && homeworkLists.size > 0) homeworkLists.size else 0
    }

    /**
     * The question's own type field selects the layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return homeworkLists[position].type
    }

    /**
     * Replaces the list contents, and a null argument throws at the !!. In graded mode it also
     * precomputes option states from userAnswer. For example, userAnswer containing "7" marks
     * option 7 true and the others false, while a question with a null userAnswer gets an empty
     * map.
     */
    fun updateList(homeworkData: ArrayList<HomeworkInfo>?) {
        if (homeworkLists != null && homeworkLists.size > 0) homeworkLists.clear()
        homeworkLists.addAll(homeworkData!!)

        if (examed != null && examed == 1) {
            if (questionOptionAnswerMap == null) {
                questionOptionAnswerMap = HashMap <Int, HashMap<Int,Boolean>>()
            }
            for (info in homeworkLists){
                val refAnswer =  info.refAnswer
                val userAnswer =  info.userAnswer
                val optionMap = HashMap<Int, Boolean>()
                for (option in info.optionList){
                    if (userAnswer != null) {
                        optionMap[option.id] = userAnswer.contains(option.id.toString())
                    }
                }
                questionOptionAnswerMap?.set(info.id, optionMap)
            }
        }

        notifyDataSetChanged()
    }

    /**
     * 获取用户提交的答案
     */
    fun getAnswerHashMap(): HashMap<Int, AnswerInfo> {
        // Returns the live map rather than a copy, so later edits in the list show up in it.
        return answerMaps
    }

    /**
     * 更新判题状态并刷新
     */
    fun updateExamedValue(examed: Int?) {
        // Rebinds every row so visibility and editability follow the new graded state.
        this.examed = examed
        notifyDataSetChanged()
    }

    /**
     * 更新提交状态并刷新
     */
    fun submitUpdateAnswerState(submitAction : Int) {
        // Rebinds every row so answer panels and editability follow the new submit state.
        submitAnswerFlag = submitAction
        notifyDataSetChanged()
    }

}
