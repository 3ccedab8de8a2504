/*
 * Plain Gson models that replies are parsed into, plus the Error event posted in their place when
 * a call fails. Models extending Result carry the hash code of the call that asked for them, and
 * Error carries one too, so a subscriber checks needHandle(call) before acting. A field named data
 * is filled from the whole reply. That holds for every NormalResult subclass, and under
 * ResponseHandler also for any model whose "data" is not an object. Result subclasses that declare
 * no fields only report that the call got through. Keys missing from JSON leave ints and doubles
 * at 0, booleans false and objects null.
 */
package com.pelbefen.century.net;

import android.text.TextUtils;

import com.pelbefen.century.audio.model.Chapter;
import com.pelbefen.century.audio.model.ChapterList;
import com.pelbefen.century.audio.model.HomeworkAnswer;
import com.pelbefen.century.audio.model.NoteInfo;
import com.pelbefen.century.model.EqParamInfo;
import com.pelbefen.century.model.EquityBaseData;
import com.pelbefen.century.model.EquityQuestionInfo;
import com.pelbefen.century.model.HomeworkInfo;
import com.pelbefen.century.model.HomeworkResultInfo;
import com.pelbefen.century.model.InstituteDataVO;
import com.pelbefen.century.model.KickOutInfo;
import com.pelbefen.century.model.LabelInfo;
import com.pelbefen.century.model.Market;
import com.pelbefen.century.model.MaterialInfo;
import com.pelbefen.century.model.MessageRemind;
import com.pelbefen.century.model.MonthAreaDetail;
import com.pelbefen.century.model.MorningDetail;
import com.pelbefen.century.model.OnlineAdvertisingVO;
import com.pelbefen.century.model.PageInfo;
import com.pelbefen.century.model.PanicCourseInfo;
import com.pelbefen.century.model.PupInfo;
import com.pelbefen.century.model.QuestionInfo;
import com.pelbefen.century.model.RecordInfo;
import com.pelbefen.century.model.RecordLiveInfo;
import com.pelbefen.century.model.SystemUserInfo;
import com.pelbefen.century.model.TranscodeMedia;
import com.pelbefen.century.model.UserDetailInfo;
import com.pelbefen.century.model.WxPayInfo;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Reply models, grouped by feature. Field names are the JSON keys. Models answered through
 * ResponseHandler extend Result and are read from the reply's "data" object (see ResponseHandler);
 * models answered through NormalHandler extend NormalResult and hold the whole reply: result,
 * message and their own "data".
 */
public class RetTypes {

    /**
     * Posted instead of a model when a request fails or the server answers with result != 1.
     */
    public static class Error {
        /**
         * The HTTP status for a non-2xx reply, or the server's result when it is not 1. It is -1
         * for a network failure, an unreadable body or a missing result key.
         */
        private int code;
        /**
         * The HTTP reason phrase, the server's message (empty when that key is absent), or a fixed
         * text for failures found locally.
         */
        private String errorMsg;
        /**
         * Has no getter; needHandle() is its only reader.
         */
        private int hashCode;

        public int getCode() { return code; }
        public void setCode(int code) { this.code = code; }
        public String getErrorMsg() { return errorMsg; }
        public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
        public void setHashCode(int hashCode) { this.hashCode = hashCode; }

        /**
         * Errors from other screens' calls carry other hash codes and return false, as does a null
         * call.
         */
        public boolean needHandle(Call<?> call) {
            return call != null && call.hashCode() == hashCode;
        }
    }

    /**
     * The whole reply of a NormalHandler request; subclasses add their "data".
     */
    public static class NormalResult extends Result {
        /**
         * NormalHandler posts the model whatever this is, so the subscriber compares getResult()
         * itself. ResponseHandler instead turns anything but 1 into an Error. A missing key leaves
         * 0.
         */
        public int result;
        /**
         * Null when the key is absent, unlike ResponseHandler.messageOf(), which gives an empty
         * string.
         */
        public String message;

        public int getResult() { return result; }
    }

    public static class Categories {
        /**
         * Declares no fields, so any JSON object parses into it; its arrival only reports success.
         */
        public static class BannerData extends Result {
        }

