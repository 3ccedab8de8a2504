/*
 * Builds the rows of the equity home screen's RecyclerView from a list of EquityBaseData sections,
 * where each section's contentType picks one of several holder kinds. onCreateViewHolder inflates
 * or creates the view for a type and wires its click handlers once; these open activities or post
 * events through EventBusUtil. onBindViewHolder then routes each holder to its bind, which reads
 * the section at that position and either fills text or hands the section's list to a nested
 * adapter or module. eHomeList is the shared state read by getItemCount, getItemViewType, every
 * bind and every click handler; addData and clearAndUpdateData replace or empty it and then call
 * notifyDataSetChanged.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.DailyLearnDetailActivity
import com.pelbefen.century.activity.DailyLearningEquityActivity
import com.pelbefen.century.activity.EquityClassroomActivity
import com.pelbefen.century.activity.EquityNewsActivity
import com.pelbefen.century.activity.EquityQuestionAndAnswerActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.factory.home.HomeBannerView
import com.pelbefen.century.factory.home.RecommendSpecialModule
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.fragment.EquityFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.EquityActionParams
import com.pelbefen.century.model.EquityBaseData
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PopInstitueParam
import com.pelbefen.century.utils.EventBusUtil

/**
 * A null eHomeList counts as an empty list: getItemCount returns 0 and every bind and click
 * handler reads it through safe calls.
 */
