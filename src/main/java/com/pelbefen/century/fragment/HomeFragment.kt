/*
 * Drives the home screen: a header with the signed-in user's avatar, nickname and membership
 * badge, and seven tabs whose pages come from CommonPagerAdapter inside a ViewPager. Each loader
 * starts a Requestor call and keeps it in a field; the matching EventBus handler runs on the main
 * thread, checks or clears that field, and then updates the views. A user-info response fills the
 * header and then starts the member-status request, whose response sets the badge and the validity
 * line. A separate chain picks pop-ups from preference flags: the newcomer dialog on first login,
 * then the message-remind list, whose first qualifying unread entry opens one dialog. Other bus
 * events switch the current tab.
 */
package com.pelbefen.century.fragment

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.adapter.CommonPagerAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.FreeUnlockDialog
import com.pelbefen.century.dialog.NewcomerWelfareDialog
import com.pelbefen.century.dialog.ReceiveSuccessDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.AppState
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.MessageRemind
import com.pelbefen.century.model.NetStateNotify
import com.pelbefen.century.model.TypeParam
import com.pelbefen.century.model.UpdateMemPost
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.net.UIEvent
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.TimeUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Implements NewcomerClickCallback so that closing the newcomer dialog calls clickedClose, which
 * continues the pop-up chain with the message-remind request.
 */