        /**
         * Read from the top-level "data" array beside result. For example {"result":1,"data":[{}]}
         * gives result 1 and a one-item list, while a null or missing data leaves the list null.
         */
        public static class LabelData extends NormalResult {
            public ArrayList<LabelInfo> data;
        }

        /**
         * Under ResponseHandler these keys are read inside the "data" object, not from the outer
         * reply.
         */
        public static class ThemeData extends Result {
            public String title;
            public String subtitle;
            public String coverUrl;
            public String description;
            public int detailAmount;
            public ArrayList<PageInfo> themeDetailList;
        }
    }

    public static class Equity {
        /**
         * Each section parses on its own. A section whose key is absent stays null while the
         * others still fill, so callers check each one.
         */
        public static class EquityHomeModel extends Result {
            public EquityBaseData bannerPageBean;
            public EquityBaseData equityBoutiqueCourseBean;
            public EquityBaseData equityCaseAnalyzeBean;
            public EquityBaseData equityClassroomBean;
            public EquityBaseData equityQuestionBean;
            public InstituteDataVO omInstituteHomeProgressVO;
        }

        /**
         * list and pages come from the same "data" object; pages is 0 when absent.
         */
        public static class EquityQuestionModel extends Result {
            public ArrayList<EquityQuestionInfo> list;
            public int pages;

            public ArrayList<EquityQuestionInfo> getList() { return list; }
            public int getPages() { return pages; }
        }

        /**
         * Counts and flags such as likeNum and isLike are ints as sent. A reply without likeNum
         * shows 0. Fields without getters are read directly.
         */
        public static class QuestionModel extends Result {
            public int id;
            public String title;
            public String content;
            public String described;
            public String shareImg;
            public int columnFirId;
            public int resourceId;
            public String resourceTitle;
            public int activityCenterId;
            public int isLike;
            public int likeNum;
            public int commentCount;
            public String userNickName;
            public String answerName;
            public String answerHeadImg;
            public String answerContent;
            public String enableTime;
            public String updateTime;

            public int getId() { return id; }
            public String getTitle() { return title; }
            public String getDescribed() { return described; }
            public String getShareImg() { return shareImg; }
            public int getColumnFirId() { return columnFirId; }
            public int getIsLike() { return isLike; }
            public int getLikeNum() { return likeNum; }
            public int getCommentCount() { return commentCount; }
        }

        /**
         * Adds nothing to NormalResult, so result and message are the whole outcome.
         */
        public static class SubmitQuestionModel extends NormalResult {
        }
    }

    public static class Found {
        /**
         * One page of a paged list: the request's filters, the items and the paging counts.
         */
        public static class CommonInfo extends Result {
            public EqParamInfo eqParamMap;
            public ArrayList<PageInfo> list;
            public int pageNum;
            public int pageSize;
            public int total;
            public int pages;

            public EqParamInfo getEqParamMap() { return eqParamMap; }
            public ArrayList<PageInfo> getList() { return list; }
            public int getPages() { return pages; }
        }

        /**
         * The only value this reply gives back; 0 when the key is absent.
         */
        public static class LikeModel extends Result {
            public int resourceType;

            public int getResourceType() { return resourceType; }
        }

        /**
         * Like DeleteCommentModel, it has no fields. A matching hash code means success, and
         * failure arrives as an Error instead.
         */
        public static class CancelLikeModel extends Result {
        }

        public static class DeleteCommentModel extends Result {
        }
    }

    public static class Home {
        public static class FirstLoginGiftModel extends NormalResult {
        }

        /**
         * Four independent status ints, each 0 when its key is missing.
         */
        public static class InstituteData extends Result {
            public int instituteStatus;
            public int attendingStatus;
            public int campStatus;
            public int graduationStatus;
        }

        public static class MorningPostModel extends Result {
            public int id;
            public ArrayList<MorningDetail> morningNewsDetailList;
        }

        public static class PupList extends NormalResult {
            public ArrayList<PupInfo> data;
        }

        /**
         * The numbered resourcePageBean keys map one to one. A missing block is null while the
         * rest fill.
         */
        public static class RecommendData extends Result {
            public EquityBaseData bannerPageBean;
            public EquityBaseData liveChannelPageBean;
            public EquityBaseData activityCenterPageVO;
            public EquityBaseData resourcePageBean1;
            public EquityBaseData resourcePageBean4;
            public EquityBaseData resourcePageBean5;
            public ArrayList<LabelInfo> labelList;
            public MonthAreaDetail monthAreaDetailVO;
        }
    }