class EquityHomeAdapter(val context: Context, var eHomeList: ArrayList<EquityBaseData>? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var actionListener: OnEquityActionListener? = null

    /**
     * Reads the "Institute_qualification" int preference, which defaults to 0 when absent. Only
     * the value 1 returns true; for example 0 or 2 give false. The first comparison adds nothing,
     * because any value equal to 1 is already non-zero.
     */
    private fun hasQualification(): Boolean {
        val qualification = AndroidKit.getIntPreference("Institute_qualification", 0)
        if (qualification != 0 && qualification == 1) {
            return true
        }
        return false
    }

    /**
     * The viewType comes from getItemViewType, which is the section's contentType. Click listeners
     * are attached here, once per holder. Because a holder is reused for other positions, handlers
     * that need data look up the position at click time instead of capturing it when the holder is
     * created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            EquityFragment.VIEW_CONTENT_TYPE_BANNER -> {
                val bannerView = HomeBannerView(context, true)
                val view = bannerView.createView()?.apply {
                    // The holder reads the module back from the tag
                    tag = bannerView
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                }
                // If createView returned null, the !! throws a NullPointerException here, so that
                // call must return a view.
                holder = BannerHolder(view!!)
            }
            EquityFragment.VIEW_CONTENT_TYPE_FUNCTION -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_type_fuction, parent, false)
                holder = FunctionHolder(view).apply {
                    // The qualification preference is read on each click, not at creation, so a
                    // changed preference takes effect without a rebind. For example, a stored 1
                    // opens URL_STUDY_CLUB and anything else opens URL_STOCK_SIGN.
                    itemView.findViewById<View>(R.id.study_club).setOnClickListener {
                        val url = if (hasQualification()) {
                            Urls.URL_STUDY_CLUB
                        } else {
                            Urls.URL_STOCK_SIGN
                        }
                        WebActivity.open(context, url)
                    }
                    itemView.findViewById<View>(R.id.equity_answer).setOnClickListener {
                        EquityQuestionAndAnswerActivity.open(context)
                    }
                    itemView.findViewById<View>(R.id.equity_news).setOnClickListener {
                        // This tile opens the same "categories_case_study" category as a tap on
                        // the case study row.
                        AllCategoriesActivity.openToType(
                            context,
                            "categories_case_study"
                        )
                    }
                    itemView.findViewById<View>(R.id.equity_class).setOnClickListener {
                        EquityClassroomActivity.open(context)
                    }
                }
            }
            EquityFragment.VIEW_CONTENT_TYPE_STUDY_CLUB -> {
                val specialModule = RecommendSpecialModule(context)
                val view = specialModule.createView()?.apply {
                    // The holder reads the module back from the tag
                    tag = specialModule
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                }
                // Like the banner, this throws if createView returned null, and the holder's init
                // reads the module back from the tag set just above.
                holder = StudyClubHolder(view!!)
            }
            EquityFragment.VIEW_CONTENT_TYPE_CASE_STUDY -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_case_class, parent, false)
                holder = CaseStudyHolder(view).apply {
                    itemView.setOnClickListener {
                        AllCategoriesActivity.openToType(
                            context,
                            "categories_case_study"
                        )
                    }
                }
            }
            EquityFragment.VIEW_CONTENT_TYPE_EQUITY_TOPIC -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_equity_topic, parent, false)
                holder = EquityTopicHolder(view).apply {
                    itemView.findViewById<TextView>(R.id.more_topic).setOnClickListener {
                        AllCategoriesActivity.openToType(
                            context,
                            "categories_quality_course", -3
                        )
                    }
                }
            }
            EquityFragment.VIEW_CONTENT_TYPE_SMALL_CLASS -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_small_class, parent, false)
                holder = SmallClassHolder(view).apply {
                    itemView.findViewById<TextView>(R.id.more_class).setOnClickListener {
                        EquityClassroomActivity.open(context)
                    }
                }
            }
            EquityFragment.VIEW_CONTENT_TYPE_EQUITY_ANSWER -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_equity_answer, parent, false)
                holder = EquityAnswerHolder(view).apply {
                    itemView.findViewById<TextView>(R.id.more_answer).setOnClickListener {
                        EquityQuestionAndAnswerActivity.open(context)
                    }
                }
            }
            EquityFragment.VIEW_CONTENT_TYPE_LISTEN_EQUITY -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_listen_equity, parent, false)
                holder = ListenEquityHolder(view).apply {
                    itemView.findViewById<TextView>(R.id.more_listen).setOnClickListener {
                        EquityNewsActivity.open(context)
                    }
                }
            }
            EquityFragment.VIEW_CONTENT_TYPE_DAILY_EQUITY -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_daily_equity, parent, false)
                holder = DailyEquityHolder(view).apply {
                    itemView.findViewById<TextView>(R.id.more_daily).setOnClickListener {
                        DailyLearningEquityActivity.open(context)
                    }
                    itemView.findViewById<TextView>(R.id.like).setOnClickListener {
                        // adapterPosition is read when the click happens. getOrNull returns null
                        // both for RecyclerView's NO_POSITION (-1) and for an index past the end
                        // of the list, so such clicks are ignored. Only the first PageInfo of the
                        // section is used.
                        val item = eHomeList?.getOrNull(adapterPosition)
                        item?.let { data ->
                            data.list?.let { list ->
                                if (list.size > 0) {
                                    val page = list[0]
                                    // Posts an EquityActionParams with 0 as its first argument for
                                    // the like button. The share button posts 2. The receiver on
                                    // the event bus is expected to tell the two apart by that
                                    // number.
                                    EventBusUtil.post(
                                        EquityActionParams(
                                            0,
                                            adapterPosition,
                                            pageInfo = page
                                        )
                                    )
                                }
                            }
                        }
                    }
                    itemView.findViewById<TextView>(R.id.share).setOnClickListener {
                        val item = eHomeList?.getOrNull(adapterPosition)
                        item?.let { data ->
                            data.list?.let { list ->
                                if (list.size > 0) {
                                    val page = list[0]
                                    EventBusUtil.post(
                                        EquityActionParams(
                                            2,
                                            adapterPosition,
                                            pageInfo = page
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // Tapping anywhere else on the row opens the detail screen for the id of the
                    // section's first PageInfo. A section with an empty or null list does nothing.
                    itemView.setOnClickListener {
                        val item = eHomeList?.getOrNull(adapterPosition)
                        item?.let { data ->
                            data.list?.let { list ->
                                if (list.size > 0) {
                                    DailyLearnDetailActivity.open(context, list[0].id)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Any contentType without a matching branch gets an empty View. onBindViewHolder
                // has no branch for DefaultHolder, so such rows are never bound.
                holder = DefaultHolder(View(context))
            }
        }
        return holder
    }

    /**
     * Dispatches by holder class rather than by view type. Each bind re-reads eHomeList at the
     * given position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BannerHolder -> holder.bind(position)
            is FunctionHolder -> holder.bind(position)
            is StudyClubHolder -> holder.bind(position)
            is DailyEquityHolder -> holder.bind(position)
            is EquityTopicHolder -> holder.bind(position)
            is EquityAnswerHolder -> holder.bind(position)
            is ListenEquityHolder -> holder.bind(position)
            is SmallClassHolder -> holder.bind(position)
            is CaseStudyHolder -> holder.bind(position)
        }
    }

    override fun getItemCount(): Int {
        eHomeList?.let {
            return it.size
        }
        return 0
    }

    /**
     * Every item must have a non-null contentType. A null item or null contentType throws at the
     * !!. An index outside the list also throws, because get is used here rather than getOrNull.
     */
    override fun getItemViewType(position: Int): Int {
        return eHomeList?.get(position)?.contentType!!
    }

    /**
     * Empties the list without notifying the RecyclerView, so the caller must call a notify method
     * before the next layout pass. Otherwise getItemCount and the positions already shown
     * disagree.
     */
    fun clearData() {
        eHomeList?.let {
            if (it.size > 0) {
                eHomeList?.clear()
            }
        }
    }

    /**
     * Clears the list the adapter holds and then refreshes all rows. If the adapter still holds a
     * list passed to addData, that same list is emptied.
     */
    fun clearAndUpdateData() {
        eHomeList?.let {
            if (it.size > 0) {
                eHomeList?.clear()
            }
        }
        this.notifyDataSetChanged()
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes to it by the caller are visible
     * to the adapter. It also means a later clearData empties the caller's list.
     */
    fun addData(infos: ArrayList<EquityBaseData>) {
        this.eHomeList = infos
        this.notifyDataSetChanged()
    }

    //Banner
    inner class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val homeBannerView: HomeBannerView

        init {
            // Relies on onCreateViewHolder having put the HomeBannerView in the view's tag before
            // this constructor runs. Any other tag throws a ClassCastException.
            homeBannerView = itemView.tag as HomeBannerView
            homeBannerView.setBannerPagerMargin(true)
        }

        /**
         * If the section's list is null or empty, updateData is skipped and the banner keeps
         * whatever it last showed, including data from an earlier bind.
         */
        fun bind(position: Int) {
            val data = eHomeList?.get(position)
            if (data != null) {
                val list = data.list
                if (list != null && list.size > 0) {
                    homeBannerView.updateData(list!!)
                }
            }
        }
    }

    //Function
    inner class FunctionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fills four tiles that share one inner layout with image_label, func_image and fuc_name
         * children. Only the study_club tile shows its label; the other three hide it with GONE.
         * The content is fixed, so position is not used.
         */
        fun bind(position: Int) {
            itemView.findViewById<View>(R.id.study_club)
                .findViewById<ImageView>(R.id.image_label).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.study_club)
                .findViewById<ImageView>(R.id.func_image).setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_equity_huay
                    )
                )
            itemView.findViewById<View>(R.id.study_club)
                .findViewById<TextView>(R.id.fuc_name).text =
                context.resources.getString(R.string.area_student)
            itemView.findViewById<View>(R.id.equity_answer)
                .findViewById<ImageView>(R.id.image_label).visibility = View.GONE
            itemView.findViewById<View>(R.id.equity_answer)
                .findViewById<ImageView>(R.id.func_image).setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_equity_ans
                    )
                )
            itemView.findViewById<View>(R.id.equity_answer)
                .findViewById<TextView>(R.id.fuc_name).text =
                context.resources.getString(R.string.equity_answer)
            itemView.findViewById<View>(R.id.equity_news)
                .findViewById<ImageView>(R.id.image_label).visibility = View.GONE
            itemView.findViewById<View>(R.id.equity_news)
                .findViewById<ImageView>(R.id.func_image).setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_equity_new
                    )
                )
            itemView.findViewById<View>(R.id.equity_news)
                .findViewById<TextView>(R.id.fuc_name).text =
                context.resources.getString(R.string.case_study)
            itemView.findViewById<View>(R.id.equity_class)
                .findViewById<ImageView>(R.id.image_label).visibility = View.GONE
            itemView.findViewById<View>(R.id.equity_class)
                .findViewById<ImageView>(R.id.func_image).setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.icon_equity_room
                    )
                )
            itemView.findViewById<View>(R.id.equity_class)
                .findViewById<TextView>(R.id.fuc_name).text =
                context.resources.getString(R.string.equity_classroom)
        }
    }

    //Study club
    inner class StudyClubHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        RecommendSpecialModule.PopDialogListener {
        val specialView: RecommendSpecialModule

        init {
            // Takes the RecommendSpecialModule from the tag set in onCreateViewHolder and
            // registers this holder as its listener, so dialog requests from the module arrive at
            // popDialog.
            specialView = itemView.tag as RecommendSpecialModule
            specialView.popDialogListener = this
        }

        /**
         * Passes the section's instituteStatus to the module; the section's list is not used for
         * this row type.
         */
        fun bind(position: Int) {
            val data = eHomeList?.get(position)
            if (data != null) {
                specialView.setInstituteContainerMargin()
                specialView.updateInstituteData(data.instituteStatus)
            }
        }

        /**
         * Forwards the requested type unchanged as a PopInstitueParam event for a subscriber on
         * the event bus.
         */
        override fun popDialog(type: Int) {
            EventBusUtil.post(PopInstitueParam(type))
        }
    }

    //每日学习
    inner class DailyEquityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Shows the first PageInfo of the section. The like view displays likeNum as text and is
         * selected only when isLike == 1; for example, isLike 0 leaves it unselected. A null or
         * empty list leaves whatever text an earlier bind set.
         */
        fun bind(position: Int) {
            val item = eHomeList?.get(position)
            item?.let {
                it.list?.let { list ->
                    if (list.size > 0 && (list[0] != null)) {
                        itemView.findViewById<TextView>(R.id.quiz_title).text = list[0].title
                        itemView.findViewById<TextView>(R.id.date).text = list[0].enableTime
                        itemView.findViewById<TextView>(R.id.content).text = list[0].described
                        itemView.findViewById<TextView>(R.id.like).text = list[0].likeNum.toString()
                        itemView.findViewById<TextView>(R.id.like).isSelected = list[0].isLike == 1
                    }
                }
            }
        }
    }

    // Quality Course
    inner class EquityTopicHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Created once per holder and reused by every bind of this holder.
         */
        private var specialCourseAdapter: HomeQualityCourseAdapter = HomeQualityCourseAdapter(
            context, true, true)

        init {
            itemView.findViewById<RecyclerView>(R.id.special_rv).apply {
                layoutManager = LinearLayoutManager(
                    this@EquityHomeAdapter.context, LinearLayoutManager.VERTICAL, false)
                adapter = specialCourseAdapter
            }
        }

        /**
         * Empties the nested adapter without a notify and then hands it the section's list, so the
         * nested rows show only the current section. A null or empty list leaves the previous rows
         * in place.
         */
        fun bind(position: Int) {
            val data = eHomeList?.get(position)
            if (data != null) {
                val list = data.list
                if (list != null && list.size > 0) {
                    specialCourseAdapter.clearDataNoUpdate()
                    specialCourseAdapter.swapData(list)
                }
            }
        }
    }

    // Equity Question Answer
    inner class EquityAnswerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var homeQuestionAnswerAdapter: EquityHomeQuestionAnswerAdapter =
            EquityHomeQuestionAnswerAdapter(context)

        init {
            itemView.findViewById<RecyclerView>(R.id.answer_learn_rv).apply {
                layoutManager = LinearLayoutManager(
                    this@EquityHomeAdapter.context, LinearLayoutManager.VERTICAL, false)
                adapter = homeQuestionAnswerAdapter
            }

        }

        fun bind(position: Int) {
            // Set before the data, so the nested adapter holds the outer row's position whenever
            // it handles its own rows, including when the list turns out to be empty.
            homeQuestionAnswerAdapter.parentPosition = position
            val data = eHomeList?.get(position)
            if (data != null) {
                val list = data.list
                if (list != null && list.size > 0) {
                    homeQuestionAnswerAdapter.clearData()
                    homeQuestionAnswerAdapter.addData(list)
                }
            }
        }
    }

    //Equit News
    inner class ListenEquityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var equityNewsAdapter: HomeEquityNewsAdapter =
            HomeEquityNewsAdapter(context)

        init {
            val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // This row's layout reuses the small_class_rv id for its inner list, which is looked
            // up twice here.
            itemView.findViewById<RecyclerView>(R.id.small_class_rv).layoutManager = manager

            itemView.findViewById<RecyclerView>(R.id.small_class_rv).adapter = equityNewsAdapter
        }

        /**
         * Passes the section's list to the nested news adapter through addData. There is no clear
         * step first, unlike the sibling holders.
         */
        fun bind(position: Int) {
            val data = eHomeList?.get(position)
            if (data != null) {
                val list = data.list
                if (list != null && list.size > 0) {
                    equityNewsAdapter.addData(list)
                }
            }
        }
    }

    //小班课程
    inner class SmallClassHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var smallClassAdapter: KnowledgeManagementAdapter

        init {
            val smallClassRv = itemView.findViewById<RecyclerView>(R.id.small_class_rv)
            // Two-column grid. The decoration map gives 13dp below, 8dp above and 7dp on each side
            // of every cell, converted to whole pixels by truncating getDimension's float.
            val manager = GridLayoutManager(context, 2)
            smallClassRv.layoutManager = manager
            // Decoration
            var decorationDimens: HashMap<String, Int> = HashMap()
            decorationDimens.put(
                "bottom_decoration",
                context.resources.getDimension(R.dimen.dp_13).toInt()
            )
            decorationDimens.put(
                "top_decoration",
                context.resources.getDimension(R.dimen.dp_8).toInt()
            )
            decorationDimens.put(
                "left_decoration",
                context.resources.getDimension(R.dimen.dp_7).toInt()
            )
            decorationDimens.put(
                "right_decoration",
                context.resources.getDimension(R.dimen.dp_7).toInt()
            )
            //Decoration to home module
            smallClassRv.addItemDecoration(SpaceItemDecoration(decorationDimens))
            smallClassAdapter = KnowledgeManagementAdapter(context, true)
            smallClassRv.adapter = smallClassAdapter
        }

        /**
         * Clears the nested adapter and then swaps in the section's list. A null or empty list
         * keeps the previous cells.
         */
        fun bind(position: Int) {
            val data = eHomeList?.get(position)
            if (data != null) {
                val list = data.list
                if (list != null && list.size > 0) {
                    smallClassAdapter.clearData()
                    smallClassAdapter.swapData(list)
                }
            }
        }
    }

    //方案案例
    inner class CaseStudyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var caseListAdapter: CaseListAdapter

        init {
            val caseClassRv = itemView.findViewById<RecyclerView>(R.id.case_class_rv)
            // A one-column grid with spacing of 20dp below and 10dp on each side. There is no top
            // entry, unlike the small class grid.
            val manager = GridLayoutManager(context, 1)
            caseClassRv.layoutManager = manager
            // Decoration
            var decorationDimens: HashMap<String, Int> = HashMap()
            decorationDimens.put(
                "bottom_decoration",
                caseClassRv.resources.getDimension(R.dimen.dp_20).toInt()
            )
            decorationDimens.put(
                "left_decoration",
                caseClassRv.resources.getDimension(R.dimen.dp_10).toInt()
            )
            decorationDimens.put(
                "right_decoration",
                caseClassRv.resources.getDimension(R.dimen.dp_10).toInt()
            )
            //Decoration to home module
            caseClassRv.addItemDecoration(SpaceItemDecoration(decorationDimens))
            caseListAdapter = CaseListAdapter(context, false, false)
            caseClassRv.adapter = caseListAdapter
        }

        /**
         * Same clear-then-swap refresh as the other nested lists. The whole row also opens the
         * case study category through the listener set in onCreateViewHolder.
         */
        fun bind(position: Int) {
            val data = eHomeList?.get(position)
            if (data != null) {
                val list = data.list
                if (list != null && list.size > 0) {
                    caseListAdapter.clearData()
                    caseListAdapter.swapData(list)
                }
            }
        }
    }

    /**
     * Holder for unknown view types; it carries an empty View and nothing is ever bound to it.
     */
    inner class DefaultHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Callback shape with like, quiz and share actions, each given the affected PageInfo and a row
     * position.
     */
    interface OnEquityActionListener {
        fun actionLike(info: PageInfo, position: Int)
        fun actionQuiz(info: PageInfo, position: Int)
        fun actionShare(info: PageInfo, position: Int)
    }
}
