/*
 * Robolectric tests of the start-up update check, taps on push notifications, push account binding
 * and the video cache dialog, each on a fresh AppDriver. main() walks from the launched splash to
 * MainActivity. tapPush plays the push service's click broadcast, and nextStarted pops what the
 * app started next. The update test adds a forced entry to the server's updateLogs before
 * start-up, then follows the tip into AppUpdateActivity and waits for an install intent. Push taps
 * are checked while Main runs, before any Main exists, and after Main is destroyed; in the last
 * two the tap starts Main, which then opens the page.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.pelbefen.century.activity.AppUpdateActivity;
import com.pelbefen.century.activity.AudioPlayDetailActivity;
import com.pelbefen.century.activity.MainActivity;
import com.pelbefen.century.activity.MarketingMaterialActivity;
import com.pelbefen.century.activity.NewVideoDetailActivity;
import com.pelbefen.century.activity.PointRankActivity;
import com.pelbefen.century.activity.VideoPlayDetailActivity;
import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.utils.IOUtil;
import com.pelbefen.century.helper.FunctorHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushUpdateFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private Activity main() {
        // Guide pages off, so the splash moves on to its next screen without the guide.
        FunctorHelper.setGuideEnable(false);
        Activity splash = app.launch();
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) app.settle(100);
        // A device hands replies to the main thread after onCreate; here they come on the network's
        // thread: the server waits (its lock held) until MainActivity has been created.
        Activity main;
        synchronized (app.server) {
            main = app.start(next);
        }
        app.settle(1000);
        return main;
    }

    private static DialogFragment updateTip(Activity main) {
        // Null when no update tip was shown, which the no-update test checks.
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("UpdateTipDialog");
    }

    /** Plays the push service: the broadcast a tap on a notification sends to the app's receiver. */
    private static void tapPush(String activity, String customContent) {
        // Sent to this package only, so only the app's own receiver gets the feedback action. The
        // extras carry the target activity name and the custom JSON content.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage("com.pelbefen.century")
                .putExtra(XGPushClickedResult.EXTRA_ACTIVITY, activity)
                .putExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT, customContent));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller reads started activities.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls consume starts
        // in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aForcedUpdateIsOfferedAndItsApkHandedToTheInstaller() {
        // A copy of the seeded log with versionCode 2 and mustUpdate 1. It is added before main()
        // so the start-up check finds a newer forced entry.
        JsonObject log = app.server.table("updateLogs").get(0).deepCopy();
        log.addProperty("id", 2);
        log.addProperty("versionCode", 2);
        log.addProperty("mustUpdate", 1);
        log.addProperty("content", "新版本");
        log.addProperty("downloadUrl", "/online/sys/updateLog/apk/2");
        app.server.table("updateLogs").add(log);
        Activity main = main();
        DialogFragment tip = updateTip(main);
        assertNotNull(tip);
        // A forced update hides the cancel button.
        assertEquals(View.GONE, tip.getDialog().findViewById(R.id.btn_update_cancel).getVisibility());
        tip.getDialog().findViewById(R.id.btn_update_sure).performClick();
        // Android creates the package's providers (OkDownload's keeps its context) when the app starts.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "com.pelbefen.century.com.liulishuo.okdownload");
        // The device has room for the package where it is saved.
        ShadowStatFs.registerStats(IOUtil.getParentFile(RuntimeEnvironment.getApplication()), 1000, 1000, 1000);
        Activity update = app.follow(main, 3000);
        assertTrue(update instanceof AppUpdateActivity);
        Intent install = null;
        // Up to 50 rounds of 100. Started intents with no MIME type are discarded, so only the
        // install intent is kept.
        for (int i = 0; i < 50 && install == null; i++) {
            app.settle(100);
            install = nextStarted();
            if (install != null && install.getType() == null) install = null;
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over through the app's own file provider authority.
        assertEquals("com.pelbefen.century.updateFile", install.getData().getAuthority());
    }

    @Test
    public void noUpdateIsOfferedWhenTheStoreHasNoNewerVersion() {
        assertNull(updateTip(main()));
    }

    @Test
    public void aPushTappedWhileTheAppRunsOpensItsPage() {
        main();
        // Drops what main() left queued, so the next read belongs to the tap.
        nextStarted();
        // An activity extra of "null" leaves the target to the url. /coursePlay/101/1 opens the
        // video detail with mediaId 101 and childChapterId 1.
        tapPush("null", "{\"url\":\"/coursePlay/101/1\"}");
        Intent video = nextStarted();
        assertEquals(VideoPlayDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("101", video.getStringExtra("mediaId"));
        assertEquals(1, video.getIntExtra("childChapterId", 0));
        // /activity/spring becomes a web page whose url ends /h5/activity/spring.
        tapPush("null", "{\"url\":\"/activity/spring\"}");
        assertTrue(nextStarted().getStringExtra("url").endsWith("/h5/activity/spring"));
        // A named activity is started directly, and the id is trimmed: " 1 " arrives as "1".
        tapPush(PointRankActivity.class.getName(), "{\"id\":\" 1 \"}");
        Intent named = nextStarted();
        assertEquals(PointRankActivity.class.getName(), named.getComponent().getClassName());
        assertEquals("1", named.getStringExtra("id"));
    }

    @Test
    public void aPushTappedWhileTheAppWasNotRunningIsReplayedByMain() {
        Activity guide = app.follow(app.launch(), 5000);
        app.settle(500);
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        app.follow(guide, 5000);
        while (nextStarted() != null) ;
        tapPush("null", "{\"url\":\"/homeEditorIndex?type=2\"}");
        Intent start = nextStarted();
        assertNotNull(start);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // Main, built with the tap's intent, opens the materials page at position 3 on its own.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
        app.settle(500);
        Intent materials = nextStarted();
        assertEquals(MarketingMaterialActivity.class.getName(), materials.getComponent().getClassName());
        assertEquals(3, materials.getIntExtra(MarketingMaterialActivity.KEY_POSITION, 0)); // the video cases
        // The stored push content is emptied once Main has replayed it.
        assertEquals("", AndroidKit.getStringPreference("offline_param_custom_content", ""));
        // The app is ended; a news push tapped then opens its audio after Main starts.
        main.pause().stop().destroy();
        tapPush("null", "{\"url\":\"/newDetails/102\"}");
        // The tap's start is run through the driver. Main then opens the audio detail, with
        // mediaId 102 as an int.
        app.start(nextStarted());
        app.settle(500);
        Intent audio = nextStarted();
        assertEquals(AudioPlayDetailActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(102, audio.getIntExtra("mediaId", 0));
    }

    @Test
    public void loginBindsThePushAccount() {
        WeChatPlay.login(app);
        // The account bound at login is written to the xg_push preferences as "1".
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("account", null));
    }

    @Test
    public void theVideoDetailsCacheButtonListsTheCoursesChapters() {
        Activity main = WeChatPlay.login(app);
        NewVideoDetailActivity.open(main, "101", 1001, 0, false);
        Activity video = app.follow(main, 3000);
        app.settle(1500);
        video.findViewById(R.id.tv_cache).performClick();
        app.settle(1000);
        // The cache dialog lives in the child fragment manager of the screen's first fragment,
        // under the tag javaClass.
        DialogFragment cache = (DialogFragment) ((FragmentActivity) video).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("javaClass");
        java.util.List<String> shown = AppDriver.texts(cache.getDialog().getWindow().getDecorView());
        // Gathers the texts of the dialog's whole view tree and puts the list in the message, so a
        // failure shows what was on screen.
        assertTrue(shown.toString(), shown.contains("误区一：平均分配") && shown.contains("已缓存")); // its tabs in the app's words
    }
}
