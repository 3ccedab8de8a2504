/*
 * Shows the options of a choice question in a RecyclerView and tracks which ones the user has
 * picked. Selection lives in two maps: initOptionMap (question id to option id to a checked flag),
 * which rows read when they bind, and selectedMaps (question id to the list of picked option ids).
 * A row tap flips the flag, updates the id list by single-choice or multi-choice rules, reports
 * both maps through SelectedCallback and redraws all rows. Taps are ignored once submitFlag or
 * examed is 1, and in those states rows mark right and wrong options from OptionInfo.isAnswer.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.model.OptionInfo

/**
 * A type of 1 makes a pick exclusive, and any other value allows several picks; examed equal to 1
 * marks the question as already graded.
 */
class OptionAdapter(
    val context: Context, var examed: Int?,
    var type: Int, var optionLists: ArrayList<OptionInfo>
) : RecyclerView.Adapter<OptionAdapter.OptionHolder>() {

    /**
     * Working copy of the options that rows are bound from; the constructor list is copied into
     * it, and updateOptionList replaces its contents.
     */
    private lateinit var optionList: ArrayList<OptionInfo>

    /**
     * Checked flag per option, grouped by question id; bind reads it and clicks write it, so every
     * option shown needs an entry here.
     */
    private var initOptionMap = HashMap<Int, HashMap<Int, Boolean>>()

    /**
     * Set through updateButtonState; a value of 1 locks taps and switches bind to showing the
     * answer key.
     */
    private var submitFlag = 0

    //保存每个问题的选项被点击的id
    private var selectedMaps = HashMap<Int, ArrayList<Int>>()

    init {
        initOptionMap = HashMap()
        optionList = ArrayList()
        if (optionList.size > 0)
            optionList.clear()
        optionList.addAll(optionLists)

        // Reading index 0 means optionLists must not be empty; every option is filed under the
        // first option's question id and starts unchecked.
        if (initOptionMap[optionLists[0].questionId] == null) {
            val map = HashMap<Int, Boolean>()
            initOptionMap[optionLists[0].questionId] = map
            if (optionList.size > 0) {
                optionList.forEach {
                    map[it.id] = false
                }
            }
        }
    }

    /**
     * Told after every accepted tap; when it is null, taps only update the adapter's own state.
     */
    var mCallback: SelectedCallback? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_choice_opt_view, parent, false)
        val optionHolder = OptionHolder(view)

        // The listener is attached once per holder and looks the option up by the holder's current
        // position at tap time, so it follows rebinding.
        optionHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps count only while the question is neither submitted nor graded; a null
                // examed counts as not graded.
                if (submitFlag != 1 && (examed == null || examed != 1)) {
                    val option = optionList[optionHolder.adapterPosition]
                    val optionInitMap = initOptionMap[option.questionId]
                    option?.let {
                        // Flips the checked flag; the !! throws if the option has no entry in its
                        // question's map.
                        optionInitMap?.set(
                            option.id,
                            !(optionInitMap?.get(option.id)!!)
                        )
                    }
                    // Null until the first pick for this question; the list is then created and
                    // stored in selectedMaps below.
                    var optionIds = selectedMaps[option.questionId]
                    // Single choice: a newly checked option becomes the only id in the list and
                    // every other flag is cleared, so picking B after A leaves [B] with A false;
                    // unchecking just removes the id.
                    if (type == 1) {
                        if (optionInitMap?.get(option.id)!!) {
                            optionInitMap.forEach { (k, v) ->
                                if (option.id == k) {
                                    if (optionIds == null) {
                                        optionIds = ArrayList()
                                        optionIds?.add(k)
                                        selectedMaps[option.questionId] = optionIds!!
                                    } else if (!(optionIds!!.contains(k))) {
                                        optionIds?.add(k)
                                    } else {
                                        optionIds?.remove(k)
                                    }
                                } else {
                                    if (optionIds != null) {
                                        if (optionIds!!.contains(k)) {
                                            optionIds!!.remove(k)
                                        }
                                    }
                                    // Only existing keys are written while the map is iterated, so
                                    // its size never changes during the loop.
                                    optionInitMap[k] = false
                                }
                            }
                        } else {
                            if (optionIds != null && (optionIds!!.contains(option.id)))
                                optionIds!!.remove(option.id)
                        }
                    } else {
                        // Multi choice: a newly checked option is appended if it is absent and the
                        // others are left alone, so picking A then C gives [A, C]; unchecking
                        // removes only that id.
                        if (optionInitMap?.get(option.id)!!) {
                            optionInitMap.forEach { (k, v) ->
                                if (k == option.id) {
                                    if (optionIds == null) {
                                        optionIds = ArrayList()
                                        optionIds?.add(k)
                                        selectedMaps[option.questionId] = optionIds!!
                                    } else if (!(optionIds!!.contains(k))) {
                                        optionIds!!.add(k)
                                    }
                                }
                            }
                        } else {
                            if (optionIds != null && (optionIds!!.contains(option.id)))
                                optionIds!!.remove(option.id)
                        }
                    }
                    // Hands over the adapter's own map objects, so whatever the receiver keeps
                    // refers to the live selection state.
                    mCallback?.callback(selectedMaps, option.id, initOptionMap)
                    // A full refresh is needed because a single-choice pick can change rows other
                    // than the tapped one.
                    notifyDataSetChanged()
                }
            }
        })

        return optionHolder
    }

    override fun getItemCount(): Int {
        return if (optionList.size > 0) optionList.size else 0
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        holder.bind(position)
    }

    inner class OptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val option = optionList[position]
            val optionMap = initOptionMap[option.questionId]
            val state: Boolean? = optionMap?.get(option.id)
            option?.let {
                // There are three display modes: graded (examed is 1) and submitted (submitFlag is
                // 1) both show the answer key, and otherwise the current picks are shown. The
                // circle is left untouched when the option has no flag in the map.
                if (examed == null || examed != 1) {
                    if (submitFlag == 1) { //要顯示正確答案模式
                        state?.let {
                            var background: Drawable? = null
                            var optChar: String? = ""
                            // Answer-key colouring: a correct option shows right whether picked or
                            // not, a picked wrong one shows error, and an unpicked wrong one keeps
                            // the plain background with its letter; every other case blanks the
                            // letter.
                            if (it) { //选中
                                if (option.isAnswer) {
                                    background =
                                        context.resources.getDrawable(R.drawable.ic_hw_bt_right)
                                } else {
                                    background =
                                        context.resources.getDrawable(R.drawable.ic_hw_bt_error)
                                }
                            } else {
                                if (option.isAnswer) {
                                    background =
                                        context.resources.getDrawable(R.drawable.ic_hw_bt_right)
                                } else {
                                    background =
                                        context.resources.getDrawable(R.drawable.ic_hw_bt_bg)
                                    optChar = option.optContent
                                }
                            }
                            itemView.findViewById<TextView>(R.id.option_char).background =
                                background
                            itemView.findViewById<TextView>(R.id.option_char).text =
                                optChar
                        }
                        // In submitted mode the option text is set even when the option has no
                        // flag.
                        itemView.findViewById<TextView>(R.id.opt_content).text =
                            option.text
                    } else {
                        // Picked options get the orange background and hide their letter; unpicked
                        // ones get the plain background and show it.
                        state?.let {
                            itemView.findViewById<TextView>(R.id.option_char).background =
                                if (it) context.resources.getDrawable(R.drawable.ic_hw_bt_orange)
                                else context.resources.getDrawable(R.drawable.ic_hw_bt_bg)
                            itemView.findViewById<TextView>(R.id.option_char).text =
                                if (it) "" else option.optContent
                            itemView.findViewById<TextView>(R.id.opt_content).text =
                                option.text
                        }
                    }
                } else {
                    // Graded mode follows the same answer-key rules as the submitted branch, but
                    // here the option text is set only when a flag exists.
                    state?.let {
                        var background: Drawable? = null
                        var optChar: String? = ""
                        if (state) { //选中
                            if (option.isAnswer) {
                                background = context.resources.getDrawable(R.drawable.ic_hw_bt_right)
                            } else {
                                background = context.resources.getDrawable(R.drawable.ic_hw_bt_error)
                            }
                        } else {
                            if (option.isAnswer) {
                                background = context.resources.getDrawable(R.drawable.ic_hw_bt_right)
                            } else {
                                background = context.resources.getDrawable(R.drawable.ic_hw_bt_bg)
                                optChar = option.optContent
                            }
                        }
                        itemView.findViewById<TextView>(R.id.option_char).background = background
                        itemView.findViewById<TextView>(R.id.option_char).text = optChar
                        itemView.findViewById<TextView>(R.id.opt_content).text = option.text
                    }
                }
            }
        }
    }

    /**
     * Replaces the rows in place, and options must be non-null. initOptionMap is not extended
     * here, so new option ids need flags from updateQuestionMap before they show a state or accept
     * taps.
     */
    fun updateOptionList(options: ArrayList<OptionInfo>?) {
        if (optionList.size > 0)
            optionList.clear()

        optionList.addAll(options!!)
        notifyDataSetChanged()
    }

    /**
     * A value of 1 locks taps and switches every row to the answer key.
     */
    fun updateStateByExamed(exame: Int) {
        examed = exame
        notifyDataSetChanged()
    }

    fun updateButtonState(flag: Int) {
        submitFlag = flag
        notifyDataSetChanged()
    }

    /**
     * Swaps in the caller's map object, which later taps then change directly; selectedMaps is
     * left as it is.
     */
    fun updateQuestionMap(qustionMap: HashMap<Int, HashMap<Int, Boolean>>) {
        initOptionMap = qustionMap
        notifyDataSetChanged()
    }

    /**
     * selectedAnswerSet and questionOptionMap receive the adapter's selectedMaps and
     * initOptionMap, and id is the tapped option.
     */
    interface SelectedCallback {
        fun callback(
            selectedAnswerSet: HashMap<Int, ArrayList<Int>>,
            id: Int,
            questionOptionMap: HashMap<Int, HashMap<Int, Boolean>>
        )
    }
}
