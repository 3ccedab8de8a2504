package com.pelbefen.century;

import android.app.Activity;
import android.content.Intent;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelbefen.century.activity.AudioPlayDetailActivity;
import com.pelbefen.century.activity.PayActivity;
import com.pelbefen.century.activity.CommentActivity;
import com.pelbefen.century.activity.ExcellentCourseListActivity;
import com.pelbefen.century.activity.NewAudioPlayDetailActivity;
import com.pelbefen.century.activity.SingleVideoPlayActivity;
import com.pelbefen.century.activity.VideoPlayDetailActivity;
import com.pelbefen.century.manager.SuperPlayerManager;
import com.pelbefen.century.utils.ViewUtil;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionBridge.Session.class, MediaSessionBridge.Controls.class})
public class MediaFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The device's media: every stream is ten minutes long and ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    @After
    public void tearDown() {
        app.close();
    }


    private Activity open(Activity from) {
        Activity screen = app.follow(from, 5000);
        app.settle(2000);
        System.out.println("SCREEN: " + AppDriver.describe(screen));
        return screen;
    }

    private static DialogFragment dialog(Activity screen, String tag) {
        return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private List<JsonObject> rows(String table, int userId, int resourceId) {
        return app.server.table(table).stream().filter(r -> r.get("userId").getAsInt() == userId
                && r.get("resourceId").getAsInt() == resourceId).collect(Collectors.toList());
    }

    /** E1-E3: the buyer of a case course opens a chapter, sees the chapters, it plays; watch time is logged while it plays, not paused; another chapter; full screen; the floating window asks for the overlay permission. */
    @Test
    public void aCourseChapterPlaysForItsBuyerAndItsWatchTimeIsLogged() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        VideoPlayDetailActivity.open(main, "104", 1011, 0, false, false);
        Activity video = open(main);
        assertTrue(AppDriver.texts(video.getWindow().getDecorView()).contains("企业现状"));
        RecyclerView chapters = video.findViewById(R.id.chapter_recyclerview);
        assertEquals(3, chapters.getAdapter().getItemCount());
        app.settle(1000);
        SuperPlayerView player = video.findViewById(R.id.superVodPlayerView);
        assertEquals(1, player.getPlayState());
        List<JsonObject> logs = rows("viewLogs", 1, 104);
        assertEquals(1011, logs.get(0).get("chapterId").getAsInt());
        assertEquals(10, logs.get(0).get("playDuration").getAsInt());
        player.onPause();
        app.settle(10_500);
        assertEquals(10, logs.get(0).get("playDuration").getAsInt());

        chapters.scrollToPosition(1);
        app.settle(300);
        chapters.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.settle(1500);
        assertTrue(AppDriver.texts(video.getWindow().getDecorView()).contains("问题诊断"));
        assertEquals(1, player.getPlayState());
        player.requestPlayMode(2);
        assertEquals(android.view.View.GONE, video.findViewById(R.id.toolbar_ex).getVisibility());
        player.requestPlayMode(1);
        player.requestPlayMode(3);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(video).getNextStartedActivity().getAction());
    }

    /** E1: courses 105 (free) and 106 (bought) list their chapters, and the chapter opened plays. */
    @Test
    public void chaptersOfOtherCoursesAreListedAndPlay() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        JsonObject order = new JsonObject();
        order.addProperty("kind", "goods");
        order.addProperty("userId", 1);
        order.addProperty("goodsId", 106);
        order.addProperty("goodsType", 3);
        order.addProperty("payStatus", 2);
        app.server.table("orders").add(order);
        int[][] courses = {{105, 1030, 1}, {106, 1041, 3}};
        for (int[] c : courses) {
            VideoPlayDetailActivity.open(main, String.valueOf(c[0]), c[1], 0, false, false);
            Activity video = open(main);
            app.settle(1000);
            assertEquals(c[2], ((RecyclerView) video.findViewById(R.id.chapter_recyclerview)).getAdapter().getItemCount());
            assertEquals(1, ((SuperPlayerView) video.findViewById(R.id.superVodPlayerView)).getPlayState());
            assertEquals(c[1], rows("viewLogs", 1, c[0]).get(0).get("chapterId").getAsInt());
        }
    }

    /** E2: without rights the play button shows the buy tip, whose button opens the pay screen. */
    @Test
    public void aCourseWithoutRightsShowsTheBuyTip() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        VideoPlayDetailActivity.open(main, "106", 0, 0, false, false);
        Activity video = open(main);
        video.findViewById(R.id.playback).performClick();
        app.settle(500);
        DialogFragment tip = dialog(video, "CourseBuyTipDialog");
        assertNotNull(tip);
        tip.getDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows("viewLogs", 1, 106).isEmpty());
    }

    /** E4: a note is saved; an empty one is refused by the server and not stored; the featured notes open. */
    @Test
    public void aNoteIsSavedAndAnEmptyOneRefused() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        VideoPlayDetailActivity.open(main, "104", 1011, 0, false, false);
        Activity video = open(main);
        video.findViewById(R.id.btn_note).performClick();
        app.settle(300);
        android.app.Dialog note = ShadowDialog.getLatestDialog();
        note.findViewById(R.id.save).performClick();
        app.settle(500);
        assertTrue(rows("notes", 1, 1011).isEmpty());
        ((EditText) note.findViewById(R.id.note_content)).setText("先看背景");
        note.findViewById(R.id.save).performClick();
        app.settle(500);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("先看背景", rows("notes", 1, 1011).get(0).get("note").getAsString());
        rows("notes", 1, 1011).get(0).addProperty("isSelect", 1);   // the editors feature it
        note.findViewById(R.id.see_featured_note).performClick();
        app.settle(1000);
        DialogFragment featured = dialog(video, "FeatureDialog");
        assertTrue(AppDriver.texts(featured.getDialog().getWindow().getDecorView()).contains("先看背景"));
    }

    /** E5-E7: the chapter's homework opens its questions, a punch-in is recorded once a day, customer service opens its page. */
    @Test
    public void aChapterHomeworkPunchAndServiceOpen() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        VideoPlayDetailActivity.open(main, "104", 1012, 0, false, false);
        Activity video = open(main);
        video.findViewById(R.id.root_task).performClick();
        app.settle(1000);
        android.app.Dialog homework = dialog(video, "HomeWorkDialog").getDialog();
        // Each option shows its wording; a picked answer is graded (the first question's right answer, 50 of 100).
        assertTrue(AppDriver.texts(homework.getWindow().getDecorView()).containsAll(List.of("留住核心人才", "少发工资")));
        HomeFlowTest.clickItem(homework.getWindow().getDecorView(), "留住核心人才");
        homework.findViewById(R.id.homework_submit).performClick();
        app.settle(1000);
        assertEquals("提交成功，得分50/100", ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.btn_punch).performClick();
        app.settle(1000);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.server.table("checkins").size());
        video.findViewById(R.id.btn_service).performClick();
        Intent web = shadowOf(video).getNextStartedActivity();
        System.out.println("SERVICE: " + web + " " + web.getExtras());
    }

    /** H1: the bottom bar's comment sheet lists the comments, refuses an empty one, posts one. */
    @Test
    public void commentsAreReadAndWritten() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        VideoPlayDetailActivity.open(main, "106", 0, 0, false, false);
        Activity video = open(main);
        video.findViewById(R.id.tv_comment).performClick();
        app.settle(1000);
        androidx.fragment.app.Fragment bar = ((FragmentActivity) video).getSupportFragmentManager().findFragmentByTag("BottomActionFragment");
        android.app.Dialog sheet = ((DialogFragment) bar.getChildFragmentManager().findFragmentByTag("CommentDialog")).getDialog();
        assertTrue(AppDriver.texts(sheet.getWindow().getDecorView()).contains("讲得很透彻！"));
        sheet.findViewById(R.id.post).performClick();
        app.settle(500);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.et_write)).setText("很有收获");
        sheet.findViewById(R.id.post).performClick();
        app.settle(1000);
        assertEquals(1, app.server.table("comments").stream().filter(c -> "很有收获".equals(c.get("comment").getAsString())).count());
        assertTrue(AppDriver.texts(sheet.getWindow().getDecorView()).contains("很有收获"));
    }

    /** E10: the bottom bar collects and uncollects, opens the reward sheet, the share sheet, the gift page and the pay screen. */
    @Test
    public void theBottomBarCollectsRewardsGiftsAndBuys() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        VideoPlayDetailActivity.open(main, "106", 0, 0, false, false);
        Activity video = open(main);
        video.findViewById(R.id.tv_collect).performClick();
        app.settle(500);
        assertEquals(1, rows("collects", 1, 106).size());
        video.findViewById(R.id.tv_collect).performClick();
        app.settle(500);
        assertTrue(rows("collects", 1, 106).isEmpty());
        video.findViewById(R.id.tv_reward).performClick();
        app.settle(500);
        assertNotNull(dialog(video, "RewardDialog"));
        // A course of rights type 1 shares from the bar; the share sheet draws its poster.
        video.findViewById(R.id.fl_invite).performClick();
        app.settle(1500);
        assertNotNull(dialog(video, "ShareDialog"));
        video.findViewById(R.id.presentation).performClick();
        assertTrue(shadowOf(video).getNextStartedActivity().getStringExtra("url").endsWith("giveAway/106/2"));
        video.findViewById(R.id.tv_buy_now).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    /** F1: an audio item loads through the service, plays from the screen, logs its play time, pauses, seeks 15 s, plays at 1.5 times. */
    @Test
    public void anAudioItemPlaysThroughTheService() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        AudioPlayDetailActivity.open(main, 101, false);
        Activity audio = open(main);
        assertTrue(AppDriver.texts(audio.getWindow().getDecorView()).contains("今日必听：股权设计的三个误区"));
        audio.findViewById(R.id.playback).performClick();
        app.settle(1500);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(audio);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        assertTrue(rows("viewLogs", 1, 101).stream().anyMatch(l -> l.get("chapterId").getAsInt() == 0));
        audio.findViewById(R.id.playback).performClick();
        app.settle(500);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        long paused = controller.getPlaybackState().getPosition();
        audio.findViewById(R.id.half_go_forward).performClick();
        app.settle(500);
        assertEquals(paused + 15_000, controller.getPlaybackState().getPosition());
        audio.findViewById(R.id.double_speed_btn).performClick();
        app.settle(500);
        RecyclerView speeds = ShadowDialog.getLatestDialog().findViewById(R.id.speed_rv);
        speeds.scrollToPosition(3);
        app.settle(300);
        speeds.findViewHolderForAdapterPosition(3).itemView.performClick();
        app.settle(500);
        assertEquals(1.5f, controller.getPlaybackState().getPlaybackSpeed(), 0.01f);
    }

    /** F1: the service's queue holds the one item the screen subscribed to; at its end playback stops and the bar goes back to 0, also when it ends while the screen is away. */
    @Test
    public void anAudioItemStopsAtItsEnd() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        AudioPlayDetailActivity.open(main, 101, false);
        Activity audio = open(main);
        audio.findViewById(R.id.playback).performClick();
        app.settle(1500);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(audio);
        controller.getTransportControls().seekTo(599_000);
        app.settle(2500);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
        assertEquals(0, ((android.widget.SeekBar) audio.findViewById(R.id.play_seekbar)).getProgress());
        // Played again, it ends while the screen is away; back on it, played once more, the bar runs.
        audio.findViewById(R.id.playback).performClick();
        app.settle(1500);
        controller.getTransportControls().seekTo(598_000);
        app.leaveAndReturn(audio, () -> app.settle(3500));
        app.settle(1500);
        audio.findViewById(R.id.playback).performClick();
        app.settle(3500);
        assertTrue(((android.widget.SeekBar) audio.findViewById(R.id.play_seekbar)).getProgress() >= 2000);
    }

    /** F1, F3: an item the server no longer has shows its error; both audio screens ask once more and then stop asking. */
    @Test
    public void aRemovedAudioItemIsAskedForOnceMore() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        AudioPlayDetailActivity.open(main, 999, false);
        open(main);
        NewAudioPlayDetailActivity.open(main, 999, false);
        open(main);
        assertEquals("内容不存在或已下架", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        app.settle(2000);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** F2: an audio item without a homework paper shows the server's tip; the bottom bar's invite opens the invite sheet, whose share draws the poster. */
    @Test
    public void anAudioItemsHomeworkAndShare() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        AudioPlayDetailActivity.open(main, 101, false);
        Activity audio = open(main);
        audio.findViewById(R.id.homework).performClick();
        app.settle(1000);
        assertNotNull(dialog(audio, "HomeworkTipDialog"));
        audio.findViewById(R.id.fl_invite).performClick();
        app.settle(500);
        dialog(audio, "ShareGoodFriendDialog").getDialog().findViewById(R.id.now_share).performClick();
        app.settle(2000);
        // The share sheet draws the poster, with the short link's QR code, for WeChat.
        ((RecyclerView) dialog(audio, "ShareDialog").getDialog().findViewById(R.id.share_rv)).getChildAt(0).performClick();
        assertNotNull(WeChatPlay.started("com.tencent.mm.ui.tools.ShareImgUI").getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** F2: on an audio item without rights the note button shows the buy tip. */
    @Test
    public void anAudioItemWithoutRightsShowsTheBuyTip() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        AudioPlayDetailActivity.open(main, 103, false);
        Activity audio = open(main);
        audio.findViewById(R.id.share_btn).performClick();
        app.settle(500);
        assertNotNull(dialog(audio, "CourseBuyTipDialog"));
    }

    /** E9: the player's audio control switches a chapter to audio; back on the video it goes on at the audio's position. */
    @Test
    public void aChapterSwitchesToAudioAndBack() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        VideoPlayDetailActivity.open(main, "104", 1011, 0, false, false);
        Activity video = open(main);
        ((SuperPlayerManager.OnVideoFullScreenListener) video).startAudioPlayback();
        Activity audio = open(video);
        app.settle(2000);
        assertTrue(AppDriver.texts(audio.getWindow().getDecorView()).contains("企业现状"));
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(audio).getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.getState());
        int heard = ((android.widget.SeekBar) audio.findViewById(R.id.play_seekbar)).getProgress();
        assertTrue(heard > 0);
        audio.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        SuperPlayerView player = video.findViewById(R.id.superVodPlayerView);
        assertEquals(heard / 1000, player.getCurrentPlayTime(), 0.5);
        assertEquals(1, player.getPlayState());
        assertTrue(audio.isFinishing());
    }

    /** E11: the single video screen plays the video it is given. */
    @Test
    public void aSingleVideoPlays() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        SingleVideoPlayActivity.open(main, "http://media.example/video/1060.m3u8");
        Activity single = open(main);
        assertEquals(1, ((SuperPlayerView) single.findViewById(R.id.superVodPlayerView)).getPlayState());
    }

    /** E12: the newer detail screen (opened as the app's URL routing opens it) shows the course its buyer owns. */
    @Test
    public void theNewerDetailScreenShowsTheCourse() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        ViewUtil.popVideoDetail(main, "104", 1011);
        List<String> texts = AppDriver.texts(open(main).getWindow().getDecorView());
        assertTrue(texts.contains("案例：一家连锁企业的股权激励"));
        assertTrue(texts.contains("204次播放   共3节   已购买"));
    }

    /** E13: the course series page shows the course and its learners. */
    @Test
    public void theCourseSeriesPageShowsTheCourse() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        ExcellentCourseListActivity.open(main, 104);
        List<String> texts = AppDriver.texts(open(main).getWindow().getDecorView());
        assertTrue(texts.contains("案例：一家连锁企业的股权激励"));
        assertTrue(texts.contains("204人已学习"));
    }

    /** F3: the newer audio screen shows the item, collects it and opens its comments. */
    @Test
    public void theNewerAudioScreenShowsCollectsAndComments() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        NewAudioPlayDetailActivity.open(main, 101, false);
        Activity audio = open(main);
        assertTrue(AppDriver.texts(audio.getWindow().getDecorView()).contains("今日必听：股权设计的三个误区"));
        audio.findViewById(R.id.tv_collect).performClick();
        app.settle(500);
        assertEquals(1, rows("collects", 1, 101).size());
        audio.findViewById(R.id.btn_comment).performClick();
        Intent comments = shadowOf(audio).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
    }

    /** H5: the stand-alone comment screen lists a course's comments. */
    @Test
    public void theCommentScreenListsComments() {
        Activity main = WeChatPlay.login(app, "wx-openid-zhangsan");
        CommentActivity.open(main, 106);
        assertTrue(AppDriver.texts(open(main).getWindow().getDecorView()).contains("讲得很透彻！"));
    }
}
