/*
 * Builds Retrofit Call<String> objects for the app's server endpoints, grouped into nested static
 * classes by feature area. Each method puts its arguments into a map and passes it to a
 * RetrofitHelper method, together with a RetTypes or model class and a ProtocolType. Query-style
 * helpers (get, getNormal, getList, getList3) receive String-valued maps, and body-style helpers
 * (post, postNormal, put, putNormal) receive Object-valued maps. Every method passes
 * ProtocolType.NONE_NONE except the two WeChat calls, which go through wxrequest with WX_* types.
 * The class keeps no fields; toQuery is the one shared step, turning loosely typed maps into
 * string query maps.
 */
package com.pelbefen.century.net;

import android.text.TextUtils;

import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.model.ClickWindowModel;
import com.pelbefen.century.model.ConsultationFormModel;
import com.pelbefen.century.model.FormInfoModel;
import com.pelbefen.century.model.LiveEnrollInfo;
import com.pelbefen.century.model.LiveInfo;
import com.pelbefen.century.model.LiveVerifyInfo;
import com.pelbefen.century.model.LiveViewLikeInfo;
import com.pelbefen.century.model.RankingModel;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Requestor has no fields or constructors of its own, and each nested class only groups static
 * request builders. Calling one builder never changes what another sends.
 */
public class Requestor {

    /**
     * Kotlin callers build their maps with any value type; query parameters go out as
     * text, and a null value is left out.
     */
    private static HashMap<String, String> toQuery(Map<String, ?> params) {
        // A new map is built, so the caller's map is never modified. Skipping null values keeps
        // String.valueOf from turning a null into the four-letter text "null". For example,
        // {"page": 2, "tag": null} becomes {"page": "2"}.
        HashMap<String, String> query = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                // String.valueOf uses each value's toString. An Integer 20 goes out as "20" and a
                // Boolean true as "true", so callers may pass numbers directly.
                query.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return query;
    }