class HomeFragment : BaseFragment(), NewcomerWelfareDialog.NewcomerClickCallback {
    private var mViewPager: ViewPager? = null;
    private var mTabLayout: TabLayout? = null;
    /**
     * Tab titles, in order; their indices are the page positions that InnerPoster and TypeParam
     * events select (1 to 4).
     */
    private var mTabList: ArrayList<String> = arrayListOf("推荐", "股权研习社", "会员专区", "大咖直播", "线下活动", "石榴会", "每日一说")
    private var commonPagerAdapter: CommonPagerAdapter? = null;
    private var mUserCall: Call<String>? = null;
    private var updateCall: Call<String>? = null
    private var msgRemindCall: Call<String>? = null
    private var userLogo: ImageView? = null;
    private var vipLogo: ImageView? = null;
    private var userInfo: RetTypes.User.UserInfo? = null;
    private var receiveSuccessDialog: ReceiveSuccessDialog? = null;
    /**
     * Shared tab position, written by the tab listener and the bus handlers; initView gives it to
     * the pager as the starting page.
     */
    private var currentSelectedPos: Int = 0;
    /**
     * Set by initView so that the first onResume right after it skips a second user-info request;
     * onResume then clears it, so every later resume reloads.
     */
    private var hasCreate = false;
    private var msgRemindList: ArrayList<MessageRemind>? = null;
    /**
     * Refreshed from preferences on each header click; only loginState decides where a click goes.
     */
    private var registed = 0
    private var loginState = 0
    override fun getLayoutId(): Int = R.layout.layout_fragment_home;

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment();
        }
    }

    /**
     * Builds the header clicks and the tab strip. The user-info request starts first, so its
     * response can arrive before the header views are looked up.
     */
    override fun initView(savedInstanceState: Bundle?) {
        hasCreate = true;
        //请求用户信息
        loadHomeUserData();
        userLogo = viewHelper?.getView(R.id.home_user_logo) as ImageView?;
        vipLogo = viewHelper?.getView(R.id.vip_logo) as ImageView?;
        userLogo?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each of the three header clicks opens AccountActivity while wx_login_state is
                // still 0, and otherwise opens its web page.
                registed = AndroidKit.getIntPreference("register_state", 0)
                loginState = AndroidKit.getIntPreference("wx_login_state", 0)
                if (loginState == 0){
                    AccountActivity.open(context!!)
                }else{
                    WebActivity.open(context!!, Urls.URL_MINE_Personal)
                }
            }
        })
        //搜索点击
        viewHelper?.setClick(R.id.search, object : View.OnClickListener {
            override fun onClick(v: View?) {
                registed = AndroidKit.getIntPreference("register_state", 0)
                loginState = AndroidKit.getIntPreference("wx_login_state", 0)
                if (loginState == 0){
                    AccountActivity.open(context!!)
                }else{
                    WebActivity.open(context!!, Urls.URL_SEARCH_HOME)
                }

            }
        });
        viewHelper?.setClick(R.id.vip_logo, object : View.OnClickListener {
            override fun onClick(v: View?) {
                registed = AndroidKit.getIntPreference("register_state", 0)
                loginState = AndroidKit.getIntPreference("wx_login_state", 0)
                if (loginState == 0){
                    AccountActivity.open(context!!)
                }else{
                    WebActivity.open(context!!, Urls.URL_MINE_MEMBER_CENTER)
                }
            }
        });
        mTabLayout = viewHelper?.getView(R.id.tab_layout) as TabLayout?;
        mViewPager = viewHelper?.getView(R.id.common_view_pager) as ViewPager?;
        mViewPager?.let {
            commonPagerAdapter = CommonPagerAdapter(childFragmentManager, mTabList);
            // The starting page is set before the adapter is attached; with currentSelectedPos at
            // 0 the first tab is shown.
            it.currentItem = currentSelectedPos;
            // Keeps up to four pages on each side of the current one alive; from index 3, for
            // example, pages 0 to 6 all stay in memory.
            it.setOffscreenPageLimit(4)
            it.adapter = commonPagerAdapter;
        };
        mTabLayout?.let {
            it.addOnTabSelectedListener(mTabSelectedListener);
            // setupWithViewPager builds the tabs from the adapter, so the custom tab views are
            // attached only after this call; getTabAt may return null, and the safe calls below
            // cover that.
            it.setupWithViewPager(mViewPager);
            for (i in 0 until mTabList.size) {
                val tabAt = it.getTabAt(i);
                // Inflated without a parent, so the custom_tab layout uses its own root size, and
                // each tab gets a fresh view.
                val tabCustomView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
                tabAt?.customView = tabCustomView;
                val tabView = tabAt?.customView?.findViewById<TextView>(R.id.tab_view);
                // Every tab except index 1 gets dp_12 of top padding; index 1 shows its icon above
                // the text instead and needs that space.
                if (i != 1 && tabView != null) {
                    val paddingTop: Int = context?.resources?.getDimension(R.dimen.dp_12)?.toInt()!!
                    tabView.setPadding(
                        0, paddingTop, 0, 0
                    );
                }
                // Starting looks must match the tab listener: index 0 is drawn selected (18sp,
                // bold, red_ff), index 1 gets the top icon, and index 2 gets the small left VIP
                // icon that grows when it is selected.
                when (i) {
                    0 -> {
                        tabView?.let {
                            it.textSize = 18f;
                            it.typeface = Typeface.DEFAULT_BOLD;
                            it.setTextColor(context?.resources?.getColor(R.color.red_ff)!!);
                        }
                    };
                    1 -> {
                        context?.resources?.getDrawable(R.drawable.ic_top_group)?.let {
                            setCompoundDrawableSizeTop(tabView, it, R.dimen.dp_65, R.dimen.dp_14);
                        };

                    }
                    2 -> {
                        context?.resources?.getDrawable(R.drawable.ic_v_ip)?.let {
                            setCompoundDrawableSize(tabView, it, R.dimen.dp_13, R.dimen.dp_12)
                        }
                    }
                }
                tabView?.let {
                    it.text = mTabList[i];
                }
            }
        }
    }

    /**
     * width and height are dimension resource ids, not pixels; they are turned into pixel bounds,
     * and the icon goes on the left of the text.
     */
    private fun setCompoundDrawableSize(
        tabView: TextView?, icon: Drawable?, width: Int, height: Int
    ) {
        icon?.let { drawable ->
            context?.let {
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first, or the icon is not sized as intended.
                drawable.setBounds(
                    0, 0, it.resources.getDimension(width).toInt(),
                    it.resources.getDimension(height).toInt()
                )
                tabView?.let {
                    it.setCompoundDrawables(drawable, null, null, null)
                }
            }
        }
    }

    /**
     * Same as setCompoundDrawableSize, but the icon sits above the text; used only for tab index
     * 1.
     */
    private fun setCompoundDrawableSizeTop(
        tabView: TextView?, icon: Drawable?, width: Int, height: Int
    ) {
        icon?.let { drawable ->
            context?.let {
                drawable.setBounds(
                    0, 0, it.resources.getDimension(width).toInt(),
                    it.resources.getDimension(height).toInt()
                )
                tabView?.let {
                    it.setCompoundDrawables(null, drawable, null, null)
                }
            }
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        register_bus();
    }

    override fun onResume() {
        super.onResume()
        if (!hasCreate) {
            loadHomeUserData();
        }
        // Cleared after the first check, so only the resume right after initView avoids reloading.
        hasCreate = false;
        val wxLogin = AndroidKit.getIntPreference("wx_login_state", 0)
        val updatePop = AndroidKit.getBoolPreference("update_pop", false)
        // The remind list is requested only for a WeChat-logged-in user and while update_pop is
        // false.
        if (wxLogin == 1 && !updatePop){
            getMessageRemindList()
        }
    }

    /**
     * Swaps tab looks: selected tabs get 18sp bold red_ff text, unselected ones get 15sp plain
     * grey_66 text, and tab 2 resizes its VIP icon from dp_13×dp_12 to dp_16×dp_15 and back.
     */
    private var mTabSelectedListener: TabLayout.OnTabSelectedListener =
        object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabAt = tab?.position;
                val tabView = tab?.customView?.findViewById<TextView>(R.id.tab_view);
                if (tabAt == 2) {
                    context?.resources?.getDrawable(R.drawable.ic_v_ip)?.let {
                        setCompoundDrawableSize(tabView, it, R.dimen.dp_16, R.dimen.dp_15)
                    }
                }
                tabView?.let {
                    it.textSize = 18f;
                    it.typeface = Typeface.DEFAULT_BOLD;
                    it.setTextColor(context?.resources?.getColor(R.color.red_ff)!!);
                };
                // Saves the position so that initView and later navigation keep the same page; tab
                // is dereferenced with !! here, so a null tab would throw.
                currentSelectedPos = tab!!.position;
                mViewPager?.let {
                    it.setCurrentItem(tab.position, true);
                };
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Undoes what onTabSelected set, so exactly one tab shows the selected style.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabAt = tab?.position;
                val tabView = tab?.customView?.findViewById<TextView>(R.id.tab_view);
                if (tabAt == 2) {
                    context?.resources?.getDrawable(R.drawable.ic_v_ip)?.let {
                        setCompoundDrawableSize(tabView, it, R.dimen.dp_13, R.dimen.dp_12)
                    }

                }
                tabView?.let {
                    it.textSize = 15f;
                    it.typeface = Typeface.DEFAULT;
                    it.setTextColor(context?.resources?.getColor(R.color.grey_66)!!);
                }
            }
        };

    /**
     * Removes the listener before super.onDestroy, so it holds no reference to this fragment once
     * the fragment is destroyed.
     */
    override fun onDestroy() {
        mTabLayout?.let {
            it.removeOnTabSelectedListener(mTabSelectedListener);
        }
        super.onDestroy()
    }


    /**
     * Logged-in users get their avatar and nickname; everyone else gets the default avatar, an
     * empty name, the visitor slogan and the open-state badge. The member-status request follows
     * in either case.
     */
    private fun setUserInfo(ret: RetTypes.User.UserInfo?) {
        if (AppState.Account.hasLogined()) {
            ret?.let {
                ImageUtil.setCircleImage(
                    null, null, this@HomeFragment, userLogo, it.headImgUrl, R.drawable.ic_default_man
                )
                viewHelper?.let {
                    it.setText(R.id.my_account, ret.nickName)
                }

            }
        } else {
            ImageUtil.setCircleImage(
                null, null, this@HomeFragment, userLogo, "", R.drawable.ic_default_man
            )
            viewHelper?.let {
                it.setText(R.id.my_account, "");
                it.setText(R.id.user_date, getResources().getString(R.string.string_visitor_slogan))
            }
            vipLogo?.setImageDrawable(getResources().getDrawable(R.drawable.ic_state_open))
        }
        // A stored auth_status of -1 means none has been saved yet, so the comparison is skipped.
        val authStatus = AndroidKit.getIntPreference("auth_status", -1)
        if (authStatus != -1) {
            // Only a change to 1 is saved and announced; for example, stored 0 with a server value
            // of 1 saves 1 and posts UpdatePost, while stored 1 with a server value of 0 changes
            // nothing. A null ret never matches 1.
            if (authStatus != ret?.authStatus) {//授权状态有改变
                if (ret?.authStatus == 1) {//已授权,需要刷新
                    AndroidKit.setPreference("auth_status", ret!!.authStatus)
                    EventBusUtil.post(UpdatePost())
                }
            }
        }
        // The member-status call is handed to setMCall; its handler below checks responses with
        // needHandle against mCall.
        setMCall(Requestor.Member.getMemberStatusInfo("cont/user/rights/get/super"))
    }

    private var mAppFirstLoginStatus = -1

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.UserInfo) {
        // Responses that needHandle rejects for the pending mUserCall are ignored; accepted ones
        // clear the field.
        if (!ret.needHandle(mUserCall)) return;
        mUserCall = null;
        userInfo = ret;
        setUserInfo(ret);
        //首次登陆
        loginPopWindow(userInfo!!);
        setMIsDataLoaded(true);
    }

    /**
     * Goes on only for a user that is registered, has WeChat bound and has userDetail; otherwise
     * it returns early.
     */
    private fun loginPopWindow(userInfos: RetTypes.User.UserInfo?) {
        if (userInfos == null) return;
        if (userInfos.registed == 0) return;//未注册
        if (userInfos.wxbindStatus == 0) return;//未绑定
        if (userInfos.userDetail == null) return;
        mAppFirstLoginStatus = userInfos.userDetail!!.appFirstLoginStatus
        val updatePop = AndroidKit.getBoolPreference("update_pop", false)
        if (!updatePop) {
            // An appFirstLoginStatus of 0 marks a first login. Showing the newcomer dialog sets
            // new_pop, and while new_pop is true the remind handler opens no remind dialog.
            if (userInfos.userDetail!!.appFirstLoginStatus == 0) {
                NewcomerWelfareDialog.newInstance(userInfos.userDetail!!.businessShareStatus)
                    .show(this@HomeFragment)
                AndroidKit.setPreference("new_pop", true)//true:弹出新人礼窗口
            }
        }
    }

    /**
     * Saves the status as JSON under member_info, then picks the header text and badge from
     * expiryEndTime and isInsideMember.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Member.MemberStatusInfo) {
        if (!ret.needHandle(mCall)) return;
        AndroidKit.setPreference("member_info", ret.toJsonString())
        // An empty expiry is shown like a visitor, and the nickname set earlier is left as it is.
        if (TextUtils.isEmpty(ret.expiryEndTime)) {
            viewHelper?.let {
                it.setText(
                    R.id.user_date, getResources().getString(R.string.string_visitor_slogan)
                )
            }
            vipLogo?.setImageDrawable(getResources().getDrawable(R.drawable.ic_state_open))
            return
        }
        // For in-site members the badge depends on TimeUtil.dateDiff2 of the expiry; with no
        // userInfo yet, only the validity line is updated.
        if (ret.isInsideMember) {//是站内会员,续费还是去学习？
            val date = TimeUtil.dateDiff2(ret.expiryEndTime);
            if (userInfo != null) {
                var goRenFee: Drawable? = null
                var tipStr: String? = null
                // A value of 30 or less picks the renew icon and the expiring text, and 31 picks
                // the go-learn icon with the plain nickname.
                if (date <= 30) {//即将到期
                    tipStr = "${userInfo?.nickName}  会员即将到期"
                    goRenFee = getResources().getDrawable(R.drawable.ic_vip_renew)
                } else {//去学习
                    tipStr = userInfo?.nickName!!
                    goRenFee = getResources().getDrawable(R.drawable.ic_vip_go)
                }
                viewHelper?.let {
                    it.setText(R.id.my_account, tipStr)
                }
                vipLogo?.setImageDrawable(goRenFee)
            }
            viewHelper?.let {
                it.setText(R.id.user_date, "会员有效期：${ret.expiryEndTime}")
            }
        } else {//不是站内会员,续费后学习
            // For members who are not in-site, the expired nickname line needs userInfo; the renew
            // text and the renew-state badge are set in either case.
            userInfo?.let {
                viewHelper?.let {
                    it.setText(R.id.my_account, "${userInfo?.nickName}  会员已到到期")
                }
            }
            viewHelper?.let {
                it.setText(R.id.user_date, "续费后可继续学习会员专区全部内容")
            }
            vipLogo?.setImageDrawable(getResources().getDrawable(R.drawable.ic_state_renew))
        }
    }

    /**
     * Reads the cached user_info JSON rather than making a new request; if it parses to null,
     * loginPopWindow returns at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(login: UIEvent.Logined) {
        val userInfo = AndroidKit.getStringPreference("user_info", "")
        val ret_userinfo = Gson().fromJson(userInfo, RetTypes.User.UserInfo::class.java)
        loginPopWindow(ret_userinfo)
    }

    /**
     * Any network-state notice reloads the user info, which then refreshes the header and member
     * status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleNetState(netState: NetStateNotify) {
        loadHomeUserData();
    }

    /**
     * Replacing mUserCall means a response to an earlier user-info call no longer matches in
     * needHandle.
     */
    private fun loadHomeUserData() {
        mUserCall = Requestor.Account.getUserInfo("sys/user/get");
    }

    /**
     * Protocol types map to tab indices: live 3, member 2, offline 4, scholar 1. Any other type,
     * or null, keeps the current position, and the pager is moved to it anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(inner: InnerPoster) {
        val pt = inner.protocolType();
        if (pt != null) {
            when (pt) {
                ProtocolType.RECOMMEND_GO_LIVE -> {
                    currentSelectedPos = 3;
                }
                ProtocolType.RECOMMEND_GO_MEMBER -> {
                    currentSelectedPos = 2;
                }
                ProtocolType.RECOMMEND_GO_OFFLINE -> {
                    currentSelectedPos = 4;
                }
                ProtocolType.RECOMMEND_GO_SCHOLAR -> {
                    currentSelectedPos = 1;
                }
                else -> {
                }
            }
        }
        mViewPager?.setCurrentItem(currentSelectedPos, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSpecialPage(param: TypeParam) {
        println("TAG      handleSpecialPage   HomeFragment -->>> ")
        // Only type 3 acts: it opens tab 1, saves Institute_qualification as 1 and posts
        // UpdateMemPost.
        if (param.type == 3) {
            currentSelectedPos = 1;
            mViewPager?.setCurrentItem(1, true)
            AndroidKit.setPreference("Institute_qualification", 1)
            println("TAG      handleSpecialPage   HomeFragment -->>> 2222")
            EventBusUtil.post(UpdateMemPost())
        }
    }

    /**
     * Any error clears the three pending call fields, so the handlers treat the next request of
     * each kind as new; the member-status call in mCall is not cleared here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(error: RetTypes.Error) {
        updateCall = null;
        msgRemindCall = null;
        mUserCall = null;
        reLoginTerminal(error.code);
        ToastEx.show(error.errorMsg);
    }

    /**
     * Started from onResume and from clickedClose; its response handler clears msgRemindCall
     * whatever the result.
     */
    private fun getMessageRemindList() {
        msgRemindCall = Requestor.Account.getMessageRemindList("msg/remind/list", "")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.MsgRemindModel) {
        msgRemindCall = null
        if (ret.result == 1) {//请求成功
            msgRemindList = ret.data
            val newPop = AndroidKit.getBoolPreference("new_pop", false)//true:弹出新人礼窗口
            val updatePop = AndroidKit.getBoolPreference("update_pop", false)
            // The list is kept only on result 1, and a dialog is tried only when neither
            // update_pop nor new_pop is set.
            if (!updatePop && !newPop) {
                popAuthOrRegisterWindow()
            }

        }
    }


    /**
     * Started after a remind dialog is shown; its response only clears updateCall.
     */
    private fun getMessageReadStatusUpdate() {
        updateCall =
            Requestor.Account.getMsgReadStatusUpdate("msg/remind/readStatus/update", "")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.User.ReadStatusModel) {
        updateCall = null
        ret.result
    }

    /**
     * 新人礼关闭按钮事件
     */
    override fun clickedClose(close: Boolean) {
        // Closing the newcomer dialog fetches the remind list, but while new_pop is still true
        // that handler shows nothing.
        getMessageRemindList()
    }

    /**
     * Scans the remind list in order and shows at most one dialog: the first unread entry whose
     * rule passes sets canvass_pop, shows its dialog, reports read status and stops the loop.
     */
    private fun popAuthOrRegisterWindow() {
        val wxLogin = AndroidKit.getIntPreference("wx_login_state", 0)//0:未登录,1:已登录
        val authStatus = AndroidKit.getIntPreference("auth_status", 0)//0:未授权,1:已授权
        if (msgRemindList != null && msgRemindList!!.size > 0) {
            for (msg in msgRemindList!!) {
                // Read entries and unread entries whose rule fails are passed over; for example,
                // an unread type 4 for an authorized user is skipped and the loop goes on to the
                // next entry.
                if (msg.readStatus == 0) {
                    when (msg.type) {
                        4 -> {
                            if (wxLogin == 1 && authStatus == 0) {
                                AndroidKit.setPreference("canvass_pop", true)
                                FreeUnlockDialog.newInstance(0).show(this@HomeFragment)
                                getMessageReadStatusUpdate()
                                break
                            }
                        }
                        5 -> {
                            if (authStatus == 1 && isScholarRole()) {
                                AndroidKit.setPreference("canvass_pop", true)
                                FreeUnlockDialog.newInstance(1).show(this@HomeFragment)
                                getMessageReadStatusUpdate()
                                break
                            }
                        }
                        // Types 6 and 7 need no login or auth check, and a new
                        // ReceiveSuccessDialog is shown only if isShow reports it is not already
                        // showing.
                        6 -> {
                            AndroidKit.setPreference("canvass_pop", true)
                            receiveSuccessDialog = ReceiveSuccessDialog.newInstance(msg.type)
                            if (receiveSuccessDialog != null && !receiveSuccessDialog!!.isShow()) {
                                receiveSuccessDialog!!.show(this@HomeFragment)
                            }
                            getMessageReadStatusUpdate()
                            break
                        }
                        7 -> {
                            AndroidKit.setPreference("canvass_pop", true)
                            receiveSuccessDialog = ReceiveSuccessDialog.newInstance(msg.type)
                            if (receiveSuccessDialog != null && !receiveSuccessDialog!!.isShow()) {
                                receiveSuccessDialog?.show(this@HomeFragment)
                            }
                            getMessageReadStatusUpdate()
                            break
                        }
                    }
                }
            }
        }
    }


    /**
     * With an empty double_role, only user_type 1 counts as a scholar; otherwise double_role must
     * contain "1", so "2,1" gives true and "2" gives false.
     */
    private fun isScholarRole(): Boolean {
        val userType = AndroidKit.getIntPreference("user_type", 0)// 1:学者

        val doubleRole = AndroidKit.getStringPreference("double_role", "")// 含 "1" 表示学者

        if (TextUtils.isEmpty(doubleRole) && userType == 1) {
            return true
        } else if (!TextUtils.isEmpty(doubleRole) && doubleRole.contains("1")) {
            return true
        } else {
            return false
        }
    }

}