    public static class Learn {
        public static class GiveModel extends NormalResult {
        }

        public static class ReceivedModel extends NormalResult {
        }

        /**
         * Takes its list from the top-level "data". By contrast, User.LearnRecord extends Result
         * and reads recordList inside the "data" object.
         */
        public static class LearnRecordModel extends NormalResult {
            public ArrayList<RecordInfo> data;
        }

        public static class LiveRecordModel extends NormalResult {
            public ArrayList<RecordLiveInfo> data;
        }
    }

    public static class Media {
        /**
         * Serializable lets it travel in an Intent or Bundle. Result is not Serializable, so a
         * deserialized copy has hash code 0 and protocolType null.
         */
        public static class MediaModel extends Result implements Serializable {
            public int id;
            public int columnFirId;
            public String columnSecName;
            public String title;
            public String subtitle;
            public String content;
            public String cover;
            public String coverVertical;
            public String bgImage;
            public String shareImage;
            public int rightsType;
            public double price;
            public double memberPrice;
            public int isRights;
            public int isSuperRights;
            public int isCollect;
            public int isLike;
            public int likeCount;
            public int commentCount;
            public int viewCount;
            public int leftNum;
            public String videoUrl;
            public String audioUrl;
            public String preVideoUrl;
            public String preAudioUrl;
            /**
             * Held as int here, while VideoModel keeps its currentTimes as a long.
             */
            public int duration;
            public int currentTimes;
            public int examPaperId;
            public int examed;
            public int examQuestionCount;
            public HomeworkAnswer homeworkAnswer;
            public NoteInfo note;
            public int chapterCount;
            public ArrayList<ChapterList> chapterList;
            public int latelyChapterId;
            public int productProgress;
            public int isCourseProgress;
            public int activityCenterId;
            public int isPunchActivity;
            public int punchActivityUserId;
            public Market marketing;
            public OnlineAdvertisingVO onlineAdvertisingVO;
            public String updateTime;

            public int getId() { return id; }
            public String getTitle() { return title; }
            public String getSubtitle() { return subtitle; }
            public String getCover() { return cover; }
            public int getColumnFirId() { return columnFirId; }
            public int getIsLike() { return isLike; }
            public int getLikeCount() { return likeCount; }
            public int getCommentCount() { return commentCount; }

            /**
             * Playback speed of a downloaded HLS stream; its name is part of the download key.
             */
            public enum HlsSpeedType {
                /**
                 * The only constant.
                 */
                SPEED_1X("1x");

                private final String name;

                HlsSpeedType(String name) {
                    this.name = name;
                }

                /**
                 * Returns "1x", while the inherited name() returns "SPEED_1X".
                 */
                public String getName() {
                    return name;
                }
            }
        }

        public static class VideoModel extends Result {
            public String appId;
            public String fileId;
            public String sign;
            public String t;
            public String exper;
            public String rlimit;
            public String us;
            /**
             * A long, so values past Integer.MAX_VALUE fit here but not in MediaModel.
             */
            public long currentTimes;

            public String getSign() { return sign; }
        }

        /**
         * NormalResult parses the whole reply, so transcodeSet must be a top-level key beside
         * result and message.
         */
        public static class TranscodingVideoModel extends NormalResult {
            public ArrayList<TranscodeMedia> transcodeSet;
        }

        public static class Mp3Model extends Result {
            public String downloadUrl;
        }

        public static class RecommendModel extends Result {
            public String recommendContent;
            public String resourceRecommendContent;
            public ArrayList<PageInfo> contRecommenVO2List;
        }

        public static class ShareModel extends Result {
            public int forwardId;
            public String receiveCode;
        }

        /**
         * {"result":1,"data":"abc"} gives data "abc"; a missing data leaves null.
         */
        public static class ShortLink extends NormalResult {
            public String data;
        }

        /**
         * {"result":1,"data":3} gives 3. A non-numeric data makes Gson throw, and NormalHandler
         * turns that into an Error with code -1.
         */
        public static class CouponModel extends NormalResult {
            public int data;
        }

