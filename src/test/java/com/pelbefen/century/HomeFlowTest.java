/*
 * Drives the home screen through Robolectric. Each test logs in with WeChatPlay as a seeded
 * account, then inspects HomeFragment's header or its RecommendFragment tab: what they show, the
 * dialogs in their child fragment managers, and the Intent the main activity starts next. next
 * reduces that Intent to a short class name plus its url extra, so web destinations are checked by
 * URL suffix. withText and clickItem find a visible TextView by exact text and click its list row.
 * Several tests edit the server's tables before login because the screens read them as they load,
 * and two reach private listeners by reflection to fake a pull or a scroll.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pelbefen.century.activity.AllCategoriesActivity;
import com.pelbefen.century.activity.AudioPlayDetailActivity;
import com.pelbefen.century.fragment.HomeFragment;
import com.pelbefen.century.fragment.RecommendFragment;
import com.pelbefen.century.helper.FunctionHelper;
import com.pelbefen.century.helper.AndroidKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {
    /**
     * Built fresh for each test and closed in tearDown; tests edit its server tables before
     * logging in.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** A new user's start: splash, guide, agreement, then WeChat's login reply for the given account. */
    static Activity mainAs(AppDriver app, String openId) {
        // WeChatPlay.login runs the new user's start and returns the main activity; the settle
        // lets the home screen's requests finish.
        Activity main = WeChatPlay.login(app, openId);
        app.settle(1500);
        return main;
    }

    /** The screen the activity starts next: its class name and, for the web screen, its URL. */
    static String next(Activity from) {
        // Checks the activity first, then the application, since a start may go through either
        // context. Each call removes the Intent it returns, so the next call sees the following
        // start.
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) return null;
        String url = i.getStringExtra("url");
        // The regex drops everything up to the last dot. Example: WebActivity with url
        // ".../personal" gives "WebActivity .../personal"; with no url extra, only the class name
        // is returned.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (url == null ? "" : " " + url);
    }

    static View withText(View root, String text) {
        // A hidden view and all its children are skipped, so text under a GONE or INVISIBLE parent
        // is not found.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the list item (the RecyclerView's child) that shows the text. */
    static void clickItem(View root, String text) {
        View v = withText(root, text);
        // On failure, the message lists every text the root holds.
        assertNotNull(text + " in " + AppDriver.texts(root), v);
        clickItem(v);
    }

    /** Clicks the list item (the RecyclerView's child) that holds the view. */
    static void clickItem(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
    }

    /** WeChat user wangwu has no phone in the store: give him one, so his login ends in Main. */
    private void wangwuHasAPhone() {
        // Sets the phone only on the user with id 3, the account behind the wangwu openid here.
        for (JsonObject u : app.server.table("users")) if (u.get("id").getAsInt() == 3) u.addProperty("phone", "13800000003");
    }

    private HomeFragment home(Activity main) {
        // HomeFragment is found by the tag of its simple class name.
        return (HomeFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
    }

    private Fragment dialog(Fragment host, String tag) {
        return host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private RecommendFragment recommend(Activity main) {
        // Returns the first RecommendFragment among HomeFragment's children and fails the test
        // when there is none.
        for (Fragment f : home(main).getChildFragmentManager().getFragments())
            if (f instanceof RecommendFragment) return (RecommendFragment) f;
        throw new AssertionError("no RecommendFragment");
    }

    @Test
    public void headerShowsTheMemberAndOpensProfileMemberCentreAndSearch() {
        Activity main = mainAs(app, "wx-openid-zhangsan");
        View header = home(main).getView();
        assertEquals("张三", ((TextView) header.findViewById(R.id.my_account)).getText().toString());
        assertEquals("会员有效期：2099-12-31 23:59:59", ((TextView) header.findViewById(R.id.user_date)).getText().toString());
        header.findViewById(R.id.home_user_logo).performClick();
        // Each click's Intent is read at once, because next removes it.
        assertTrue(next(main).endsWith("/personal"));
        header.findViewById(R.id.vip_logo).performClick();
        assertTrue(next(main).endsWith("/memberCenter"));
        header.findViewById(R.id.search).performClick();
        assertTrue(next(main).endsWith("/searchHome"));
        // Back on the home screen, the header shows the user as the server now has him.
        for (JsonObject u : app.server.table("users")) if (u.get("id").getAsInt() == 1) u.addProperty("nickName", "张三丰");
        // pauseAndResume takes main through onPause and onResume; the header must show the renamed
        // user afterwards, so it reloads from the server on resume.
        app.pauseAndResume(main);
        app.settle(1000);
        assertEquals("张三丰", ((TextView) header.findViewById(R.id.my_account)).getText().toString());
    }

    @Test
    public void firstLoginClaimsTheNewcomerGiftOnceAndOpensTheCardStock() {
        // Counts the coupons before login so the claim shows as growth.
        int before = app.server.table("coupons").size();
        Activity main = mainAs(app, "wx-openid-zhangsan");
        Fragment gift = dialog(home(main), "NewcomerWelfareDialog");
        assertNotNull(gift);
        assertTrue(app.server.table("coupons").size() > before);
        gift.getView().findViewById(R.id.bg_iv).performClick();
        assertTrue(next(main).endsWith("/cardStock?type=1"));
        // new_pop defaults to true here, so an absent key also fails; it must be stored as false
        // after the gift.
        assertFalse(AndroidKit.getBoolPreference("new_pop", true));
    }

    @Test
    public void anUnreadReminderPopsUpAndIsMarkedRead() {
        // An unread type-4 reminder for user 3, the account logged in below; it is added before
        // login because the home screen reads reminders as it loads.
        JsonObject remind = new JsonObject();
        remind.addProperty("id", 99);
        remind.addProperty("type", 4);
        remind.addProperty("receiver", 3);
        remind.addProperty("readStatus", 0);
        app.server.table("reminds").add(remind);
        wangwuHasAPhone();
        Activity main = mainAs(app, "wx-openid-wangwu");
        Fragment popup = dialog(home(main), "FreeUnlockDialog");
        assertNotNull(popup);
        // The table holds this same JsonObject, so the server's mark-read shows here directly as
        // 1.
        assertEquals(1, remind.get("readStatus").getAsInt());
        popup.getView().findViewById(R.id.bg_iv).performClick();
        assertTrue(next(main).endsWith("/inviteAppShare?type=1"));
    }

    @Test
    public void recommendPageShowsTheStoreModulesAndItsLabelsOpenCategories() {
        Activity main = mainAs(app, "wx-openid-zhangsan");
        View page = recommend(main).getView();
        // The daily vision label comes from the app's string resources, not from the server.
        String vision = main.getString(R.string.daily_vision);
        for (String t : new String[]{"今日必听：合伙人的退出机制", "精品课：企业顶层设计", "股权设计", vision})
            assertNotNull(t, withText(page, t));
        // The member module's new course card shows its own price.
        assertNotNull(withText(page.findViewById(R.id.month_new_class_layout), "免费"));
        // A daily row is tapped as a whole and opens its audio.
        clickItem(page, "今日必听：合伙人的退出机制");
        Intent audio = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioPlayDetailActivity.class.getName(), audio.getComponent().getClassName());
        // The daily row opens audio 102.
        assertEquals(102, audio.getIntExtra(AudioPlayDetailActivity.KEY_AUDIO_ID, 0));
        clickItem(page, vision);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AllCategoriesActivity.class.getName(), open.getComponent().getClassName());
        // The vision label opens AllCategoriesActivity with this category type.
        assertEquals("categories_vision_today", open.getStringExtra("categories_type"));
        app.settle(1000);
        clickItem(page, "股权设计");
        // The label row carries label id 1 in its Intent.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("label_id", 0));
    }

    @Test
    public void anActivityWithoutDetailsShowsInTheActivityModule() {
        // Strips extendField from every activity centre, so the module must still show the
        // activity without it.
        for (JsonObject activity : app.server.table("activityCenters")) activity.remove("extendField");
        View page = recommend(mainAs(app, "wx-openid-zhangsan")).getView();
        assertNotNull(withText(page, "学员问卷调研"));
        assertNotNull(withText(page, "结束时间：2099-12-31"));
    }

    @Test
    public void pullToRefreshShowsTheNoticeWhichOpensItsTarget() throws Exception {
        Activity main = mainAs(app, "wx-openid-zhangsan");
        View page = recommend(main).getView();
        // SwipeRefreshLayout has no public call that fires its listener, so the private mListener
        // is read by reflection and called as a pull would.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        app.settle(1500);
        RecyclerView notices = page.findViewById(R.id.notice_recyclerview);
        // After the refresh, the notice list holds exactly one notice.
        assertEquals(1, notices.getAdapter().getItemCount());
        // The notice leads to its course ("/coursePlay/106/0").
        notices.getChildAt(0).performClick();
        assertEquals("VideoPlayDetailActivity", next(main));
    }

    /** C4: scrolled to the bottom, the "more" list loads the next page of column 5, and stops after the last. */
    @Test
    public void theMoreListLoadsItsPagesAtTheBottom() throws Exception {
        java.util.List<JsonObject> resources = app.server.table("resources");
        for (int i = 0; i < 10; i++) {
            // Adds ten deep copies of the resource at index 5, with ids 9000 to 9009, so its
            // column is long enough to page.
            JsonObject copy = resources.get(5).deepCopy();
            copy.addProperty("id", 9000 + i);
            resources.add(copy);
        }
        View page = recommend(mainAs(app, "wx-openid-zhangsan")).getView();
        androidx.core.widget.NestedScrollView scroll = page.findViewById(R.id.scroll_view);
        java.lang.reflect.Field listener = androidx.core.widget.NestedScrollView.class.getDeclaredField("mOnScrollChangeListener");
        listener.setAccessible(true);
        RecyclerView more = page.findViewById(R.id.more_content_rv);
        // The first page holds ten items.
        assertEquals(10, more.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Child height minus viewport height is the scroll offset at the very end; passing it
            // as the new scrollY makes the listener see the bottom.
            int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
            ((androidx.core.widget.NestedScrollView.OnScrollChangeListener) listener.get(scroll)).onScrollChange(scroll, 0, bottom, 0, 0);
            app.settle(800);
        }
        // Twelve after three bottom scrolls shows that loading stops once the last page has come.
        assertEquals(12, more.getAdapter().getItemCount());
    }

    @Test
    public void bannerNoticeAndPopupAdOpenTheirTargets() {
        wangwuHasAPhone();
        Activity main = mainAs(app, "wx-openid-wangwu");
        RecommendFragment page = recommend(main);
        // AdPopupDialog is tagged with its full class name in the page's child manager.
        Fragment ad = dialog(page, com.pelbefen.century.dialog.AdPopupDialog.class.getName());
        assertNotNull(ad);
        // After the ad shows, record_ids holds "2".
        assertEquals("2", AndroidKit.getStringPreference("record_ids", ""));
        ad.getView().findViewById(R.id.ad_image).performClick();
        assertEquals("AudioPlayDetailActivity", next(main));
        View banner = page.getView().findViewById(R.id.bannerPager);
        // The slides' RecyclerView sits two levels down inside the banner, and its first child is
        // the slide on screen.
        RecyclerView slides = (RecyclerView) ((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildAt(0);
        assertNotNull(((android.widget.ImageView) slides.getChildAt(0)).getDrawable()); // the image the server names
        slides.getChildAt(0).performClick();
        // The banner turns by itself: whichever slide shows opens its own target.
        assertTrue(next(main).matches("VideoPlayDetailActivity|AudioPlayDetailActivity|WebActivity .*/h5/activeDetail/1"));
    }

    @Test
    public void instituteCardOpensTheStudyClubForAStudentAndTheTipOtherwise() {
        Activity main = mainAs(app, "wx-openid-zhangsan");
        RecommendFragment page = recommend(main);
        // For this account, the institute card opens the study club page.
        page.getView().findViewById(R.id.home_special_title).performClick();
        assertTrue(next(main).endsWith("/studyClub"));
    }

    @Test
    public void instituteCardShowsTheTipToAUserNotYetAStudent() {
        wangwuHasAPhone();
        Activity main = mainAs(app, "wx-openid-wangwu");
        RecommendFragment page = recommend(main);
        page.getView().findViewById(R.id.home_special_title).performClick();
        // Lets the tip dialog be added to the page's child manager before it is looked up.
        app.settle(200);
        assertNotNull(dialog(page, "InstituteTipDialog"));
    }

    @Test
    public void inviteBadgeShowsWhileAGiveTaskIsValidAndOpensTheInvitePage() {
        Activity main = mainAs(app, "wx-openid-zhangsan");
        View badge = recommend(main).getView().findViewById(R.id.float_window);
        // The badge is visible for this account.
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        assertTrue(next(main).endsWith("/inviteAppShare?type=1"));
    }

    @Test
    public void topTabsSwitchByTapAndByTheWebPagesRoutes() {
        Activity main = mainAs(app, "wx-openid-zhangsan");
        ViewPager pager = home(main).getView().findViewById(R.id.common_view_pager);
        TabLayout tabs = home(main).getView().findViewById(R.id.tab_layout);
        // Tabs 1 to 6 are selected in turn, and the pager must follow each one.
        for (int i = 1; i < 7; i++) {
            tabs.getTabAt(i).select();
            app.settle(200);
            assertEquals(i, pager.getCurrentItem());
        }
        // The route changes the pager's page instead of starting a screen: /livelist gives page 3
        // and /courseRecommend gives page 4.
        FunctionHelper.INSTANCE.popSpecialPageByUrl(main, "/livelist");
        app.settle(200);
        assertEquals(3, pager.getCurrentItem());
        FunctionHelper.INSTANCE.popSpecialPageByUrl(main, "/courseRecommend");
        app.settle(200);
        assertEquals(4, pager.getCurrentItem());
        // The TypeParam(3) event moves the pager to page 1, so the event's number is not a page
        // index.
        com.pelbefen.century.utils.EventBusUtil.post(new com.pelbefen.century.model.TypeParam(3));
        app.settle(200);
        assertEquals(1, pager.getCurrentItem());
    }
}
