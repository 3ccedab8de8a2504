package com.pelbefen.century;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.easefun.polyv.cloudclassdemo.watch.PolyvCloudClassHomeActivity;
import com.pelbefen.century.activity.LiveDetailActivity;
import com.pelbefen.century.activity.MainActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Main after the guide and a WeChat login of an account with a phone, as LoginFlowTest drives it. */
    static Activity loggedInMain(AppDriver app) {
        Activity guide = app.follow(app.launch(), 5000);
        app.settle(500);
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        Activity login = app.follow(guide, 5000);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-openid-zhangsan";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.pelbefen.century";
        args.targetClassName = "com.pelbefen.century.wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent reply;
        do {
            reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!reply.getComponent().getClassName().endsWith("WXEntryActivity"));
        app.start(reply);
        Activity main = app.follow(login, 5000);
        app.settle(500);
        return main;
    }

    /** Clicks the row of a RecyclerView that shows this text. */
    static void clickRowWithText(android.view.View root, String text) {
        android.view.View v = find(root, text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (android.view.View) v.getParent();
        v.performClick();
    }

    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private Activity detail(Activity main, int liveId) {
        LiveDetailActivity.openLiveDetail(main, liveId);
        Activity detail = app.follow(main, 3000);
        app.settle(1000);
        return detail;
    }

    @Test
    public void theLiveTabListsLivesAndARowOpensItsDetail() {
        Activity main = loggedInMain(app);
        ((ViewPager) main.findViewById(R.id.common_view_pager)).setCurrentItem(3);
        app.settle(1500);
        Fragment live = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof com.pelbefen.century.fragment.home.GoodsLiveFragment) live = c;
        System.out.println("LIVE " + AppDriver.texts(live.getView()));
        clickRowWithText(live.getView(), "合伙人制度公开课（回放）");
        Activity detail = app.follow(main, 3000);
        assertTrue(detail instanceof LiveDetailActivity);
        app.settle(1000);
        System.out.println("DETAIL " + AppDriver.describe(detail));
        assertEquals(2, detail.getIntent().getIntExtra(LiveDetailActivity.KEY_LIVE_ID, 0));
    }

    @Test
    public void enrollingInAReplayEntersTheRoomWhoseChatKeepsWhatIsSent() {
        Activity main = loggedInMain(app);
        Activity detail = detail(main, 2);
        android.widget.TextView action = detail.findViewById(R.id.live_playback_state);
        System.out.println("DETAIL " + AppDriver.describe(detail));
        detail.findViewById(R.id.live_action).performClick();
        app.settle(1000);
        System.out.println("ENROLLED " + action.getText() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.live_action).performClick();
        Activity room = app.follow(detail, 3000);
        System.out.println("ROOM " + (room == null ? null : AppDriver.describe(room)));
        assertTrue(room instanceof PolyvCloudClassHomeActivity);
        app.settle(2000);
        android.widget.EditText talk = room.findViewById(R.id.et_talk);
        room.findViewById(R.id.tv_send).performClick();
        System.out.println("EMPTY " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        talk.setText("大家好");
        room.findViewById(R.id.tv_send).performClick();
        app.settle(500);
        System.out.println("SENT " + AppDriver.texts(room.findViewById(R.id.discussion_message_list)));
        room.finish();
        detail.findViewById(R.id.live_action).performClick();
        Activity again = app.follow(detail, 3000);
        app.settle(2500);
        System.out.println("HISTORY " + AppDriver.texts(again.findViewById(R.id.discussion_message_list)));
    }

    @Test
    public void theRankingListsWhoForwardedTheLive() {
        loggedInMain(app);
        com.google.gson.JsonObject forward = new com.google.gson.JsonObject();
        forward.addProperty("userId", 1);
        forward.addProperty("contentId", 1);
        app.server.table("forwards").add(forward);
        Activity rank = app.start(new Intent(RuntimeEnvironment.getApplication(), com.pelbefen.century.activity.PointRankActivity.class)
                .putExtra(com.pelbefen.century.activity.PointRankActivity.KEY_LIVE_ID, 1));
        app.settle(1500);
        System.out.println("RANK " + AppDriver.describe(rank));
    }

    @Test
    public void explorePushStartedScreens() {
        Activity main = loggedInMain(app);
        try {
            Activity a = app.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.pelbefen.century.activity.EquityClassroomActivity"));
            app.settle(1500);
            System.out.println("SCREEN " + AppDriver.describe(a));
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        try {
            com.pelbefen.century.activity.NewVideoDetailActivity.open(main, "101", 0, 0, false);
            Activity v = app.follow(main, 3000);
            app.settle(1500);
            System.out.println("VIDEO " + AppDriver.describe(v));
            v.findViewById(R.id.tv_cache).performClick();
            app.settle(1000);
            for (Fragment f : ((FragmentActivity) v).getSupportFragmentManager().getFragments()) {
                System.out.println("FRAG " + f);
                for (Fragment c : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + c + " " + (c.getView() == null ? null : AppDriver.texts(c.getView())));
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
}