        public static class LeftNumModel extends NormalResult {
            public int data;
        }

        public static class HomeWorkModel extends NormalResult {
            public ArrayList<HomeworkInfo> data;
        }

        public static class HomeWorkResultModel extends NormalResult {
            public ArrayList<HomeworkResultInfo> data;
        }

        public static class SubmitHomeworkModel extends NormalResult {
        }

        public static class WithRunningModel extends NormalResult {
            public ArrayList<Chapter> data;
        }

        public static class LivePanicCourseModel extends NormalResult {
            public ArrayList<PanicCourseInfo> data;
        }

        /**
         * Extends Result yet holds data. Under ResponseHandler a list in "data" makes the whole
         * reply the source, so this list fills. An object in "data" would be parsed as the model
         * itself, and this field would look for a nested "data" key.
         */
        public static class LiveKickOutModel extends Result {
            public ArrayList<KickOutInfo> data;
        }

        /**
         * Only graduationStatus, unlike Home.InstituteData, which has four statuses.
         */
        public static class InstituteStatusModel extends Result {
            public int graduationStatus;
        }

        public static class CollectModel extends Result {
        }

        public static class DeleteCollectModel extends Result {
        }

        public static class NoteSaveModel extends Result {
        }

        public static class LogRecord extends Result {
        }

        public static class PunchModel extends Result {
        }

        public static class OrderAddModel extends Result {
        }

        /**
         * Like the other empty Result models here, its arrival with a matching hash is the success
         * signal.
         */
        public static class CallbackModel extends Result {
        }

        public static class MarketAddInfo extends Result {
        }

        /**
         * Empty like LivePushInfo below, so only result and message are read.
         */
        public static class AddLiveViewInfo extends NormalResult {
        }

        public static class LivePushInfo extends NormalResult {
        }
    }

    public static class Member {
        public static class MemberGoodsInfo extends Result {
            public int id;
            public String name;
            public String cover;
            public double price;
            public double groupPrice;
        }

        public static class MemberStatusInfo extends Result {
            public String expiryEndTime;
            public int isRights;
            public double price;
            public double groupPrice;
            /**
             * Read from a JSON boolean; false when the key is absent.
             */
            public boolean insideMember;

            /**
             * Whether the user's membership is current.
             */
            public boolean isInsideMember() { return insideMember; }
        }
    }

    public static class Message {
        /**
         * Not a Result: it is only an element of MessageData.data and carries no hash code.
         */
        public static class MessageInfo {
            public int type;
            public String title;
            public String content;
            public String createTime;
            public int isRead;
        }

        public static class MessageData extends NormalResult {
            public ArrayList<MessageInfo> data;
        }
    }

    public static class Pay {
        public static class ActivityCenterModel extends Result {
            public String name;
            public double price;
        }

        public static class AffiliateInfoModel extends Result {
            public String name;
            public double price;
        }

        public static class MarketingModel extends Result {
            public int id;
            public String name;
        }

        public static class PomegranateInfoModel extends Result {
            public String name;
        }

        /**
         * Only the nested wxPayResult object is read; it is null when that key is absent.
         */
        public static class OrderModel extends Result {
            public WxPayInfo wxPayResult;
        }

        /**
         * All payment values are Strings. Gson also accepts a JSON number for timeStamp and keeps
         * its digits as text.
         */
        public static class OrderToModel extends Result {
            public int resultId;
            public String prepayId;
            public String packageValue;
            public String nonceStr;
            public String paySign;
            public String timeStamp;
        }
    }

    public static class System {
        public static class Update extends Result {
            public int versionCode;
            public String content;
            public String downloadUrl;
            /**
             * 0 when the key is absent.
             */
            public int mustUpdate;
        }
    }

    public static class Tweets {
        public static class CheckSignModel extends NormalResult {
            /**
             * JSON true or false; null or missing leaves false.
             */
            public boolean data;

            public boolean isData() { return data; }
        }

        /**
         * Paged the same way as EquityQuestionModel: list and pages from one "data" object.
         */
        public static class MaterialModel extends Result {
            public ArrayList<MaterialInfo> list;
            public int pages;
        }

