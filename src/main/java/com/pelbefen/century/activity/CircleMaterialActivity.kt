/*
 * Shows a feed of shareable material filtered by first-level tabs and an optional row of
 * second-level labels, plus a daily sign-in panel behind one special tab. Requests go through
 * Requestor, and their results arrive as EventBus events on the main thread. Each handleProtocol
 * overload matches a result to the Call it stored, then clears that field so later results for
 * other calls are ignored. Startup asks for first-level labels; their handler builds the tabs and
 * then asks for second-level labels, whose handler loads the first page of material. Selecting the
 * sign-in tab inflates a ViewStub whose listener starts the dictionary, sign-check and
 * point-detail requests; the point detail then drives a share record and a QR-code share image.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CircleMaterialAdapter
import com.pelbefen.century.adapter.ImageViewerAdapter
import com.pelbefen.century.adapter.MainLabelAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.MaterialTipDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.DictionaryMap
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.QrCodeUtilEx
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.utils.ViewUtil
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.SignShareBitmapView
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import java.util.Date

import kotlinx.android.synthetic.main.activity_circle_material.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * Acts as the listener for share taps on material cards, share-dialog callbacks, tab selection and
 * second-level label picks, so every change of filter or share state lands in this activity.
 */
class CircleMaterialActivity : AudioBaseActivity(), CircleMaterialAdapter.CircleShareListener, MaterialShareDialog.ShareCallback, TabLayout.OnTabSelectedListener, MainLabelAdapter.OnLabelSelectedListener {

    /**
     * Overlays the list with the empty or error state; it is hidden whenever a page or the point
     * detail loads with data.
     */
    private lateinit var mStatusLayout: StatusFrameLayout

    /**
     * Created in initView; the material handler dereferences it with !! to ask whether the
     * finished load was a pull refresh.
     */
    private var mRefreshController : RefreshController? = null

    private lateinit var mRefreshList: GoogleStyleRefreshRecycleView

    /**
     * Pending material page request. The MaterialModel and Error handlers only act on results that
     * needHandle matches to this call.
     */
    private var circleCall: Call<String>? = null

    private lateinit var circleMaterialAdapter: CircleMaterialAdapter

    private lateinit var imagePager:ViewPager

    /**
     * The sign-in panel is inflated lazily on the first selection of the sign-in tab.
     * signImportView stays null until then, and the sign views below are assigned only inside the
     * inflate listener.
     */
    private lateinit var signViewSub: ViewStub
    private var signImportView: View? = null

    /**
     * Adapter for the horizontal second-level label row; its picks arrive through labelSelected.
     */
    private var labelAdapter: MainLabelAdapter? = null

    private lateinit var tabLayout: TabLayout
    /**
     * Tabs in tab order, including the two entries added in code at positions 0 and 1, so
     * tab.position indexes this list directly.
     */
    private var labelsList: List<LabelInfo>? = null
    /**
     * Non-null while first-level labels are pending; the LabelData handler and the delayed
     * second-level request both test it.
     */
    private var labelCall: Call<String>? = null

    /**
     * Non-null while second-level labels are pending; the LabelData handler reads a result as
     * second-level only once labelCall is already null.
     */
    private var twoLabelCall: Call<String>? = null

    /****************
     * 签到
     */
    private var pointDetailCall: Call<String>? = null
    /**
     * The CheckSignModel handler clears this without matching it, and the Error handler clears it
     * on any error.
     */
    private var checkSignCall: Call<String>? = null

    /**
     * Point detail for the sign-in panel. Sign-in and forwarding check isInitialized first, while
     * the sign-in and share handlers read it directly.
     */
    private lateinit var mPointModel: RetTypes.Tweets.PointModel

    private var signInCall: Call<String>? = null

    private var forwardingCall: Call<String>? = null

    private var signShareDialog: MaterialShareDialog? = null
    /**
     * Built only after the point-detail background image loads; until then shareSign passes null
     * to the dialog.
     */
    private var signShareInfo: ShareInfo? = null

