/*
 * Holds the string keys under which values are saved and read back in a key-value store. Code must
 * use these constants rather than retyped literals, since a key that differs by one character
 * reads a different entry, and changing a value makes previously saved data unreachable.
 */
package com.pelbefen.century.model;

/**
 * saveStringForKey 标签
 */

public interface Tags {
    //记录点击弹窗按钮时间戳及weekday,在同一天内不弹第二次广告
    String AD_TIME_STAMP = "time_stamp";

    // 播放深度
    String PLAY_TYPE = "play_type";

    // 音频ID
    String AUDIO_ID = "audio_id";

    /**
     * The stored key is "play_time" without an audio prefix, unlike the constant name.
     */
    String AUDIO_PLAY_TIME = "play_time";

    /**
     * Stored as "play_completion"; the constant and the value differ in prefix, so search by the
     * value when tracing saved data.
     */
    String AUDIO_PLAY_COMPLETION = "play_completion";

    String AUDIO_INIT_PLAY = "audio_init_play";

    /**
     * Separate from WX_LOGIN_STATE and WX_LOGIN_CALLBACK; each is its own entry.
     */
    String BACK_FROM_WX = "back_from_wx";

    // 是否引导页
    String GUIDE_ACTIVITY = "guide_activity";

    // 视频转换
    String VIDEO_CONVERT_PAGE = "covert_page";

    // 开启免费试听
    String NEED_OPEN = "open_free_lock";

    //关闭同类的媒体广告时间 unique_tag: user_id + media_id,   content：时间戳
    String HAS_CLOSE_SAME_AUDIO = "has_close";

    // 是否绑定手机号
    String IS_BIND_PHONE = "is_bind_phone";

    // 用户ID
    String USER_ID = "user_id";

    /**
     * A separate entry from MEMBER_ID and USER_INFO; saving one does not update the others.
     */
    String MEMBER_INFO = "member_info";

    /**
     * The key text is spelled "has_vip_menber"; keep it as is, because a corrected spelling would
     * look up a different, empty entry.
     */
    String HAS_VIP_MEMBER = "has_vip_menber";

    // 专辑认证状态
    String AUTH_STATUS = "auth_status";

    // 用户备注名称
    String REAL_NAME = "real_name";

    // 用户token
    String USER_TOKEN = "user_token";

    // 用户信息
    String USER_INFO = "user_info";

    // 是否属于直播中,用于判断判断H5是否是直播页选项
    String RECORD_IS_LIVE = "is_live_H5";

    // 注册POP
    String REGIST_POP = "regist_pop";

    //悬浮框是否开启
    String DANMU_STATE = "danmu_state";

    //分享开关
    String SHARE_TYPE = "share_type";

    // 首次启动app
    String FIRST_INSTALL = "first_install";
    // app进入前台时记录值
    String APP_ENTER_FOREGROUND = "app_foreground";

    // 支付状态
    String UN_PAY_STATE = "pay_state";

    //微信支付类型 用于区别支付结果页逻辑
    String WX_PAY_TYPE = "wx_pay_type";

    // 直播购买结果
    String LIVE_BUY_SUCCESS = "live_buy_success";

    // 微信登录结束success or failed
    String WX_LOGIN_STATE = "wx_login_state";

    // 使用微信登录判断
    String NORMAL_LOGIN = "normal_login";

    // 微信code
    String WXCODE = "wx_code";

    /**
     * Plain "err_code" with no prefix, so every place using it shares one entry.
     */
    String ERRCODE = "err_code";

    String ERRMSG = "err_msg";

    //记录直播当前播放进度
    String CURRENT_PLAY_PROGRESS = "current_play_progress";

    //记录直播时长
    String CURRENT_MEDIA_DURATION = "current_media_duration";

    /**
     * Unlike the other keys this value starts with a capital letter; keys are case-sensitive, so
     * "institute_qualification" would be a different entry.
     */
    String INSTITUTE_QUALIFICATION = "Institute_qualification";

