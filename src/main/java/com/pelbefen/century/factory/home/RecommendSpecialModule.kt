/*
 * Builds a home-screen section with a clickable title and a horizontal list of special entries,
 * and both lead into the study-club flow. initView finds the views, styles the title, and sets up
 * the recycler with its adapter and spacing. updateInstituteData stores the institute data and
 * calls setInstituteInfo, which rewrites the title and refills the shared specialInfoList from two
 * resource arrays. The title click and itemClick both check the login and register flags in
 * preferences first. They then open the study-club page when the stored instituteStatus is 1, or
 * otherwise ask popDialogListener for dialog 0. initView must run first, because later steps skip
 * the title view and adapter while they are still null.
 */
package com.pelbefen.century.factory.home

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.adapter.SpecialAdapter
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.factory.HomeViewFactory
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.SpecialInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.HomeTitleView

class RecommendSpecialModule(context: Context) : HomeViewFactory(context),
    SpecialAdapter.OnItemClickedCallback {
    /**
     * Asked for dialog 0 when a logged-in, registered user whose status is not 1 taps the title or
     * an item; while null, those taps do nothing.
     */
    var popDialogListener: PopDialogListener? = null
    private var mSpecialTitleView: HomeTitleView? = null
    private var specialRecycler: RecyclerView? = null
    private var specialAdapter: SpecialAdapter? = null
    /**
     * Reused across updates: setInstituteInfo clears and refills it before passing it to the
     * adapter.
     */
    private var specialInfoList: ArrayList<SpecialInfo> = ArrayList()
    /**
     * Last data given to updateInstituteData; while null, setInstituteInfo does nothing and clicks
     * that pass the login checks end without action.
     */
    private var data: RetTypes.Home.InstituteData? = null
    override fun getLayoutId(): Int = R.layout.layout_special_area

    override fun initView(rootView: View?) {
        rootView?.let {
            mSpecialTitleView = it.findViewById(R.id.home_special_title)
            specialRecycler = it.findViewById(R.id.special_recycler_view)
        }
        mSpecialTitleView?.apply {
            setMore("")
            setOnClickListener {
                // The WeChat flag is checked before the register flag, so a user with neither set
                // goes to the general account screen rather than the phone-login one.
                val registerState = AndroidKit.getIntPreference("register_state", 0)
                val wxLoginState = AndroidKit.getIntPreference("wx_login_state", 0)
                if (wxLoginState == 0) {
                    AccountActivity.open(this@RecommendSpecialModule.context)
                    return@setOnClickListener
                }
                if (registerState == 0) {
                    AccountActivity.openToType(this@RecommendSpecialModule.context, "account_login_phone")
                    return@setOnClickListener
                }
                // With no data stored yet, the click ends here.
                data?.let {
                    if (it.instituteStatus == 1) {
                        //已认证
                        WebActivity.open(this@RecommendSpecialModule.context, Urls.URL_STUDY_CLUB)
                        return@setOnClickListener
                    }
                    popDialogListener?.popDialog(0)
                }
            }
            // Same text, colour and size as the status-0 title set in setInstituteInfo, so the
            // header looks unchanged when status-0 data arrives.
            setTitle(
                "股权研习社 | 认证为示例学员免费学习",
                this@RecommendSpecialModule.context.resources.getColor(R.color.black_24),
                16f
            )
            setTitleTextStyle(Typeface.BOLD)
            configLabel(R.drawable.ic_schoar_img)
        }

        specialRecycler?.let {
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.layoutManager = layoutManager

            // Puts dp_5 of space on the left and right of each item, passed as a map keyed by
            // side.
            it.addItemDecoration(
                SpaceItemDecoration(
                    hashMapOf(
                        "left_decoration" to context.resources.getDimension(R.dimen.dp_5).toInt(),
                        "right_decoration" to context.resources.getDimension(R.dimen.dp_5).toInt()
                    )
                )
            )
            // The module handles item taps itself through itemClick.
            specialAdapter = SpecialAdapter(context).apply {
                callback = this@RecommendSpecialModule
            }
            it.adapter = specialAdapter
        }
    }

    fun performClickStudent() {
    }

    private fun setInstituteInfo() {
        data?.let {
            // Inside this apply, this is the stored real_name string, used both in the certified
            // title and to pick its font size.
            AndroidKit.getStringPreference("real_name", "").apply {
                context.resources.obtainTypedArray(R.array.special_icon)?.let { iconArray ->
                    context.resources.getStringArray(R.array.special_names)?.let { stringArray ->
                        if (it.instituteStatus == 0) {
                            mSpecialTitleView?.setTitle(
                                "股权研习社 | 认证为示例学员免费学习",
                                context.resources.getColor(R.color.black_24),
                                16f
                            )
                        } else {
                            // Shorter names get a larger title font
                            mSpecialTitleView?.setTitle(
                                "股权研习社 | " + this + "学员,欢迎在线学习",
                                context.resources.getColor(R.color.black_24),
                                when (this.length) {
                                    1 -> 17f
                                    2 -> 16f
                                    3 -> 15f
                                    4 -> 14f
                                    else -> 13f
                                }
                            )
                        }
                        // Cleared first so that repeated updates replace the entries instead of
                        // appending to them.
                        specialInfoList.clear()
                        // The icon array's length sets the entry count, so special_names needs at
                        // least as many entries as special_icon.
                        for (i in 0 until iconArray.length()) {
                            specialInfoList.add(
                                SpecialInfo(
                                    if (data?.instituteStatus == 0) 0 else {
                                        AndroidKit.getIntPreference("user_type", -1)
                                        1
                                    }, stringArray[i],
                                    iconArray.getDrawable(i) as Drawable
                                )
                            )
                        }
                        // Skipped when initView has not yet created the adapter; the list is still
                        // rebuilt.
                        specialAdapter?.swapData(specialInfoList)
                    }
                    // A TypedArray has to be recycled after use; this runs only when the icon
                    // array was obtained.
                    iconArray.recycle()
                }
            }
        }
    }

    override fun itemClick(position: Int, specialInfo: SpecialInfo?) {
        val registerState = AndroidKit.getIntPreference("register_state", 0)
        val wxLoginState = AndroidKit.getIntPreference("wx_login_state", 0)
        if (wxLoginState == 0) {
            AccountActivity.open(context)
            return
        }
        if (registerState == 0) {
            AccountActivity.openToType(context, "account_login_phone")
            return
        }
        // Saved after the login checks but before the data check, so a tap still records its
        // position when no data is stored.
        AndroidKit.setPreference("jump_position", position)
        data?.let {
            if (it.instituteStatus == 1) {
                //已认证
                WebActivity.open(context, Urls.URL_STUDY_CLUB)
                return
            }
            popDialogListener?.popDialog(0)
        }
    }

    /**
     * Insets the whole module by dp_15 on each side, in line with the banner above it. Needs the
     * layout params its container gave the root view.
     */
    fun setInstituteContainerMargin() {
        (mRootView?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            val margin = context.resources.getDimension(R.dimen.dp_15).toInt()
            it.leftMargin = margin
            it.rightMargin = margin
            // Assigning the params back makes the view request a new layout, so the changed
            // margins take effect.
            mRootView?.layoutParams = it
        }
    }

    fun updateInstituteData(instituteData: RetTypes.Home.InstituteData) {
        // Stored before setInstituteInfo runs, because that method and both click handlers read
        // this field.
        this.data = instituteData
        setInstituteInfo()
    }


    /**
     * For callers that know only the certification status; the other statuses read as 0.
     */
    fun updateInstituteData(instituteStatus: Int) {
        // Creates a new InstituteData with only instituteStatus set and sends it through the main
        // overload.
        updateInstituteData(RetTypes.Home.InstituteData().also { it.instituteStatus = instituteStatus })
    }

    /**
     * Implemented by the host to show a dialog; this module only passes type 0.
     */
    interface PopDialogListener {
        fun popDialog(type: Int)
    }
}