    // Sign
    private lateinit var dateView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var userNameView: TextView
    private lateinit var userLogoView: HYImageView
    /**
     * Show the sign-in streak one digit each, tens in tenPlaceView and units in onePlaceView.
     */
    private lateinit var tenPlaceView: TextView
    private lateinit var onePlaceView: TextView
    private lateinit var oneKeyShareView: TextView
    private lateinit var sharePicView: ImageView
    /**
     * Created in code and never attached; it is drawn to shareBitmap once the QR code and
     * background are bound.
     */
    private lateinit var shareView: SignShareBitmapView
    /**
     * Status line under the button, switched between the pending and success strings together with
     * oneKeyShareView.
     */
    private lateinit var pendingShareView: TextView
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Short reward banner shown after a successful sign-in; rewardPointView holds its points text.
     */
    private lateinit var signSuccessView: LinearLayout
    private lateinit var rewardPointView: TextView

    /**
     * Full-screen preview of the share image, opened from sharePicView and closed by tapping
     * signImageSee.
     */
    private lateinit var signSeeContainerView: FrameLayout
    private lateinit var signImageSee: ImageView
    /**
     * Background image from the point detail; the share handler returns before drawing anything if
     * it is still null.
     */
    private var bgBitmap: Bitmap? = null
    private var shareBitmap: Bitmap? = null
    private var shortUrl: String? = null
    private var shareRecordCall: Call<String>? = null

    private var materialShareDialog: MaterialShareDialog? = null


    /**
     * Special values: -1 is the All tab, which sends no label filter, and -2 is the daily sign-in
     * tab, which hides the feed.
     */
    private var labelId = -1 // 标签 id 
    private var twoLabelId = -1 // 标签2id
    /**
     * First entry of the latest second-level list; used as the preselected label and as the filter
     * on the tab named in equityId.
     */
    private var recommendLabelId = -1 // 推荐标签id

    /**
     * Key/value pairs parsed from the dictionary entry; a key equal to the next sign-in count
     * chooses that sign-in's reward points.
     */
    private var dictionaryList: ArrayList<DictionaryMap> = ArrayList()

    private var mDataDictionaryCall: Call<String>? = null

    /**
     * -3 matches neither synthetic tab id. It is replaced by the id of the tab whose name equals
     * the fixed literal checked in the label handler.
     */
    private var equityId =-3

