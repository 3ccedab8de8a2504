/*
 * Drives the bottom action bar under a media item: it takes ActionParams and ShareInfo from
 * fragment arguments or setters, wires the reward, comment, collect, share or invite, membership,
 * gift and buy buttons, and picks which row, labels and prices to show from the item's rights and
 * the cached member_info preference. Each click first re-reads the login and registration flags
 * from preferences and sends logged-out users to AccountActivity. Collect and uncollect requests
 * go out through Requestor. The EventBus handlers match each reply to the stored Call before
 * changing isCollected. Hosts push new data through UpdateBottomData, which lays the bar out
 * again.
 */
package com.pelbefen.century.fragment

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.ModalDialog
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.CommentDialog
import com.pelbefen.century.dialog.RewardDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.dialog.ShareGoodFriendDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DoubleUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Per-item state lives in plain fields. params and shareInfo may both be null; most view paths
 * check params first, while the dialog factories and the collect and buy paths unwrap mediaId with
 * !!.
 */
class BottomActionFragment : BaseFragment() {


    private var shareDialog: ShareDialog? = null
    private var shareGoodFriendDialog: ShareGoodFriendDialog? = null
    private var shareInfo: ShareInfo? = null
    private var isCollected: Boolean = false
    private var params: ActionParams? = null
    private var tvComment: TextView? = null
    private var mRewardDialog: RewardDialog? = null
    private var mCommentDialog: CommentDialog? = null
    /**
     * Pending collect request, kept so handleProtocol(CollectModel) can tell its own reply from
     * others through needHandle; it is set back to null once answered or failed.
     */
    private var mCollectedCall: Call<String>? = null
    /**
     * Pending uncollect request, matched and cleared the same way by the DeleteCollectModel and
     * error handlers.
     */
    private var mCancelCollectedCall: Call<String>? = null
    private var isAudioAction = true
    /**
     * Cached register_state preference; 0 makes each click show the phone-binding toast.
     */
    private var registed: Int = 0
    /**
     * Cached wx_login_state preference; 0 sends each click to AccountActivity instead of running
     * the action.
     */
    private var loginState: Int = 0