    // 口播记录音频为查看之后切换URL或开始播放或暂停播放标识
    String SWITCH_PLAY_PAUSE = "switch_play_pause";

    // 传递播放相关信息
    String PLAY_RELATION_INFO = "play_info";

    // 推荐开启麦克风
    String RECORD_POP_COUNT = "record_count";

    //是否在直播间为audio播放MediaPlayer停止photo背景音乐播放
    String HAS_OPEN_MEDIA = "has_open_media";

    // 口语专辑是否开关播放
    String PLAY_STOP = "play_stop";

    String JUMP_POSITION = "jump_position";

    // 微信支付H5回调
    String H5_WXPAY_CALLBACK = "h5_wxpay_callback";

    // 微信登录回调
    String WX_LOGIN_CALLBACK = "wx_login_callback";

    // 是否有服务号默认图片
    String LIVE_SERVICE_IMAGE = "service_image";

    // 是否第一次登陆
    String Is_First_Login = "isFirstLogin";
    // 是否有弹框
    String HAS_POP_AD = "hasPopAd";

    // 获取胶囊分享需要参数
    String RESOURCE_ID = "resource_id";

    // 口播-专撰-取消选项
    String Auth_Canvassing = "auth_canvassing";

    // 口播-专撰-5次选项
    String Register_Canvassing = "register_canvassing";

    // MemberId
    String MEMBER_ID = "member_id";

    // 昵称
    String NICK_NAME = "nick_name";

    // 手机号码
    String PHONE_NUM = "mobile_num";

    // UUid
    String UUID = "uuid";

    // 硬件资源点播免费时强制升级
    String FORCE_UPDATE = "force_update";

    // 口播-专撰-弹框
    String CANVASSING_WINDOW_POP = "canvass_pop";

    // 口播-升级-弹框
    String UPDATE_WINDOW_POP = "update_pop";

    // 爆款弹框需要打开得链接地址
    String SPECIAL_POP_URL = "pop_url";

    // H5悬浮
    String TRANSFER_URL = "transfer_url";

    // 消息盒子 notice_url
    String NOTICE_URL = "notice_url";

    //公众号注册
    String REGISTED_STATE = "register_state";

    /**
     * Not the same entry as HAS_POP_AD, whose value is the camelCase "hasPopAd"; the keys mix
     * naming styles.
     */
    String NEW_POP = "new_pop";

    /**
     * Unrelated to WX_PAY_TYPE despite the shared suffix; each is its own key.
     */
    String USER_TYPE = "user_type";

    // 头像
    String USER_AVATAR = "user_avatar";

    // 用户积分
    String USER_INTEGRAL = "integral";

    // 生日
    String BIRTHADY = "birthady";

    // 注册时间
    String USER_REGIST_TIME = "register_time";

    // 性别
    String USER_SEX = "user_sex";

    // 角色
    String DOUBLE_ROLE = "double_role";

    //未登录点击支付H5
    String UNLOGIN_ACCESS_PAY = "unlogin_access_pay";

    //未登录js公用回调
    String UNLOGIN_JS_CALLBACK = "unlogin_js_callback";

    /**
     * Separate from Is_First_Login, whose key is "isFirstLogin"; writing one leaves the other
     * unchanged.
     */
    String APP_FIRST_LOGIN_STATUS = "app_first_login_status";

    // 判断是否显示新手红点
    String UMENG_MSG_ARTICLE_DOT = "umeng_msg_article_dot";

    // 线下直播消息参数 活动页面
    String OFFLINE_MSG_PARAM_AN = "offline_param_activity_name";

    // 线下直播消息参数 自定义内容
    String OFFLINE_MSG_PARAM_CC = "offline_param_custom_content";

    // 充值红包劵
    String RES_REWARD_TO_PAY = "res_reward_to_pay";

    //使用微信回传口播开启录音
    String AUTH_POP = "auth_pop";

    //再培推荐课程
    String RETRAINING_INFO = "retraining_info";

    //阅读记录
    String RECORD_IDS = "record_ids";
}