    /**
     * 帐号相关接口
     */
    public static class Account {
        /**
         * 上报登陆日志
         */
        public static Call<String> learnRecord(String path) {
            // The map is empty, so the request carries only the path. Callers must therefore build
            // everything the endpoint needs into the path string.
            return RetrofitHelper.get(path, new HashMap<>(), RetTypes.User.LearnRecord.class, ProtocolType.NONE_NONE);
        }
        /**
         * 获取用户信息
         */
        public static Call<String> getUserInfo(String path) {
            return RetrofitHelper.get(path, new HashMap<>(), RetTypes.User.UserInfo.class, ProtocolType.NONE_NONE);
        }
        /**
         * 更换手机号
         */
        public static Call<String> updateAccountRequest(String path, String code, String newPhone) {
            // An Object-valued map is used because post takes a body map. The same two strings in
            // a String map would not match post's parameter type.
            HashMap<String, Object> params = new HashMap<>();
            params.put("code", code);
            params.put("newPhone", newPhone);
            return RetrofitHelper.post(path, params, RetTypes.User.LoginModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 红点接口
         */
        public static Call<String> getCountInfo(String path) {
            return RetrofitHelper.get(path, new HashMap<>(), RetTypes.User.CountModel.class, ProtocolType.NONE_NONE);
        }
        public static Call<String> getProductCountInfo(String path) {
            return RetrofitHelper.get(path, new HashMap<>(), RetTypes.User.ProductCountModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 检测是否展示卡片
         */
        public static Call<String> getCardReceiveCheck(String path) {
            // getNormal is chosen here rather than get. Both take the same arguments, so swapping
            // them still compiles but sends the request through a different RetrofitHelper path.
            return RetrofitHelper.getNormal(path, new HashMap<>(), RetTypes.User.CheckModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 客服QQ
         */
        public static Call<String> getServicerInfo(String path) {
            return RetrofitHelper.get(path, new HashMap<>(), RetTypes.User.ServicerModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 检验有效性
         */
        public static Call<String> getTaskValidStatus(String path, String giveTaskId) {
            // giveTaskId is placed unchanged as the only query parameter. The result is read
            // against the same CheckModel type used by getCardReceiveCheck.
            HashMap<String, String> params = new HashMap<>();
            params.put("giveTaskId", giveTaskId);
            return RetrofitHelper.getNormal(path, params, RetTypes.User.CheckModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 消息提醒列表数据
         */
        public static Call<String> getMessageRemindList(String path, String type) {
            // type and typeList are never sent together. TextUtils.isEmpty treats both null and ""
            // as empty. So type "5" sends {type: "5"}, while a null or empty type sends the fixed
            // typeList string instead.
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }else {
                params.put("typeList", "4,5,6,7,8,10,15,16");
            }
            return RetrofitHelper.getList3(path, params, RetTypes.User.MsgRemindModel.class, ProtocolType.NONE_NONE);
        }
        public static Call<String> getMessageRemindList(String path, String type, String typeList) {
            // This overload keeps the same either-or rule but lets the caller supply the fallback
            // list instead of the built-in one. The caller's typeList is sent only when type is
            // empty.
            HashMap<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }else {
                params.put("typeList", typeList);
            }
            return RetrofitHelper.getList3(path, params, RetTypes.User.MsgRemindModel.class, ProtocolType.NONE_NONE);
        }
        /**
         * 更新消息状态
         */
        public static Call<String> getMsgReadStatusUpdate(String path, String type) {
            // This applies the same either-or rule as getMessageRemindList, but in an
            // Object-valued body map for putNormal. Its built-in list is a separate literal from
            // the one used for reading the list, so changing one does not change the other.
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(type)) {
                params.put("type", type);
            }else {
                params.put("typeList", "4,5,6,7,8,10,9,15,16");
            }
            return RetrofitHelper.putNormal(path, params, RetTypes.User.ReadStatusModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 短信登录
         */
        public static Call<String> Login(String path, String phone, boolean b) {
            // The phone number is not put in the map. postLogin takes it as its own argument, and
            // the body map stays empty.
            HashMap<String, Object> params = new HashMap<>();
            return RetrofitHelper.postLogin(path, phone, params, RetTypes.User.LoginModel.class, ProtocolType.NONE_NONE);
        }
        
        /**关闭账号*/
        public static Call<String> loginOff(String path, String cause, String proposal) {
            // Both values go into the body even when empty. postNormal is used rather than post,
            // and the response is read as LoginOffModel.
            HashMap<String, Object> params = new HashMap<>();
            params.put("cause", cause);
            params.put("proposal", proposal);
            return RetrofitHelper.postNormal(path, params, RetTypes.User.LoginOffModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 短信登陆
         */
        public static Call<String> Login(String path, Map<String, ?> params) {
            // The caller's Map<String, ?> is copied into a fresh HashMap<String, Object> because
            // post needs that exact type. The copy also keeps later changes inside the request
            // from touching the caller's map. Unlike toQuery, null values are kept.
            return RetrofitHelper.post(path, new HashMap<String, Object>(params), RetTypes.User.LoginModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取手机验证码
         */
        public static Call<String> getVerifyCode(String path, String phone) {
            // The phone number goes as a query parameter through get. getVerifyPhone below sends
            // the same key but through getNormal.
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            return RetrofitHelper.get(path, params, RetTypes.User.GetCode.class, ProtocolType.NONE_NONE);
        }

        /**
         * 查询手机号是否已经注册
         */
        public static Call<String> getVerifyPhone(String path, String phone) {
            // Same single-key query as getVerifyCode. Only the helper and the response type
            // differ.
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            return RetrofitHelper.getNormal(path, params, RetTypes.User.VerifyPhoneModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 认证
         */
        public static Call<String> authenticate(String path, HashMap<String, Object> params) {
            // The caller's map is passed as-is, not copied. Anything the caller changes in it
            // before the request is built can reach the request.
            return RetrofitHelper.post(path, params, RetTypes.User.UserInfo.class, ProtocolType.NONE_NONE);
        }

        /**
         * 检测该身份证是否是有效身份证
         */
        public static Call<String> authIDs(String path, String idCard, String name) {
            // Both values go as query parameters, so they appear in the request URL rather than in
            // a body.
            HashMap<String, String> params = new HashMap<>();
            params.put("idCard", idCard);
            params.put("name", name);
            return RetrofitHelper.get(path, params, RetTypes.User.AuthIdCard.class, ProtocolType.NONE_NONE);
        }

        /**
         * 更新用户信息
         */
        public static Call<String> updateUserInfo(String path, HashMap<String, Object> params) {
            // This is a put with the caller's own map. It shares the AuthIdCard response type with
            // authIDs.
            return RetrofitHelper.put(path, params, RetTypes.User.AuthIdCard.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取帮助中心问题列表
         */
        public static Call<String> getHelpCenterQuestion(String path, int categoryType) {
            HashMap<String, String> params = new HashMap<>();
            // The query map holds only strings, so the int is converted first. For example,
            // categoryType 3 is sent as "3".
            params.put("categoryType", String.valueOf(categoryType));
            return RetrofitHelper.getList(path, params, RetTypes.User.HelpCenterData.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取消息中心数据
         */
        public static Call<String> getMessageList(String path) {
            // getList with an empty map, so the path alone selects which messages are returned.
            return RetrofitHelper.getList(path, new HashMap<>(), RetTypes.Message.MessageData.class, ProtocolType.NONE_NONE);
        }

        /**
         * 微信登录
         */
        public static Call<String> wxLogin(String path, String code) {
            // The WeChat authorization code is handed to postWxLogin as a separate argument, and
            // the body map stays empty.
            return RetrofitHelper.postWxLogin(path, code, new HashMap<>(), RetTypes.User.LoginModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> user_info(String access_token, String openId) {
            // No path is passed. wxrequest receives only this map, the response class and the
            // ProtocolType, so WX_USERINFO is what tells this request apart from access_token. The
            // map from params() is cleared first so that only the three keys set below are sent,
            // whatever the map held before.
            HashMap<String, String> params = ProtocolType.WX_USERINFO.params();
            params.clear();
            params.put("access_token", access_token);
            params.put("openid", openId);
            params.put("lang", "zh_CN");
            return RetrofitHelper.wxrequest(params, RetTypes.User.WXUserInfo.class, ProtocolType.WX_USERINFO);
        }

        public static Call<String> access_token(String code) {
            // This uses the same clear-then-fill pattern as user_info. Here the code from WeChat
            // sign-in is exchanged with grant_type authorization_code, following the OAuth 2.0
            // code flow. That exchange is what yields the access_token and openid that user_info
            // needs, so this call has to finish first.
            HashMap<String, String> params = ProtocolType.WX_ACESSTOKEN.params();
            params.clear();
            params.put("appid", "YOUR_WX_APP_ID");
            params.put("secret", "YOUR_WX_APP_SECRET");
            params.put("code", code);
            params.put("grant_type", "authorization_code");
            return RetrofitHelper.wxrequest(params, RetTypes.User.WXAccessToken.class, ProtocolType.WX_ACESSTOKEN);
        }

        public static Call<String> getWarnBubble(String path) {
            // Empty-map get; the response is read as WarnBubbleModel.
            return RetrofitHelper.get(path, new HashMap<>(), RetTypes.User.WarnBubbleModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getSignState(String path) {
            // getNormal with an empty map; only the path varies between requests.
            return RetrofitHelper.getNormal(path, new HashMap<>(), RetTypes.User.SignState.class, ProtocolType.NONE_NONE);
        }
    }

    /**
     * 购买会员相关接口
     */
    public static class Member {

        /**
         * 购买信息
         */
        public static Call<String> getMemberGoodsInfo(String accessToken) {
            HashMap<String, String> params = new HashMap<>();
            // The argument named accessToken fills the same first slot that other methods name
            // path. Whatever string is given here is what RetrofitHelper.get receives as its path.
            return RetrofitHelper.get(accessToken, params, RetTypes.Member.MemberGoodsInfo.class, ProtocolType.NONE_NONE);
        }

        /**
         * 会员接口
         */
        public static Call<String> getMemberStatusInfo(String accessToken) {
            HashMap<String, String> params = new HashMap<>();
            // This works exactly like getMemberGoodsInfo: an empty query and the accessToken
            // string in the path slot. Only the response type differs.
            return RetrofitHelper.get(accessToken, params, RetTypes.Member.MemberStatusInfo.class, ProtocolType.NONE_NONE);
        }
    }

    /**
     * 点击三个tab相关接口
     */
    public static class Found {
        public static Call<String> CommonRecord(String path,int columnfirId,int pageSize,int currentPage,String sortName,String sortOrder) {
            // The filter is nested one level down. For example, columnfirId 12, pageSize 20 and
            // currentPage 1 produce {eqParamMap: {columnFirId: 12}, pageNum: 1, pageSize: 20,
            // sortName, sortOrder}. The numbers stay boxed Integers, not strings.
            HashMap<String, Object> params = new HashMap<>();
            Map<String,Object> eqParamMap = new HashMap<>();
            eqParamMap.put("columnFirId",columnfirId);
            params.put("eqParamMap", eqParamMap);
            params.put("pageNum", currentPage);
            params.put("pageSize", pageSize);
            params.put("sortName",sortName);
            params.put("sortOrder",sortOrder);
            return RetrofitHelper.post(path, params, RetTypes.Found.CommonInfo.class, ProtocolType.NONE_NONE);
        }
        public static Call<String> CommonRecord(String path,Map<String, ?> eqParamMap,int pageSize,int currentPage,String sortName,String sortOrder) {
            // The caller's eqParamMap is nested without copying. Passing -1 for pageSize or
            // currentPage leaves that key out, so CommonRecord(path, m, -1, -1, s, o) sends only
            // eqParamMap, sortName and sortOrder.
            HashMap<String, Object> params = new HashMap<>();
            params.put("eqParamMap", eqParamMap);
            // Only exactly -1 is treated as "leave out". A page of 0 or any other negative number
            // is still sent.
            if(currentPage!= -1)
            params.put("pageNum", currentPage);
            if(pageSize!= -1)
                params.put("pageSize", pageSize);
            params.put("sortName",sortName);
            params.put("sortOrder",sortOrder);
            return RetrofitHelper.post(path, params, RetTypes.Found.CommonInfo.class, ProtocolType.NONE_NONE);
        }
        public static Call<String> getBannerInfo(String path,HashMap<String, Object> eqParamMap,int pageSize,int currentPage,String sortName,String sortOrder) {
            // Unlike the Map overload of CommonRecord, both page fields are always sent here, even
            // when they are -1.
            HashMap<String, Object> params = new HashMap<>();
            params.put("eqParamMap", eqParamMap);
            params.put("pageNum", currentPage);
            params.put("pageSize", pageSize);
            params.put("sortName",sortName);
            params.put("sortOrder",sortOrder);
            return RetrofitHelper.post(path, params, RetTypes.Categories.BannerData.class, ProtocolType.NONE_NONE);
        }
        public static Call<String> getRecommendTopicInfo(String path,String id) {
            HashMap<String, String> params = new HashMap<>();
            // A single id query parameter through get; the response is read as ThemeData.
            params.put("id",id);
            return RetrofitHelper.get(path, params, RetTypes.Categories.ThemeData.class, ProtocolType.NONE_NONE);
        }
        public static Call<String> getLabelListInfo(String path,Map<String, ?> params) {
            // toQuery drops null entries and turns the rest into strings, so Kotlin callers can
            // pass numbers or nulls in params.
            return RetrofitHelper.getList(path, toQuery(params), RetTypes.Categories.LabelData.class, ProtocolType.NONE_NONE);
        }

        //点赞
        public static Call<String> likeAction(String path, int resourceId, int resourceType){
            // Both ids stay ints in the body map rather than being turned into strings.
            HashMap<String, Object> params = new HashMap<>();
            params.put("resourceId",resourceId);
            params.put("resourceType",resourceType);
            return RetrofitHelper.post(path, params, RetTypes.Found.LikeModel.class, ProtocolType.NONE_NONE);
        }
        //取消点赞
        public static Call<String> cancelLikeAction(String path){
            // delete takes no map. The liked item has to be named inside the path string itself.
            return RetrofitHelper.delete(path, RetTypes.Found.CancelLikeModel.class, ProtocolType.NONE_NONE);
        }
        //删除评论
        public static Call<String> deleteCommentAction(String path){
            // Like cancelLikeAction, the comment to delete can only be identified through the
            // path.
            return RetrofitHelper.delete(path, RetTypes.Found.DeleteCommentModel.class, ProtocolType.NONE_NONE);
        }
    }

    public static class Equity {

        /**
         * 权益区-新的问答列表
         */
        public static Call<String> getEquityQuestionList(String path, HashMap<String, Object> params) {
            // The caller's map is posted directly as the body, without copying.
            return RetrofitHelper.post(path, params, RetTypes.Equity.EquityQuestionModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 提交问题
         */
        public static Call<String> submitQuestionRequest(String path, HashMap<String, Object> params) {
            // postNormal rather than post, again with the caller's map used unchanged.
            return RetrofitHelper.postNormal(path, params, RetTypes.Equity.SubmitQuestionModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取问题列表
         */
        public static Call<String> getQuestionRequest(String path, Map<String, ?> params) {
            // The query passes through toQuery, so null values in params are dropped and the rest
            // become strings.
            return RetrofitHelper.get(path, toQuery(params), RetTypes.Equity.QuestionModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getEquityHomeRequest(String path, HashMap<String, Object> params) {
            // The caller's map goes unchanged as the post body; the response is read as
            // EquityHomeModel.
            return RetrofitHelper.post(path, params, RetTypes.Equity.EquityHomeModel.class, ProtocolType.NONE_NONE);
        }
    }

    /**
     * 动态，我的收藏
     */
    public static class Tweets {

        /**
         * 首页动态 根据课类型拉取对应的视频
         */
        public static Call<String> getMaterialByType(String path, Map<String, ?> params) {
            // The caller's map is copied into a new HashMap<String, Object> to match post's
            // parameter type, keeping any null values.
            return RetrofitHelper.post(path, new HashMap<String, Object>(params), RetTypes.Tweets.MaterialModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 删除动态
         */
        public static Call<String> deleteTweetRequest(String path) {
            // delete with no map, so the path alone must identify the post to remove.
            return RetrofitHelper.delete(path, RetTypes.Tweets.DeleteModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 签到
         */
        public static Call<String> putSignInRequest(String path) {
            // A put with an empty body, so signing in is expressed by the path alone.
            return RetrofitHelper.put(path, new HashMap<>(), RetTypes.Tweets.SignInModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 我的积分明细
         */
        public static Call<String> getPointDetailRequest(String path) {
            // Empty-map get; the response is read as PointModel.
            return RetrofitHelper.get(path, new HashMap<>(), RetTypes.Tweets.PointModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取视频地址
         */
        public static Call<String> getTweetVideoUrlRequest(String path, String videoId) {
            HashMap<String, String> params = new HashMap<>();
            // videoId is the only query parameter.
            params.put("videoId", videoId);
            return RetrofitHelper.get(path, params, RetTypes.Tweets.VideoUrlModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 判断是否签到
         */
        public static Call<String> checkSignInRequest(String path) {
            // getNormal with an empty map. It pairs with putSignInRequest, which performs the
            // sign-in itself.
            return RetrofitHelper.getNormal(path, new HashMap<>(), RetTypes.Tweets.CheckSignModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取暖心小故事分享参数
         */
        public static Call<String> addSignForwardingRequest(String path, String id) {
            HashMap<String, String> params = new HashMap<>();
            // id is the only query parameter.
            params.put("id", id);
            return RetrofitHelper.get(path,params,RetTypes.Tweets.ForwardingModel.class, ProtocolType.NONE_NONE);
        }

    }

    /**
     * 支付相关接口
     */
    public static class Pay {

        /**
         * 获取课程的活动详情
         */
        public static Call<String> getMarketingDetails(String token, HashMap<String, String> params) {
            // The argument named token fills the path slot of get. The caller's String map becomes
            // the query unchanged.
            return RetrofitHelper.get(token, params, RetTypes.Pay.MarketingModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取活动中心详情
         */
        public static Call<String> getActivityCenterDetails(String token, HashMap<String, String> params) {
            // Same shape as getMarketingDetails; only the response type differs.
            return RetrofitHelper.get(token, params, RetTypes.Pay.ActivityCenterModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取分销信息详情
         */
        public static Call<String> getAffiliateDetails(String token, HashMap<String, String> params) {
            // Same shape again, read as AffiliateInfoModel.
            return RetrofitHelper.get(token, params, RetTypes.Pay.AffiliateInfoModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取石榴花将要开
         */
        public static Call<String> getPomegranateWillDetails(String token) {
            // An empty query, with token in the path slot.
            HashMap<String, String> params = new HashMap<>();
            return RetrofitHelper.get(token, params, RetTypes.Pay.PomegranateInfoModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 新版获取订单
         */
        public static Call<String> getOrderPayInfo(String accessKey, HashMap<String, Object> params){
            // The argument named accessKey fills the path slot. The caller's map is the body.
            return RetrofitHelper.post(accessKey, params, RetTypes.Pay.OrderModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 老版获取订单
         */
        public static Call<String> getOrderPayInfo2(String accessKey, String params){
            // This calls a post overload that takes a String instead of a map, so the caller must
            // supply the whole body already serialized.
            return RetrofitHelper.post(accessKey, params, RetTypes.Pay.OrderToModel.class, ProtocolType.NONE_NONE);
        }
    }

    /**
     * 首页接口
     */
    public static class Home {
        public static Call<String> getRecommendList(String path, HashMap<String, Object> params) {
            // The caller's map is posted unchanged as the body.
            return RetrofitHelper.post(path, params, RetTypes.Home.RecommendData.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getInstituteInfo(String path, HashMap<String, Object> params) {
            // The same post shape as getRecommendList. Media.instituteStatusAction reads the same
            // InstituteData type but sends an empty body.
            return RetrofitHelper.post(path, params, RetTypes.Home.InstituteData.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getGiftWhenFirstLogin(String path) {
            // postNormal with an empty body, so the path alone selects the gift request.
            return RetrofitHelper.postNormal(path, new HashMap<>(), RetTypes.Home.FirstLoginGiftModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getPupListInfo(String path) {
            // getList with an empty query; the response is read as PupList.
            return RetrofitHelper.getList(path, new HashMap<>(), RetTypes.Home.PupList.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getMorningPostInfo(String path) {
             // An empty String-valued map is given explicitly so it matches get's parameter type.
             return RetrofitHelper.get(path, new HashMap<String, String>(), RetTypes.Home.MorningPostModel.class, ProtocolType.NONE_NONE);
        }
    }

    /**
     * 课程详情相关接口
     */
    public static class Media {

        public static Call<String> getTranscodingMediaInfo(String path, String id, String viewerId) {
            HashMap<String, String> params = new HashMap<>();
            // The id argument is sent under the key fileId, not id.
            params.put("fileId", id);
            params.put("viewerId", viewerId);
            return RetrofitHelper.getList(path, params, RetTypes.Media.TranscodingVideoModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取腾讯云参数
         */
        public static Call<String> getTencentParam(String path, String vid, String viewerId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("vid", vid);
            params.put("viewerId", viewerId);
            // The expiry is fixed at 2,880,000 seconds (800 hours) and sent as the text "2880000".
            // pcfg is fixed too, so callers can only vary vid and viewerId.
            params.put("expireInSeconds", String.valueOf(2880000L));
            params.put("pcfg", "default");
            return RetrofitHelper.get(path, params, RetTypes.Media.VideoModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 直播详情
         */
        public static Call<String> getLiveDetailById(String path, String userId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            // The response type here is LiveInfo from the model package rather than a RetTypes
            // class. The same holds for the next two live calls.
            return RetrofitHelper.get(path, params, LiveInfo.class, ProtocolType.NONE_NONE);
        }

        /**
         * 直播间验证
         */
        public static Call<String> getLiveVerifyData(String path, String channelId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("channelId", channelId);
            return RetrofitHelper.get(path, params, LiveVerifyInfo.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取直播信息
         */
        public static Call<String> getLiveViewCount(String path, int id, String playTime) {
            HashMap<String, String> params = new HashMap<>();
            // The int id is turned into text because the query map holds only strings.
            params.put("id", String.valueOf(id));
            params.put("playTime", playTime);
            return RetrofitHelper.get(path, params, LiveViewLikeInfo.class, ProtocolType.NONE_NONE);
        }

        /**
         * 课程和点评排名
         */
        public static Call<String> getRankingInfo(String path, int courseId) {
            HashMap<String, String> params = new HashMap<>();
            // Sends the course id as targetId, with type fixed at "0". getRankingPage names the
            // same RankingModel type but posts a map built by the caller.
            params.put("targetId", String.valueOf(courseId));
            params.put("type", "0");
            return RetrofitHelper.get(path, params, RankingModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 课程和点评排名
         */
        public static Call<String> getRankingPage(String path, HashMap<String, Object> params) {
            // Posts the caller's map as the body. getRankingInfo reads the same RankingModel
            // through a get with fixed keys.
            return RetrofitHelper.post(path, params, RankingModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 直播间咨询提交
         */
        public static Call<String> submitConsultationForm(String path, HashMap<String, Object> params) {
            // The caller's form map is posted unchanged; the response is read as
            // ConsultationFormModel.
            return RetrofitHelper.post(path, params, ConsultationFormModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取表单信息
         */
        public static Call<String> getFormInfo(String path, HashMap<String, Object> params) {
            // Same post shape as submitConsultationForm, read as FormInfoModel.
            return RetrofitHelper.post(path, params, FormInfoModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 获取转化回调提交信息
         */
        public static Call<String> getConversionCallback(String path, String imei) {
            HashMap<String, String> params = new HashMap<>();
            // imei is the only query parameter, sent as given.
            params.put("imei", imei);
            return RetrofitHelper.get(path, params, RetTypes.Media.CallbackModel.class, ProtocolType.NONE_NONE);
        }
        /**
         * 课程优惠密码验证
         */
        public static Call<String> getEnabledCouponAmount(String accessToken, HashMap<String, String> params) {
            // The argument named accessToken fills the path slot of getNormal, and the caller's
            // map is the query.
            return RetrofitHelper.getNormal(accessToken, params, RetTypes.Media.CouponModel.class, ProtocolType.NONE_NONE);
        }
        ////////////////////////////////////////////各个详情显示///////////////////////////////////////////////////////////////
        /**
         * 视频课程详情
         */
        public static Call<String> getCourseVideoDetails(String path, HashMap<String, Object> params) {
            // Course detail is fetched by posting the caller's map. The single-item variants below
            // send an id query and read the same MediaModel type.
            return RetrofitHelper.post(path, params, RetTypes.Media.MediaModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 推荐课程
         */
        public static Call<String> getRecommendContent(String path, String recommendCourseId) {
            HashMap<String, String> params = new HashMap<>();
            // The recommended course id is sent under the key resourceId.
            params.put("resourceId", recommendCourseId);
            return RetrofitHelper.get(path, params, RetTypes.Media.RecommendModel.class, ProtocolType.NONE_NONE);
        }
        /**
         * 单个视频课程详情
         */
        public static Call<String> getSingleCourseVideoDetails(String path, String videoCourseId) {
            HashMap<String, String> params = new HashMap<>();
            // A single id query; the response is read as MediaModel.
            params.put("id", videoCourseId);
            return RetrofitHelper.get(path, params, RetTypes.Media.MediaModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 单个音频课程详情
         */
        public static Call<String> SingleAudio(String path, String videoCourseId) {
            HashMap<String, String> params = new HashMap<>();
            // Built exactly like getSingleCourseVideoDetails, with the same key and the same
            // MediaModel. The only difference between audio and video lies in the path the caller
            // supplies.
            params.put("id", videoCourseId);
            return RetrofitHelper.get(path, params, RetTypes.Media.MediaModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * m3u8 ---> mp3
         */
        public static Call<String> getMp3Url(String path, String url) {
            HashMap<String, String> params = new HashMap<>();
            // The source address travels as a query parameter named url, so it ends up encoded
            // into the request URL.
            params.put("url", url);
            return RetrofitHelper.get(path, params, RetTypes.Media.Mp3Model.class, ProtocolType.NONE_NONE);
        }

        /**
         * 上报浏览次数
         */
        public static Call<String> addLiveViewCount(String path, int id) {
            HashMap<String, Object> params = new HashMap<>();
            // The map is Object-valued, yet both values are stored as strings, so the body carries
            // "42" rather than 42. For example, id 42 sends {id: "42", type: "1"}.
            params.put("id", String.valueOf(id));
            params.put("type", "1");
            return RetrofitHelper.putNormal(path, params, RetTypes.Media.AddLiveViewInfo.class, ProtocolType.NONE_NONE);
        }
        
    
        /**
         * 直播推送行为学习记录
         */
        public static Call<String> livePushBehavior(String path, int channelId, int type, String context, String visitTime) {
            HashMap<String, Object> params = new HashMap<>();
            // channelId and type are sent as text. pushContext is added only when context is
            // non-empty, and visitTime only when type is 1. For example, type 2 with an empty
            // context sends just {channelId, type: "2"}.
            params.put("channelId",String.valueOf(channelId));
            params.put("type", String.valueOf(type));
            if (!TextUtils.isEmpty(context)) {
                params.put("pushContext", context);
            }
            if (type == 1) {
                params.put("visitTime", visitTime);
            }
            return RetrofitHelper.postNormal(path, params, RetTypes.Media.LivePushInfo.class, ProtocolType.NONE_NONE);
        }
        
        
        /**
         * 获取直播间推荐课
         */
        public static Call<String> getLivePanicCourseList(String path, String channelId){
            HashMap<String, String> params = new HashMap<>();
            // channelId is the only query parameter, sent through getNormal.
            params.put("channelId", channelId);
            return RetrofitHelper.getNormal(path, params, RetTypes.Media.LivePanicCourseModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getWithRunningList(String path, String id) {
            HashMap<String, String> params = new HashMap<>();
            // The id argument is sent under the key accompanyNum.
            params.put("accompanyNum", id);
            return RetrofitHelper.getList(path, params, RetTypes.Media.WithRunningModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 点击推荐课直播间弹窗
         */
        public static Call<String> postClickWindowRecord(String path, HashMap<String, Object> params){
            // The caller's map is posted unchanged through postNormal.
            return RetrofitHelper.postNormal(path, params, ClickWindowModel.class, ProtocolType.NONE_NONE);
        }

        /**
         * 报名转化
         */
        public static Call<String> saveLiveEnroll(String path, HashMap<String, Object> params){
            // The caller's map goes as the post body; the response is read as LiveEnrollInfo.
            return RetrofitHelper.post(path, params, LiveEnrollInfo.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getLiveKickOutList(String path, HashMap<String, Object> params) {
            // The caller's map goes unchanged as the post body.
            return RetrofitHelper.post(path, params, RetTypes.Media.LiveKickOutModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getMarketAddOpt(String path, HashMap<String, Object> params) {
            // Same post shape, read as MarketAddInfo.
            return RetrofitHelper.post(path, params, RetTypes.Media.MarketAddInfo.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> punchAction(String path, String targetId, int targetType) {
            HashMap<String, Object> params = new HashMap<>();
            // targetId stays a string while targetType goes in as a boxed int, so the two reach
            // the body with different value types.
            params.put("targetId", targetId);
            params.put("targetType", targetType);
            return RetrofitHelper.post(path, params, RetTypes.Media.PunchModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> homeWorkAction(String path, String paperId) {
            // paperId is the only query, sent through getList.
            HashMap<String, String> params = new HashMap<>();
            params.put("paperId", paperId);
            return RetrofitHelper.getList(path, params, RetTypes.Media.HomeWorkModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> instituteStatusAction(String path) {
            // An explicitly typed empty body map is needed so it matches post's HashMap<String,
            // Object> parameter.
            return RetrofitHelper.post(path, new HashMap<String, Object>(), RetTypes.Home.InstituteData.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> submitHomeWorkAction(String path, Object params) {
            // postObject takes any Object, so the caller alone decides the shape of what is posted.
            return RetrofitHelper.postObject(path, params, RetTypes.Media.SubmitHomeworkModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getHomeWorkResult(String path, String paperId) {
            // Same single paperId query as homeWorkAction, but read as HomeWorkResultModel.
            HashMap<String, String> params = new HashMap<>();
            params.put("paperId", paperId);
            return RetrofitHelper.getList(path, params, RetTypes.Media.HomeWorkResultModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> collectAction(String path, int mId, int type) {
            // The body keys are resourceId and resourceType, the same pair likeAction uses, and
            // the ints stay boxed.
            HashMap<String, Object> params = new HashMap<>();
            params.put("resourceId", mId);
            params.put("resourceType", type);
            return RetrofitHelper.post(path, params, RetTypes.Media.CollectModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> cancelCollectAction(String path) {
            // delete with no map, so the collected item must be named in the path.
            return RetrofitHelper.delete(path, RetTypes.Media.DeleteCollectModel.class, ProtocolType.NONE_NONE);
        }
        /**
         * 点赞打赏记录
         */
        public static Call<String> goRewardAction(String token, int targetId, int targetType, double price) {
            // The method's targetId and targetType are sent as goodsId and goodsType. price goes
            // in as a boxed Double, so it is sent as a number, not text.
            HashMap<String, Object> params = new HashMap<>();
            params.put("goodsId",targetId);
            params.put("goodsType",targetType);
            params.put("price",price);
            return RetrofitHelper.post(token, params, RetTypes.Media.OrderAddModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> shareAction(String path, HashMap<String, Object> params) {
            // The caller's map is posted unchanged; the response is read as ShareModel.
            return RetrofitHelper.post(path, params, RetTypes.Media.ShareModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> saveNoteAction(String path, HashMap<String, Object> params) {
            // The caller's map is posted; postCommentAction reads the same NoteSaveModel type.
            return RetrofitHelper.post(path, params, RetTypes.Media.NoteSaveModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getFeatureNoteAction(String path, HashMap<String, Object> eqParamMap,
                                                        int pageSize, int pageNum, String sortName, String sortOrder) {
            // Builds the same nested body as the Map overload of CommonRecord, including the -1
            // rule for leaving out pageNum and pageSize, and reads the same CommonInfo type.
            HashMap<String, Object> params = new HashMap<>();
            params.put("eqParamMap", eqParamMap);
            if (pageNum != -1)
                params.put("pageNum", pageNum);
            if (pageSize != -1)
                params.put("pageSize", pageSize);
            params.put("sortName", sortName);
            params.put("sortOrder", sortOrder);
            return RetrofitHelper.post(path, params, RetTypes.Found.CommonInfo.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> postCommentAction(String path, HashMap<String, Object> params) {
            // Same shape as saveNoteAction and the same NoteSaveModel response; only the path
            // differs.
            return RetrofitHelper.post(path, params, RetTypes.Media.NoteSaveModel.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> vodPlayTimeLogRecord(String path, HashMap<String, Object> params) {
            // The caller's map is posted unchanged; the response is read as LogRecord.
            return RetrofitHelper.post(path, params, RetTypes.Media.LogRecord.class, ProtocolType.NONE_NONE);
        }

        public static Call<String> getShareShortLink(String path, Map<String, ?> params) {
            // The caller's Map<String, ?> is copied into a new Object-valued map, keeping nulls,
            // to fit postNormal.
            return RetrofitHelper.postNormal(path, new HashMap<String, Object>(params), RetTypes.Media.ShortLink.class, ProtocolType.NONE_NONE);
        }

        /**
         * 查询章节/目录剩余集数
         */
        public static Call<String> getVideoChapterLeftNum(String path, String chapterId) {
            HashMap<String, String> params = new HashMap<>();
            // chapterId is sent under the key id, through getNormal.
            params.put("id", chapterId);
            return RetrofitHelper.getNormal(path, params, RetTypes.Media.LeftNumModel.class, ProtocolType.NONE_NONE);
        }
    }

    /**
     * 系统升级接口
     */
    public static class System {
        public static Call<String> update(String path) {
            // The installed build's version code is read through AndroidKit.getVersionCode() on
            // each call and sent as text, together with a fixed platform value.
            HashMap<String, String> params = new HashMap<>();
            params.put("version", String.valueOf(AndroidKit.getVersionCode()));
            params.put("platform", "5");
            return RetrofitHelper.get(path, params, RetTypes.System.Update.class, ProtocolType.NONE_NONE);
        }
    }

    public static class Learn {
        public static Call<String> getReceiveList(String path) {
            // getList with an empty query; the path selects the list.
            return RetrofitHelper.getList(path, new HashMap<String, String>(), RetTypes.Learn.ReceivedModel.class,ProtocolType.NONE_NONE);
        }

        public static Call<String> getGiveList(String path) {
            // Same as getReceiveList; only the response type differs.
            return RetrofitHelper.getList(path, new HashMap<String, String>(), RetTypes.Learn.GiveModel.class,ProtocolType.NONE_NONE);
        }

        /**
         * 获取学习方法、直播字典
         */
        public static Call<String> getDataDictionaryList(String path, HashMap<String, Object> eqParamMap) {
            // Despite its parameter name, the caller's map is posted as the whole body. It is not
            // nested under an eqParamMap key the way getBannerInfo and CommonRecord do it.
            return RetrofitHelper.post(path, eqParamMap, RetTypes.Found.CommonInfo.class, ProtocolType.NONE_NONE);
        }

        /**
         * 直播学习记录
         * */
        public static Call<String> getLiveRecordList(String path) {
            // getList with an empty query; the response is read as LiveRecordModel.
            return RetrofitHelper.getList(path, new HashMap<String, String>(), RetTypes.Learn.LiveRecordModel.class,ProtocolType.NONE_NONE);
        }
        /**
         * 野蛮学习记录
         * */
        public static Call<String> getLearnRecordList(String path, HashMap<String,String> params) {
            // The caller's String map is passed straight through as the getList query.
            return RetrofitHelper.getList(path, params, RetTypes.Learn.LearnRecordModel.class,ProtocolType.NONE_NONE);
        }
    }
}
