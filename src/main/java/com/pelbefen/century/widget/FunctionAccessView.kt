/*
 * Builds a row of eight shortcut entries from one inflated layout, fills each with a default icon
 * and string in init, and routes taps to activities through onClick. Two entries first go through
 * checkLoginOrBind, which may open a login or phone-binding screen and record an access_point
 * preference instead of continuing. Server data pushed through updateLabelData later rewrites the
 * tag, icon and name of the first four entries, using setImageNetUrl, setTagVisible and
 * setTitleName for the per-view work. Every lateinit view field is assigned in init, so the other
 * methods rely on construction having finished.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.EquityActivity
import com.pelbefen.century.activity.LiveListActivity
import com.pelbefen.century.activity.LoginActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.ViewUtil

class FunctionAccessView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener{
    /**
     * Read once at construction, so the margins below don't follow later width changes. For a 1080
     * px screen, 1080 * 0.09F = 97.2, which toInt truncates to 97 px.
     */
    protected val screenWidth: Int = DeviceUtil.getScreenWidth(context)
    /**
     * Each entry has a container plus an icon and a name found inside it. The first four also have
     * a tag view, which is looked up from the root rather than from the container.
     */
    private lateinit var equityView: View
    private lateinit var equityIcon: ImageView
    private lateinit var equityName: TextView
    private lateinit var tagMember: TextView
    private lateinit var memberView: View
    private lateinit var memberIcon: ImageView
    private lateinit var memberName: TextView
    private lateinit var tagEquity: TextView
    private lateinit var campView: View
    private lateinit var campIcon: ImageView
    private lateinit var campName: TextView
    private lateinit var tagCamp: TextView
    private lateinit var liveView: View
    private lateinit var liveIcon: ImageView
    private lateinit var liveName: TextView
    private lateinit var tagLive: TextView
    private lateinit var newsView: View
    private lateinit var newsIcon: ImageView
    private lateinit var newsName: TextView
    private lateinit var classView: View
    private lateinit var classIcon: ImageView
    private lateinit var className: TextView
    private lateinit var listenView: View
    private lateinit var listenIcon: ImageView
    private lateinit var listenName: TextView
    private lateinit var caseView: View
    private lateinit var caseIcon: ImageView
    private lateinit var caseName: TextView

    init {
        // With attachToRoot true, inflate returns this view itself, so rootView is this layout and
        // findViewById searches the whole inflated tree.
        val rootView: View = LayoutInflater.from(context).inflate(R.layout.layout_func_access_view,this,true)
        equityView = rootView.findViewById(R.id.func_equity)
        // Icon and name are searched inside the entry's container because several entries reuse
        // the same func_icon and func_name ids. Searching from the root would only find the first
        // match.
        equityIcon = equityView.findViewById(R.id.func_icon)
        equityName = equityView.findViewById(R.id.func_name)
        equityName.text = resources.getString(R.string.equity_research_institute)
        equityIcon.setImageDrawable(context.resources.getDrawable(R.drawable.icon_function_equity))

        // The tag_top view is kept in tagMember, and updateLabelData feeds it from index 1.
        tagMember = rootView.findViewById(R.id.tag_top)
        memberView = rootView.findViewById(R.id.func_manage)
        // The cast requires func_manage's parent in the layout to be a RelativeLayout, or
        // construction throws ClassCastException. The member entry gets 9% of the screen width as
        // margin on both sides.
        var memberParams: RelativeLayout.LayoutParams = memberView.layoutParams as RelativeLayout.LayoutParams
        memberParams.leftMargin = (screenWidth * 0.09F).toInt()
        memberParams.rightMargin = (screenWidth * 0.09F).toInt()
        // Assigning layoutParams back triggers a layout request, so the changed margins take
        // effect.
        memberView.layoutParams = memberParams

        memberIcon = memberView.findViewById(R.id.func_icon)
        memberName = memberView.findViewById(R.id.func_name)
        memberIcon.setImageDrawable(context.resources.getDrawable(R.drawable.icon_function_member))
        memberName.text = resources.getString(R.string.member_area)

        tagEquity = rootView.findViewById(R.id.tag_equity)
        campView = rootView.findViewById(R.id.func_camp)
        val campParams: RelativeLayout.LayoutParams = campView.layoutParams as RelativeLayout.LayoutParams
        // The camp entry gets only a right margin of the same 9% width.
        campParams.rightMargin = (screenWidth * 0.09F).toInt()
        campView.layoutParams = campParams

        campIcon = campView.findViewById(R.id.func_icon)
        campName = campView.findViewById(R.id.func_name)
        campIcon.setImageDrawable(context.resources.getDrawable(R.drawable.icon_function_camp))
        campName.text = resources.getString(R.string.power_training_camp)

        tagCamp = rootView.findViewById(R.id.tag_camp)
        liveView = rootView.findViewById(R.id.func_live)
        liveIcon = liveView.findViewById(R.id.func_icon)
        liveName = liveView.findViewById(R.id.func_name)
        liveIcon.setImageDrawable(context.resources.getDrawable(R.drawable.icon_function_live))
        liveName.text = resources.getString(R.string.title_live)
        tagLive = rootView.findViewById(R.id.tag_live)

        // These four entries use ids spelled with the fuc_ prefix, and the onClick branches match
        // those exact ids.
        newsView = rootView.findViewById(R.id.fuc_news)
        newsIcon = newsView.findViewById(androidx.media.R.id.icon)
        newsName = newsView.findViewById(com.easefun.polyv.linkmic.R.id.name)
        newsName.text = resources.getString(R.string.listen_business_vision)
        newsIcon.setImageDrawable(context.resources.getDrawable(R.drawable.ic_vision_daily))

        classView = rootView.findViewById(R.id.fuc_class)
        classIcon = classView.findViewById(androidx.media.R.id.icon)
        className = classView.findViewById(com.easefun.polyv.linkmic.R.id.name)
        classIcon.setImageDrawable(context.resources.getDrawable(R.drawable.daily_pic))
        className.text = resources.getString(R.string.manage_small_class)

        listenView = rootView.findViewById(R.id.fuc_listen)
        listenIcon = listenView.findViewById(androidx.media.R.id.icon)
        listenName = listenView.findViewById(com.easefun.polyv.linkmic.R.id.name)
        listenIcon.setImageDrawable(context.resources.getDrawable(R.drawable.ic_listen_book))
        listenName.text = resources.getString(R.string.month_listen_book)

        caseView = rootView.findViewById(R.id.fuc_case)
        caseIcon = caseView.findViewById(androidx.media.R.id.icon)
        caseName = caseView.findViewById(com.easefun.polyv.linkmic.R.id.name)
        caseIcon.setImageDrawable(context.resources.getDrawable(R.drawable.ic_case_study))
        caseName.text = resources.getString(R.string.case_study)

        // All eight containers share this view as their listener, and onClick tells them apart by
        // view id.
        equityView.setOnClickListener(this)
        memberView.setOnClickListener(this)
        campView.setOnClickListener(this)
        liveView.setOnClickListener(this)
        newsView.setOnClickListener(this)
        classView.setOnClickListener(this)
        listenView.setOnClickListener(this)
        caseView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, just like an unknown id, so the
        // tap does nothing.
        when (view?.id) {
            // Only equity and member are gated by checkLoginOrBind. They pass false, so
            // access_point is stored as 0. The other items open without a login check.
            R.id.func_equity -> if (checkLoginOrBind(false)) {
                EquityActivity.open(context)
            }
            R.id.func_manage -> if (checkLoginOrBind(false)) {
                WebActivity.open(
                    context,
                    Urls.URL_MEMBER_ONLY_ALL
                )
            }
            // Each category entry passes a key string and a label constant to
            // AllCategoriesActivity to choose which list it opens.
            R.id.func_camp -> AllCategoriesActivity.openToType(
                context, "categories_quality_course", AllCategoriesActivity.LABEL_ALL
            )
            R.id.func_live -> LiveListActivity.open(context)
            R.id.fuc_news -> {
                // Both preferences are written on every tap and before the activity is started, so
                // the new values are already stored when it launches.
                AndroidKit.setPreference("app_audio", 0)
                AndroidKit.setPreference("play_type", 3)
                AllCategoriesActivity.openToType(
                    context, "categories_vision_today", AllCategoriesActivity.LABEL_RECOMMEND
                )
            }
            R.id.fuc_class -> AllCategoriesActivity.openToType(
                context,
                "categories_hot_spot",
                AllCategoriesActivity.LABEL_ALL
            )
            R.id.fuc_listen -> AllCategoriesActivity.openToType(
                context, "categories_weekly_listen_book", AllCategoriesActivity.LABEL_ALL
            )
            R.id.fuc_case -> AllCategoriesActivity.openToType(
                context, "categories_case_study", AllCategoriesActivity.LABEL_ALL
            )
        }
    }

    /**
     * Checks run in order. If hasWxBind fails, the login screen opens. Otherwise, if hasRegister
     * fails, the phone-binding screen opens. Either failure writes access_point (2 for the default
     * true, 0 for false) and returns false. Only when both checks pass does it return true, with
     * no side effects. For example, hasWxBind true and hasRegister false opens account_bind_phone
     * and returns false.
     */
    fun checkLoginOrBind(isResourceOpt: Boolean = true): Boolean {
        return if (!ViewUtil.hasWxBind()) {
            LoginActivity.open(context)
            if (isResourceOpt) {
                AndroidKit.setPreference("access_point", 2)
            } else {
                AndroidKit.setPreference("access_point", 0)
            }
            false
        } else if (!ViewUtil.hasRegister()) {
            AccountActivity.openToType(context, "account_bind_phone")
            if (isResourceOpt) {
                AndroidKit.setPreference("access_point", 2)
            } else {
                AndroidKit.setPreference("access_point", 0)
            }
            false
        } else {
            true
        }
    }

    /**
     * Applies server labels by position: entry 0 to equity, 1 to member, 2 to camp, 3 to live.
     * Entries past the fourth are ignored, and an empty or shorter list leaves the remaining items
     * as they are. The tag is always updated, but icon and name are replaced only when non-empty,
     * so the defaults set in init stay otherwise.
     */
    fun updateLabelData(labelInfos: ArrayList<LabelInfo>) {
        // withIndex pairs each label with its position. The when below has no else branch, which
        // is why indices from 4 up fall through untouched.
        for ((i, labelInfo) in labelInfos.withIndex()) {
            when (i) {
                0 -> {
                    // Index 0 drives the tag_equity view, and index 1 below drives the tag_top
                    // view held in tagMember.
                    setTagVisible(tagEquity, labelInfo.tagged)
                    if (!TextUtils.isEmpty(labelInfo.cover)) {
                        setImageNetUrl(equityIcon, labelInfo.cover)
                    }
                    if (!TextUtils.isEmpty(labelInfo.name)) {
                        setTitleName(equityName, labelInfo.name)
                    }
                }
                1 -> {
                    setTagVisible(tagMember, labelInfo.tagged)
                    if (!TextUtils.isEmpty(labelInfo.cover)) {
                        setImageNetUrl(memberIcon, labelInfo.cover)
                    }
                    if (!TextUtils.isEmpty(labelInfo.name)) {
                        setTitleName(memberName, labelInfo.name)
                    }
                }
                2 -> {
                    setTagVisible(tagCamp, labelInfo.tagged)
                    if (!TextUtils.isEmpty(labelInfo.cover)) {
                        setImageNetUrl(campIcon, labelInfo.cover)
                    }
                    if (!TextUtils.isEmpty(labelInfo.name)) {
                        setTitleName(campName, labelInfo.name)
                    }
                }
                // Index 3 is the last position handled. The live entry's tag lives outside its
                // container, like the other three.
                3-> {
                    setTagVisible(tagLive, labelInfo.tagged)
                    if (!TextUtils.isEmpty(labelInfo.cover)) {
                        setImageNetUrl(liveIcon, labelInfo.cover)
                    }
                    if (!TextUtils.isEmpty(labelInfo.name)) {
                        setTitleName(liveName, labelInfo.name)
                    }
                }
            }
        }
    }

    /**
     * The check is a case-sensitive substring test anywhere in the URL. "a.gif?w=1" takes the GIF
     * loader, while "a.GIF" and "a.png" take the static loader.
     */
    fun setImageNetUrl(targetView: ImageView, imgUrl: String) {
        if (imgUrl.contains(".gif")) {
            ImageUtil.setNetGifImage(context, null, null, targetView, imgUrl, -1)
        } else {
            ImageUtil.setImage(context, null, null, targetView, imgUrl)
        }
    }

    /**
     * A null or empty tag hides the view. The old text stays but is hidden. INVISIBLE rather than
     * GONE keeps the tag's space, so the row layout does not shift when tags come and go.
     */
    fun setTagVisible(targetView: TextView, tagged: String?) {
        if (!TextUtils.isEmpty(tagged)) {
            targetView.text = tagged
            targetView.visibility = View.VISIBLE
        } else targetView.visibility = View.INVISIBLE
    }

    /**
     * A null content shows empty text in a TextView. updateLabelData only calls this with
     * non-empty names, so the default string from init otherwise stays.
     */
    fun setTitleName(targetView: TextView, content: String?) {
        targetView.text = content
    }
}