    companion object {

        const val KEY_PARAMS = "params"
        const val KEY_SHARE_INFO = "share_info"
        const val KEY_MEDIA_ID = "media_id"
        const val KEY_GOOD_ID = "good_id"
        const val KEY_GOOD_TYPE = "good_type"

        /**
         * Stores the three ids under their keys, but initView reads only KEY_PARAMS and
         * KEY_SHARE_INFO. With this overload params therefore stays null unless setActionParam
         * runs before initView.
         */
        @JvmStatic
        fun newInstance(mediaId: Int, goodId: Int, goodType: Int): BottomActionFragment {
            return BottomActionFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_MEDIA_ID, mediaId)
                    putInt(KEY_GOOD_ID, goodId)
                    putInt(KEY_GOOD_TYPE, goodType)
                }
            }
        }

        /**
         * Creates the fragment with no arguments, so params must come from setActionParam or
         * UpdateBottomData.
         */
        @JvmStatic
        fun newInstance(): BottomActionFragment {
            return BottomActionFragment()
        }

        /**
         * ActionParams is stored as a Parcelable and ShareInfo as a Serializable, matching the
         * getParcelable and getSerializable reads in initView; either may be null.
         */
        @JvmStatic
        fun newInstance(actionParams: ActionParams?, shareInfo: ShareInfo?): BottomActionFragment {
            return BottomActionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_PARAMS, actionParams)
                    putSerializable(KEY_SHARE_INFO, shareInfo)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_bottom_opt_view
    }

    override fun init(savedInstanceState: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {

        register_bus()
        // The flags are seeded once here, and every click handler refreshes them through
        // getLoginRegisterState because login can change while the fragment stays alive.
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)
        // Only the newInstance(ActionParams, ShareInfo) overload puts KEY_PARAMS. Without it, any
        // params already given through setActionParam are kept, and a null params is tolerated below.
        params = arguments?.getParcelable(KEY_PARAMS) ?: params
        // A missing KEY_SHARE_INFO yields null, which is handed to both share dialogs as is.
        shareInfo = arguments?.getSerializable(KEY_SHARE_INFO) as ShareInfo?

        tvComment = viewHelper?.getView(R.id.tv_comment)
        // Only an isCollected of 1 starts the item as collected; any other value, or a null
        // params, starts it uncollected.
        isCollected = params?.isCollected == 1
        // A missing commentCount shows 0. tvComment has to be fetched on the line above first, or
        // updateCommentCount would have no view to write to.
        updateCommentCount(params?.commentCount ?: 0)

        // Both share dialogs are built once here. setShareParams and UpdateBottomData may rebuild
        // the friend dialog later, but shareDialog keeps the shareInfo it received now.
        shareDialog = ShareDialog.newInstance(shareInfo, shareType = ShareDialog.ShareType.Share.ordinal)
        shareGoodFriendDialog = ShareGoodFriendDialog.newInstance(shareInfo)
        // With a null params neither the reward nor the comment dialog is created, and their
        // buttons do nothing after the login checks. With params present, a null mediaId or
        // goodType throws here.
        mRewardDialog = params?.let { RewardDialog.newInstance(it.mediaId!!, it.goodType!!) }
        mCommentDialog = params?.let { CommentDialog.newInstance(it.mediaId!!) }

        viewHelper?.setSelect(isCollected, R.id.tv_collect)

        // Every click handler below follows the same gate: refresh the flags, send a logged-out
        // user to AccountActivity and stop, show a toast when registed is 0, then carry on with
        // the action.
        viewHelper?.setClick(R.id.tv_reward, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
            }
            mRewardDialog?.show(activity as BaseActivity?)
        })

        viewHelper?.setClick(R.id.write_harvest, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
            }
            mCommentDialog?.show(this)
        })

        viewHelper?.setClick(R.id.tv_comment, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
            }
            mCommentDialog?.show(this)
        })

        viewHelper?.setClick(R.id.tv_collect, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
            }
            // The request is chosen from the current isCollected. The flag only flips when the
            // matching EventBus reply arrives, so a second tap before then sends the same request
            // again and replaces the stored Call; only the latest reply is then handled.
            if (isCollected) {
                // The media id goes at the end of the path after a fixed 1 segment; the add call
                // passes the same 1 as its third argument.
                mCancelCollectedCall = Requestor.Media.cancelCollectAction("cont/collect/delete/1/${params?.mediaId!!}")
            } else {
                mCollectedCall = Requestor.Media.collectAction("cont/collect/add", params?.mediaId!!, 1)
            }
        })

        viewHelper?.setClick(R.id.fl_invite, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
            }
            // The path is chosen from the label text that switchBottomBarByRights wrote. The share
            // label opens ShareDialog, and any other label opens the friend-invite dialog.
            // share_type is stored as 0 or 1 to record which path was taken.
            if (viewHelper?.getView<TextView>(R.id.tv_invite)?.text.toString() == "分享") {
                AndroidKit.setPreference("share_type", 0)
                if (shareDialog != null) {
                    shareDialog?.show(activity as BaseActivity)
                }
            } else {
                AndroidKit.setPreference("share_type", 1)
                showMaterialInviteView()
            }
        })

        viewHelper?.setClick(R.id.tv_buy_vip, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
            }
            // A null params or a mediaId of 0 makes the tap do nothing beyond the login checks.
            if (params != null && params?.mediaId != 0) {
                WebActivity.open(context!!, Urls.URL_MINE_MEMBER_CENTER)
            }
        })

        viewHelper?.setClick(R.id.presentation, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
                // Unlike the earlier buttons, this one also opens the phone-login screen for an
                // unregistered user, and then still falls through to the gift page below.
                AccountActivity.openToType(context!!, "account_login_phone")
            }
            if (params != null && params?.mediaId != 0) {
                // Example: a mediaId of 42 opens URL_GIVE_AWAY followed by /42/2.
                WebActivity.open(context!!, "${Urls.URL_GIVE_AWAY}/${params?.mediaId}/2")
            }
        })

        viewHelper?.setClick(R.id.tv_buy_now, View.OnClickListener {
            getLoginRegisterState()
            if (loginState == 0) {
                AccountActivity.open(context!!)
                return@OnClickListener
            }
            if (registed == 0) {
                ToastEx.show("请绑定手机号！！！")
                AccountActivity.openToType(context!!, "account_login_phone")
            }
            if (params != null && params?.mediaId != 0) {
                // Builds a resource order for this mediaId. The remaining arguments are fixed
                // values passed as they stand, and the order type is the ordinal of
                // ORDER_TYPE_RESOURCE.
                val orderParamParcel = OrderParam(
                    params?.mediaId!!,
                    3,
                    0.0,
                    1,
                    0,
                    0,
                    0,
                    0,
                    0,
                    OrderType.ORDER_TYPE_RESOURCE.ordinal
                )

                // Nothing opens when the fragment has no context.
                context?.let {
                    PayActivity.open(context = it, orderParams = orderParamParcel)
                }
            }
        })

        // Runs after params and the dialogs are set, so the bar matches the initial arguments.
        switchBottomBarByRights()
    }

    /**
     * Both flags are read fresh from preferences and default to 0 when unset, so a missing value
     * behaves as logged out and unregistered.
     */
    private fun getLoginRegisterState() {
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)
    }

    /**
     * Shows ll_action_state for a chapter item or one with rights. An item without rights gets
     * ll_other_action, with a member price or a normal price. The invite area is then set from
     * rightsType and leftNum. If fromJson yields null member info, the view is left as it is.
     */
    private fun switchBottomBarByRights() {
        var mLl_activity_state = viewHelper?.getView<LinearLayout>(R.id.ll_action_state)
        var mLl_action = viewHelper?.getView<LinearLayout>(R.id.ll_other_action)
        val info =
            Gson().fromJson<RetTypes.Member.MemberStatusInfo>(
                AndroidKit.getStringPreference("member_info", ""),
                RetTypes.Member.MemberStatusInfo::class.java
            )

        if (info != null) {
            // hasChapter takes precedence over isRights, so items with chapters always show the
            // state row. A null params counts as having no chapters.
            if (params?.hasChapter == true) {
                mLl_activity_state?.visibility = View.VISIBLE
                mLl_action?.visibility = View.GONE
            } else {
                // An isRights of 0 is the only value that shows the buy row; any other value, or a
                // null params, shows the state row.
                if (params != null && params?.isRights == 0) {
                    mLl_activity_state?.visibility = View.GONE
                    mLl_action?.visibility = View.VISIBLE
                    // Members get one taller red buy button labelled with memberPrice and no VIP
                    // button. Others see the original price, the VIP join text and the normal
                    // price.
                    if (info.isInsideMember) {

                        // memberPrice must be non-null here or the !! throws; DoubleUtil.format2
                        // produces the shown text.
                        val mMemberPrice = DoubleUtil.format2(params?.memberPrice!!)

                        val presentationView = viewHelper?.getView<TextView>(R.id.presentation)
                        presentationView?.visibility = View.GONE

                        val line1View = viewHelper?.getView<View>(R.id.line1)
                        line1View?.visibility = View.GONE

                        viewHelper?.getView<View>(R.id.tv_original_price)?.visibility = View.GONE

                        viewHelper?.getView<View>(R.id.tv_original_price)?.visibility = View.GONE

                        var mParams =
                            viewHelper?.getView<TextView>(R.id.tv_buy_now)?.layoutParams
                        // The buy button's height is set to dp_50 in the same step that hides
                        // tv_buy_vip.
                        mParams?.height = resources.getDimension(R.dimen.dp_50).toInt()
                        viewHelper?.getView<TextView>(R.id.tv_buy_now)?.layoutParams = mParams
                        viewHelper?.getView<TextView>(R.id.tv_buy_vip)?.visibility = View.GONE

                        viewHelper?.getView<TextView>(R.id.tv_buy_now)?.text =
                            mMemberPrice + "元 购买"
                        viewHelper?.getView<TextView>(R.id.tv_buy_now)?.setTextColor(Color.WHITE)
                        viewHelper?.getView<TextView>(R.id.tv_buy_now)?.textSize = 14f
                        viewHelper?.getView<TextView>(R.id.tv_buy_now)
                            ?.setBackgroundColor(Color.parseColor("#F1270C"))
                    } else {
                        val p_presentationView =
                            viewHelper?.getView<TextView>(R.id.presentation)
                        p_presentationView?.visibility = View.GONE

                        val p_line1View = viewHelper?.getView<View>(R.id.line1)
                        p_line1View?.visibility = View.GONE

                        val vView = viewHelper?.getView<View>(R.id.tv_original_price)
                        vView?.visibility = View.VISIBLE
                        val extView = viewHelper?.getView<TextView>(R.id.tv_buy_vip)
                        extView?.text = context?.resources?.getString(R.string.join_vip_free_learn)
                        // payPrice stays empty unless rightsType is 2 or 3, so other types show
                        // the template with no price in it.
                        var payPrice = ""
                        when (params?.rightsType) {
                            2 -> {
                                payPrice = DoubleUtil.format2(params?.price!!)
                            }
                            3 -> {
                                payPrice = DoubleUtil.format2(params?.price!!)
                            }
                        }

                        val title = context?.resources?.getString(R.string.amount_buy_now)
                        // amount_buy_now must hold exactly one format slot, which receives the
                        // price string.
                        val titleValue = String.format(title!!, payPrice)

                        val spannableString = SpannableStringBuilder(titleValue)

                        // Enlarge and colour the price part (price plus one leading character)
                        spannableString.setSpan(
                            RelativeSizeSpan(1.5f),
                            0,
                            payPrice.length + 1,
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        val color = context?.resources?.getColor(R.color.F2270C)
                        // With payPrice "9.90" both spans run from 0 to 5 and cover the first five
                        // characters. With an empty payPrice they cover only the first character.
                        spannableString.setSpan(
                            ForegroundColorSpan(color!!),
                            0,
                            payPrice.length + 1,
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        viewHelper?.getView<TextView>(R.id.tv_buy_now)?.text = spannableString
                    }

                } else {
                    mLl_activity_state?.visibility = View.VISIBLE
                    mLl_action?.visibility = View.GONE
                }
            }
            // A rightsType of 1 always gets the plain share label and icon and hides the quota,
            // whatever leftNum holds.
            if (params != null && params?.rightsType == 1) {
                viewHelper?.getView<TextView>(R.id.tv_quota)?.visibility = View.GONE
                viewHelper?.getView<TextView>(R.id.tv_invite)?.text =
                    context?.resources?.getString(R.string.share)
                viewHelper?.getView<TextView>(R.id.tv_invite)
                    ?.setTextColor(context?.resources?.getColor(R.color.FF787878)!!)

                // setCompoundDrawables draws using the drawable's own bounds, so the icon is sized
                // to a dp_21 square before it is placed above the text.
                val dropdown: Drawable? = context?.resources?.getDrawable(R.drawable.ic_share)
                dropdown?.setBounds(
                    0,
                    0,
                    context?.resources?.getDimension(R.dimen.dp_21)!!.toInt(),
                    context?.resources?.getDimension(R.dimen.dp_21)!!.toInt()
                )
                viewHelper?.getView<TextView>(R.id.tv_invite)?.setCompoundDrawables(null, dropdown, null, null)
                viewHelper?.getView<TextView>(R.id.tv_invite)?.compoundDrawablePadding =
                    resources.getDimension(R.dimen.dp_5).toInt()
            } else {
                viewHelper?.getView<TextView>(R.id.tv_invite)?.visibility = View.VISIBLE
                System.out.println("TAG  test  switchBottomBarByRights -->  leftNum  --->>> ${params?.leftNum}")
                // A leftNum above zero shows the remaining count and the invite label; a missing
                // one counts as zero.
                if ((params?.leftNum ?: 0) > 0) {
                    viewHelper?.getView<TextView>(R.id.tv_quota)?.visibility = View.VISIBLE
                    // has_left_num receives leftNum as its only argument; for example, a leftNum
                    // of 3 puts 3 into the slot.
                    viewHelper?.getView<TextView>(R.id.tv_quota)?.text = String.format(
                        context?.resources?.getString(R.string.has_left_num)!!,
                        params?.leftNum
                    )

                    viewHelper?.getView<TextView>(R.id.tv_invite)
                        ?.setTextColor(context?.resources?.getColor(R.color.F2270C)!!)
                    viewHelper?.getView<TextView>(R.id.tv_invite)?.text =
                        context?.resources?.getString(R.string.please_good_friend_learn)

                    val dropdown: Drawable? = context?.resources?.getDrawable(R.drawable.ic_invite)
                    dropdown?.setBounds(
                        0,
                        0,
                        context?.resources?.getDimension(R.dimen.dp_21)!!.toInt(),
                        context?.resources?.getDimension(R.dimen.dp_21)!!.toInt()
                    )
                    viewHelper?.getView<TextView>(R.id.tv_invite)
                        ?.setCompoundDrawables(null, dropdown, null, null)
                    // The invite icon uses dp_3 padding here, while both share-icon branches use
                    // dp_5.
                    viewHelper?.getView<TextView>(R.id.tv_invite)?.compoundDrawablePadding =
                        context?.resources?.getDimension(R.dimen.dp_3)?.toInt()!!
                } else {
                    viewHelper?.getView<TextView>(R.id.tv_quota)?.visibility = View.GONE
                    viewHelper?.getView<TextView>(R.id.tv_invite)?.text =
                        context?.resources?.getString(R.string.share)
                    viewHelper?.getView<TextView>(R.id.tv_invite)
                        ?.setTextColor(context?.resources?.getColor(R.color.FF787878)!!)

                    val dropdown: Drawable? = context?.resources?.getDrawable(R.drawable.ic_share)
                    dropdown?.setBounds(
                        0,
                        0,
                        context?.resources?.getDimension(R.dimen.dp_21)!!.toInt(),
                        context?.resources?.getDimension(R.dimen.dp_21)!!.toInt()
                    )
                    viewHelper?.getView<TextView>(R.id.tv_invite)?.setCompoundDrawables(null, dropdown, null, null)
                    viewHelper?.getView<TextView>(R.id.tv_invite)?.compoundDrawablePadding =
                        context?.resources?.getDimension(R.dimen.dp_5)?.toInt()!!
                }
            }
        }
    }

    /**
     * Shows the friend-invite dialog over the host activity, and does nothing when that dialog was
     * never built.
     */
    private fun showMaterialInviteView(dialogBehavior: DialogBehavior = ModalDialog) {
        if (shareGoodFriendDialog != null) {
            shareGoodFriendDialog?.let { it.show(activity as BaseActivity) }
        }
    }


    /**
     * Replies not tied to mCollectedCall are ignored. On a match the call is cleared, the collect
     * button is shown selected and a success toast appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.CollectModel) {
        if (!ret.needHandle(mCollectedCall)) {
            return
        }
        mCollectedCall = null
        isCollected = true
        viewHelper?.setSelect(isCollected, R.id.tv_collect)
        ToastEx.show(context?.resources?.getString(R.string.collect_success))

    }

    /**
     * The same matching against mCancelCollectedCall applies here; a match marks the item
     * uncollected and deselects the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.DeleteCollectModel) {
        if (!ret.needHandle(mCancelCollectedCall)) {
            return
        }
        mCancelCollectedCall = null
        isCollected = false
        viewHelper?.setSelect(isCollected, R.id.tv_collect)
        ToastEx.show(context?.resources?.getString(R.string.collect_cancel))
    }

    /**
     * An error clears whichever pending call it belongs to and leaves isCollected unchanged. The
     * toast is shown for every error received, whether it matched a call or not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        if (error.needHandle(mCancelCollectedCall)) {
            mCancelCollectedCall = null
        }
        if (error.needHandle(mCollectedCall)) {
            mCollectedCall = null
        }
        ToastEx.show(error.errorMsg)
    }


    /**
     * Reaches the view only when called before initView, which falls back to this value when the
     * arguments carry no params. After that point, UpdateBottomData is the call that redraws the
     * bar.
     */
    fun setActionParam(params: ActionParams) {
        this.params = params
    }

    /**
     * Before initView tvComment is null, and the count is not shown.
     */
    fun updateCommentCount(count: Int) {
        tvComment?.text = count.toString()
        System.out.println("TAG  updateCommentCount -> count -> $count  -> ${tvComment?.text}")
    }

    /**
     * Replaces params, refreshes the login flags and reruns the bar layout. The friend dialog is
     * rebuilt with the new shareInfo only if one already existed. The shareInfo field,
     * shareDialog, the reward and comment dialogs, isCollected and the comment count keep their
     * earlier values.
     */
    fun UpdateBottomData(actionParams: ActionParams?, shareInfo: ShareInfo?) {
        params = actionParams
        getLoginRegisterState()
        if (shareGoodFriendDialog != null) {
            shareGoodFriendDialog = ShareGoodFriendDialog.newInstance(shareInfo)
        }
        switchBottomBarByRights()
    }

    /**
     * Unlike UpdateBottomData, this always rebuilds the friend dialog and also updates the
     * shareInfo field, but it does not rebuild shareDialog.
     */
    fun setShareParams(shareParams: ShareInfo?) {
        shareInfo = shareParams
        shareGoodFriendDialog = ShareGoodFriendDialog.newInstance(shareInfo)
    }
}
