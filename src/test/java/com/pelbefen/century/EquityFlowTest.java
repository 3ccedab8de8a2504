/*
 * Runs the equity study screens and the marketing-material screens end to end under Robolectric,
 * against AppDriver's local server, whose tables the tests seed before a screen opens and count
 * afterwards. Before each test, setUp takes a new user through splash, guide and agreement, and
 * keeps the screen that follows as from. link sends a web-style hash route through FunctionHelper
 * from that screen, while start opens an activity directly. Assertions read what a screen shows
 * (texts, listed rows, view positions) and what reached the server (rows). platform taps an entry
 * in the share dialog, and WeChatPlay reports the Intent that went to WeChat.
 */
package com.pelbefen.century;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import com.pelbefen.century.activity.DailyLearningEquityActivity;
import com.pelbefen.century.activity.EquityActivity;
import com.pelbefen.century.activity.MarketingMaterialActivity;
import com.pelbefen.century.activity.QuizActivity;
import com.pelbefen.century.constant.Urls;
import com.pelbefen.century.dialog.MaterialShareDialog;
import com.pelbefen.century.fragment.material.CircleFragment;
import com.pelbefen.century.fragment.material.SoftTextFragment;
import com.pelbefen.century.fragment.material.VideoCaseFragment;
import com.pelbefen.century.helper.FunctionHelper;
import com.pelbefen.century.model.ShareInfo;
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView;

import com.tencent.liteav.demo.play.SuperPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equity study area and the marketing materials, reached as a web page's links route them. */
@RunWith(RobolectricTestRunner.class)
public class EquityFlowTest {
    /**
     * Built fresh for each test in setUp and closed in tearDown; its server holds the tables that
     * tests edit and count.
     */
    private AppDriver app;
    /**
     * The screen after the guide; link routes every page URL from it, so setUp must have set it
     * first.
     */
    private Activity from;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // A new user: splash, guide (its visitor login keeps a session), agreement ticked, start.
        Activity guide = app.follow(app.launch(), 5000);
        // Gives the guide's pending work a second of simulated time before its views are touched.
        app.settle(1000);
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        // follow waits up to five seconds for the activity the guide starts, and that screen
        // becomes the base for link.
        from = app.follow(guide, 5000);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** A page's link as FunctionHelper routes it, and the screen it opens once its data came. */
    private Activity link(String path) {
        // Builds the H5 base plus a hash route: for example, path everydayStockpage gives
        // BASE_URL_H5 + "#/everydayStockpage". FunctionHelper then chooses and starts the native
        // screen for that route.
        FunctionHelper.INSTANCE.popSpecialPageByWebUrl(from, Urls.INSTANCE.getBASE_URL_H5() + "#/" + path);
        // follow returns the activity started from the base screen within three seconds; the
        // settle after it lets the screen's data arrive before any assertion.
        Activity screen = app.follow(from, 3000);
        app.settle(1500);
        // Prints the screen and its listed row count to the test output as a trace for a failing
        // run.
        System.out.println("SCREEN " + AppDriver.describe(screen) + " " + listed(screen.getWindow().getDecorView()));
        return screen;
    }

    private Activity start(Class<? extends Activity> cls) {
        // Opens the activity with no route, so it does not depend on FunctionHelper or a web URL.
        Activity screen = app.start(new Intent(RuntimeEnvironment.getApplication(), cls));
        app.settle(1500);
        System.out.println("SCREEN " + AppDriver.describe(screen) + " " + listed(screen.getWindow().getDecorView()));
        return screen;
    }