        public static class PointModel extends Result {
            public int id;
            public int imgId;
            public String imgUrl;
            public String colour;
            public String forwardContent;
            public String pathName;
            public int pathType;
            public int continuousCont;
            public int rigninCount;
            public int totalCount;
        }

        public static class VideoUrlModel extends Result {
            public String downloadUrl;

            public String getDownloadUrl() { return downloadUrl; }
        }

        public static class DeleteModel extends Result {
        }

        public static class ForwardingModel extends Result {
        }

        public static class SignInModel extends Result {
        }
    }

    public static class User {
        public static class UserInfo extends Result {
            public int id;
            public String token;
            public String nickName;
            public String realName;
            public String headImgUrl;
            public int gender;
            public String birthday;
            public String phone;
            public String province;
            public String city;
            public String registeTime;
            public int registed;
            public int wxbindStatus;
            public int type;
            public String doubleRole;
            public int authStatus;
            public int points;
            public double money;
            public int outLevel;
            public UserDetailInfo userDetail;
            public SystemUserInfo sysUserDetail;

            public int getId() { return id; }
            public String getToken() { return token; }
            public String getNickName() { return nickName; }
            public String getRealName() { return realName; }
            public String getHeadImgUrl() { return headImgUrl; }
            public int getGender() { return gender; }
            public String getBirthday() { return birthday; }
            public String getPhone() { return phone; }
            public String getRegisteTime() { return registeTime; }
            public int getRegisted() { return registed; }
            public int getWxbindStatus() { return wxbindStatus; }
            public int getType() { return type; }
            public String getDoubleRole() { return doubleRole; }
            public int getAuthStatus() { return authStatus; }
            public int getPoints() { return points; }
            public UserDetailInfo getUserDetail() { return userDetail; }
        }

        /**
         * The user returned by a login; it carries the session token when the login succeeded.
         */
        public static class LoginModel extends UserInfo {
            /**
             * TextUtils.isEmpty() treats null and "" alike, so a reply without token returns
             * false. Any non-empty token returns true.
             */
            public boolean logined() {
                return !TextUtils.isEmpty(token);
            }
        }

        public static class LoginStatus extends Result {
        }

        public static class Logout extends Result {
        }

        public static class GetCode extends Result {
        }

        public static class AuthIdCard extends Result {
            /**
             * Read inside the "data" object, so it is separate from the envelope's message.
             */
            public String msg;
        }

        public static class CountModel extends Result {
            public int noteCount;
            public int cardCount;
            public int buyCount;
        }

        public static class ProductCountModel extends Result {
            public int enabledAmount;
        }

        public static class WarnBubbleModel extends Result {
            public int msgIsRead;
        }

        /**
         * recordList comes from inside the "data" object, unlike Learn.LearnRecordModel.
         */
        public static class LearnRecord extends Result {
            public int timeCount;
            public ArrayList<RecordInfo> recordList;
        }

        public static class ServicerModel extends Result {
        }

        /**
         * Not a Result: it is only an element of HelpCenterData.data.
         */
        public static class HelpCenterInfo {
            public String category;
            public ArrayList<QuestionInfo> questionList;
        }

        public static class HelpCenterData extends NormalResult {
            public ArrayList<HelpCenterInfo> data;
        }

        /**
         * As with VerifyPhoneModel and LoginOffModel below, the answer is the boolean top-level
         * data, and a missing data reads as false.
         */
        public static class CheckModel extends NormalResult {
            public boolean data;

            public boolean isData() { return data; }
        }

        public static class VerifyPhoneModel extends NormalResult {
            public boolean data;

            public boolean isData() { return data; }
        }

        public static class LoginOffModel extends NormalResult {
            public boolean data;

            public boolean isData() { return data; }
        }

        public static class MsgRemindModel extends NormalResult {
            public ArrayList<MessageRemind> data;
        }

        public static class ReadStatusModel extends NormalResult {
        }

        public static class SignState extends NormalResult {
        }

        /**
         * Like WXUserInfo, declares nothing beyond result and message, so Gson drops every other
         * key of the reply.
         */
        public static class WXAccessToken extends NormalResult {
        }

        public static class WXUserInfo extends NormalResult {
        }
    }
}
