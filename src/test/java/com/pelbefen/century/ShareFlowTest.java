/*
 * Drives the share flows of a course, a course list and a live, each starting from a logged-in
 * user, and checks both ends of them. One end is the rows the app's requests leave in the driver's
 * server tables (forwards, short links). The other is what leaves the app: WeChat intents, the
 * clipboard, toasts and dialogs. Each test works on its own AppDriver, made in setUp and closed in
 * tearDown. Private views and bitmaps the dialogs keep are read by reflection through field. The
 * poster's QR code is decoded with ZXing to tie it to the stored short link.
 */
package com.pelbefen.century;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pelbefen.century.activity.LiveDetailActivity;
import com.pelbefen.century.activity.PlaybackListActivity;
import com.pelbefen.century.activity.VideoPlayDetailActivity;
import com.pelbefen.century.model.PlayerIntentExtra;
import com.pelbefen.century.widget.ToolBarEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // JUnit runs @After after a failed test too, so the driver is closed either way.
        app.close();
    }

    /**
     * Looks the field up only on the runtime class of owner. A field declared in a superclass of
     * that class makes getDeclaredField throw NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        // Without setAccessible, reading a private field makes get throw IllegalAccessException.
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with stride equal to the width, into one array of
        // width × height entries.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing binarizes the luminance and decodes it; a bitmap with no readable code makes
        // decode throw, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Returns the newest row of a server table, taken as the list's last element; an empty table
     * makes get(-1) throw IndexOutOfBoundsException. The cast to T is unchecked, so callers with
     * no assignment target cast the result themselves, as in (JsonObject) last(...).
     */
    private <T> T last(String table) {
        List<JsonObject> rows = app.server.table(table);
        @SuppressWarnings("unchecked") T row = (T) rows.get(rows.size() - 1);
        return row;
    }

    /** A logged-in user opens course 111 (column 7, no chapters) and taps the share button of its tool bar. */
    private DialogFragment courseShareDialog() throws Exception {
        WeChatPlay.login(app);
        Activity detail = app.start(new Intent(RuntimeEnvironment.getApplication(), VideoPlayDetailActivity.class)
                .putExtra(VideoPlayDetailActivity.KEY_VIDEO_ID, "111"));
        // The share button is the tool bar's private action menu view, so it is reached by
        // reflection, not by id; the lookup needs the tool bar's runtime class to declare
        // actionMenuView itself.
        app.settle(2000);
        ((View) field(detail.findViewById(R.id.toolbar_ex), "actionMenuView")).performClick();
        app.settle(2000);
        // Null if no fragment was added under the ShareDialog tag; callers then fail with a
        // NullPointerException on first use.
        return (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("ShareDialog");
    }

    /**
     * position counts the RecyclerView's attached child views, not adapter positions, so only
     * entries laid out on screen can be tapped. As these tests use them, 0 shares to a WeChat
     * friend, 1 to moments, 2 saves and 3 opens the link dialog.
     */
    private static void tap(DialogFragment dialog, int position) {
        RecyclerView platforms = dialog.getDialog().findViewById(R.id.share_rv);
        platforms.getChildAt(position).performClick();
    }

    @Test
    public void courseShareRecordsTheForwardAndHandsThePosterToWeChat() throws Exception {
        DialogFragment dialog = courseShareDialog();
        JsonObject forward = last("forwards");
        // The forward row is already there while the dialog is merely open: no platform has been
        // tapped yet.
        assertEquals(111, forward.get("contentId").getAsInt());
        assertEquals("/courD/111", forward.get("url").getAsString());
        JsonObject link = last("shortLinks");
        // The short link carries the course path, without its leading slash, as a url query
        // parameter followed by further parameters.
        assertTrue(link.get("url").getAsString().contains("?url=courD/111&"));
        // The poster's QR code is the short link, which the server leads to the share link.
        String shortLink = decodeQr((Bitmap) field(dialog, "qrCodeBitmap"));
        // Only the /s/<key> ending is checked, so the host part of the decoded link may be
        // anything.
        assertTrue(shortLink.endsWith("/s/" + link.get("key").getAsString()));
        assertNotNull(field(dialog, "shareBitmap"));

        tap(dialog, 0);
        Intent toWeChat = WeChatPlay.started("com.tencent.mm.ui.tools.ShareImgUI");
        // The explicit component and the stream extra show that the poster image, not text, is
        // handed to the friend share screen.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeChat.getComponent().getClassName());
        assertNotNull(toWeChat.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** The user's answer to the system's storage permission request, handed back as Android does. */
    private static void answerPermission(Activity activity, int result) {
        // Answers with the request code Robolectric recorded for the last request, so the app's
        // callback matches its own request. The permission array always names storage and holds
        // one result, whatever was asked.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    @Test
    public void posterIsSavedToTheAlbumOnlyWithTheStoragePermission() throws Exception {
        DialogFragment dialog = courseShareDialog();
        // Granted in the system's permission request: the poster goes to the album.
        tap(dialog, 2);
        answerPermission(dialog.requireActivity(), PackageManager.PERMISSION_GRANTED);
        // The success toast is read only after settling, once the save that follows the grant has
        // had time to finish.
        app.settle(300);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());

        // Refused: the app's own dialog that leads to its settings page.
        tap(dialog, 2);
        // No settle here: the refusal dialog must already be showing when the callback returns.
        answerPermission(dialog.requireActivity(), PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog must be a new one, not the share dialog still open beneath it.
        assertNotSame(dialog.getDialog(), ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCardIsChosenAndItsLinkCopiedOrSharedToMoments() throws Exception {
        WeChatPlay.login(app);
        // The course list of column 5 as the learn tab opens it; its first course, 107, has two share cards.
        FragmentActivity list = (FragmentActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), PlaybackListActivity.class)
                .putExtra(PlaybackListActivity.KEY_PLAY_EXTRA, new PlayerIntentExtra(0, -1, "sort", 0, 5)));
        app.settle(2000);
        // On the list screen, player_share opens the multi-card dialog, not ShareDialog.
        list.findViewById(R.id.player_share).performClick();
        app.settle(3000);
        DialogFragment cards = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("MultipleCardsShareDialog");
        RecyclerView picker = cards.getDialog().findViewById(R.id.picker_rv);
        // The picker holds one item per share card.
        assertEquals(2, picker.getAdapter().getItemCount());
        // After scrolling to the second card, the newest short link must still point at course
        // 107.
        picker.scrollToPosition(1);
        app.settle(300);
        String link = ((JsonObject) last("shortLinks")).get("url").getAsString();
        assertTrue(link.contains("/courD/107"));

        tap(cards, 3);
        app.settle(300);
        // The link dialog is a child of the card dialog, so it is found in that dialog's child
        // fragment manager, not the activity's.
        DialogFragment linkDialog = (DialogFragment) cards.getChildFragmentManager().findFragmentByTag("ShareLinkDialog");
        linkDialog.getDialog().findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The clipboard must hold exactly the url of the stored short link.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.findViewById(R.id.player_share).performClick();
        app.settle(3000);
        // Looked up again after reopening instead of reusing the earlier reference.
        cards = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("MultipleCardsShareDialog");
        tap(cards, 3);
        app.settle(300);
        linkDialog = (DialogFragment) cards.getChildFragmentManager().findFragmentByTag("ShareLinkDialog");
        linkDialog.getDialog().findViewById(R.id.share_circle).performClick();
        Intent toMoments = WeChatPlay.started("com.tencent.mm.ui.tools.ShareToTimeLineUI");
        // The moments text must end with the url read during the first opening, so reopening the
        // dialog must not change the link.
        assertTrue(toMoments.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    /** A logged-in user opens live 1 and taps its invite button. */
    private FragmentActivity liveShared() throws Exception {
        WeChatPlay.login(app);
        FragmentActivity live = (FragmentActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class)
                .putExtra(LiveDetailActivity.KEY_LIVE_ID, 1));
        app.settle(2000);
        live.findViewById(R.id.live_invite).performClick();
        app.settle(2000);
        return live;
    }

    @Test
    public void liveShareRecordsTheForwardAndHandsItsPosterToMoments() throws Exception {
        FragmentActivity live = liveShared();
        // A live's forward and short link follow the same pattern as a course's, with its liveinfo
        // path.
        assertEquals("/liveinfo/1", ((JsonObject) last("forwards")).get("url").getAsString());
        assertTrue(((JsonObject) last("shortLinks")).get("url").getAsString().contains("?url=liveinfo/1&"));

        // Position 1 of the live's share dialog sends the poster, as a stream extra, to moments.
        tap((DialogFragment) live.getSupportFragmentManager().findFragmentByTag("ShareDialog"), 1);
        assertNotNull(WeChatPlay.started("com.tencent.mm.ui.tools.ShareToTimeLineUI").getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The invite poster of live 1 is gone (404): the poster's size is not read, and the app stays up to share. */
    @Test
    public void aLiveWhoseInvitePosterIsGoneStillOpensItsShare() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects what any thread without a handler of its own throws, so a crash on a background
        // thread fails the assertion below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Points the first live row's invite poster at this server's own port, and does so
            // before the live screen loads the row.
            app.server.table("lives").get(0).addProperty("inviteImg", "http://localhost:" + app.server.port() + "/live/1-invite.jpg");
            FragmentActivity live = liveShared();
            // Comparing with an empty list puts any caught throwables into the failure message.
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertNotNull(live.getSupportFragmentManager().findFragmentByTag("ShareDialog"));
        } finally {
            // Restored in finally, so a failure here does not leave later tests with the
            // collecting handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
