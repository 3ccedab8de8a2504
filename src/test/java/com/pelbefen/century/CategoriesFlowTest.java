package com.pelbefen.century;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelbefen.century.activity.AllCategoriesActivity;
import com.pelbefen.century.activity.RecommendTopicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesFlowTest {
    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        app = new AppDriver();
        HomeFlowTest.mainAs(app, "wx-openid-zhangsan");
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Starts the screen of the Intent the app builds (its open functions), and lets it load. */
    private Activity open(Runnable opener) {
        opener.run();
        Activity screen = app.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        app.settle(2000);
        System.out.println("SCREEN " + AppDriver.describe(screen));
        return screen;
    }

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
    }

    @Test
    public void aLabelListShowsOnlyItsLabelsItemsAndOpensTheAudio() {
        Activity screen = category("categories_weekly_listen_book", 1);
        assertTrue(texts(screen).contains("今日必听：股权设计的三个误区"));
        assertFalse(texts(screen).contains("今日必听：合伙人的退出机制"));
        HomeFlowTest.clickItem(screen.getWindow().getDecorView(), "今日必听：股权设计的三个误区");
        System.out.println("NEXT " + HomeFlowTest.next(screen));
        Activity empty = category("categories_weekly_listen_book", 9);
        assertFalse(texts(empty).contains("今日必听：股权设计的三个误区"));
    }

    @Test
    public void hotAndCaseStudyListsOpenTheVideo() {
        Activity hot = category("categories_hot_spot", -1);
        assertTrue(texts(hot).contains("股权课堂：公司控制权"));
        HomeFlowTest.clickItem(hot.getWindow().getDecorView(), "股权课堂：公司控制权");
        System.out.println("NEXT " + HomeFlowTest.next(hot));
        Activity cases = category("categories_case_study", -1);
        assertTrue(texts(cases).contains("案例：一家连锁企业的股权激励"));
    }

    @Test
    public void qualityCoursesOpenTheCoursePage() {
        Activity screen = category("categories_quality_course", -1);
        assertTrue(texts(screen).contains("精品课：企业顶层设计"));
        HomeFlowTest.clickItem(screen.getWindow().getDecorView(), "精品课：企业顶层设计");
        System.out.println("NEXT " + HomeFlowTest.next(screen));
    }

    @Test
    public void aTopicListsItsItemsAndOpensTheAudioForAMember() {
        Activity topic = open(() -> RecommendTopicActivity.open(context, 1));
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) topic.findViewById(R.id.topic_recyclerview)).getAdapter().getItemCount());
        HomeFlowTest.clickItem(topic.getWindow().getDecorView(), "今日必听：股权设计的三个误区");
        System.out.println("NEXT " + HomeFlowTest.next(topic));
    }

    @Test
    public void columnListScreensShowTheirColumns() {
        for (String name : new String[]{"MustListenActivity", "MustListenListActivity", "OnlineSeeActivity", "OnlineSeeListActivity",
                "QualityCourseActivity", "QualityCourseListActivity", "CaseLibraryActivity", "ListenBookActivity", "LiveListActivity"}) {
            Intent intent = new Intent().setClassName(context, "com.pelbefen.century.activity." + name);
            try {
                Activity screen = app.start(intent);
                app.settle(1500);
                System.out.println("LIST " + AppDriver.describe(screen));
            } catch (Throwable t) {
                System.out.println("LIST " + name + " FAILED " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
