/*
 * Runs the marketing material screen: a horizontal row of theme tabs drives a pager of per-theme
 * pages, a search box broadcasts search words for the selected tab, and a sign-in button either
 * signs the user in or shares the sign-in poster. Network requests are fired through Requestor and
 * their Call objects are kept in fields, and the answers arrive later on the main thread through
 * the @Subscribe handlers. Each handler matches a response to its stored call and then nulls that
 * call. Sign-in reward points and the share poster depend on the point detail and dictionary
 * responses, whichever arrive first.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.adapter.ImageAdapter
import com.pelbefen.century.adapter.ImageViewerAdapter
import com.pelbefen.century.adapter.MaterialPagerAdapter
import com.pelbefen.century.adapter.MaterialThemeAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.DictionaryMap
import com.pelbefen.century.model.MaterialSearchEvent
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.ThemeInfo
import com.pelbefen.century.model.ViewParams
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.NoScrollViewPager
import com.pelbefen.century.widget.ToolBarEx
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
营销素材
 */
class MarketingMaterialActivity : AudioBaseActivity(), MaterialThemeAdapter.OnTabClickListener {

    /**
     * Assigned in initView from mHelper and used in initTheme, which is why initView must run
     * first.
     */
    private lateinit var mThemeList: RecyclerView
    private lateinit var mBannerPager: Banner<PageInfo, ImageAdapter>
    private val mSignLayout by lazy { findViewById<FrameLayout>(R.id.sign_layout) }
    private val mSearchView by lazy { findViewById<EditText>(R.id.search_input) }
    private val mViewPager by lazy { findViewById<NoScrollViewPager>(R.id.material_viewPager) }
    private val signSuccessView by lazy { findViewById<LinearLayout>(R.id.sign_success_ll) }
    private val rewardPointView by lazy { findViewById<TextView>(R.id.point_reward) }
    private val imagePager by lazy { findViewById<ViewPager>(R.id.image_pager) }
    private val imageViewContainer by lazy { findViewById<FrameLayout>(R.id.image_viewer_container) }
    private val cornerPoint by lazy { findViewById<ImageView>(R.id.corner_point) }
    private var imageAdapter: ImageAdapter? = null
    private var imageViewerAdapter: ImageViewerAdapter? = null
    private var mMaterialPagerAdapter: MaterialPagerAdapter? = null
    /**
     * Index of the selected theme, shared by the tab list, the pager and every
     * MaterialSearchEvent. It starts from the launch extra.
     */
    private var currentPosition = 0
    private var bgBitmap: Bitmap? = null
    /**
     * True once today's sign-in is known to be done. A tap on the sign layout then shares instead
     * of signing in again.
     */
    private var isKeyShare: Boolean = false//是否显示分享图标
    /**
     * Built only after the point detail image has loaded, so it stays null until then and the
     * share dialog receives null.
     */
    private var signShareInfo: ShareInfo? = null
    private lateinit var mPointModel: RetTypes.Tweets.PointModel
    private lateinit var dictionaryList: ArrayList<DictionaryMap>

    /**
     * Each call field holds the request still awaiting an answer. The matching handler checks it
     * with needHandle and then clears it, so a later response of the same type is not taken as the
     * answer.
     */
    private var bannerCall: Call<String>? = null
    private var pointDetailCall: Call<String>? = null
    private var signInCall: Call<String>? = null
    private var forwardingCall: Call<String>? = null
    private var checkSignCall: Call<String>? = null
    private var mDataDictionaryCall: Call<String>? = null
    private var signShareDialog: MaterialShareDialog? = null

    /**
     * initView sets currentPosition and mThemeList, which initTheme reads, so the order of these
     * calls matters.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initTheme()
        initRequest()
    }

    /**
     * The three requests run independently; their answers can arrive in any order and are handled
     * by the matching handleProtocol overloads.
     */
    private fun initRequest() {
        getDataDictionary()
        checkSignInRequest()
        getPointDetailRequest()
    }