    private static List<String> texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    /** The rows the screen's lists hold (a LoadMoreRecycleView's header row aside). */
    private static int listed(android.view.View view) {
        // Each RecyclerView with an adapter adds its item count, less one for a
        // LoadMoreRecycleView because its header row is not data. Since a RecyclerView is also a
        // ViewGroup, its rows are walked too, so nested lists add their own counts. Example: a
        // LoadMoreRecycleView holding 3 items inside a plain list of 2 gives 2 + 2 = 4.
        int n = view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() != null
                ? ((androidx.recyclerview.widget.RecyclerView) view).getAdapter().getItemCount()
                - (view instanceof com.pelbefen.century.widget.LoadMoreRecycleView ? 1 : 0) : 0;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) n += listed(((android.view.ViewGroup) view).getChildAt(i));
        return n;
    }

    private long rows(String table, String field, Object value) {
        // Compares string forms, so the int 5 matches a stored 5 or "5". Rows that lack the field
        // are skipped rather than throwing.
        return app.server.table(table).stream().filter(x -> x.has(field) && x.get(field).getAsString().equals(String.valueOf(value))).count();
    }

    @Test
    public void equityHomeShowsTheInstitutesSections() {
        Activity home = start(EquityActivity.class);
        assertTrue(listed(home.getWindow().getDecorView()) > 1);
        // The case row's title, count and price each stand in their own place.
        android.view.View row = home.findViewById(R.id.case_class_rv);
        TextView title = row.findViewById(R.id.online_title), count = row.findViewById(R.id.online_learn_count), price = row.findViewById(R.id.tv_price);
        assertEquals("案例：一家连锁企业的股权激励", title.getText().toString());
        // The count must sit below the title and the price to the right of the count, a layout
        // check that relies on the views having been measured.
        assertTrue(count.getTop() >= title.getBottom() && price.getLeft() >= count.getRight());
        home.findViewById(R.id.equity_answer).performClick();
        // The answer entry must open the Q&A screen within two seconds.
        assertTrue(app.follow(home, 2000) instanceof com.pelbefen.century.activity.EquityQuestionAndAnswerActivity);
    }

    @Test
    public void dailyStockListShowsTodaysQuestionsAndItsDetail() {
        Activity list = link("everydayStockpage");
        assertTrue(list instanceof DailyLearningEquityActivity);
        assertTrue(texts(list).contains("创始人应该保留多少股份？"));
        // Its share draws the item's poster and hands it to WeChat.
        list.findViewById(R.id.share).performClick();
        app.settle(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // past the poster's capture
        // Position 0 of the share dialog's platforms is WeChat.
        platform(((FragmentActivity) list).getSupportFragmentManager(), 0);
        // WeChatPlay reports the Intent sent to WeChat's image-share screen; a stream extra means
        // the poster went as a file.
        assertTrue(WeChatPlay.started("com.tencent.mm.ui.tools.ShareImgUI").hasExtra(Intent.EXTRA_STREAM));
        // The detail route carries the item's id, 1, after the slash.
        assertTrue(texts(link("everydayStockDetail/1")).contains("小公司需要做股权激励吗？"));
    }

    @Test
    public void eachAnsweredQuestionSharesItsOwnTitle() {
        // Edits every seeded question before link, because the list reads the table as it opens.
        for (JsonObject q : app.server.table("equityQuestions")) { q.addProperty("type", 2); q.addProperty("isAnswer", 1); }
        Activity list = link("stockQuestionpage");
        // getListLayout gives the RecyclerView inside the refresh widget.
        androidx.recyclerview.widget.RecyclerView rows = ((GoogleStyleRefreshRecycleView) list.findViewById(R.id.list)).getListLayout();
        FragmentManager fm = ((FragmentActivity) list).getSupportFragmentManager();
        for (int row = 1; row <= 2; row++) { // row 0 is the list's header row
            // Scrolls first because findViewHolderForAdapterPosition returns null for a row that
            // has not been laid out.
            rows.scrollToPosition(row);
            app.settle(100);
            android.view.View item = rows.findViewHolderForAdapterPosition(row).itemView;
            item.findViewById(R.id.share).performClick();
            app.settle(300);
            // Finds the dialog by type among the activity's fragments; get throws, failing the
            // test, if no share dialog opened.
            MaterialShareDialog dialog = (MaterialShareDialog) fm.getFragments().stream().filter(f -> f instanceof MaterialShareDialog).findFirst().get();
            // The title in the dialog's arguments must be this row's own, so the second row cannot
            // reuse the first row's share info.
            assertEquals(((TextView) item.findViewById(R.id.title)).getText().toString(),
                    ((ShareInfo) dialog.requireArguments().getSerializable(MaterialShareDialog.KEY_SHARE_INFO)).getTitle());
            // Dismissing and settling before the next row keeps this dialog out of the next
            // lookup.
            dialog.dismiss();
            app.settle(300);
        }
    }

    @Test
    public void aQuestionNeedsATitleAndReachesTheServer() {
        // The service's expert answers the open question: the Q&A list shows it.
        app.server.table("equityQuestions").get(2).addProperty("isAnswer", 1);
        // Only the third seeded question was marked answered, and the list shows exactly that one
        // row.
        assertEquals(1, listed(link("stockQuestionpage").getWindow().getDecorView()));
        Activity quiz = start(QuizActivity.class);
        // An empty form must be refused with a toast before anything is sent.
        quiz.findViewById(R.id.submit_tv).performClick();
        assertEquals("问题标题不为空", ShadowToast.getTextOfLatestToast());
        app.settle(1000);
        ((EditText) quiz.findViewById(R.id.input_title)).setText("股权怎么分？");
        ((EditText) quiz.findViewById(R.id.input_description)).setText("三个合伙人");
        quiz.findViewById(R.id.submit_tv).performClick();
        app.settle(1000);
        // Exactly one stored row with this title: one tap saves one question.
        assertEquals(1, rows("equityQuestions", "title", "股权怎么分？"));
        // The user's own question list must read the question back from the server.
        assertTrue(texts(start(com.pelbefen.century.activity.MineQuestionActivity.class)).contains("股权怎么分？"));
    }

    @Test
    public void newsListAndDetailAndClassroomShowTheirResources() {
        assertEquals(1, listed(link("stockServicepage").getWindow().getDecorView()));
        // The detail route carries the news item's id, 109, after the slash.
        assertTrue(texts(link("stockSeviceDetail/109")).contains("活动资讯：春季股权研讨会报名开启"));
        Activity classroom = link("stockCassroomPage");
        assertTrue(listed(classroom.getWindow().getDecorView()) > 0);
    }

    @Test
    public void aCommentAndALikeOnAnAnswerReachTheServer() {
        Activity detail = link("stockQuestionDetail/1");
        // The comment area opens a plain Dialog, which ShadowDialog.getLatestDialog finds.
        detail.findViewById(R.id.comment_fl).performClick();
        app.settle(300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_write)).setText("很有帮助");
        dialog.findViewById(R.id.publish).performClick();
        app.settle(1000);
        assertEquals(1, rows("comments", "comment", "很有帮助"));
        detail.findViewById(R.id.like_fl).performClick();
        app.settle(1000);
        // The like is stored with resourceType 5; rows compares by string, so either a numeric or
        // a text 5 counts.
        assertEquals(1, rows("likes", "resourceType", 5));
    }

    @Test
    public void signingInTwiceOnOneDaySharesTheSecondTime() {
        Activity material = link("homeEditorIndex");
        assertTrue(material instanceof MarketingMaterialActivity);
        material.findViewById(R.id.sign_layout).performClick();
        // Two and a half seconds let the sign-in request and its reply finish.
        app.settle(2500);
        assertEquals(1, app.server.table("signIns").size());
        material.findViewById(R.id.sign_layout).performClick();
        app.settle(1000);
        // A second tap on the same day adds no sign-in, yet it must record at least one point
        // forward.
        assertEquals(1, app.server.table("signIns").size());
        assertTrue(app.server.table("pointForwards").size() >= 1);
        // Prints the forwards and the latest toast as a trace.
        System.out.println("FORWARDS " + app.server.table("pointForwards") + " " + ShadowToast.getTextOfLatestToast());
        // The second tap shares the sign-in poster to WeChat.
        app.settle(2000);
        platform(((FragmentActivity) material).getSupportFragmentManager(), 0);
        assertTrue(WeChatPlay.started("com.tencent.mm.ui.tools.ShareImgUI").hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void materialTabsListTheServersPostsAndSearchThem() {
        // The type query picks the tab the screen opens on; the test reads the VideoCaseFragment's
        // list.
        Activity material = link("homeEditorIndex?type=2");
        // tab looks the fragment up by class; its refresh_layout holds the posts the tests count.
        android.view.View list = tab(material, VideoCaseFragment.class).getView().findViewById(R.id.refresh_layout);
        assertEquals(1, listed(list));
        EditText search = material.findViewById(R.id.search_input);
        search.setText("没有这样的视频");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.settle(1500);
        // A query that matches nothing must empty the same list, which shows the search reached
        // the video tab.
        assertEquals(0, listed(list));
    }

    @Test
    public void postCardsListTheServersPosts() {
        Activity cards = link("homeEditorIndex?type=1");
        assertTrue(cards instanceof com.pelbefen.century.activity.PostMaterialActivity);
        assertEquals(1, listed(cards.getWindow().getDecorView()));
    }

    private static Fragment tab(Activity material, Class<? extends Fragment> cls) {
        // Returns the first fragment of the class in the activity's manager, or null; callers
        // dereference the result, so a missing tab fails with a NullPointerException.
        for (Fragment f : ((FragmentActivity) material).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f;
        return null;
    }

    private static String clipboard() {
        // Reads the first item of the primary clip; this throws if nothing has been copied yet.
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The share dialog's platform at this position (0 WeChat, 1 Moments, 2 save, 3 link). */
    private static void platform(FragmentManager fm, int position) {
        // The lookup uses the tag MaterialShareDialog in the manager it is given: the activity's
        // manager for shares started by the screen, a fragment's child manager for shares started
        // from that fragment's rows. getChildAt uses the position as a child index, so all
        // platforms must be laid out.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("MaterialShareDialog");
        ((RecyclerView) dialog.getDialog().findViewById(R.id.share_rv)).getChildAt(position).performClick();
    }

    @Test
    public void aCirclePostShowsToAUserWithoutAnAvatar() {
        Fragment circle = tab(link("homeEditorIndex?type=0"), CircleFragment.class);
        assertTrue(AppDriver.texts(circle.getView().findViewById(R.id.refresh_list)).contains("每日必发：股权小知识。转发给你的客户吧。"));
    }

    @Test
    public void aCirclePostsTextIsCopiedAsItIsSharedToWeChat() {
        // 张三 logs in with WeChat; his avatar heads the circle posts.
        app.start(new Intent(RuntimeEnvironment.getApplication(), com.pelbefen.century.activity.AccountActivity.class));
        // authorize delivers WeChat's login reply for this openid while AccountActivity is open.
        WeChatPlay.authorize(app, "wx-openid-zhangsan");
        app.settle(1500);
        Fragment circle = tab(link("homeEditorIndex?type=0"), CircleFragment.class);
        android.view.View list = circle.getView().findViewById(R.id.refresh_list);
        assertTrue(AppDriver.texts(list).contains("每日必发：股权小知识。转发给你的客户吧。"));
        // Storage permissions are granted up front so no permission request interrupts the share.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Child 1 of the first populated list is the first post, because child 0 is the header
        // row.
        first(list).getChildAt(1).findViewById(R.id.one_click_share).performClick();
        app.settle(1000);
        // A tap on the area above the platforms closes the share dialog.
        DialogFragment share = (DialogFragment) circle.getChildFragmentManager().findFragmentByTag("MaterialShareDialog");
        LiveFlowTest.tap(share.getDialog().findViewById(R.id.daily_post));
        app.settle(500);
        // getDialog is null once the fragment is dismissed; either that or a hidden dialog passes.
        assertTrue(share.getDialog() == null || !share.getDialog().isShowing());
        // A second share opens a new dialog for the rest of the checks.
        first(list).getChildAt(1).findViewById(R.id.one_click_share).performClick();
        // The three seconds cover the image load and the forward record it needs.
        app.settle(3000); // its image loads and gets the QR code of its recorded forward
        assertTrue(rows("forwards", "type", 20) >= 1);
        platform(circle.getChildFragmentManager(), 0);
        app.settle(500);
        // Sharing to WeChat copies the post's text to the clipboard as well as sending the image.
        assertEquals("每日必发：股权小知识。转发给你的客户吧。", clipboard());
        assertTrue(WeChatPlay.started("com.tencent.mm.ui.tools.ShareImgUI").hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myOwnSoftPostIsListedUnderMineAndDeleted() {
        // Gives the third tweet the saved user_id (0 when no id is saved) before the screen loads,
        // so it counts as the user's own post.
        app.server.table("tweets").get(2).addProperty("userId", com.pelbefen.century.helper.AndroidKit.getIntPreference("user_id", 0));
        Fragment soft = tab(link("homeEditorIndex?type=3"), SoftTextFragment.class);
        ((TabLayout) soft.getView().findViewById(R.id.tabLayout)).getTabAt(2).select();
        app.settle(1500);
        android.view.View list = soft.getView().findViewById(R.id.refresh_layout);
        assertEquals(1, listed(list));
        // The trash button of the first post row deletes it.
        first(list).getChildAt(1).findViewById(R.id.trash2).performClick();
        app.settle(1000);
        // No tweet with id 3 remains on the server, and the list drops to zero rows with no reload
        // of the screen.
        assertEquals(0, rows("tweets", "id", 3));
        assertEquals(0, listed(list));
    }

    @Test
    public void theSoftTextScreenListsTheServersSoftPosts() {
        // Its first tab lists the official soft posts (userType 0).
        Activity soft = start(com.pelbefen.century.activity.SoftTextMaterialActivity.class);
        // The screen is opened directly, with no route, and lists exactly one soft post.
        assertEquals(1, listed(soft.findViewById(R.id.refresh_layout)));
        assertTrue(texts(soft).contains("软文：股权激励的五个步骤"));
    }

    @Test
    public void aVideoCasePlaysInItsRow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE); // the list players ask for it
        android.view.View list = tab(link("homeEditorIndex?type=2"), VideoCaseFragment.class).getView().findViewById(R.id.refresh_layout);
        // Row 1 is the first video case, because row 0 is the header; its playback button starts
        // the player in that row.
        first(list).getChildAt(1).findViewById(R.id.playback).performClick();
        app.settle(2000);
        assertEquals(1, ((SuperPlayerView) first(list).getChildAt(1).findViewById(R.id.playView)).getPlayState()); // playing
    }

    @Test
    public void aMaterialVideoOpensFromItsListIsSharedAndDownloaded() {
        // The fourth seeded tweet is the video case this test edits before the screen opens.
        JsonObject video = app.server.table("tweets").get(3);
        video.addProperty("resourceId", 106); // the case leads to course 106
        // Points the video at the local server's port so the later save downloads a real file.
        video.addProperty("videoUrl", "http://localhost:" + app.server.port() + "/tweet/4.mp4");
        Activity videos = start(com.pelbefen.century.activity.VideoMaterialActivity.class);
        assertTrue(texts(videos).contains("视频案例：老板的一天"));
        first(videos.getWindow().getDecorView()).getChildAt(1).performClick(); // row 0 is the list's header row
        // follow waits three seconds for the play screen the row opens.
        Activity play = app.follow(videos, 3000);
        app.settle(1500);
        System.out.println("PLAY " + AppDriver.describe(play));
        assertTrue(play instanceof com.pelbefen.century.activity.VideoMaterialPlayActivity);
        // Android carries the case, its labels with it, to the screen in a parcel.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the Intent fails if any extra cannot be parcelled, so this checks the case
        // object survives the trip; the parcel is recycled afterwards.
        play.getIntent().writeToParcel(parcel, 0);
        parcel.recycle();
        play.findViewById(R.id.one_click_sharing).performClick();
        app.settle(1500);
        // The clipboard gets the title, the share line and a detail link.
        assertTrue(clipboard().startsWith("视频案例：老板的一天。转发给你的客户吧。, 点击了解详情http://"));
        // The share recorded one forward for this video's page.
        assertEquals(1, rows("forwards", "url", "/videoPage/4"));
        // Android creates OkDownload's provider as the app starts; the device has room for the video.
        org.robolectric.Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "com.pelbefen.century.com.liulishuo.okdownload");
        // Gives the movies directory 1000 blocks of total, free and available space.
        org.robolectric.shadows.ShadowStatFs.registerStats(play.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES), 1000, 1000, 1000);
        platform(((FragmentActivity) play).getSupportFragmentManager(), 2); // save to the album
        app.settle(3000);
        // length() is 0 for a missing file, so a failed download fails here as well as a short
        // one.
        assertEquals(28, new java.io.File(play.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES), "video_tw0000000004.mp4").length());
    }

    private static androidx.recyclerview.widget.RecyclerView first(android.view.View view) {
        // Searches depth-first for the first RecyclerView that already has child views. An empty
        // list is passed over and its children searched, and the method returns null when none is
        // found.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getChildCount() > 0)
            return (androidx.recyclerview.widget.RecyclerView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            androidx.recyclerview.widget.RecyclerView found = first(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

}