    companion object {
        @JvmStatic
        fun open(context: Context, newTask: Boolean = false): Boolean {
            val intent = Intent(context, CircleMaterialActivity::class.java)
            if(newTask) {
                intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    /**
     * initView must run first: it registers the bus and assigns the lateinit views that
     * initRecyclerList and every result handler use.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initRecyclerList()
        loadLabelRequest()
        initLabelList()
    }


    // 延迟获取二级标签
    private fun initLabelList() {
        // Runs after 1.5 s and requests second-level labels only when labelCall is already null,
        // meaning the first-level result has been handled.
        tabLayout.postDelayed( {    if (labelCall == null) loadTwoLabelRequest() } , 1500)

    }

    /**
     * Builds an equality filter plus paging and sort. For example, labelId 7 and twoLabelId -1
     * send eqParamMap {enable "1", type 0, label 7}, sorted by "sort" descending; -1 ids are left
     * out of the filter.
     */
    private fun loadCircleRequest(page: Int, pageSize: Int) {

        val param = HashMap<String, Any>()

        val likeMap = HashMap<String, Any>()

        likeMap["enable"] = "1"
        likeMap["type"] = 0
        if (labelId != -1) {
            likeMap["label"] = labelId
        }

        if (twoLabelId != -1) {
            likeMap["twoLabel"] = twoLabelId
        }
        param["eqParamMap"] = likeMap
        param["pageNum"] = page
        param["pageSize"] = pageSize
        param["sortName"] = "sort"
        param["sortOrder"] = "desc"
        circleCall = Requestor.Tweets.getMaterialByType("tweet/page", param)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(materialModel: RetTypes.Tweets.MaterialModel) {

        if (materialModel.needHandle(circleCall)) {
            circleCall = null
            mRefreshController?.onRefreshComplete(materialModel.pages)
            if(materialModel.list!=null && materialModel.list.size>0) {

                if (mRefreshController?.isPullRefresh()!!) {
                    circleMaterialAdapter.clearData()
                }
                // The tab may have switched to sign-in (-2) while this page loaded; the feed then
                // stays hidden under the sign-in panel.
                mRefreshList.visibility =  if (labelId != -2) View.VISIBLE else View.GONE
                mStatusLayout.visibility = View.GONE
                circleMaterialAdapter.addData(materialModel.list)

            }else{
                if (mRefreshController?.isPullRefresh()!!) {
                    mStatusLayout.visibility = View.VISIBLE
                    mStatusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
                    println("TAG     mStatusLayout    circleCall -- >.  ")
                    mRefreshList.visibility = View.GONE
                    // On the sign-in tab the empty status is hidden again so it does not cover the
                    // sign-in panel.
                    if (labelId == -2) mStatusLayout.visibility  = View.GONE
                }
            }

        }
    }

    /**
     * Requests labels of type "5"; the LabelData handler turns them into the top tabs.
     */
    fun loadLabelRequest() {
        val param = HashMap<String, Any>()
        param["type"] = "5"
        labelCall = Requestor.Found.getLabelListInfo("label/list", param)
    }

    /**
     * Requests labels of type "8"; the LabelData handler fills the second-level row with them and
     * then loads material.
     */
    fun loadTwoLabelRequest() {
        val param = HashMap<String, Any>()
        param["type"] = "8"
        twoLabelCall = Requestor.Found.getLabelListInfo("label/list", param)
    }

    /**
     * The PointModel handler fills the sign-in panel from this result.
     */
    fun getPointDetailRequest() {
        pointDetailCall = Requestor.Tweets.getPointDetailRequest("sys/point/getOne")
    }

    /**
     * Its SignInModel result moves the button to the share state and may open the share dialog.
     */
    fun putSignInRequest() {
        signInCall = Requestor.Tweets.putSignInRequest("sys/point/sign")
    }

    /**
     * Its CheckSignModel result decides whether the button reads sign-in or share.
     */
    fun checkSignInRequest() {
        checkSignCall = Requestor.Tweets.checkSignInRequest("sys/point/today/sing")
    }

    /**
     * Does nothing if the point detail has not loaded, because the request needs
     * mPointModel.imgId.
     */
    fun addForwardingRequest() {
        if (::mPointModel.isInitialized)
            forwardingCall = Requestor.Tweets.addSignForwardingRequest(
                "sys/point/forwards/add",
                mPointModel.imgId.toString()
            )
    }


    /**
     * Asks for the first page of at most 5 dictionary entries whose code contains
     * "onlineSignPoint"; the CommonInfo handler parses only the first entry's detail.
     */
    fun getDataDictionary() {

        val param = HashMap<String, Any>()
        param["dataTotal"] = 0
        param["pageNum"] = 1
        param["pageSize"] = 5

        val likeMap = HashMap<String, Any>()
        likeMap["code"] = "onlineSignPoint"
        param["likeParamMap"] = likeMap

        mDataDictionaryCall = Requestor.Learn.getDataDictionaryList("pub/sysDataDictionary/page", param)
    }

    /**
     * Records a share of the point detail's pathName, or of "/index/index-home" when that is
     * empty. The ShareModel result supplies the forwardId that goes into the QR code.
     */
    private fun loadShareRecord() {
        val params = HashMap<String, Any>()
        params["url"] = if (!TextUtils.isEmpty(mPointModel?.pathName)) mPointModel?.pathName ?: "" else "/index/index-home"
        params["type"] = 1
        shareRecordCall = Requestor.Media.shareAction("cont/forward/add/v2", params)
    }


    override fun getContentId() = R.layout.activity_circle_material

    /**
     * Registers the bus before any request is sent, since every result in this class comes back as
     * an event.
     */
    private fun initView() {
        register_bus()

        toolbar_ex.doOnApplyWindowInsets()
        getMHelper()?.apply {
            mRefreshList = getView(R.id.refresh_list) as GoogleStyleRefreshRecycleView
            mStatusLayout = getView(R.id.status_layout) as StatusFrameLayout
            imagePager = getView(R.id.image_pager) as ViewPager
            tabLayout = getView(R.id.tabLayout) as TabLayout
            signViewSub = getView(R.id.sign_import) as ViewStub
            signSuccessView = getView(R.id.sign_success_ll) as LinearLayout
            rewardPointView = getView(R.id.point_reward) as TextView
            signSeeContainerView = getView(R.id.sign_container) as FrameLayout
            signImageSee = getView(R.id.image_see) as ImageView
            // Tapping the full-screen preview closes it.
            signImageSee.setOnClickListener {
                signSeeContainerView.visibility = View.GONE
            }

        }

        // Runs once, on the first signViewSub.inflate() from onTabSelected, and assigns all
        // lateinit sign views before anything reads them.
        signViewSub.setOnInflateListener { _, inflated ->

            tenPlaceView = inflated?.findViewById(R.id.ten_place) as TextView
            onePlaceView = inflated.findViewById(R.id.one_place) as TextView

            dateView = inflated.findViewById(R.id.date_time) as TextView
            pendingShareView = inflated.findViewById(R.id.pending_share) as TextView
            userNameView = inflated.findViewById(R.id.user_name) as TextView
            descriptionView = inflated.findViewById(R.id.description) as TextView
            userLogoView = inflated.findViewById(R.id.user_logo) as HYImageView
            sharePicView = inflated.findViewById(R.id.share_pic) as ImageView
            oneKeyShareView = inflated.findViewById(R.id.one_key_share) as TextView

            // Used only as an off-screen drawing surface for the share image.
            shareView = SignShareBitmapView(this@CircleMaterialActivity)

            sharePicView.setOnClickListener {
                signSeeContainerView.visibility = View.VISIBLE
            }

            oneKeyShareView.setOnClickListener {
                    // The button text doubles as state. While it reads the sign-in string, a tap
                    // signs in once the point detail has loaded. After a successful sign-in or a
                    // positive check, it reads the share string and a tap opens sharing.
                    if (oneKeyShareView.text.toString() == resources.getString(R.string.one_sign_in)) {
                        if (::mPointModel.isInitialized) putSignInRequest()
                    } else {
                        shareSign()
                    }
            }

            // These requests start only after the sign views exist, because their handlers write
            // to those views directly.
            runOnUiThread {
                getDataDictionary()
                checkSignInRequest()
                getPointDetailRequest()
            }


        }

        // Retry from the empty or error status reloads page 1 with the current filters.
        mStatusLayout.setReTry {
            loadCircleRequest(1, 10)
        }

        // The controller drives paging: a pull refresh requests page 1 with 10 items, and a load
        // more passes its own page and size.
        mRefreshController =
            RefreshController(mRefreshList)
        mRefreshController?.setRefreshListener(object :
            RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                loadCircleRequest(1, 10)
            }

            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                loadCircleRequest(page, page_size)
            }

        })

        // Registered before any tab exists, so it also hears the selection made when the label
        // handler adds the first tab.
        tabLayout.addOnTabSelectedListener(this)


        // Horizontal second-level label row with 12-unit top and bottom and 5-unit side spacing
        // per item; this activity receives its picks.
        label_recylerview.apply {
            linearLayoutManager = LinearLayoutManager(this@CircleMaterialActivity, LinearLayoutManager.HORIZONTAL,false)
            layoutManager = linearLayoutManager
            val spaceDecoration = SpaceItemDecoration(
                hashMapOf(
                    "top_decoration" to resources.getDimension(R.dimen.dp_12).toInt(),
                    "bottom_decoration" to resources.getDimension(R.dimen.dp_12).toInt(),
                    "left_decoration" to resources.getDimension(R.dimen.dp_5).toInt(),
                    "right_decoration" to resources.getDimension(R.dimen.dp_5).toInt()
                )
            )
            addItemDecoration(spaceDecoration)

            labelAdapter = MainLabelAdapter(this@CircleMaterialActivity, -1)
            labelAdapter?.labelListener = this@CircleMaterialActivity

            adapter = labelAdapter
        }
    }

    /**
     * Vertical list inside the refresh view; the adapter reports share taps to this activity.
     */
    private fun initRecyclerList() {
        mRefreshList.getListLayout().apply {

            layoutManager = LinearLayoutManager(
                this@CircleMaterialActivity,
                LinearLayoutManager.VERTICAL,
                false
            )

            circleMaterialAdapter = CircleMaterialAdapter(this@CircleMaterialActivity)
            circleMaterialAdapter.shareListener = this@CircleMaterialActivity

            adapter = circleMaterialAdapter
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(labelInfoData: RetTypes.Categories.LabelData) {

        if (labelCall != null) {
            labelCall = null
            if (labelInfoData.result == 1) {

                 val data = labelInfoData.data

                     if (data != null && data.size > 0) {

                         //  全部标签处理
                         val  allName  = resources.getString(R.string.all)
                         val allInfo = LabelInfo(
                             name = allName,
                             id = -1
                         )

                         // Adds "All" (-1) at position 0 and daily sign-in (-2) at position 1, so
                         // the server labels start at tab position 2.
                         data.add(0, allInfo)

                         // 每天关 签到
                         val sign_name  = resources.getString(R.string.daily_key_sign)
                         val signInfo = LabelInfo(
                             name = sign_name,
                             id = -2
                         )
                         data.add(1, signInfo)

                         // Assigned before the tabs are added: adding the first tab to an empty
                         // TabLayout selects it, which calls onTabSelected, and that indexes
                         // labelsList.
                         labelsList = data

                          tabLayout.visibility = View.VISIBLE

                         // Adds one bare tab per label first; the loop below gives each tab its
                         // custom view and name by matching index.
                         for(item in data) tabLayout.addTab(tabLayout.newTab())

                         var i = 0;

                         for(item in data){

                             // Remembers which tab id keeps the second-level row visible in
                             // onTabSelected.
                             if(item.name == "股权激励" ) {
                                 equityId = item.id
                             }

                          val  tab   = tabLayout.getTabAt(i)
                                     tab?. let {

                                         // Inflated with no parent; the tab hosts it as its custom
                                         // view and shows the label name in tab_view.
                                         val view = LayoutInflater.from(this@CircleMaterialActivity).inflate(R.layout.custom_tab, null)
                                         it.customView = view
                                         val textView = it.customView?.findViewById<TextView>(R.id.tab_view)

                                         textView?.let {
                                             it.text = item.name
                                         }

                                 }

                             i++
                         }


                     }else{
                         tabLayout.visibility = View.GONE
                     }
                     // Second-level labels are requested after any first-level result with result
                     // 1, even an empty one.
                     loadTwoLabelRequest()

            }
            return
        }

        if (twoLabelCall != null) {
		
            twoLabelCall = null
            if (labelInfoData.result == 1) {

                val data = labelInfoData.data

                    if (data != null && data.size > 0) {

                        // A new second-level list resets the filter to none and preselects its
                        // first entry.
                        twoLabelId = -1
                        recommendLabelId = data[0].id
                        label_recylerview.visibility = View.VISIBLE
                        labelAdapter?.updateInitLabelId(recommendLabelId)

                        labelAdapter?.swapData(data)
                    }else{
                        label_recylerview.visibility = View.GONE
                    }

                    // 全部和签到标签不显示二级标签
                    if (labelId == -1 || labelId == -2) label_recylerview.visibility = View.GONE

                    // The first material page is requested only after the second-level labels have
                    // been handled.
                    loadCircleRequest(1, 10)
            }
        }


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(pointModel: RetTypes.Tweets.PointModel) {

        if (pointModel.needHandle(pointDetailCall)) {
            pointDetailCall = null
            mPointModel = pointModel

            mStatusLayout.visibility = View.GONE
            // Shows the streak as it stands before today; the sign-in handler shows it plus one.
            val count = pointModel.continuousCont + 0
            var text = count.toString()
            if(count >= 10) {
                val textList: CharArray = text.toCharArray()
                onePlaceView.text = textList[1].toString()
                tenPlaceView.text = textList[0].toString()
            }else{
                onePlaceView.text = text
            }
            dateView.text = TimeUtil.formatDay(Date().time)

            var portrait = AndroidKit.getStringPreference("user_avatar", "")
            ImageUtil.setImage(
                this@CircleMaterialActivity,
                null,
                null,
                userLogoView,
                portrait,
                R.drawable.ic_default_man
            )

            val nickNme = AndroidKit.getStringPreference("nick_name", "")
            userNameView.text = nickNme
            descriptionView.text = pointModel.forwardContent

            // The share info and share record are created only once the background image has
            // loaded. If loading fails, a toast appears and signShareInfo stays null.
            if (!TextUtils.isEmpty(pointModel.imgUrl)) {

                Glide.with(this@CircleMaterialActivity)
                    .asBitmap()
                    .load(pointModel?.imgUrl)
                    .into(object : SimpleTarget<Bitmap>() {

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            bgBitmap = resource
                            // Called after bgBitmap is set, because the ShareModel handler needs
                            // the bitmap to draw the share image.
                            loadShareRecord()
                            signShareInfo = ShareInfo(
                                pointModel.forwardContent,
                                pointModel.forwardContent,
                                pointModel.imgUrl,
                                null,
                                null,
                                pointModel.id,
                                pointModel.id, pointModel.totalCount,
                                forwardContent = pointModel.forwardContent,
                                forwardTitle = pointModel.forwardContent,
                                forwardColour = pointModel.colour,
                                forwardType = pointModel.pathType,
                                forwardUrl = pointModel?.pathName ?: "/toDownApp"
                            )

                        }
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            ToastEx.show("图片加载失败，请重新再试")
                        }
                    })
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(signModel: RetTypes.Tweets.SignInModel) {

        if (signModel.needHandle(signInCall)) {
            signInCall = null
            oneKeyShareView.text = resources.getString(R.string.one_share)
            pendingShareView.text = resources.getString(R.string.sign_success)

            val count = mPointModel.continuousCont + 1
            var text = count.toString()
            if(count >= 10) {
                val textList: CharArray = text.toCharArray()
                onePlaceView.text = textList[1].toString()
                tenPlaceView.text = textList[0].toString()
            }else{
                onePlaceView.text = text
            }
            signSuccessView.visibility = View.VISIBLE
            var pointValue = 10
            for (it in dictionaryList) {
                 if(Integer.parseInt(it.key) ==  mPointModel.rigninCount + 1) {
                     pointValue = it.value.toInt()
                     break
                 }
            }

            rewardPointView.text = "+${pointValue}积分"

            // The banner hides after 1 s, and the share dialog opens after 1.8 s unless the
            // activity is finishing or destroyed.
            signSuccessView.postDelayed({ signSuccessView.visibility = View.GONE },1000)
            signSuccessView.postDelayed({ if (!isFinishing && !isDestroyed) shareSign() },1800)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(checkModel: RetTypes.Tweets.CheckSignModel) {

         if(checkModel.result ==1 ) {
             checkSignCall = null
             if(checkModel.isData) {
                oneKeyShareView.text = resources.getString(R.string.one_share)
                 pendingShareView.text = resources.getString(R.string.sign_success)
             }else{
                 oneKeyShareView.text = resources.getString(R.string.one_sign_in)
                 pendingShareView.text = resources.getString(R.string.daily_pending_share)
             }
         }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(forwardingModel: RetTypes.Tweets.ForwardingModel) {

        if (forwardingModel.needHandle(forwardingCall)) {
            forwardingCall = null

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(commonInfo: RetTypes.Found.CommonInfo) {

        if (commonInfo.needHandle(mDataDictionaryCall)) {
            mDataDictionaryCall = null
            if (commonInfo.list != null) {
                if (commonInfo.list.size > 0) {
                    val pageInfo = commonInfo.list[0]
                    if (!TextUtils.isEmpty(pageInfo.detail)) {
                        dictionaryList = Gson().fromJson<ArrayList<DictionaryMap>> (
                            pageInfo.detail,object : TypeToken<ArrayList<DictionaryMap?>?>() {}.type
                        )
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(shareModel: RetTypes.Media.ShareModel) {

        if (!shareModel.needHandle(shareRecordCall)) {
            return
        }
        shareRecordCall = null
        var shortUrl = if(Urls.host_url().contains("c.app.example")) Urls.host_url() + "/" else Urls.host_url() + "/mini/"
        shortUrl += "?f=" + shareModel.forwardId
        if(bgBitmap==null)return
        val logoWidth: Int = (bgBitmap!!.width * 0.18666667f).toInt()
        var bitmap: Bitmap? = QrCodeUtilEx.createQRCodeBitmap(
            shortUrl, logoWidth, logoWidth,
            "UTF-8", "H", "0", Color.BLACK, Color.WHITE,
            null, 0.2f
        )
        shareView.bindShareData(bgBitmap, bitmap, mPointModel?.colour, mPointModel.totalCount)
        // Renders the share view 200 ms later. The one bitmap fills both the thumbnail and the
        // full-screen preview.
        sharePicView.postDelayed(Runnable {
            shareBitmap = ViewUtil.loadViewToBitmap(shareView)
            sharePicView?.setImageBitmap(shareBitmap)
            signImageSee.setImageBitmap(shareBitmap)
        },200)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {

        if (error.needHandle(circleCall)) {
            circleCall = null
        }

        if (error.needHandle(signInCall)) {
            signInCall = null
        }

        if (checkSignCall != null) {
            checkSignCall = null
        }

        if (error.needHandle(forwardingCall)) {
            forwardingCall = null
        }

        if (error.needHandle(pointDetailCall)) {
            pointDetailCall = null
            mStatusLayout.visibility = View.VISIBLE
            mStatusLayout.switchStatus(StatusFrameLayout.Status.ERROR)

        }
    }


    /**
     * Rebuilt on every open and dropped on close or back.
     */
    private var imageViewerAdapter: ImageViewerAdapter? = null
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleViewerPicture(param: ViewParams) {

        if (param.showContainer) {
            image_viewer_container.visibility = View.VISIBLE
            val composeType = param.composeType
            imageViewerAdapter = ImageViewerAdapter(supportFragmentManager, null, composeType)

            imagePager.adapter = imageViewerAdapter
            imagePager.offscreenPageLimit = 1
            imageViewerAdapter?.updateImages(param.images)
            imagePager.currentItem = param.clickPosition

        } else {
            image_viewer_container.visibility = View.GONE
            imageViewerAdapter = null
        }
    }


    /**
     * Records the forwarding before showing the dialog. A new dialog is created on every call, and
     * isShow is asked on that new instance.
     */
    private fun shareSign() {
        addForwardingRequest()
        signShareDialog = MaterialShareDialog.newInstance(signShareInfo, MaterialShareDialog.ShareType.Sign.ordinal)
        if (signShareDialog?.isShow()!!) return
        signShareDialog?.show(this)
    }


    /**
     * Shares a material card only when it has advertisingImage. Each forward field falls back when
     * empty: content to description, title to title, image to the first comma-separated
     * advertising image. For example, "a.jpg,b.jpg" uses "a.jpg".
     */
    override fun share(itemData: MaterialInfo?) {

        itemData?.let {

            if(!TextUtils.isEmpty(itemData.advertisingImage)){

                val coverImage = if(!TextUtils.isEmpty(itemData?.advertisingImage)) itemData?.advertisingImage?.split(",")?.get(0) else ""

               val shareInfo  = ShareInfo(
                   itemData?.description,
                   itemData?.description,
                   itemData.resourceCover,
                   itemData?.advertorial,
                   itemData?.resourceChapterId ?: 0,
                   itemData?.resourceId,
                   itemData?.id,
                   dataType = itemData?.resourceColumnFirId ?: -1,
                   qrCodeType = itemData?.qrCodeType,
                   resourceImages = itemData?.advertisingImage,
                   forwardContent = if (!TextUtils.isEmpty(itemData.forwardContent))
                       itemData.forwardContent else itemData.description ?: "",
                   forwardTitle = if (!TextUtils.isEmpty(itemData.forwardTitle)) itemData.forwardTitle else itemData.title ?: "",
                   forwardImage = if (!TextUtils.isEmpty(itemData.forwardImage)) itemData.forwardImage else coverImage,
                   forwardType = itemData.forwardType ?: 0,
                   activityCenterId = itemData.activityCenterId?: -1,
                   forwardUrl = itemData.pathUrl
               )

                materialShareDialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Circle.ordinal)
                materialShareDialog?.callback = this
                if (materialShareDialog?.isShow()!!) return@let
                materialShareDialog?.show(this)

            }else{
                ToastEx.show("没图片可分享！")
            }
        }

    }


    /**
     * Back closes the image viewer first and leaves the activity only when the viewer is hidden.
     */
    override fun onBackPressed() {
        if (image_viewer_container.visibility ==View.VISIBLE){
            image_viewer_container.visibility = View.GONE
            imageViewerAdapter = null
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The share dialog reports a circle share here, and a tip dialog follows.
     */
    override fun shareCircle() {
        MaterialTipDialog.newInstance(false).show(this)
    }

    /**
     * The sign-in tab hides the feed and shows the panel, inflating it on first use. "All" clears
     * the second-level filter. The tab matching equityId filters by recommendLabelId and shows the
     * label row. Any other tab clears the filter. Every tab except sign-in then resets the list
     * and loads page 1.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) return
        val  labelInfo:LabelInfo? = labelsList?.get(tab.position)

            labelInfo?.let {
                labelId = it .id

                if(labelId == -2){
                    mRefreshList.visibility = View.GONE
                    if (signImportView == null) {
                        signImportView = signViewSub.inflate()
                    } else {
                        signImportView?.visibility = View.VISIBLE
                    }

                     label_recylerview.visibility = View.GONE
                }else{

                    if (labelId == -1) {
                        twoLabelId = -1
                        labelAdapter?.updateInitLabelId(recommendLabelId)
                        label_recylerview.visibility = View.GONE
                    }else{
                        if(equityId ==  labelId ){
                            twoLabelId = recommendLabelId
                            label_recylerview.visibility = View.VISIBLE
                        }else{
                            twoLabelId = -1
                            labelAdapter?.updateInitLabelId(recommendLabelId)
                            label_recylerview.visibility = View.GONE
                        }
                    }
                    signImportView?.visibility = View.GONE
                    mRefreshList.visibility = View.VISIBLE

                    // Empties the adapter and resets paging before the new first page, so old
                    // items do not mix with the new tab's items.
                    circleMaterialAdapter?.clearAndUpdateData()
                    mRefreshController?.initRefresh()
                    loadCircleRequest(1, 10)
                }

            }
    }
    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * A second-level pick replaces twoLabelId and reloads page 1 while the first-level labelId
     * stays the same.
     */
    override fun labelSelected(labelId:Int, labelName:String) {
         twoLabelId = labelId
        loadCircleRequest(1, 10)
    }
}