    private fun initView() {
        register_bus()
        val toolbarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolbarEx.doOnApplyWindowInsets()
        // Defaults to the first tab when the activity is started without the extra.
        currentPosition = intent.getIntExtra(KEY_POSITION, 0)
        mHelper?.let { mThemeList = it.getView(R.id.material_theme_list) }
        mSignLayout.setOnClickListener {
            if (isKeyShare) {
                shareSign()
            } else {
                putSignInRequest()
            }
        }
        mSearchView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the box hides the keyboard and posts an empty word for the current tab,
                // which clears that tab's search without pressing search.
                if (s.toString().isEmpty()) {
                    FunctorHelper.toggleSoftInput()
                    EventBusUtil.post(MaterialSearchEvent(currentPosition, ""))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        mSearchView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The word is trimmed, so input made only of spaces counts as empty and shows
                    // the toast instead of searching.
                    val searchWord = mSearchView.text.toString().trim()
                    if (!TextUtils.isEmpty(searchWord)) {
                        FunctorHelper.toggleSoftInput()
                        EventBusUtil.post(MaterialSearchEvent(currentPosition, searchWord))
                    } else {
                        ToastEx.show("搜索内容不可空")
                    }
                }
                // Returning false leaves the action unconsumed, so the IME's default handling
                // still runs.
                return false
            }
        })
    }

    fun putSignInRequest() {
        // The returned call is kept so handleProtocol(SignInModel) only reacts to this request.
        Requestor.Tweets.putSignInRequest("sys/point/sign").apply {
            signInCall = this
        }
    }

    private fun shareSign() {
        // Sends the forwarding record first (skipped until point details exist), then opens the
        // sign share dialog unless one is already showing.
        addForwardingRequest()
        signShareDialog = MaterialShareDialog.newInstance(signShareInfo, MaterialShareDialog.ShareType.Sign.ordinal)
        if (!signShareDialog?.isShow()!!) signShareDialog?.show(this)
    }

    fun addForwardingRequest() {
        // The image id comes from the point detail response, so nothing is sent before that
        // response is handled.
        if (!::mPointModel.isInitialized) return
        Requestor.Tweets.addSignForwardingRequest(
                "sys/point/forwards/add"
                , mPointModel.imgId.toString()
        ).apply {
            forwardingCall = this
        }
    }

    fun getPointDetailRequest() {
        Requestor.Tweets.getPointDetailRequest("sys/point/getOne").apply {
            pointDetailCall = this
        }
    }

    /**
     * 检查是否签到
     */
    fun checkSignInRequest() {
        // Its result is handled by handleProtocol(CheckSignModel), which sets isKeyShare.
        Requestor.Tweets.checkSignInRequest("sys/point/today/sing").apply {
            checkSignCall = this
        }
    }

    /**
     * 获取签到积分字典项
     */
    fun getDataDictionary() {
        // Asks for the first page of up to 5 dictionary entries whose code matches
        // onlineSignPoint. The first entry's detail string later becomes dictionaryList.
        val likeParamMap = HashMap<String, String>()
        likeParamMap["code"] = "onlineSignPoint"
        val params = HashMap<String, Any>()
        params["dataTotal"] = 0
        params["pageNum"] = 1
        params["pageSize"] = 5
        params["likeParamMap"] = likeParamMap
        Requestor.Learn.getDataDictionaryList("pub/sysDataDictionary/page", params).apply {
            mDataDictionaryCall = this
        }
    }

    private fun initTheme() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Horizontal, fixed-size list with an even dp_6 gap on every side of each tab.
        mThemeList.layoutManager = layoutManager
        mThemeList.setHasFixedSize(true)
        val decoration = SpaceItemDecoration(getSpaceMap())
        mThemeList.addItemDecoration(decoration)
        val themeList = getThemeInfoList()
        // The adapter starts with tab 0 selected, so another tab is only marked when the launch
        // position is above 0.
        val materialThemeAdapter = MaterialThemeAdapter(this, 0, themeList)
        materialThemeAdapter.onTabClick = this
        mThemeList.adapter = materialThemeAdapter
        if (currentPosition > 0) {
            materialThemeAdapter.updatePosition(currentPosition)
        }
        //加载fragment
        val themeInfoList = getThemeInfoList()
        mMaterialPagerAdapter = MaterialPagerAdapter(supportFragmentManager, themeInfoList)
        mViewPager.adapter = mMaterialPagerAdapter
        mViewPager.currentItem = currentPosition
    }

    private fun initBanner() {
        // Banner height is 34% of screen width, truncated to int; for example, 1080 px wide gives
        // 367 px.
        val width = DeviceUtil.getScreenWidth(this)
        val params: LinearLayout.LayoutParams = mBannerPager.layoutParams as LinearLayout.LayoutParams
        params.height = (width * 0.34f).toInt()
        mBannerPager.layoutParams = params
        imageAdapter = ImageAdapter(this)
        mBannerPager.setAdapter(imageAdapter)
        mBannerPager.setIndicator(CircleIndicator(this))
        //设置广告栏轮播监听事件
        mBannerPager.setOnBannerListener(OnBannerListener<PageInfo> { data, _ ->
            val sliderInfo: PageInfo = data
            // Blank or all-space redirect URLs are ignored, so tapping such a slide does nothing.
            val url: String = sliderInfo.redirectUrl!!.trim()
            if (!TextUtils.isEmpty(url)) {
                FunctionHelper.popSpecialPageByUrl(this@MarketingMaterialActivity, url)
            }
        })
    }

    //设置item 间隔
    private fun getSpaceMap(): HashMap<String, Int> {
        val spaceMap = HashMap<String, Int>()
        // getDimension returns pixels as a float; toInt truncates, so all four sides get the same
        // whole-pixel gap.
        spaceMap["bottom_decoration"] = resources.getDimension(R.dimen.dp_6).toInt()
        spaceMap["top_decoration"] = resources.getDimension(R.dimen.dp_6).toInt()
        spaceMap["left_decoration"] = resources.getDimension(R.dimen.dp_6).toInt()
        spaceMap["right_decoration"] = resources.getDimension(R.dimen.dp_6).toInt()
        return spaceMap
    }

    fun getThemeInfoList(): ArrayList<ThemeInfo> {
        val themeInfoList = ArrayList<ThemeInfo>()
        // Pairs icon i with name i, so the names array must have at least as many entries as the
        // icons array. The typed array is recycled once the drawables are read.
        val typedArray = resources.obtainTypedArray(R.array.material_icons)
        val themeNameArray = resources.getStringArray(R.array.material_theme_names)
        typedArray.also {
            for (i in 0 until it.length()) {
                val drawable = it.getDrawable(i)
                val themeName = themeNameArray[i]
                themeInfoList.add(ThemeInfo(drawable, themeName))
            }
        }
        typedArray.recycle()
        return themeInfoList
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleViewerPicture(param: ViewParams) {
        // Showing builds a fresh viewer adapter over the given images and jumps to the tapped one.
        // Hiding drops the adapter reference.
        if (param.showContainer) {
            imageViewContainer.visibility = View.VISIBLE
            imageViewerAdapter = ImageViewerAdapter(supportFragmentManager!!, null, param.composeType)
            imagePager.adapter = imageViewerAdapter
            imagePager.offscreenPageLimit = 1
            imageViewerAdapter?.updateImages(param.images)
            imagePager.currentItem = param.clickPosition
        } else {
            imageViewContainer.visibility = View.GONE
            imageViewerAdapter = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(pointModel: RetTypes.Tweets.PointModel) {
        // Only the answer to the pending point detail request is used. The model is stored before
        // the image load because sign-in points and forwarding also read it.
        if (!pointModel.needHandle(pointDetailCall)) return
        pointDetailCall = null
        mPointModel = pointModel
        // Without an image URL no share info is built, so sharing then opens the dialog with null
        // info.
        if (!TextUtils.isEmpty(pointModel.imgUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(pointModel.imgUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            bgBitmap = bitmap
                            signShareInfo = ShareInfo(shareTitle = pointModel.forwardContent, shareContent = pointModel.forwardContent,
                                    id = pointModel.id, contentId = pointModel.id, cover = pointModel.imgUrl,
                                    pathType = pointModel.pathType, posterTitle = pointModel.forwardContent,
                                    posterContent = pointModel.forwardContent, colour = pointModel.colour,
                                    leftNum = pointModel.totalCount, pathName = pointModel.pathName
                                    ?: "/toDownApp")
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            ToastEx.show("图片加载失败，请重新再试")
                        }
                    })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(forwardingModel: RetTypes.Tweets.ForwardingModel) {
        // Nothing is shown for a forwarding answer; clearing the call only stops later responses
        // from matching it.
        if (!forwardingModel.needHandle(forwardingCall)) return
        forwardingCall = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(checkModel: RetTypes.Tweets.CheckSignModel) {
        // Any check result equal to 1 is applied. Unlike the other handlers, it is not compared
        // with checkSignCall.
        if (checkModel.result != 1) return
        checkSignCall = null
        isKeyShare = checkModel.isData
        // The corner marker stays visible only while today's sign-in is still open.
        cornerPoint.visibility = if (isKeyShare) View.GONE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(signModel: RetTypes.Tweets.SignInModel) {
        if (!signModel.needHandle(signInCall)) return
        signInCall = null
        signSuccessView.visibility = View.VISIBLE
        cornerPoint.visibility = View.GONE
        // Falls back to 10 points unless both dictionaryList and mPointModel are loaded and an
        // entry's key equals rigninCount + 1. For example, rigninCount 2 selects the entry with
        // key 3, and a value of 15 shows +15积分.
        var point = 10
        if (::dictionaryList.isInitialized && ::mPointModel.isInitialized) for (map in dictionaryList) {
            if (map.key.toInt() == (mPointModel.rigninCount + 1)) {
                point = map.value.toInt()
                break
            }
        }
        // From now on a tap on the sign layout shares rather than signing in again.
        isKeyShare = true
        rewardPointView.text = "+${point}积分"
        // The success view hides after 1000 ms, and the share dialog opens at 1800 ms unless the
        // activity is finishing or destroyed by then.
        signSuccessView.postDelayed(object : Runnable {
            override fun run() {
                signSuccessView.visibility = View.GONE
            }

        }, 1000)
        signSuccessView.postDelayed(object : Runnable {
            override fun run() {
                if (!isFinishing && !isDestroyed) shareSign()
            }
        }, 1800)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(commonModel: RetTypes.Found.CommonInfo) {
        // Banner and dictionary answers share this model type, so the pending call they match
        // decides which branch handles them.
        if (commonModel.needHandle(bannerCall)) {
            bannerCall = null
            if (commonModel.list != null && commonModel.list!!.size > 0) {
                mBannerPager.visibility = View.VISIBLE
                updateData(commonModel.list)
            } else {
                mBannerPager.visibility = View.GONE
            }
        } else if (commonModel.needHandle(mDataDictionaryCall)) {
            mDataDictionaryCall = null
            if (commonModel.list != null && commonModel.list!!.size > 0) {
                // Only the first dictionary entry is read; its detail field holds a JSON array
                // that is parsed into DictionaryMap items.
                val moneyInfo = commonModel.list!![0]
                val detailStr = moneyInfo.detail
                if (!TextUtils.isEmpty(detailStr)) {
                    val gson = Gson()
                    dictionaryList = gson.fromJson<ArrayList<DictionaryMap>>(detailStr, object : TypeToken<ArrayList<DictionaryMap>>() {}.type)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        // Only a failure of the banner request is handled here, and it hides the banner; errors
        // for other calls are ignored by this activity.
        if (ret.needHandle(bannerCall)) {
            bannerCall = null
            mBannerPager.visibility = View.GONE
        }
    }

    fun updateData(data: ArrayList<PageInfo>?) {
        // A null or empty list hides the banner instead of showing an empty carousel.
        if (data != null && data.size > 0) {
            mBannerPager.visibility = View.VISIBLE
            imageAdapter?.updateData(data)
        } else {
            mBannerPager.visibility = View.GONE
        }
    }

    override fun tabClick(position: Int) {
        // Tapping the tab that is already selected does nothing.
        if (currentPosition != position) {
            currentPosition = position
            mViewPager.setCurrentItem(currentPosition, true)
            FunctorHelper.collapseSoftInput(this)
            mSearchView.clearFocus()
            val searchWord = mSearchView.text.toString().trim()
            // The current search word is re-posted for the new tab so its page shows results for
            // the same word.
            EventBusUtil.post(MaterialSearchEvent(currentPosition, searchWord))
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_market_material
    }

    companion object {
        const val KEY_POSITION = "position"
        @JvmStatic
        fun open(context: Context, position: Int): Boolean {
            val intent = Intent(context, MarketingMaterialActivity::class.java)
            intent.putExtra(KEY_POSITION, position)
            // NEW_TASK lets the activity be started from a context that is not an activity. The
            // result of IntentHelper.OpenIntent is returned unchanged.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }
}
