/*
 * Models a message from page JavaScript as an action name plus a params object, both filled by
 * Gson from matching JSON keys. parseJson is the entry point and yields null for empty text or any
 * parse error. The nested interfaces only hold string name constants for the bridge.
 */
package com.pelbefen.century.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.net.URLDecoder;

public class JsModel {

    private String action;
    private JsParams params;

    public String action() {
        return action;
    }

    public JsParams params() {
        return params;
    }

    /**
     * Returns null both for null or empty input and when Gson throws on malformed JSON, because
     * the exception is swallowed; callers must null-check before calling action() or params().
     */
    public static JsModel parseJson(String json) {
        JsModel result = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                // A plain Gson with no registered adapters, so the int fields below use Gson's
                // default number handling.
                Gson gson = new Gson();
                result = gson.fromJson(json, JsModel.class);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unknown JSON keys are ignored, and missing ones leave fields at null, 0 or false.
     */
    public static class JsParams {
        private String url;
        private String title;
        private String sub_title;
        private String img_url;
        private String path;
        private String speed;
        private String nickname;
        private String share_type;
        private String enmember_id;
        /**
         * Defaults to 0 when absent, so an id of 0 cannot be told apart from a missing one.
         */
        private int goods_id;
        private int member_id;
        private boolean can_share;

        public int goods_id() {
            return goods_id;
        }

        public int member_id() {
            return member_id;
        }

        public String enmember_id() { return enmember_id; }

        public String nickname() {
            // Decoded on every call with the platform default charset, so "a%20b+c" becomes "a b
            // c"; a malformed percent escape throws IllegalArgumentException.
            return nickname == null ? null : URLDecoder.decode(nickname);
        }

        public String share_type() { return share_type; }

        public String title() {
            return title;
        }

        /**
         * Package-private; ShareModel in the same package reads it when copying share data.
         */
        String sub_title() {
            return sub_title;
        }

        public String img_url() {
            return img_url;
        }

        public String url() {
            return url;
        }

        /**
         * Package-private like sub_title, for the same ShareModel copy.
         */
        String path() {
            return path;
        }

        public String speed() {
            return speed;
        }

        public boolean can_share() {
            return can_share;
        }
    }

    /**
     * JS 调用 Native 注册方法名称
     */
    public interface RegisterName {
        /**
         * Interface fields are implicitly public static final, so these are compile-time string
         * constants.
         */
        String ON_NATIVE_CALLBACK = "on_native_callback"; //Js回调函数
        String ON_NATIVE_BACK_LAST_PAGE = "toBackLastPage";//返回上一页
        String ON_NATIVE_HANDLE_CHAPTER = "handleChapter"; //切换视频
        String ON_NATIVE_DUMP_SPECIAL_PAGE = "dumpSpecialPage"; //跳转专辑详情
        String ON_NATIVE_RUN_CHAPTER = "handlerRunningChapter"; //切换视频
        String ON_NATIVE_CLICK = "testMethod"; //JS回调
        String ON_NATIVE_SEND_LIVE_PAY_URL = "toSendLiveWxpayUrl"; //H5直播间购买web直播
        String ON_NATIVE_TO_CONVEY_IMAGE = "toConveyImage";//溯源配置图片
        String ON_NATIVE_TO_CONVEY_IMAGE_ALI = "toConveyImageAli";//溯源配置阿里图片
        String ON_NATIVE_WX_PAY_DATA = "setWxPayData";//微信支付相关数据
        String ON_NATIVE_LIVE_TICKED = "liveBeTicked";
        String ON_NATIVE_HANDLE_TO_APP = "handleToApp";// 扫一扫失败是否跳转
        String ON_NATIVE_CONVEY_SIGN_UP_INFO = "toConveySignUpInfo";// 溯源传报名信息
        String ON_NATIVE_TO_WX_LOGIN = "toWeixinLogin";// 微信登录
        String ON_NATIVE_PAY_ORDER_INFO= "unPayOrderInfo";// 跳转订单
        String ON_NATIVE_TO_HOME_MODULE= "toHomeModule";// 跳转首页
        String ON_NATIVE_HANDLE_CALL_PHONE = "handleCallPhone"; // 拨打电话
        String ON_NATIVE_HANDLE_SEND_MESSAGE = "handleSendMessage"; // 发短信
        String ON_NATIVE_CONVEY_USER_INFO = "toConveyUserInfo"; // 回传用户信息
        String ON_NATIVE_CONVEY_VIDEO_URL = "toConveyVideoUrl"; // 回传视频链接
        String ON_NATIVE_BIND_AFTER_REFRESH_COOKIE = "bindAfterRefreshCookie"; // 绑定成功之后需要重新注册cookie的操作
    }

    /**
     * Native 调用 JS Action 名称
     */
    public interface ActionName {
        String LOGIN = "login";
        String MAIN = "main";  //刷新返回主界面
        String BACK = "back";
        String SENDBONUS = "sendbonus";//发送红包
        /**
         * Distinct from SENDBONUS above; the two spellings are separate values and match different
         * action strings.
         */
        String SEND_BONUS = "send_bonus";//发送红包
        String THIEF_BONUS = "thief_bonus";//抢红包
        String BONUS_DETAIL = "bonusdetail";//红包详情
        String GOODS_DETAIL = "goods_detail";//商品详情
        String SHARE_PAGE = "share_page";
        String REFRESH = "refresh"; //刷新
        String SEND_REQ = "send_req"; //一键砍价
        String VIEW_INIT = "view_init";
        String RESOURCE_READY = "resource_ready"; //资源准备完成
    }

    public interface CallName {
        String ON_JS_CALLBACK = "onJSCallback";
        String ON_RECV_RESPONSE = "onRecvResponse";
        String TO_SEARCH_INFO = "toSearchInfo";
        String CONTROL_LIVE_PLAY_ROTATION = "controlRotation"; // JS调用方法控制横竖屏
        String REFRESH_PAGE = "refleshNowPage"; // JS调用刷新当前页url
        String STOP_SHAKE = "stop_shake";
        String START_SHAKE = "start_shake"; // javascript唤醒天幕摇一摇
        String KEYBOARD_OPEN = "onKeyboardOpen"; // 直播互动键盘打开
        String KEYBOARD_CLOSE = "onKeyboardClose"; // 直播互动键盘关闭
        String JUMP_STUDY_CLUB_NUMBER = "jumpStudyClubNumber"; // 跳转微信号
        String GET_RESOURCE_RIGHTS = "getResourceRights"; // 获取资源权限
    }
}
