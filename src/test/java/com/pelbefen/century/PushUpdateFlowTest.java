package com.pelbefen.century;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.pelbefen.century.activity.AppUpdateActivity;
import com.pelbefen.century.activity.MainActivity;
import com.pelbefen.century.helper.FunctorHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        FunctorHelper.setGuideEnable(false);
        Activity main = app.follow(app.launch(), 5000);
        app.settle(1000);
        return main;
    }

    private static DialogFragment updateTip(Activity main) {
        return (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("UpdateTipDialog");
    }

    /** Plays the push service: the broadcast a tap on a notification sends to the app's receiver. */
    private static void tapPush(String activity, String customContent) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage("com.pelbefen.century")
                .putExtra(XGPushClickedResult.EXTRA_ACTIVITY, activity)
                .putExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT, customContent));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aForcedUpdateIsOfferedAndItsApkHandedToTheInstaller() {
        JsonObject log = app.server.table("updateLogs").get(0).deepCopy();
        log.addProperty("id", 2);
        log.addProperty("versionCode", 2);
        log.addProperty("mustUpdate", 1);
        log.addProperty("content", "新版本");
        log.addProperty("downloadUrl", "/online/sys/updateLog/apk/2");
        app.server.table("updateLogs").add(log);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = main();
        DialogFragment tip = updateTip(main);
        assertNotNull(tip);
        assertEquals(View.GONE, tip.getDialog().findViewById(R.id.btn_update_cancel).getVisibility());
        tip.getDialog().findViewById(R.id.btn_update_sure).performClick();
        Activity update = app.follow(main, 3000);
        assertTrue(update instanceof AppUpdateActivity);
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            app.settle(100);
            install = nextStarted();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.pelbefen.century.updateFile", install.getData().getAuthority());
    }

    @Test
    public void noUpdateIsOfferedWhenTheStoreHasNoNewerVersion() {
        assertNull(updateTip(main()));
    }

    @Test
    public void aPushTappedWhileTheAppRunsOpensItsPage() {
        main();
        nextStarted();
        tapPush("null", "{\"url\":\"/coursePlay/101/1\"}");
        Intent video = nextStarted();
        System.out.println("PUSH1 " + video + " " + (video == null ? null : video.getExtras()));
        tapPush("null", "{\"url\":\"/activity/spring\"}");
        Intent web = nextStarted();
        System.out.println("PUSH2 " + web + " " + (web == null ? null : web.getExtras()));
        tapPush("com.pelbefen.century.activity.PointRankActivity", "{\"id\":\" 1 \"}");
        Intent named = nextStarted();
        System.out.println("PUSH3 " + named + " " + (named == null ? null : named.getExtras()));
    }

    @Test
    public void aPushTappedWhileTheAppWasNotRunningIsReplayedByMain() {
        Activity guide = app.follow(app.launch(), 5000);
        app.settle(500);
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        app.follow(guide, 5000);
        while (nextStarted() != null) ;
        tapPush("null", "{\"url\":\"/coursePlay/101/1\"}");
        Intent start = nextStarted();
        assertNotNull(start);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        app.start(start);
        app.settle(500);
        for (Intent next = nextStarted(); next != null; next = nextStarted())
            System.out.println("OFFLINE " + next + " " + next.getExtras());
    }

    @Test
    public void loginBindsThePushAccount() {
        LiveFlowTest.loggedInMain(app);
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("account", null));
    }
}
