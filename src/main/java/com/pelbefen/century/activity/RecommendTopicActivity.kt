/*
 * Shows one recommended topic: a header with cover, title, subtitle, content count and
 * description, a vertical item list through ThemeAdapter, and a membership button. init registers
 * the event bus and builds the views. It also reads login, phone-binding and member state from
 * preferences, then requests the topic whose id came in the launch intent. The ThemeData reply
 * fills the header and replaces the list. No call is stored here, so every ThemeData event posted
 * on the bus updates this screen.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.adapter.ThemeAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import kotlinx.android.synthetic.main.activity_recommend_topic.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 推荐专题 列表
 *
 */
class RecommendTopicActivity : BaseActivity() {


    /**
     * Header views found through mHelper in initView; setData dereferences topImage with !!, so it
     * must be found before a reply arrives.
     */
    private var topImage: ImageView? = null
    private var topTitle: TextView? = null
    private var topSubTitle: TextView? = null
    private var topCount: TextView? = null
    private var middleContent: TextView? = null
    private var themeAdapter: ThemeAdapter? = null

    /**
     * Both states are read once in initView, so changes made elsewhere are not seen while this
     * screen lives.
     */
    private var registed = 0
    private var loginState = 0

    /**
     * Topic id taken from the launch intent; 0 when the extra is missing.
     */
    private var mId = 0

    override fun getContentId(): Int {
        return R.layout.activity_recommend_topic
    }


    override fun init(savedInstanceState: Bundle?) {

        // 注册EventBus
        register_bus()

        initView()

        loadTopicRequest()
    }

    private fun initView(){
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)

        doOnApplyWindowInsets(toolbar_ex)

        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))

        toolbar_ex.setTitleSize(17)

        topImage = mHelper?.getView(R.id.image) as ImageView?
        topTitle = mHelper?.getView(R.id.title) as TextView?
        topSubTitle = mHelper?.getView(R.id.subtitle) as TextView?
        topCount = mHelper?.getView(R.id.textView1) as TextView?
        middleContent = mHelper?.getView(R.id.message) as TextView?

        val recommend_topic_recyclerView =
            mHelper?.getView(R.id.topic_recyclerview) as RecyclerView?

        val mParams = HashMap<String, Any>()
        // Bottom spacing in pixels, passed to SpaceItemDecoration under the "bottom_decoration"
        // key.
        mParams["bottom_decoration"] = resources.getDimension(R.dimen.dp_21).toInt()
        //定义布局 支持横向 竖向
        val linearLayoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        recommend_topic_recyclerView?.layoutManager = linearLayoutManager
        recommend_topic_recyclerView?.addItemDecoration(
            SpaceItemDecoration(mParams)
        )

        themeAdapter = ThemeAdapter(this)
        recommend_topic_recyclerView?.adapter = themeAdapter

        // A logged-out user goes to AccountActivity. A logged-in user always reaches the member
        // centre page, and gets a toast first when no phone is bound.
        mHelper?.setClick(R.id.join_membership, View.OnClickListener {
            //会员购买
            if (loginState == 0) {
                AccountActivity.open(this)
            } else {
                if (registed == 0) {
                    ToastEx.show("请绑定手机号！！！")
                }

                WebActivity.open(this, Urls.URL_MINE_MEMBER_CENTER)
            }

        })

        val strInfo = AndroidKit.getStringPreference("member_info", "")
        val memberStatusInfo = Gson().fromJson(strInfo, RetTypes.Member.MemberStatusInfo::class.java)

        // Members already inside have the button hidden; everyone else sees it.
        if (memberStatusInfo.isInsideMember){
            join_membership.visibility = View.GONE
        }else{
            join_membership.visibility = View.VISIBLE
        }

    }

    private fun loadTopicRequest() {


        // The id is sent as a string, so a missing extra requests topic "0".
        mId = intent.getIntExtra(KEY_ID, 0)
        Requestor.Found.getRecommendTopicInfo(
            "cont/theme/get",
            mId.toString()
        )
    }

    /**
     * No request matching here: any ThemeData event, on the main thread, refills the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Categories.ThemeData) {
        setData(ret)
    }

    private fun setData(data: RetTypes.Categories.ThemeData?) {

        data?.let {
            ImageUtil.setImage(
                null, this, null,
                topImage!!, it.coverUrl, R.drawable.ic_default_audio
            )

            topTitle?.text = it.title
            topSubTitle?.text = it.subtitle

            // The count is the subtitle text before the first "篇", e.g. "12篇…" gives "12". Without
            // that character the whole subtitle is used.
            val countEnd = it.subtitle.indexOf("篇")
            var countText = if (countEnd >= 0) it.subtitle.substring(0, countEnd) else it.subtitle


            // A nonzero detailAmount overrides the subtitle count, e.g. 8 shows "8个内容".
            if (it.detailAmount != 0) {
                countText = it.detailAmount.toString()
            }
            topCount?.text = "$countText" + "个内容"
            // A null or empty description shows the placeholder text instead.
            if (!TextUtils.isEmpty(it.description)) {
                middleContent?.text = it.description
            } else {
                middleContent?.text = "暂无内容"
            }

            val list = it.themeDetailList
            list?.let {
                // A null or empty list leaves the current items; otherwise the old data is cleared
                // before the new list is swapped in.
                if (list.size > 0) {
                    themeAdapter?.clearData()
                    themeAdapter?.swapData(list)
                }
            }
        }
    }


    companion object {
        /**
         * Extra key shared by open when writing the id and loadTopicRequest when reading it.
         */
        const val KEY_ID = "id"

        @JvmStatic
        fun open(context: Context, id: Int): Boolean {
            val intent = Intent(context, RecommendTopicActivity::class.java)
            intent.putExtra(KEY_ID, id)
            return IntentHelper.OpenIntent(context, intent)
        }
    }



}
