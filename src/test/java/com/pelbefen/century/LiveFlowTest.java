/*
 * Robolectric tests that drive the app's live-course screens end to end through an AppDriver,
 * which is built fresh for each test and closed after it. Every test first logs in with
 * WeChatPlay.login. It then opens a screen, either through a static opener on the current activity
 * followed by app.follow, or through app.start with an explicit Intent. It calls app.settle to let
 * queued work run, and only then reads views, toasts, dialogs, fragments or the rows of
 * app.server's tables. Some tests also seed those tables directly before opening a screen. The
 * static helpers walk the view tree to find a TextView by its exact text and send clicks to the
 * row or clickable ancestor around it.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.easefun.polyv.cloudclassdemo.watch.PolyvCloudClassHomeActivity;
import com.pelbefen.century.activity.LiveDetailActivity;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatBaseFragment;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.foundationsdk.rx.PolyvRxBus;
import com.pelbefen.century.activity.PayActivity;
import com.pelbefen.century.activity.PlaybackListActivity;
import com.pelbefen.century.dialog.LiveServiceDialog;
import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.model.OrderParam;
import com.pelbefen.century.model.OrderType;
import com.pelbefen.century.model.PlayerIntentExtra;
import com.pelbefen.century.fragment.LiveDiscussionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveFlowTest {
    /**
     * A new driver for each test, so tests never share driver state through this field.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the driver is closed either way.
        app.close();
    }


    /** Clicks the row of a RecyclerView that shows this text. */
    static void clickRowWithText(android.view.View root, String text) {
        // Climbs from the matching TextView until the view's parent is the RecyclerView, which
        // makes v the row's item view that carries the click listener. If no TextView matches,
        // find returns null and the first getParent call throws a NullPointerException.
        android.view.View v = find(root, text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (android.view.View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first, pre-order search: a view is checked before its children, and children in index
     * order, so the first match in layout order wins. The whole text must equal the string
     * exactly. A view that is neither a TextView nor a ViewGroup, or a group with no match below
     * it, yields null.
     */
    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                // A null from one child only means the search moves on to the next sibling.
                if (f != null) return f;
            }
        return null;
    }

    /** Taps a view as a finger does: the tap goes to the nearest view around it that takes clicks. */
    static void tap(android.view.View v) {
        while (!v.isClickable() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
        // After the climb, v is the view itself or its nearest clickable ancestor. If nothing in
        // the chain is clickable, v is the topmost View ancestor, and that view gets the click.
        v.performClick();
    }

    /**
     * Starts the detail screen for liveId from main and takes the screen that opened, waiting with
     * a limit of 3000. It then settles 1000 so the detail data is shown before callers read the
     * views.
     */
    private Activity detail(Activity main, int liveId) {
        LiveDetailActivity.openLiveDetail(main, liveId);
        Activity detail = app.follow(main, 3000);
        app.settle(1000);
        return detail;
    }

    @Test
    public void theLiveTabListsLivesAndARowOpensItsDetail() {
        Activity main = WeChatPlay.login(app);
        Fragment live = null;
        // Switches the home pager to page index 3. The child fragment found there afterwards must
        // be a GoodsLiveFragment; if none is attached, live stays null and the list lookup below
        // throws.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof com.pelbefen.century.fragment.HomeFragment) ((ViewPager) f.getView().findViewById(R.id.common_view_pager)).setCurrentItem(3);
        // The settle gives the pager time to attach the page's fragment and load its list before
        // the child fragments are scanned.
        app.settle(3000);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof com.pelbefen.century.fragment.home.GoodsLiveFragment) live = c;
        // Row 0 is the list's header row, which shows the first live; a tap on its name or its badge opens it.
        androidx.recyclerview.widget.RecyclerView rows = ((com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView) live.getView().findViewById(R.id.list)).getListLayout();
        // findViewByPosition only returns rows that are laid out, so row 0 must be on screen after
        // the settles above.
        android.view.View header = rows.getLayoutManager().findViewByPosition(0);
        tap(find(header, "股权激励实战直播"));
        // Both taps on the header must open live 1. The extra is read with 0 as the default, so a
        // screen opened without KEY_LIVE_ID fails the check.
        assertEquals(1, app.follow(main, 3000).getIntent().getIntExtra(LiveDetailActivity.KEY_LIVE_ID, 0));
        tap(header.findViewById(R.id.live_signed_text));
        assertEquals(1, app.follow(main, 3000).getIntent().getIntExtra(LiveDetailActivity.KEY_LIVE_ID, 0));
        // The replay is row 1.
        rows.scrollToPosition(1);
        app.settle(500);
        clickRowWithText(live.getView(), "合伙人制度公开课（回放）");
        Activity detail = app.follow(main, 3000);
        app.settle(1000);
        // Row 1 must open live 2, and its detail screen must show the expected start-time text
        // among all the TextViews of its window.
        assertEquals(2, detail.getIntent().getIntExtra(LiveDetailActivity.KEY_LIVE_ID, 0));
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("开课时间:2024-01-10 19:30:00"));
        detail.findViewById(R.id.live_invite).performClick();
        app.settle(300);
        // The invite button shows its share sheet as a fragment tagged "ShareDialog" in the detail
        // screen's support fragment manager.
        assertNotNull(((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("ShareDialog"));
    }

    @Test
    public void enrollingInAReplayEntersTheRoomWhoseChatKeepsWhatIsSent() {
        Activity detail = detail(WeChatPlay.login(app), 2);
        android.widget.TextView label = detail.findViewById(R.id.live_playback_state);
        assertEquals("免费 进入回看", label.getText().toString());
        // While the user is not yet enrolled, the first click enrolls: the label then changes to
        // the shorter text. The server must hold exactly one liveEnrolls row for user 1, so a
        // duplicate enrollment fails the count.
        detail.findViewById(R.id.live_action).performClick();
        app.settle(1000);
        assertEquals("进入回看", label.getText().toString());
        assertEquals(1, app.server.table("liveEnrolls").stream().filter(e -> e.get("userId").getAsInt() == 1).count());

        // Once enrolled, the same button opens the room, which must be a
        // PolyvCloudClassHomeActivity.
        detail.findViewById(R.id.live_action).performClick();
        Activity room = app.follow(detail, 3000);
        assertTrue(room instanceof PolyvCloudClassHomeActivity);
        app.settle(500);
        room.findViewById(R.id.tv_send).performClick();
        // A send with the input still empty only raises a toast.
        assertEquals("发送内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) room.findViewById(R.id.et_talk)).setText("大家好");
        room.findViewById(R.id.tv_send).performClick();
        app.settle(1000);
        List<PolyvChatListAdapter.ChatTypeItem> shown = chat(room);
        // The last chat item must be a PolyvSpeakEvent whose first value is the sent text. If the
        // last item holds another type, the cast throws a ClassCastException.
        assertEquals("大家好", ((PolyvSpeakEvent) shown.get(shown.size() - 1).object).values.get(0));
        // The room is finished and entered again, so the message can only come back through the
        // chat history.
        room.finish();

        detail.findViewById(R.id.live_action).performClick();
        // chat is read before the settle and checked after it. chat returns the fragment's own
        // chatTypeItems field, so history that arrives during the settle shows up in the check
        // only if the fragment fills that same list.
        List<PolyvChatListAdapter.ChatTypeItem> history = chat(app.follow(detail, 3000));
        app.settle(2500);
        assertEquals("大家好", ((com.easefun.polyv.cloudclass.chat.history.PolyvSpeakHistory) history.get(history.size() - 1).object).content);
    }

    @Test
    public void buyingAPaidLiveOpensPayWithItsTicketOrder() {
        Activity detail = detail(WeChatPlay.login(app), 3);
        // Live 3 is paid, so its label shows the price text instead of the enroll text.
        assertEquals("49.0元购买", ((android.widget.TextView) detail.findViewById(R.id.live_playback_state)).getText().toString());
        detail.findViewById(R.id.live_action).performClick();
        Activity pay = app.follow(detail, 3000);
        app.settle(1000);
        OrderParam order = (OrderParam) pay.getIntent().getSerializableExtra(PayActivity.ORDER_PARAM);
        // getOrderType returns an int and is compared with the enum's ordinal. Reordering the
        // constants of OrderType changes the number expected here.
        assertEquals(OrderType.ORDER_TYPE_LIVE_BUY.ordinal(), order.getOrderType());
        assertEquals("付费直播：企业顶层设计", ((android.widget.TextView) pay.findViewById(R.id.order_name)).getText().toString());
    }

    private static List<PolyvChatListAdapter.ChatTypeItem> chat(Activity room) {
        // The room's first fragment in its support fragment manager is taken to be the
        // LiveDiscussionFragment; if another fragment comes first, the cast throws.
        return ((LiveDiscussionFragment) ((FragmentActivity) room).getSupportFragmentManager().getFragments().get(0)).chatTypeItems;
    }

    @Test
    public void theRankingListsWhoForwardedTheLive() {
        WeChatPlay.login(app);
        com.google.gson.JsonObject forward = new com.google.gson.JsonObject();
        forward.addProperty("userId", 1);
        forward.addProperty("contentId", 1);
        // Seeds a forwards row for user 1 on content 1 straight into the server table before the
        // ranking screen opens.
        app.server.table("forwards").add(forward);
        // and a forwarder without a nickname
        forward = forward.deepCopy();
        forward.addProperty("userId", 99);
        app.server.table("forwards").add(forward);
        // The rank screen is started directly with live id 1, which matches the contentId of both
        // seeded rows.
        Activity rank = app.start(new Intent(RuntimeEnvironment.getApplication(), com.pelbefen.century.activity.PointRankActivity.class)
                .putExtra(com.pelbefen.century.activity.PointRankActivity.KEY_LIVE_ID, 1));
        app.settle(1500);
        // Only the expected display text of user 1 is checked. The row for user 99 is there so
        // that the list must still render with it present.
        assertTrue(AppDriver.texts(rank.getWindow().getDecorView()).contains("张*"));
    }

    /** The room of the replay live 2, entered after enrolling. */
    private Activity room() {
        // Two clicks on the same action button. The first enrolls, and the settle lets the
        // enrollment finish before the second click, which opens the room.
        Activity detail = detail(WeChatPlay.login(app), 2);
        detail.findViewById(R.id.live_action).performClick();
        app.settle(1000);
        detail.findViewById(R.id.live_action).performClick();
        Activity room = app.follow(detail, 3000);
        app.settle(2000); // the chat history loads
        return room;
    }

    @Test
    public void theRoomsDanmuQuestionReloginAndKickNotices() {
        Activity room = room();
        // The danmu switch shows its on state through isSelected after one click.
        room.findViewById(R.id.danmu_switch).performClick();
        assertTrue(room.findViewById(R.id.danmu_switch).isSelected());
        // tv_quiz is clicked once before the send and once after it, so the message goes out with
        // quiz mode toggled and the mode is toggled back afterwards. The cleared input shows that
        // the send was taken.
        room.findViewById(R.id.tv_quiz).performClick();
        android.widget.EditText talk = room.findViewById(R.id.et_talk);
        talk.setText("怎么分股权？");
        room.findViewById(R.id.tv_send).performClick();
        assertEquals("", talk.getText().toString());
        room.findViewById(R.id.tv_quiz).performClick();
        // A user JSON carrying the room's own chat userId, so events built with it target this
        // room's user.
        String me = "{\"user\":{\"userId\":\"" + ((PolyvCloudClassHomeActivity) room).getChatManager().userId + "\"}}";
        // Plays the live service: the chat events it sends into the room.
        PolyvRxBus.get().post(new PolyvChatBaseFragment.EventMessage("{\"user\":{\"userId\":\"other\"}}", "KICK", "message"));
        // The KICK event names a different user, so it must leave the room open. The RELOGIN event
        // names this user, and its effect shows as the relogin tip toast.
        PolyvRxBus.get().post(new PolyvChatBaseFragment.EventMessage(me, "RELOGIN", "message"));
        app.settle(1000);
        assertFalse(room.isFinishing());
        assertEquals(room.getString(R.string.plv_chat_tip_relogin), ShadowToast.getTextOfLatestToast());
        talk.setText("还在吗");
        room.findViewById(R.id.tv_send).performClick();
        // After the relogin notice, a send fails, and the toast carries the error code -1.
        assertEquals("发送失败：-1", ShadowToast.getTextOfLatestToast());
        // A KICK event naming this user finishes the room.
        PolyvRxBus.get().post(new PolyvChatBaseFragment.EventMessage(me, "KICK", "message"));
        app.settle(1000);
        assertTrue(room.isFinishing());
    }

    @Test
    public void theRoomsRewardOpensPayWithAChosenOrTypedAmountAndItsServiceShowsTheQrCode() {
        Activity room = room();
        room.findViewById(R.id.discussion_reward).performClick();
        app.settle(200);
        // The reward sheet is a plain Dialog, so it is read as Robolectric's most recently shown
        // dialog rather than through a fragment tag.
        android.app.Dialog reward = ShadowDialog.getLatestDialog();
        // The grid's first amount (8.8) is chosen when it opens.
        reward.findViewById(R.id.go_reward).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue of started
        // activities. The later call therefore sees the intent from the second reward.
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(8.8, ((OrderParam) chosen.getSerializableExtra(PayActivity.ORDER_PARAM)).getPrice(), 0.001);
        // With the other-amount entry, the typed 6.6 must replace the grid's 8.8 in the new order.
        reward.findViewById(R.id.tv_other_amount).performClick();
        ((android.widget.EditText) reward.findViewById(R.id.input_amount)).setText("6.6");
        reward.findViewById(R.id.go_reward).performClick();
        app.settle(200);
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OrderParam order = (OrderParam) pay.getSerializableExtra(PayActivity.ORDER_PARAM);
        assertEquals(6.6, order.getPrice(), 0.001);
        // A reward is ordered with the REWARD_LIVE_ADMIRE type, compared by ordinal as in the
        // paid-live test.
        assertEquals(OrderType.ORDER_TYPE_REWARD_LIVE_ADMIRE.ordinal(), order.getOrderType());
        // One reward sheet was opened, and paying closed it: no reward dialog is left on the room.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof com.afollestad.materialdialogs.MaterialDialog && d.isShowing()));

        room.findViewById(R.id.customer_service).performClick();
        app.settle(200);
        // LiveServiceDialog is added under its class name as the tag.
        assertNotNull(((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag(LiveServiceDialog.class.getName()));
        // The service image URL must point at the test server's own port, with the QR path for
        // live 2. It is read back from the "service_image" preference.
        assertEquals("http://localhost:" + app.server.port() + "/img/qr/live2.jpg", AndroidKit.getStringPreference("service_image", ""));
        // A long press on the QR code saves it, asking first for the storage permission.
        LiveServiceDialog service = (LiveServiceDialog) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag(LiveServiceDialog.class.getName());
        service.getDialog().findViewById(R.id.service_image).performLongClick();
        app.settle(200);
        // Robolectric records the last permission request made by the room. The check passes when
        // WRITE_EXTERNAL_STORAGE is among the permissions asked for.
        assertTrue(java.util.Arrays.asList(shadowOf(room).getLastRequestedPermission().requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void thePlaybackListPlaysItsVideosAndLikesOne() {
        Activity main = WeChatPlay.login(app);
        PlayerIntentExtra extra = new PlayerIntentExtra();
        extra.setColumnFirId(4);
        extra.setLabelId(7);
        extra.setPlayPosition(0);
        // Opens the playback list for column 4, label 7, starting at position 0.
        PlaybackListActivity.openPlayPage(main, extra);
        Activity list = app.follow(main, 3000);
        app.settle(2000);
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).contains("股权课堂：公司控制权"));
        // The like button acts on the video being played. Exactly one collects row for user 1 on
        // resource 105 must exist, so a second like row would fail the count.
        list.findViewById(R.id.player_like).performClick();
        app.settle(1000);
        assertEquals(1, app.server.table("collects").stream().filter(c -> c.get("userId").getAsInt() == 1
                && c.get("resourceId").getAsInt() == 105).count());
    }
}
