/*
 * Shows the stored user profile and sets up the profile screen's click targets. The "user_info"
 * preference string is parsed into a UserInfo whose avatar, nickname, phone, region and gender
 * fill the views. init registers the event bus first, then fills the views, then attaches click
 * handlers through mHelper. Any UserInfo event on the bus closes the screen, while Error events
 * are received and ignored.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.GsonUtil
import kotlinx.android.synthetic.main.activity_person_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonInfoActivity : BaseActivity() {

    /**
     * Parsed profile, kept null when the stored string is empty.
     */
    private var userInfo: RetTypes.User.UserInfo? = null
    override fun init(savedInstanceState: Bundle?) {
        // 注册EventBus
        register_bus()

       // Fills the toolbar and the profile fields before any click handler is attached.
       setUserBaseInfo()

        //实名认证
        mHelper?.setClick(R.id.auth_learn, View.OnClickListener {
            AuthenticateActivity.open(this)
        })

        //修改性别
        mHelper?.setClick(R.id.user_sex_ll, View.OnClickListener {

        })

        //修改城市
        mHelper?.setClick(R.id.user_city, View.OnClickListener {

        })
    }

    private fun setUserBaseInfo(){

        doOnApplyWindowInsets(toolbar_ex)

        toolbar_ex.setColorFilter(resources.getColor(R.color.black_03))

        toolbar_ex.setTitleSize(17)

        // An absent preference yields the empty default, so the whole block is skipped and the
        // views keep their layout defaults.
        val str = AndroidKit.getStringPreference("user_info", "")
        if (!TextUtils.isEmpty(str)){
            userInfo = GsonUtil.fromJson(str, RetTypes.User.UserInfo::class.java)

            ImageUtil.setCircleImage(
                this,
                null,
                null,
                user_logo,
                userInfo?.headImgUrl
            )

            user_name.setText(userInfo?.nickName)

            et_input_phone.setText(userInfo?.phone)

            // Each null part becomes an empty string, so province "A" with no city shows "A  "
            // with the separating and trailing spaces kept.
            et_user_city.setText("${userInfo?.province ?: ""} ${userInfo?.city ?: ""} ")

            // Only gender 1 gets the first label; any other value, including a null gender or null
            // userInfo, falls to the second label.
            if (userInfo?.gender == 1){
                et_sex.setText("男")
            }else{
                et_sex.setText("女")
            }

        }


    }

    /**
     * Runs on the main thread for every UserInfo posted, whatever its contents, and simply
     * finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocal(ret: RetTypes.User.UserInfo) {
        finish()
    }

    override fun getContentId(): Int {
        return R.layout.activity_person_info
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocal(error: RetTypes.Error) {
    }

    companion object {
        /**
         * Returns whatever IntentHelper.OpenIntent reports for starting this screen.
         */
        fun open(context: Context): Boolean {
            return IntentHelper.OpenIntent(context, Intent(context, PersonInfoActivity::class.java))
        }
    }

}
