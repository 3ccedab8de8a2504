/*
 * Keeps the stored login flag and user type in step with EventBus events. Logout, login results,
 * member info and unlogin events each arrive on the main thread and update AppState, preferences
 * or the OnLoginListener. Registration happens in the constructor, so onDestroy must be called to
 * unregister it from the bus.
 */
package com.pelbefen.century.helper

import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.app.AppApplication
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.net.UIEvent
import com.pelbefen.century.utils.EventBusUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginManager(val listener: OnLoginListener) {

    init {
        // Handlers become live as soon as the object is built, so listener must already be usable.
        EventBusUtil.register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun handleProtocol(ret: RetTypes.User.Logout) {
        // Logout stores the same state as a failed login: not logged in, counselor type.
        setLoginState(false, AppState.Account.USER_TYPE.counselor)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun handleProtocol(ret: RetTypes.User.LoginStatus) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun handleProtocol(ret: RetTypes.User.LoginModel) {
        println("TAG    test wxlogin opt   -- > result  --> ${ret.toJsonString()}")
        setLoginModel(ret)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun handleError(ret: UIEvent.UnLogin) {
        AccountActivity.openExpireLogin(AppApplication.instance)
    }

    /**
     * 设置登录状态
     */
    private fun setLoginModel(loginModel: RetTypes.User.LoginModel) {
        // A logged-in result sets buyer type, passes the id to the listener and saves preferences.
        // Logined is posted only after all of this is written.
        if (loginModel.logined()) {
            setLoginState(true, AppState.Account.USER_TYPE.buyer)
            listener.resetReceiver(loginModel.id)
            FunctorHelper.saveUserPreference(loginModel)
            EventBusUtil.post(UIEvent.Logined())
        } else {
            setLoginState(false, AppState.Account.USER_TYPE.counselor)
            listener.resetReceiver(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Member.MemberStatusInfo) {
        AndroidKit.setPreference("member_info", ret.toJsonString())
    }

    /**
     * Stores the login flag and the user type.
     */
    private fun setLoginState(login: Boolean, user_type: AppState.Account.USER_TYPE) {
        AppState.Account.setLogin(login)
        AppState.Account.setUserType(user_type)
    }

    fun onDestroy() {
        EventBusUtil.unregister(this)
    }
}
