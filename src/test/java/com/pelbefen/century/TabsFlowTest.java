/*
 * Walks a logged-in user through the tabs, settings, authentication, customer service, account
 * management, messages, membership and purchased lists. Each test edits server tables first where
 * it needs data and reads them afterwards. The helpers wrap clicks: tap clicks and follows to the
 * next screen, open starts a screen with a bare intent, shown finds a fragment by class, tapIn
 * clicks inside a dialog fragment and type sets an edit text. Assertions read on-screen texts,
 * toasts, intents the app started, preferences and server rows.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.pelbefen.century.activity.*;
import com.pelbefen.century.dialog.AccountOptDialog;
import com.pelbefen.century.dialog.AccountResetDialog;
import com.pelbefen.century.dialog.MineTipDialog;
import com.pelbefen.century.dialog.OfficialOnlineDialog;
import com.pelbefen.century.helper.AndroidKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Learn, Found and Mine tabs and the screens they and the account pages lead to, as a logged-in user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class TabsFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }


    /** Taps the view and starts the screen it opens. */
    private Activity tap(Activity on, int id) {
        on.findViewById(id).performClick();
        Activity next = app.follow(on, 3000);
        // The caller gets the new screen only after a further settle.
        app.settle(800);
        return next;
    }

    private Activity open(Class<?> cls) {
        // The intent carries no extras, so a screen that needs one runs without it, as
        // PermissionManagerActivity does in its test.
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), cls));
        app.settle(800);
        return a;
    }

    private static String screen(Activity a) {
        return AppDriver.describe(a);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(Activity a, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
        }
        return null;
    }

    private static void tapIn(DialogFragment dialog, int id) {
        // getDialog is null until the dialog exists, so the fragment must already be showing.
        dialog.getDialog().findViewById(id).performClick();
    }

    /**
     * Sets the text directly instead of typing keys; text-change listeners still see the new
     * value.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void learnTabContinuesTheLastCourseAndShowsTheRecord() {
        Activity main = WeChatPlay.login(app);
        main.findViewById(R.id.learn_tab).performClick();
        app.settle(800);
        // The text is matched whole, two spaces included, against every text in the window.
        assertTrue(screen(main), AppDriver.texts(main.getWindow().getDecorView()).contains("第1集  已观看05:00"));
        Activity player = tap(main, R.id.learning_layout);
        // getIntExtra defaults to 0, so a missing mediaId fails here instead of passing.
        assertEquals(101, player.getIntent().getIntExtra("mediaId", 0));
        Activity record = tap(main, R.id.tv_learn_record);
        assertTrue(screen(record), screen(record).contains("今日必听：股权设计的三个误区"));
        main.findViewById(R.id.tv_buy).performClick();
        // The screen tv_buy would open is never started; only the ending of its url extra is
        // checked.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("/learnPurchased"));
    }

    @Test
    public void foundTabShowsItsMorningPostAndColumnsAndLikesTheDailyTalkAndAVideo() {
        Activity main = WeChatPlay.login(app);
        main.findViewById(R.id.found_tab).performClick();
        app.settle(1000);
        // The latest morning post shows on its card, which opens the post's page.
        assertTrue(AppDriver.texts(main.findViewById(R.id.post_container)).contains("1. 新公司法实施，注册资本五年内实缴。"));
        main.findViewById(R.id.morning_ll).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("morningNews/2"));
        TextView like = main.findViewById(R.id.action_like);
        // The counter toggles: the first click likes and shows 1, the second unlikes and goes back
        // to 0, each with its own toast.
        like.performClick();
        app.settle(800);
        assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", like.getText().toString());
        like.performClick();
        app.settle(800);
        assertEquals("取消点赞！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", like.getText().toString());
        main.findViewById(R.id.discover_like).performClick();
        app.settle(800);
        // The video like is checked on the server side, where some likes row must name resource
        // 108.
        assertTrue(app.server.table("likes").stream().anyMatch(l -> l.get("resourceId").getAsInt() == 108));

        Activity active = tap(main, R.id.action_3);
        assertTrue(active instanceof ExcitedActiveListActivity);
        assertTrue(screen(active), screen(active).contains("活动资讯：春季股权研讨会报名开启"));
        // The shared clickRowWithText clicks the row, and the intent it starts must carry an
        // activity-detail url.
        LiveFlowTest.clickRowWithText(active.getWindow().getDecorView(), "活动资讯：春季股权研讨会报名开启");
        assertTrue(shadowOf(active).getNextStartedActivity().getStringExtra("url").contains("/activeDetail/"));
        Activity videos = tap(main, R.id.action_4);
        assertTrue(screen(videos), screen(videos).contains("发现：老板的一天"));
        LiveFlowTest.clickRowWithText(videos.getWindow().getDecorView(), "发现：老板的一天");
        assertEquals(SingleVideoPlayActivity.class.getName(), shadowOf(videos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineTabShowsTheUserAndOpensHelpCentreAndTheTipForAUserNotQualified() {
        for (JsonObject u : app.server.table("users")) {
            // Edited before login so the user data the app loads already has status 0. User 1 must
            // have an institute object, or getAsJsonObject gives null and addProperty throws.
            if (u.get("id").getAsInt() == 1) u.getAsJsonObject("institute").addProperty("instituteStatus", 0);
        }
        Activity main = WeChatPlay.login(app);
        main.findViewById(R.id.mine_tab).performClick();
        app.settle(1000);
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        // The name and the VIP mark form one text, joined by two spaces.
        assertTrue(texts.toString(), texts.contains("张三  VIP"));
        main.findViewById(R.id.btn_admission_notice).performClick();
        app.settle(300);
        // For a user with status 0, the notice button shows MineTipDialog.
        assertNotNull(shown(main, MineTipDialog.class));
        Activity help = tap(main, R.id.fl_help_center);
        assertTrue(screen(help), screen(help).contains("会员问题"));
    }

    @Test
    public void settingsOpenInfoAndAboutAndLogOutToANewTerminalLogin() {
        Activity main = WeChatPlay.login(app);
        main.findViewById(R.id.mine_tab).performClick();
        app.settle(800);
        // Read before logging out so the token can be compared afterwards.
        String token = AndroidKit.getStringPreference("user_token", "");
        Activity settings = tap(main, R.id.mine_setting);
        settings.findViewById(R.id.personal_info).performClick();
        assertEquals(PersonInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(settings).getNextStartedActivity()); // the info screen alone
        Activity about = tap(settings, R.id.about_us);
        assertTrue(about instanceof AboutUsActivity);
        about.findViewById(R.id.fl_user_policy).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("url").endsWith("policyUser"));
        // Logging out asks first. The test confirms with the positive button of the latest dialog,
        // which must be an androidx AlertDialog or the cast throws.
        settings.findViewById(R.id.logout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle(2000);
        assertTrue(settings.isFinishing());
        // After logout the stored token differs and the WeChat login state is 0, with main back on
        // its home tab.
        assertNotEquals(token, AndroidKit.getStringPreference("user_token", ""));
        assertEquals(0, AndroidKit.getIntPreference("wx_login_state", -1));
        assertTrue(main.findViewById(R.id.home_tab).isSelected());
    }

    @Test
    public void scholarAuthenticationChecksItsFieldsAndSubmitsWithTheSmsCode() {
        Activity main = WeChatPlay.login(app);
        // The info screen is started on its own, not from the Mine tab; its entry leads to the
        // type chooser, then to the scholar form.
        Activity info = open(PersonInfoActivity.class);
        Activity select = tap(info, R.id.auth_learn);
        Activity form = tap(select, R.id.scholar);
        form.findViewById(R.id.submit).performClick();
        // The name is checked before the phone: the first empty submit reports the name.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_phone, "1380000");
        form.findViewById(R.id.submit).performClick();
        // A 7-digit number is refused as a phone format.
        assertEquals("不合法的手机格式", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone, "13800000001");
        form.findViewById(R.id.send_code).performClick();
        app.settle(800);
        // The code is read back from the server for that number, so the send_code request must
        // have reached it first.
        type(form, R.id.et_code, app.server.lastVerifyCode("13800000001"));
        type(form, R.id.et_ids, "110101199003070000");
        form.findViewById(R.id.submit).performClick();
        app.settle(800);
        assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
        // The two identity numbers differ only in their last two digits; the first is refused, the
        // second accepted.
        type(form, R.id.et_ids, "110101199003070011");
        form.findViewById(R.id.submit).performClick();
        app.settle(1500);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // select is still alive behind the form, so its internal staff entry can be tapped after
        // the submit.
        Activity staff = tap(select, R.id.internal_staff);
        assertTrue(screen(staff), screen(staff).contains("内部员工认证"));
    }

    @Test
    public void customServiceDialsAndOpensWeChatAndSuggestions() {
        WeChatPlay.login(app);
        Activity service = app.start(new Intent(RuntimeEnvironment.getApplication(), CustomServiceActivity.class)
                .putExtra("CS_ACTION", CustomServiceActivity.CUSTOM_SERVICE_ITEM));
        app.settle(500);
        service.findViewById(R.id.iv_hot_line).performClick();
        app.settle(300);
        tapIn(shown(service, OfficialOnlineDialog.class), R.id.call_phone);
        // Without the call permission the dialer opens with the number; with it the call is placed.
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400 0000 000", dial.getDataString());
        // Granting CALL_PHONE to the application turns the same tap from ACTION_DIAL into
        // ACTION_CALL, with the same number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // Looked up again, so the dialog must still be attached after the first tap.
        tapIn(shown(service, OfficialOnlineDialog.class), R.id.call_phone);
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400 0000 000", call.getDataString());
        // The two entries are told apart by the CS_ACTION extra each opened screen carries.
        assertEquals("cs_add_wechat", tap(service, R.id.iv_add_wechat).getIntent().getStringExtra("CS_ACTION"));
        assertEquals("cs_suggestion", tap(service, R.id.iv_suggest).getIntent().getStringExtra("CS_ACTION"));
    }

    @Test
    public void accountManagementRebindsWeChat() {
        WeChatPlay.login(app);
        Activity manage = open(AccountManageActivity.class);
        manage.findViewById(R.id.wechat_name).performClick();
        app.settle(300);
        tapIn(shown(manage, AccountOptDialog.class), R.id.btn_modify);
        // The modify button is answered here by authorizing with that open id.
        WeChatPlay.authorize(app, "wx-openid-zhangsan");
        app.settle(1000);
        // The result shows in a toast view inside the account screen's own layout, read by id, not
        // through ShadowToast.
        assertEquals("修改成功", ((TextView) manage.findViewById(R.id.toast_content)).getText().toString());
    }

    @Test
    public void logOffAsksAReasonCountsDownCancelsAndLogsInAsANewTerminal() {
        WeChatPlay.login(app);
        Activity manage = open(AccountManageActivity.class);
        Activity logOff = tap(manage, R.id.logoff_container);
        logOff.findViewById(R.id.next_tv).performClick();
        // On the second click no reason has been chosen yet, which brings the reason toast.
        logOff.findViewById(R.id.next_tv).performClick();
        assertEquals("请选择你的注销理由！", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) logOff.findViewById(R.id.rb_0)).setChecked(true);
        // With rb_0 checked, next leads on to the reset dialog, whose agree button is tapped.
        logOff.findViewById(R.id.next_tv).performClick();
        app.settle(300);
        tapIn(shown(logOff, AccountResetDialog.class), R.id.action_agree);
        // Moves the main looper clock 11 seconds ahead so delayed work posted within that span,
        // such as the countdown the test names, runs before settling.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        app.settle(2000);
        assertEquals(View.VISIBLE, logOff.findViewById(R.id.step_four_layout).getVisibility());
        assertTrue(app.server.table("users").stream().noneMatch(u -> u.get("id").getAsInt() == 1));
        // Reads the first cancellation row, which assumes the table starts empty; user 1 is gone
        // and the login state is back to 0.
        assertEquals("不再使用该账号", app.server.table("cancellations").get(0).get("cause").getAsString());
        assertEquals(0, AndroidKit.getIntPreference("wx_login_state", -1));
    }

    @Test
    public void permissionScreenReportsAGrantAndRefusesAMissingType() {
        Activity none = open(PermissionManagerActivity.class);
        // Opened without PERMISSION_TYPE, the screen shows this toast and stays open, as the last
        // assertion checks.
        assertEquals("PermissionType为空!", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        Activity call = app.start(new Intent(RuntimeEnvironment.getApplication(), PermissionManagerActivity.class)
                .putExtra(PermissionManagerActivity.PERMISSION_TYPE, PermissionManagerActivity.PERMISSION_CALL_PHONE));
        app.settle(300);
        // With CALL_PHONE already granted and that type requested, the screen finishes by itself.
        assertTrue(call.isFinishing());
        assertFalse(none.isFinishing());
    }

    @Test
    public void messageListsShowSystemMessagesCommentsAndLikes() {
        JsonObject like = new JsonObject();
        like.addProperty("userId", 2);
        like.addProperty("resourceType", 3);
        like.addProperty("resourceId", 2);
        like.addProperty("createTime", "2024-01-16 10:00:00");
        // Adds a like by user 2 on resource 2 of type 3, before login, so the like list has an
        // entry whose liked text is checked below.
        app.server.table("likes").add(like);
        WeChatPlay.login(app);
        // Each row pairs a list type with a text its screen must show.
        String[][] expected = {{MessageListActivity.MESSAGE_LIST_SYSTEM, "系统通知"}, {MessageListActivity.MESSAGE_LIST_COMMENT, "评论"},
                {MessageListActivity.MESSAGE_LIST_LIKE, "第二课的案例很实用。"}};
        for (String[] e : expected) {
            Activity list = app.start(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                    .putExtra(MessageListActivity.MESSAGE_TYPE, e[0]));
            app.settle(1000);
            assertTrue(screen(list), AppDriver.texts(list.getWindow().getDecorView()).contains(e[1]));
        }
        // The comment tab lists 张三's comments as the server holds them, each with its course and what he wrote.
        Activity comments = app.start(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra(MessageListActivity.MESSAGE_TYPE, MessageListActivity.MESSAGE_LIST_COMMENT));
        app.settle(1000);
        List<JsonObject> his = app.server.table("comments").stream().filter(c -> c.get("userId").getAsInt() == 1).toList();
        // The adapter holds one item per comment row of user 1 on the server.
        assertEquals(his.size(), ((androidx.recyclerview.widget.RecyclerView) comments.findViewById(R.id.comment_recyclerview)).getAdapter().getItemCount());
        List<String> shown = AppDriver.texts(comments.getWindow().getDecorView());
        // JsonElement.equals compares the id values, so the numeric resourceId matches the
        // resource's id. findFirst().get() throws if no resource has that id, and his.get(0) needs
        // user 1 to have a comment.
        JsonObject course = app.server.table("resources").stream().filter(x -> x.get("id").equals(his.get(0).get("resourceId"))).findFirst().get();
        assertTrue(shown.toString(), shown.contains(his.get(0).get("comment").getAsString()) && shown.contains(course.get("title").getAsString()));
        // The like tab shows what was liked under the content and the time under the date.
        Activity likes = app.start(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra(MessageListActivity.MESSAGE_TYPE, MessageListActivity.MESSAGE_LIST_LIKE));
        app.settle(1000);
        assertEquals("第二课的案例很实用。", ((TextView) likes.findViewById(R.id.like_content)).getText().toString());
        // Another list's reply leaves the likes as they are.
        app.start(new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra(MessageListActivity.MESSAGE_TYPE, MessageListActivity.MESSAGE_LIST_SYSTEM));
        app.settle(1000);
        // likes is the earlier screen; loading the system list must not overwrite its text.
        assertEquals("第二课的案例很实用。", ((TextView) likes.findViewById(R.id.like_content)).getText().toString());
    }

    @Test
    public void memberForAFriendCountsThePriceAndTeamUpShowsTheGroupPrice() {
        WeChatPlay.login(app);
        Activity give = app.start(new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class)
                .putExtra(MemberActivity.MEMBER_TYPE, MemberActivity.MEMBER_BUY_GIVE_FRIEND));
        app.settle(1000);
        give.findViewById(R.id.subtract).performClick();
        // At the start, subtract refuses to go below 1.
        assertEquals("数量不能小于1", ShadowToast.getTextOfLatestToast());
        give.findViewById(R.id.add).performClick();
        assertEquals("365.0", ((TextView) give.findViewById(R.id.total_price)).getText().toString());
        ((android.widget.RadioButton) give.findViewById(R.id.rb_2)).setChecked(true);
        // rb_2 chooses a quantity of 10, and the total shown becomes 3650.0.
        assertEquals("3650.0", ((TextView) give.findViewById(R.id.total_price)).getText().toString());
        // Paying opens the pay screen with the gift order of 10; the server makes it unpaid with that amount.
        give.findViewById(R.id.pay_now).performClick();
        // The intent is only recorded, not run, so the pay screen is started from it further down.
        Intent payIntent = shadowOf(give).getNextStartedActivity();
        com.pelbefen.century.model.OrderParam gift = (com.pelbefen.century.model.OrderParam) payIntent.getSerializableExtra(PayActivity.ORDER_PARAM);
        assertEquals(10, gift.getNum());
        // The order parameter's price is the total for all 10, equal to the total shown.
        assertEquals(3650.0, gift.getPrice(), 0.001);
        Activity pay = app.start(payIntent);
        app.settle(1000);
        pay.findViewById(R.id.pay_now).performClick();
        app.settle(1000);
        // The newest orders row is taken as this gift order.
        JsonObject order = app.server.table("orders").get(app.server.table("orders").size() - 1);
        assertEquals(1, order.get("goodsId").getAsInt()); // the VIP year card
        assertEquals(3650.0, order.get("price").getAsDouble(), 0.001);
        assertEquals(1, order.get("payStatus").getAsInt());
        Activity team = app.start(new Intent(RuntimeEnvironment.getApplication(), MemberActivity.class)
                .putExtra(MemberActivity.MEMBER_TYPE, MemberActivity.MEMBER_BUY_TEAM_UP));
        app.settle(1000);
        // The team-up screen shows its own price in the description text.
        assertTrue(screen(team), screen(team).contains("需要支付：299.0元"));
    }

    /** Nothing in the app hosts PurchasedFragment: the test hosts it in a plain screen with a container. */
    @Test
    public void purchasedListsShowOrdersAndCollections() {
        JsonObject collect = new JsonObject();
        collect.addProperty("userId", 1);
        collect.addProperty("resourceId", 106);
        collect.addProperty("createTime", "2024-01-16 10:00:00");
        // A collection row for user 1 on resource 106, added before login, gives the collections
        // list an entry.
        app.server.table("collects").add(collect);
        WeChatPlay.login(app);
        for (int flag = 0; flag < 2; flag++) {
            // MessageListActivity serves only as a host with an R.id.container view; commitNow
            // adds the fragment before the settle.
            Activity host = open(MessageListActivity.class);
            ((FragmentActivity) host).getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, com.pelbefen.century.fragment.purchased.PurchasedFragment.Companion.newInstance(0, flag)).commitNow();
            app.settle(1500);
            // newInstance(0, flag): flag 0 must show the course title and flag 1 the
            // cancel-collection text.
            assertTrue(screen(host), screen(host).contains(flag == 0 ? "案例：一家连锁企业的股权激励" : "取消收藏"));
        }
    }
}
