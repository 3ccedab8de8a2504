/*
 * Builds the "mine" profile tab: it wires every button to a web page or activity, fades in a title
 * bar as the page scrolls, and fills the header, counters and identity label from server
 * responses. onResume calls loadMineData, which issues four requests and keeps each returned Call
 * in a field. Each @Subscribe handler acts on a response only when needHandle accepts the matching
 * stored Call, then clears that field. The user-info handler caches userInfo and userDetail and
 * only then requests member status, whose handler reads the cached nickname. The click listeners
 * read that cached state to choose between opening a page, the login screen or a tip dialog.
 */
package com.pelbefen.century.fragment

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.HelpCenterActivity
import com.pelbefen.century.activity.SettingActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MineTipDialog
import com.pelbefen.century.helper.AppState
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.SystemUserInfo
import com.pelbefen.century.model.TypeParam
import com.pelbefen.century.model.UpdateSelectedModule
import com.pelbefen.century.model.UserDetailInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.TimeUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class MineFragment : BaseFragment() {
    /**
     * Looked up once in initView; its scroll listener drives the alpha of the title bar.
     */
    private var mineScrollView: NestedScrollView? = null
    /**
     * Last user-info response. The mine_auth click rule and the member-status handler read it, and
     * it stays null until the first response arrives.
     */
    private var userInfo: RetTypes.User.UserInfo? = null
    /**
     * Pending request handles, set by loadMineData or the user-info handler. Each handler passes
     * its own field to needHandle and nulls it after a response is accepted.
     */
    private var warnBubbleCall: Call<String>? = null
    private var productCountCall : Call<String>? = null
    private var countInfoCall : Call<String>? = null
    /**
     * Copied from userInfo.userDetail in setUserInfo; hasInstituteStatus reads it to gate the five
     * school-record buttons.
     */
    private var userDetail :UserDetailInfo ?= null
    private var memberCall :Call<String>? = null
    /**
     * Turns a user type into the first part of the identity label. Types 1 to 4 get their own
     * labels, and every other value, 5 included, falls to the else label, which the type list near
     * the roleShow branch gives for 5. No branch returns an empty string.
     */
    fun getUserIdentify(type:Int):String{
        return when(type){
            1-> "远航学员"
            2-> "内部用户"
            3->"代理商"
            4->"讲师"
            else->"联盟商"
        }
    }

    /**
     * Runs once per view. It sets up the scroll fade and registers every click listener; none of
     * them loads data, because loading happens in onResume.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // The fade distance in pixels. It stays a Float, so the division below is fractional and
        // not integer division.
        val titleBarHeight = resources.getDimension(R.dimen.dp_46)
        mineScrollView = viewHelper?.getView<NestedScrollView>(R.id.mine_scroll)
        mineScrollView?.setOnScrollChangeListener(object :NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                scrollView: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // At the top the bar is hidden. Within the bar's height the alpha grows in step
                // with the scroll. For example, if dp_46 resolves to 138 px, scrollY 69 gives
                // fraction 0.5 and alpha 127. Past that height the bar is fully opaque white.
                if(scrollY<=0){
                    requireView().findViewById<LinearLayout>(R.id.title).visibility=View.GONE
                    requireView().findViewById<LinearLayout>(R.id.title).setBackgroundColor(Color.argb((0), 255,255,255))
                }else if(scrollY in 1..titleBarHeight.toInt()){
                    requireView().findViewById<LinearLayout>(R.id.title).visibility=View.VISIBLE
                    val fraction = scrollY / titleBarHeight
                    val alpha = (255 * fraction).toInt()
                    requireView().findViewById<LinearLayout>(R.id.title).setBackgroundColor(Color.argb((alpha), 255,255,255))
                }else{requireView().findViewById<LinearLayout>(R.id.title).visibility=View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.title).setBackgroundColor(Color.argb((255), 255,255,255))
                }
            }

        })
        // Every listener below checks AntiShakeUtil.isInvalidClick on its own view first, and a
        // rejected tap returns before any navigation.
        viewHelper?.setClick(R.id.mine_image, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.mine_image)!!)) return@OnClickListener
            //打开个人信息页面
            if (AppState.Account.hasLogined()) {
                // Logged-in users get the personal-info web page, and everyone else is sent to
                // AccountActivity to log in.
                WebActivity.open(context!!, Urls.URL_MINE_Personal)
            } else {
                AccountActivity.open(context!!)
            }
        })

        viewHelper?.setClick(R.id.mine_auth, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.mine_auth)!!)) return@OnClickListener
            //身份认证
            if (AppState.Account.hasLogined()) {
                 // && binds tighter than ||. The page opens when the user has no doubleRole and is
                 // type 1, 3 or 5, or when authStatus is 0 or 3. For example, type 1 with
                 // authStatus 1 and an empty doubleRole opens it. While userInfo is null every
                 // comparison is false, so the tap does nothing.
                 if(TextUtils.isEmpty(userInfo?.doubleRole)&&(userInfo?.type==1||userInfo?.type==3||userInfo?.type==5)||userInfo?.authStatus==0||userInfo?.authStatus==3) {
                     WebActivity.open(context!!, Urls.URL_MINE_AUTHEN)
                 }

            } else {
                AccountActivity.open(context!!)
            }
        })
        viewHelper?.setClick(R.id.scholar_member, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.scholar_member)!!)) return@OnClickListener
            //按当前显示的文字打开认证信息或学员信息
            val s = requireView().findViewById<TextView>(R.id.scholar_info).text.toString()
            val url = when(s.trim()){
                "认证信息"->Urls.URL_MINE_STUDENT
                "学员信息"->Urls.URL_MINE_STUDENT_SUCCESS
                else->""
            }
            WebActivity.open(context!!, url)
        })
        viewHelper?.setClick(R.id.business_member, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.business_member)!!)) return@OnClickListener
            //员工福利
            WebActivity.open(context!!, Urls.URL_MINE_STAFF_BUSINESS)
        })
        viewHelper?.setClick(R.id.mine_note, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.mine_note)!!)) return@OnClickListener
            if(AppState.Account.hasLogined()) {
                WebActivity.open(context!!, Urls.URL_MINE_MEMBER_CENTER)
            }else{
                AccountActivity.open(context!!)
            }
        })

        // The three setTextViewDrawableTop calls size their icons to an 18dp square before the
        // drawable is attached.
        viewHelper?.setTextViewDrawableTop(R.id.mine_msg,resources.getDimension(R.dimen.dp_18).toInt(),resources.getDimension(R.dimen.dp_18).toInt(),resources.getDrawable(R.drawable.ic_msg_brown))
        viewHelper?.setClick(R.id.fl_message, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_message)!!)) return@OnClickListener
            //我的消息
            WebActivity.open(context!!, Urls.URL_MINE_RECORD_NEWS)

        })
        ImageUtil.setNormalGifImage(null, null, this,viewHelper?.getView<ImageView>(R.id.sign_gif), R.drawable.sign_in, -1)
        viewHelper?.setClick(R.id.fl_sign, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_sign)!!)) return@OnClickListener
            //签到
            WebActivity.open(context!!, Urls.URL_MINE_SIGN_IN)
        })
        viewHelper?.setTextViewDrawableTop(R.id.mine_service,resources.getDimension(R.dimen.dp_18).toInt(),resources.getDimension(R.dimen.dp_18).toInt(),resources.getDrawable(R.drawable.ic_service))
        viewHelper?.setClick(R.id.mine_service, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.mine_service)!!)) return@OnClickListener
            //获取帮助
            WebActivity.open(context!!, Urls.URL_FIND_SERVICE)

        })
        viewHelper?.setTextViewDrawableTop(R.id.mine_setting,resources.getDimension(R.dimen.dp_18).toInt(),resources.getDimension(R.dimen.dp_18).toInt(),resources.getDrawable(R.drawable.ic_msetting))
        viewHelper?.setClick(R.id.mine_setting, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.mine_setting)!!)) return@OnClickListener
            //系统设置
            SettingActivity.open(context!!)

        })
        viewHelper?.setClick(R.id.fl_contact_us, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_contact_us)!!)) return@OnClickListener
            //联系客服
            WebActivity.open(context!!, Urls.URL_MINE_CHAT)
        })
        viewHelper?.setClick(R.id.fl_help_center, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_help_center)!!)) return@OnClickListener
            //帮助中心
            HelpCenterActivity.open(context!!)

        })
        viewHelper?.setClick(R.id.fl_lecturer_cooperation, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_lecturer_cooperation)!!)) return@OnClickListener
            //讲师合作
            WebActivity.open(context!!, Urls.URL_MINE_TEACH_COOPERATION)

        })
        viewHelper?.setClick(R.id.iv_affiliate, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.iv_affiliate)!!)) return@OnClickListener
            //联盟商合作
            WebActivity.open(context!!, Urls.URL_MINE_ALLIANCE_BUSINESS)

        })

        viewHelper?.setClick(R.id.fl_mine_note, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_mine_note)!!)) return@OnClickListener
            //课程笔记
            WebActivity.open(context!!, Urls.URL_MINE_COURSE_NOTE)
        })
        viewHelper?.setClick(R.id.action_scholarship, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.action_scholarship)!!)) return@OnClickListener
            //奖学金
            WebActivity.open(context!!, Urls.URL_MINE_SCHOLAR_SHIP)
        })
        viewHelper?.setClick(R.id.fl_mine_task, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_mine_task)!!)) return@OnClickListener
            //我的作业
            WebActivity.open(context!!, Urls.URL_MINE_HOME_WORK)
        })
        viewHelper?.setClick(R.id.action_purchased, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.action_purchased)!!)) return@OnClickListener
            //已购卡券
            WebActivity.open(context!!, Urls.URL_MINE_CARD_STOCK)
        })
        viewHelper?.setClick(R.id.action_collection, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.action_collection)!!)) return@OnClickListener
            //我的收藏
            WebActivity.open(context!!, Urls.URL_MINE_VIP_CONSUMPTION + "/0")
        })
        viewHelper?.setClick(R.id.action_integration, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.action_integration)!!)) return@OnClickListener
            //我的积分
            WebActivity.open(context!!, Urls.URL_MINE_INTEGRAL_CONTENT)
        })
        viewHelper?.setClick(R.id.btn_course_order, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_course_order)!!)) return@OnClickListener
            //课程订单
            WebActivity.open(context!!, Urls.URL_MINE_COURSE_ORDER + "/0")
        })
        viewHelper?.setClick(R.id.fl_wait_class, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.fl_wait_class)!!)) return@OnClickListener
            //待开课
            WebActivity.open(context!!, Urls.URL_MINE_COURSE_ORDER + "/1")
        })
        viewHelper?.setClick(R.id.btn_check_in, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_check_in)!!)) return@OnClickListener
            //报到缴费
            WebActivity.open(context!!, Urls.URL_MINE_COURSE_ORDER + "/3")
        })
        viewHelper?.setClick(R.id.btn_take_class, View.OnClickListener {
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_take_class)!!)) return@OnClickListener
            //进入课堂
            WebActivity.open(context!!, Urls.URL_MINE_COURSE_ORDER + "/4")
        })
        // The five school-record buttons share one rule. When hasInstituteStatus is true they open
        // their page; otherwise, including before user info has loaded, they show MineTipDialog.
        viewHelper?.setClick(R.id.btn_admission_notice,View.OnClickListener{
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_admission_notice)!!)) return@OnClickListener
            //入学通知书
            if(hasInstituteStatus()) {
                WebActivity.open(context!!, Urls.URL_MINE_SCHOOL_ENTER_STATE)
            }else{
                showTipDialog()

            }
        })
        viewHelper?.setClick(R.id.btn_school_roll,View.OnClickListener{
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_school_roll)!!)) return@OnClickListener
            //学籍信息
            if(hasInstituteStatus()) {
                WebActivity.open(context!!, Urls.URL_MINE_COMPANY_INFO)
            }else{
                showTipDialog()
            }
        })
        viewHelper?.setClick(R.id.btn_learn_progress,View.OnClickListener{
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_learn_progress)!!)) return@OnClickListener
            //学习进度
            if(hasInstituteStatus()) {
                WebActivity.open(context!!, Urls.URL_MINE_MY_LEARN)
            }else{
                showTipDialog()
            }
        })
        viewHelper?.setClick(R.id.btn_after_school_exam,View.OnClickListener{
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_after_school_exam)!!)) return@OnClickListener
            //课后考试
            if(hasInstituteStatus()) {
                WebActivity.open(context!!, Urls.URL_MINE_AFTER_EXAM)
            }else{
                showTipDialog()
            }
        })
        viewHelper?.setClick(R.id.btn_diploma,View.OnClickListener{
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.btn_diploma)!!)) return@OnClickListener
            //毕业证书
            if(hasInstituteStatus()) {
                WebActivity.open(context!!, Urls.URL_MINE_GRADUATE_ENTER_STATE)
            }else{
                showTipDialog()
            }
        })
        viewHelper?.setClick(R.id.rl_friend_experience,View.OnClickListener{
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.rl_friend_experience)!!)) return@OnClickListener
            //邀友听课
            WebActivity.open(context!!, Urls.URL_MINE_INVITATION + "/0")
        })
        viewHelper?.setClick(R.id.rl_friend_join,View.OnClickListener{
            if (AntiShakeUtil.isInvalidClick(viewHelper?.getView<View>(R.id.rl_friend_join)!!)) return@OnClickListener
            //邀友报班
            WebActivity.open(context!!, Urls.URL_MINE_INVITATION + "/1")
        })

    }
    /**
     * setCompoundDrawables draws a drawable using only the bounds already set on it, so a 26dp
     * square is set here first.
     */
    private fun setImageDrawableSize(view: TextView, drawableId: Int) {
        val drawable = resources.getDrawable(drawableId)
        drawable.bounds = Rect(0, 0, resources.getDimension(R.dimen.dp_26).toInt(), resources.getDimension(R.dimen.dp_26).toInt())
        view.setCompoundDrawables(null, drawable, null, null)
    }
    /**
     * Casts the host activity to BaseActivity, so the fragment has to be hosted by one for the
     * dialog to show. The isShow check returns early when this new instance already reports itself
     * shown.
     */
    private fun showTipDialog(){
        val mineTipDialog = MineTipDialog()
        if (mineTipDialog.isShow()) return
        mineTipDialog.show(activity as BaseActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_mine
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus()
    }
    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the header and counters after the user returns from
        // any page opened above.
        loadMineData()

    }

    /**
     * The four requests run independently, and their responses may arrive in any order. The
     * member-status request is not sent here; the user-info handler issues it once userInfo is
     * set.
     */
    private fun loadMineData(){
        mCall = Requestor.Account.getUserInfo("sys/user/get")
        countInfoCall = Requestor.Account.getCountInfo("sys/user/get/countInfo")
        productCountCall = Requestor.Account.getProductCountInfo("sys/user/productInfoCount")
        warnBubbleCall = Requestor.Account.getWarnBubble("sys/user/warnBubble")
    }

    /**
     * False while no user info has arrived, and otherwise true only when instituteStatus equals 1.
     */
    private fun hasInstituteStatus() = userDetail != null && userDetail?.instituteStatus==1

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.UserInfo) {
        // Responses whose needHandle check fails against mCall are ignored. Clearing mCall
        // afterwards makes the handler act at most once per request.
        if (!ret.needHandle(mCall)) return

        mCall = null
        userInfo = ret
        setUserInfo(ret)
        // Order matters here: userInfo is assigned before the member request is issued, because
        // the member-status handler builds its text from userInfo.nickName.
        FunctorHelper.saveUserPreference(ret)
        memberCall = Requestor.Member.getMemberStatusInfo("cont/user/rights/get/super")
        // mIsDataLoaded is inherited; every handler in this class sets it once its response is
        // applied.
        mIsDataLoaded = true
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.CountModel) {
        if (!ret.needHandle(countInfoCall)) return

        countInfoCall = null
        setCountInfo(ret)
        mIsDataLoaded = true
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.ProductCountModel) {
        if (!ret.needHandle(productCountCall)) return
        productCountCall = null
        setProductCountInfo(ret)
        mIsDataLoaded = true
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleClickUpdate(selectedModule: UpdateSelectedModule) {
        // Only an event whose position equals 3 triggers a reload; every other position is
        // ignored.
        if(selectedModule.position==3){
            loadMineData()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.WarnBubbleModel) {
        if (!ret.needHandle(warnBubbleCall)) return
        warnBubbleCall = null
        // A msgIsRead value of 0 hides the red dot on the message entry, and any other value shows
        // it.
        if(ret.msgIsRead==0){
            requireView().findViewById<View>(R.id.red_dot).visibility=View.GONE
        }else {
            requireView().findViewById<View>(R.id.red_dot).visibility=View.VISIBLE
        }
        mIsDataLoaded = true
    }

    private fun setProductCountInfo(ret : RetTypes.User.ProductCountModel) {
        // A count of 0 hides the badge. A count such as 5 shows the badge with the text "5".
        if(ret.enabledAmount==0){
            requireView().findViewById<TextView>(R.id.count).visibility=View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.count).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.count).text=ret.enabledAmount.toString()
        }
    }
    private fun setCountInfo(ret : RetTypes.User.CountModel) {
        // Fields are paired as follows: note_count shows noteCount, purchased_count shows
        // cardCount, and collection_count shows buyCount.
        requireView().findViewById<TextView>(R.id.note_count).text=ret.noteCount.toString()
        requireView().findViewById<TextView>(R.id.purchased_count).text=ret.cardCount.toString()
        requireView().findViewById<TextView>(R.id.collection_count).text=ret.buyCount.toString()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Member.MemberStatusInfo) {
        // This handler runs after setUserInfo, because its request is sent from the user-info
        // handler, so its mine_type text replaces the outLevel label set there. memberCall is not
        // cleared after handling.
        if (!ret.needHandle(memberCall)) return
        // Three cases. An empty expiry shows the guest text and the open-membership button. If
        // isInsideMember is true, the VIP text and expiry date are shown. Otherwise the
        // expired-membership text is shown and the label is emptied.
        if(TextUtils.isEmpty(ret.expiryEndTime)){
            requireView().findViewById<TextView>(R.id.mine_type).text="${ userInfo?.nickName}  游客"
            requireView().findViewById<TextView>(R.id.mine_label).text="开通VIP会员，尊享会员权益免费学习特权"
            requireView().findViewById<TextView>(R.id.mine_auth_go).text="开通会员"
        }else if(ret.isInsideMember()){
            requireView().findViewById<TextView>(R.id.mine_type).text="${userInfo?.nickName}  VIP"
            requireView().findViewById<TextView>(R.id.mine_label).text="VIP会员有效期：${ret.expiryEndTime}"
            // A dateDiff2 result of 30 or less, say 12, shows the renew button, and 31 or more
            // shows the view-benefits button.
            if(TimeUtil.dateDiff2(ret.expiryEndTime)<=30){
                requireView().findViewById<TextView>(R.id.mine_auth_go).text="立即续费"
            }else{
                requireView().findViewById<TextView>(R.id.mine_auth_go).text="查看权益"
            }

        }else{
            requireView().findViewById<TextView>(R.id.mine_auth_go).text="立即续费"
            requireView().findViewById<TextView>(R.id.mine_type).text="你的VIP会员已到期"
            requireView().findViewById<TextView>(R.id.mine_label).text=""
        }
    }


    /**
     * Does nothing for null. It stores userDetail for hasInstituteStatus, then sets the header,
     * avatar, money and points, and finally the identity area, chosen by authStatus: 0, 1, or any
     * other value.
     */
    private fun setUserInfo(userInfo:RetTypes.User.UserInfo?){
        if(userInfo != null) {
            userDetail = userInfo.userDetail
            // outLevel 0 or 1 adds the guest suffix and 4 adds the VIP suffix. Any other value
            // leaves mine_type as it was.
            when(userInfo.outLevel){
                0,1->requireView().findViewById<TextView>(R.id.mine_type).text="${userInfo.nickName}  游客"
                4->requireView().findViewById<TextView>(R.id.mine_type).text="${userInfo.nickName}  VIP"
            }
            ImageUtil.setCircleImage(null,null,this, requireView().findViewById<ImageView>(R.id.mine_image),
                ImageUtil.handleUrl(userInfo.headImgUrl, ImageUtil.ImageType.SMALL),
                R.drawable.ic_default_man)
            requireView().findViewById<TextView>(R.id.mine_name).text=userInfo.nickName
            requireView().findViewById<TextView>(R.id.scholarship_count).text=userInfo.money.toString()
            requireView().findViewById<TextView>(R.id.integration_count).text=userInfo.points.toString()
            // authStatus 0 invites authentication. The else branch (for example 3) invites
            // re-authentication and relabels scholar_info to "认证信息", which the scholar_member
            // click maps to the student URL. Both of these keep mine_auth enabled with the arrow
            // icon.
            when(userInfo.authStatus){
                0-> {
                    setMineAuthDrawable(true)
                    requireView().findViewById<TextView>(R.id.mine_auth).isEnabled = true
                    requireView().findViewById<TextView>(R.id.mine_auth).text = "认证身份"
                    requireView().findViewById<TextView>(R.id.scholar_info).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.business_info).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.agent_Level).visibility=View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.department_Name).visibility=View.INVISIBLE
                }
                // authStatus 1 has three paths. Types 2 and 4 are tried first, then roleShow
                // (types 1, 3 and 5 with no doubleRole), and finally the dual-role path for a
                // non-empty doubleRole.
                1->{
                    var userIdentify = getUserIdentify(userInfo.type)
                    val  staffInfo = getStaffInfo(userInfo.type, userInfo.sysUserDetail)
                    if(userInfo.type==2||userInfo.type==4) {
                        requireView().findViewById<TextView>(R.id.scholar_info).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.scholar_info).text = "学员信息"
                        requireView().findViewById<TextView>(R.id.business_info).visibility = View.VISIBLE
                        setMineAuthDrawable(false)
                        requireView().findViewById<TextView>(R.id.agent_Level).visibility=View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.department_Name).visibility=View.INVISIBLE
                        // Disabled and drawn without the arrow, so mine_auth shows identity only
                        // and cannot be tapped.
                        requireView().findViewById<TextView>(R.id.mine_auth).isEnabled = false
                        val text:CharSequence  = userIdentify
                        val staff:CharSequence  =  staffInfo
                        // Joins the identity label and the staff info with " · ", or uses
                        // whichever one is non-empty. For example, type 2 with postName "P" gives
                        // "内部用户 · P". Because getUserIdentify never returns empty, at least the
                        // identity label always appears.
                        requireView().findViewById<TextView>(R.id.mine_auth).text = if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(staff)){
                            userIdentify +" "+ "·"  +" "+ staffInfo
                        }else if(!TextUtils.isEmpty(text)){
                            userIdentify
                        }else if (!TextUtils.isEmpty(staff)){
                            staffInfo
                        }else{
                            ""
                        }
                        userInfo.sysUserDetail?.postName
                    } else if(roleShow(userInfo.type,userInfo.authStatus,userInfo.doubleRole)){
                        setMineAuthDrawable(true)
                        //1-远航学员;2-内部用户;3-代理商;4-讲师;5-联盟商
                        requireView().findViewById<TextView>(R.id.mine_auth).isEnabled = true
                        requireView().findViewById<TextView>(R.id.scholar_info).text = "学员信息"

                        // Types 3 and 5 show business_info and type 1 shows scholar_info. The
                        // other view in each pair is hidden.
                        if(userInfo.type==3||userInfo.type==5){
                            requireView().findViewById<TextView>(R.id.scholar_info).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.business_info).visibility = View.VISIBLE
                        } else if(userInfo.type==1){
                            requireView().findViewById<TextView>(R.id.scholar_info).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.business_info).visibility = View.GONE
                        }
                        val text:CharSequence  = userIdentify
                        val staff:CharSequence  =  staffInfo
                        requireView().findViewById<TextView>(R.id.mine_auth).text = if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(staff)){
                            userIdentify +" "+ "·"  +" "+ staffInfo
                        }else if(!TextUtils.isEmpty(text)){
                            userIdentify
                        }else if (!TextUtils.isEmpty(staff)){
                            staffInfo
                        }else{
                            ""
                        }
                    }else{
                        // This path is reached for types 1, 3 and 5 with a non-empty doubleRole,
                        // or for a type outside 1 to 5. With an empty doubleRole nothing in the
                        // identity area changes.
                        if(!TextUtils.isEmpty(userInfo.doubleRole)) {
                            setMineAuthDrawable(false)
                            requireView().findViewById<TextView>(R.id.mine_auth).isEnabled = false
                            requireView().findViewById<TextView>(R.id.scholar_info).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.scholar_info).text = "学员信息"
                            requireView().findViewById<TextView>(R.id.business_info).visibility =
                                View.VISIBLE
                            val dName = doubleRoleDuty(userInfo.sysUserDetail)
                            val doubleRole=  userInfo.doubleRole
                            if(doubleRole.isNotEmpty()){
                                // "3" is checked before "5", so a doubleRole holding both gets the
                                // agent label. For example, doubleRole "3" with dutyLevelName "L"
                                // gives "远航学员 | 代理商 · L". If it contains neither digit, the text
                                // is empty.
                                requireView().findViewById<TextView>(R.id.mine_auth).text=when{
                                    doubleRole.contains("3")->{
                                        if(!TextUtils.isEmpty(dName)) "远航学员 | 代理商 · ${dName}"  else "远航学员 | 代理商"
                                    }
                                    doubleRole.contains("5")->{
                                        if(!TextUtils.isEmpty(dName)) "远航学员 | 联盟商 · ${dName}" else "远航学员 | 联盟商"
                                    }
                                    else->{
                                        ""
                                    }
                                }
                            }
                        }
                    }
                }
                else->{
                    requireView().findViewById<TextView>(R.id.mine_auth).text="重新认证身份"
                    requireView().findViewById<TextView>(R.id.scholar_info).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.scholar_info).text="认证信息"
                    requireView().findViewById<TextView>(R.id.business_info).visibility=View.GONE
                    requireView().findViewById<TextView>(R.id.agent_Level).visibility=View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.department_Name).visibility=View.INVISIBLE
                    setMineAuthDrawable(true)
                    requireView().findViewById<TextView>(R.id.mine_auth).isEnabled=true
                }
            }
        }
    }
    /**
     * performClick runs the view's own click handling. Type 2 therefore goes through the
     * action_purchased listener from initView, including its anti-shake check. Any type other than
     * 1 or 2 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSpecialPage(param: TypeParam) {
        if(param.type == 1){
            requireView().findViewById<TextView>(R.id.business_info).performClick()
        }else if(param.type==2){
            requireView().findViewById<FrameLayout>(R.id.action_purchased).performClick()
        }
    }

    /**
     * Both icons get explicit bounds because setCompoundDrawables uses them as set. Each ?: throw
     * turns a missing context or resources into a NullPointerException. When hasRight is false the
     * trailing arrow is omitted.
     */
    private fun setMineAuthDrawable(hasRight :Boolean) {
        val vipIcon = context?.resources?.getDrawable(R.drawable.ic_mvip) ?: throw NullPointerException()
        vipIcon.setBounds(0,0,context?.resources?.getDimension(R.dimen.dp_19)?.toInt() ?: throw NullPointerException(),context?.resources?.getDimension(R.dimen.dp_19)?.toInt() ?: throw NullPointerException())
        val arrowIcon = context?.resources?.getDrawable(R.drawable.ic_brown_back) ?: throw NullPointerException()
        arrowIcon.setBounds(0,0,context?.resources?.getDimension(R.dimen.dp_5)?.toInt() ?: throw NullPointerException(),context?.resources?.getDimension(R.dimen.dp_8)?.toInt() ?: throw NullPointerException())
       if(hasRight){
           requireView().findViewById<TextView>(R.id.mine_auth).setCompoundDrawables(vipIcon,null,arrowIcon,null)
       }else{
           requireView().findViewById<TextView>(R.id.mine_auth).setCompoundDrawables(vipIcon,null,null,null)

       }
    }

    /**
     * Type 2 returns postName and types 3, 4 and 5 return dutyLevelName. Any other type, or a null
     * sysUserDetail, returns "".
     */
    fun getStaffInfo(type:Int, sysUserDetail: SystemUserInfo?):String{
        var  dutyOrPost:String = ""
        sysUserDetail?.let {
            dutyOrPost =  when(type){
                2->{
                    it.postName
                }
                3 , 4 , 5->{
                    it.dutyLevelName
                }
                else -> {
                    ""
                }
            }
        }

        return dutyOrPost
    }

    /**
     * True only for authStatus 1 with no doubleRole and type 1, 3 or 5. For example, type 3,
     * authStatus 1 and doubleRole null gives true, while setting doubleRole to "5" gives false.
     */
    fun roleShow(type:Int,authStatus:Int,doubleRole:String?):Boolean{
        return authStatus == 1&&TextUtils.isEmpty(doubleRole)&& (type == 1||type==3|| type ==5)
    }

    /**
     * Falls back to "" when the detail or its dutyLevelName is null, so the dual-role label then
     * drops its " · " suffix.
     */
    fun doubleRoleDuty(sysUserDetail: SystemUserInfo?) =  sysUserDetail?.dutyLevelName?:""


}
