/*
 * Robolectric tests of the category, topic and column list screens, run against the stub API
 * server that AppDriver starts. Each test gets a fresh driver that is already signed in. It opens
 * a screen from an app Intent or by class name, lets the screen load, then checks its visible
 * texts and which screen a tap starts. tearDown closes the driver so that activities, the server
 * and singletons do not carry over into the next test.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelbefen.century.activity.AllCategoriesActivity;
import com.pelbefen.century.activity.RecommendTopicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFlowTest {
    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Signs in through HomeFlowTest.mainAs with this openid before every test, so the screens
        // load as that user.
        HomeFlowTest.mainAs(app, "wx-openid-zhangsan");
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Starts the screen of the Intent the app builds (its open functions), and lets it load. */
    private Activity open(Runnable opener) {
        opener.run();
        // The open functions start from the application context, so their Intent is recorded on
        // the application's shadow; getNextStartedActivity takes it off that queue and app.start
        // runs it.
        Activity screen = app.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Two seconds of settling lets the screen's requests to the stub server and their
        // callbacks finish before any texts are read.
        app.settle(2000);
        return screen;
    }

    /**
     * Builds the Intent through AllCategoriesActivity.openToType; the labels used below are -2,
     * -1, 1 and 9.
     */
    private Activity category(String type, int label) {
        return open(() -> AllCategoriesActivity.openToType(context, type, label, false));
    }

    private static List<String> texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    @Test
    public void todaysVisionShowsLatestItemsAndTopics() {
        Activity screen = category("categories_vision_today", -2);
        assertTrue(texts(screen).contains("今日必听：股权设计的三个误区"));
        assertTrue(texts(screen).contains("老板必修的股权课"));
        // A finger on the latest item's card (its title) opens its audio.
        tapOn(screen, HomeFlowTest.withText(screen.getWindow().getDecorView(), "今日必听：股权设计的三个误区"));
        assertEquals("AudioPlayDetailActivity", HomeFlowTest.next(screen));
    }

    /** Touches the screen at the middle of the view, as a finger does: the touch goes to whatever is there. */
    private static void tapOn(Activity screen, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre of the view in window coordinates: a 1080x200 view at (0, 300) gives x 540 and y
        // 400.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50ms apart. The activity routes them like real touches,
        // so whatever view lies under that point handles them, which need not be v.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the view posts on the up event, so the started activity is
        // recorded before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLabelListShowsOnlyItsLabelsItemsAndOpensTheAudio() {
        Activity screen = category("categories_weekly_listen_book", 1);
        assertTrue(texts(screen).contains("今日必听：股权设计的三个误区"));
        // This title must be absent, which shows the list is filtered by label rather than showing
        // every item.
        assertFalse(texts(screen).contains("今日必听：合伙人的退出机制"));
        HomeFlowTest.clickItem(screen.getWindow().getDecorView(), "今日必听：股权设计的三个误区");
        assertEquals("AudioPlayDetailActivity", HomeFlowTest.next(screen));
        Activity empty = category("categories_weekly_listen_book", 9);
        assertFalse(texts(empty).contains("今日必听：股权设计的三个误区"));
        // Weekly listen with all labels (Home's label grid) shows the column's newest book in its header, which opens it.
        Activity weekly = category("categories_weekly_listen_book", -1);
        LiveFlowTest.tap(HomeFlowTest.withText(weekly.getWindow().getDecorView(), "听书：《从零到一》"));
        assertEquals("AudioPlayDetailActivity", HomeFlowTest.next(weekly));
    }

    @Test
    public void hotAndCaseStudyListsOpenTheVideo() throws Exception {
        playsAndShares(category("categories_hot_spot", -1), "股权课堂：公司控制权", 105);
        playsAndShares(category("categories_case_study", -1), "案例：一家连锁企业的股权激励", 104);
    }

    /** The course a list opens plays on a tap on play and logs its watch time; its share records a forward and hands the poster to WeChat. */
    private void playsAndShares(Activity list, String title, int id) throws Exception {
        HomeFlowTest.clickItem(list.getWindow().getDecorView(), title);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The click may start the video screen from the list activity or from the application
        // context, so whichever shadow holds the Intent is used.
        Activity video = app.start(open != null ? open : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        app.settle(2000);
        video.findViewById(R.id.playback).performClick();
        app.settle(1500);
        assertEquals(1, ((com.tencent.liteav.demo.play.SuperPlayerView) video.findViewById(R.id.superVodPlayerView)).getPlayState());
        // The watch-time log lands in the server's viewLogs table; one row must carry this
        // course's id, for example 105 for the hot-spot course.
        assertTrue(app.server.table("viewLogs").stream().anyMatch(l -> l.get("resourceId").getAsInt() == id));
        ((View) ShareFlowTest.field(video.findViewById(R.id.toolbar_ex), "actionMenuView")).performClick();
        app.settle(2000);
        // The newest forwards row, which the share tap has just added, must name this course.
        assertEquals(id, app.server.table("forwards").get(app.server.table("forwards").size() - 1).get("contentId").getAsInt());
        // The share tap opens the dialog tagged ShareDialog. Clicking the first entry of its list
        // must hand WeChat an image share that carries a stream.
        androidx.fragment.app.DialogFragment share = (androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) video).getSupportFragmentManager().findFragmentByTag("ShareDialog");
        ((androidx.recyclerview.widget.RecyclerView) share.getDialog().findViewById(R.id.share_rv)).getChildAt(0).performClick();
        assertNotNull(WeChatPlay.started("com.tencent.mm.ui.tools.ShareImgUI").getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void qualityCoursesOpenTheCoursePage() {
        Activity screen = category("categories_quality_course", -1);
        assertTrue(texts(screen).contains("精品课：企业顶层设计"));
        HomeFlowTest.clickItem(screen.getWindow().getDecorView(), "精品课：企业顶层设计");
        // Unlike the audio cases, this opens a page whose description from HomeFlowTest.next ends
        // in the course path with id 107.
        assertTrue(HomeFlowTest.next(screen).endsWith("/courseDetail/107"));
    }

    @Test
    public void aTopicListsItsItemsAndOpensTheAudioForAMember() {
        Activity topic = open(() -> RecommendTopicActivity.open(context, 1));
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) topic.findViewById(R.id.topic_recyclerview)).getAdapter().getItemCount());
        HomeFlowTest.clickItem(topic.getWindow().getDecorView(), "今日必听：股权设计的三个误区");
        assertEquals("AudioPlayDetailActivity", HomeFlowTest.next(topic));
    }

    @Test
    public void columnListScreensShowTheStoresColumnsAndItems() {
        String[][] screens = {{"MustListenListActivity", "股权"}, {"OnlineSeeActivity", "话题：合伙人闹翻了怎么办"},
                {"OnlineSeeListActivity", "话题：合伙人闹翻了怎么办"}, {"QualityCourseActivity", "今日必听：合伙人的退出机制"},
                {"QualityCourseListActivity", "企业管理"}, {"CaseLibraryActivity", "案例：一家连锁企业的股权激励"},
                {"ListenBookActivity", "听书：《从零到一》"},
                {"MustListenActivity", "今日必听：合伙人的退出机制"}, {"LiveListActivity", "股权激励实战直播"}};
        // Gathers every screen that lacks its text, together with the texts it did show, so one
        // run reports all failures; an empty string means every screen passed.
        StringBuilder missing = new StringBuilder();
        for (String[] s : screens) {
            // Each screen starts by class name from an Intent without extras.
            Activity screen = app.start(new Intent().setClassName(context, "com.pelbefen.century.activity." + s[0]));
            app.settle(1500);
            if (!texts(screen).contains(s[1])) missing.append(s[0]).append(texts(screen)).append(' ');
        }
        assertEquals("", missing.toString());
    }
}
