package com.pelbefen.century;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbefen.century.activity.AccountActivity;
import com.pelbefen.century.activity.MainActivity;
import com.pelbefen.century.activity.PayActivity;
import com.pelbefen.century.activity.ProtocolActivity;
import com.pelbefen.century.activity.SingleVideoPlayActivity;
import com.pelbefen.century.activity.VideoPlayDetailActivity;
import com.pelbefen.century.activity.WebActivity;
import com.pelbefen.century.activity.WebPayActivity;
import com.pelbefen.century.activity.WebVideoActivity;
import com.pelbefen.century.constant.Urls;
import com.pelbefen.century.fragment.MemberFragment;
import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.helper.FunctorHelper;
import com.pelbefen.century.model.InnerPoster;
import com.pelbefen.century.model.UpdatePost;
import com.pelbefen.century.net.ProtocolType;
import com.pelbefen.century.utils.EventBusUtil;
import com.pelbefen.century.webview.BridgeWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens: the URL each loads with the session's cookies, and the page's calls into the app. */
@RunWith(RobolectricTestRunner.class)
public class WebFlowTest {
    private AppDriver app;
    /**
     * The screen the launch leads to after the splash; most tests tick its agreement box or start
     * web screens from it.
     */
    private Activity guide;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        guide = app.follow(app.launch(), 5000);
        app.settle(1000);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The pooled web view the screen added. */
    private static BridgeWebView web(android.view.View view) {
        // Depth-first search: the view itself if it is a BridgeWebView, else the first match among
        // its children in order, or null when the tree holds none.
        if (view instanceof BridgeWebView) return (BridgeWebView) view;
        // The instanceof test sits in the loop condition, so a leaf view runs no passes.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            BridgeWebView found = web(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String loaded(BridgeWebView web) {
        // The bridge view is cast to the platform WebView so Robolectric's shadow can report the
        // last URL given to loadUrl.
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    private static String cookies(String url) {
        // Reads from the X5 SDK's CookieManager; tests check substrings such as "userInfo={" in
        // the result.
        return com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url);
    }

    /** The page calls a handler as the bridge script does: its message queue handed over in a yy:// url. */
    private static void pageCalls(BridgeWebView web, String handler, String data) {
        // For handler "toBackLastPage" with data "" this builds
        // [{"handlerName":"toBackLastPage","data":""}]; quote turns JSON data into a string value,
        // so the handler receives text it must parse.
        String queue = "[{\"handlerName\":\"" + handler + "\",\"data\":" + JSONObject.quote(data) + "}]";
        // Uri.encode escapes the queue so it stays one path segment after the _fetchQueue prefix
        // the client dispatches on.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(queue));
    }

    private String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Gives the class name for explicit intents and the action for implicit ones such as
        // ACTION_DIAL, or null when nothing was started. Each call pops one intent, so calls must
        // follow the order of the starts.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    private Activity open(String url) {
        WebActivity.open(guide, url);
        Activity web = app.follow(guide, 3000);
        // Lets the new screen run its load before the test inspects the web view.
        app.settle(300);
        return web;
    }

    @Test
    public void agreementAndPrivacyOpenFromTheGuideWithTheSessionsCookies() {
        TextView tip = guide.findViewById(R.id.tip_protocol);
        // The tip's clickable spans are paired with urls by index: the first with the user
        // agreement, the second with privacy.
        ClickableSpan[] spans = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        String[] urls = {Urls.INSTANCE.getURL_POLICY_USER(), Urls.INSTANCE.getURL_PRIVACY()};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(tip);
            Activity page = app.follow(guide, 3000);
            assertTrue(page instanceof ProtocolActivity);
            assertEquals(urls[i], loaded(web(page.getWindow().getDecorView())));
            // Even with no login a userInfo cookie holding a JSON object is set; the message shows
            // the cookie string on failure.
            assertTrue(cookies(urls[i]), cookies(urls[i]).contains("userInfo={"));
        }
    }

    @Test
    public void thePagesCallsReachTheirHandlers() {
        Activity page = open(Urls.INSTANCE.getURL_MINE_COURSE_ORDER() + "/0");
        BridgeWebView web = web(page.getWindow().getDecorView());
        assertEquals(Urls.INSTANCE.getURL_MINE_COURSE_ORDER() + "/0", loaded(web));

        // Every page call below is followed by exactly one next(page), which consumes the intent
        // that call started.
        pageCalls(web, "handleCallPhone", "{\"phone\":\"4006000000\"}");
        assertEquals(Intent.ACTION_DIAL, next(page));
        pageCalls(web, "handleSendMessage", "{\"phone\":\"4006000000\"}");
        assertEquals(Intent.ACTION_VIEW, next(page));
        // This call writes the page's data into the userInfo cookie, as the check after it shows.
        pageCalls(web, "toConveyUserInfo", "{\"nickName\":\"page\"}");
        assertTrue(cookies(Urls.INSTANCE.getURL_MINE_COURSE_ORDER() + "/0").contains("userInfo={\"nickName\":\"page\"}"));
        pageCalls(web, "handleChapter", "{\"resourceId\":106,\"chapterId\":0}");
        assertEquals(VideoPlayDetailActivity.class.getName(), next(page));
        pageCalls(web, "toConveyVideoUrl", "{\"url\":\"http://media.example/tweet/4.mp4\"}");
        assertEquals(SingleVideoPlayActivity.class.getName(), next(page));
        // Not logged in with WeChat: signing up for a class asks for the login first.
        pageCalls(web, "toConveySignUpInfo", "{\"id\":1,\"totalMoney\":100.0,\"type\":1}");
        assertEquals(AccountActivity.class.getName(), next(page));
        // A WeChat-login call while logged out also opens the account screen and records
        // unlogin_js_callback as true.
        pageCalls(web, "toWeixinLogin", "");
        assertEquals(AccountActivity.class.getName(), next(page));
        assertTrue(AndroidKit.getBoolPreference("unlogin_js_callback", false));
        pageCalls(web, "handlerRunningChapter", "{\"resourId\":106,\"index\":0,\"chapter\":1}");
        assertEquals(VideoPlayDetailActivity.class.getName(), next(page));
        // A live-class pay URL on the H5 base opens the native pay screen.
        pageCalls(web, "toSendLiveWxpayUrl", "{\"url\":\"" + Urls.INSTANCE.getBASE_URL_H5() + "AdmireWeiXinPay/3/9.9?liveClass&channelId=3\"}");
        assertEquals(PayActivity.class.getName(), next(page));
        pageCalls(web, "toBackLastPage", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPayLinkOpensThePayScreenOnceLoggedIn() {
        Activity page = open(Urls.INSTANCE.getURL_COURSE_DETAIL() + "/106");
        BridgeWebView web = web(page.getWindow().getDecorView());
        String pay = Urls.INSTANCE.getBASE_URL_H5() + "weiXinPay/106";
        // The client's page-finished step is called by hand with a weiXinPay URL; logged out it
        // leads to the account screen.
        web.getWebViewClient().onPageFinished(web, pay);
        assertEquals(AccountActivity.class.getName(), next(page));
        // With both wx_login_state and register_state set to 1, the same URL opens PayActivity
        // instead.
        AndroidKit.setPreference("wx_login_state", 1);
        AndroidKit.setPreference("register_state", 1);
        web.getWebViewClient().onPageFinished(web, pay);
        assertEquals(PayActivity.class.getName(), next(page));
    }

    @Test
    public void aLivePagesPosterOpensTheShareDialog() {
        WebVideoActivity.open(guide, Urls.INSTANCE.getURL_LIVE_INFO() + "/1");
        Activity live = app.follow(guide, 3000);
        app.settle(300);
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        // toConveyImage passes base64 image data; the check is only that some dialog is shown.
        pageCalls(web(live.getWindow().getDecorView()), "toConveyImage", "{\"image\":\"" + png + "\"}");
        app.settle(300);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMemberZoneTabLoadsItsPageAndReloadsAfterALogin() {
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        Activity login = app.follow(guide, 5000);
        // "Look around" skips the WeChat login and leads straight to MainActivity.
        login.findViewById(R.id.btn_look_around).performClick();
        MainActivity main = (MainActivity) app.follow(login, 5000);
        // The event bus post switches main to the member zone; the settle gives the fragment time
        // to build its web view.
        EventBusUtil.post(new InnerPoster(ProtocolType.RECOMMEND_GO_MEMBER, new HashMap<>()));
        app.settle(1000);
        MemberFragment member = null;
        // MemberFragment is a child of one of main's fragments, so the search goes two levels
        // down; the last match wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (child instanceof MemberFragment) member = (MemberFragment) child;
        BridgeWebView first = web(member.getView());
        assertEquals(Urls.INSTANCE.getURL_MEMBER_ONLY_ALL(), loaded(first));
        // After an UpdatePost the fragment holds a different web view instance loading the same
        // URL; assertNotSame proves a fresh view rather than a reload of the old one.
        EventBusUtil.post(new UpdatePost());
        app.settle(300);
        BridgeWebView again = web(member.getView());
        assertNotSame(first, again);
        assertEquals(Urls.INSTANCE.getURL_MEMBER_ONLY_ALL(), loaded(again));
        EventBusUtil.post(new InnerPoster(ProtocolType.RECOMMEND_GO_OFFLINE, new HashMap<>()));
        app.settle(1000);
        java.util.List<String> pages = new java.util.ArrayList<>();
        // Collects the loaded URL of every child fragment that has a web view; the course
        // recommend page must be among them.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment child : f.getChildFragmentManager().getFragments())
                if (child.getView() != null && web(child.getView()) != null) pages.add(loaded(web(child.getView())));
        assertTrue(pages.toString(), pages.contains(Urls.INSTANCE.getURL_COURSE_RECOMMEND()));
    }

    @Test
    public void thePagesWayOutCallsCloseItAndMoveTheAppOn() {
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        Activity login = app.follow(guide, 5000);
        login.findViewById(R.id.btn_look_around).performClick();
        MainActivity main = (MainActivity) app.follow(login, 5000);
        app.settle(500);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.common_view_pager);
        // handleToApp only closes the page; toHomeModule and dumpSpecialPage (type 3) also move Home to its scholar tab.
        String[][] calls = {{"handleToApp", ""}, {"toHomeModule", ""}, {"dumpSpecialPage", "{\"type\":3}"}};
        for (int i = 0; i < calls.length; i++) {
            // The pager is reset to tab 0 before each call, without animation, so the check
            // afterwards shows whether that call moved it.
            pager.setCurrentItem(0, false);
            WebActivity.open(main, Urls.INSTANCE.getURL_MINE_INTEGRAL_CONTENT());
            Activity page = app.follow(main, 3000);
            app.settle(300);
            pageCalls(web(page.getWindow().getDecorView()), calls[i][0], calls[i][1]);
            app.settle(300);
            assertTrue(calls[i][0], page.isFinishing());
            // Expects 0 for handleToApp (i == 0) and 1 for the other two.
            assertEquals(calls[i][0], i == 0 ? 0 : 1, pager.getCurrentItem());
        }
        // After the three calls the Institute_qualification preference reads 1.
        assertEquals(1, AndroidKit.getIntPreference("Institute_qualification", 0));

        WebVideoActivity.open(main, Urls.INSTANCE.getURL_LIVE_INFO() + "/1");
        Activity live = app.follow(main, 3000);
        app.settle(300);
        BridgeWebView web = web(live.getWindow().getDecorView());
        // The latest dialog is taken before the call, so the identity check afterwards proves a
        // new dialog was shown.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        pageCalls(web, "toConveyImageAli", "{\"image\":\"" + png + "\"}");
        app.settle(300);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        pageCalls(web, "liveBeTicked", "");
        assertTrue(live.isFinishing());
    }

    @Test
    public void servicesAnswerThePageAndTheFileChooserOpensAPicker() {
        Activity page = open(Urls.INSTANCE.getURL_MINE_INTEGRAL_CONTENT());
        BridgeWebView web = web(page.getWindow().getDecorView());
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        // The page-finished step is run by hand before the page calls in.
        web.getWebViewClient().onPageFinished(web, loaded(web));
        pageCalls(web, "on_native_callback", "ping");
        // The service's answer comes back as JavaScript evaluated on the system view, containing
        // onJSCallback.
        assertTrue(shadowOf(system).getLastEvaluatedJavascript(), shadowOf(system).getLastEvaluatedJavascript().contains("onJSCallback"));

        // Camera and storage are granted before the file chooser is opened.
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The chooser gets an empty callback and null parameters; the screen starts an
        // ACTION_CHOOSER intent.
        web.getWebChromeClient().onShowFileChooser(web, value -> { }, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        // A long press on an image saves it to the album (the system view under test answers no long press itself).
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        shadowOf(system).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, png));
        // The listener must return true to consume the long press; the save and its toast follow
        // after the settle.
        assertTrue(shadowOf(system).getOnLongClickListener().onLongClick(system));
        app.settle(1000);
        assertEquals("已保存到相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

    }

    /** I4: a sign-up page's WeChat pay leaves for WeChat; back in the app, the pay screen asks the page for the result. */
    @Test
    public void backFromWeChatsPayThePayScreenAsksThePageForTheResult() {
        WebPayActivity.open(guide, Urls.INSTANCE.getURL_TO_SIGN_UP() + "/1");
        Activity pay = app.follow(guide, 3000);
        app.settle(300);
        BridgeWebView web = web(pay.getWindow().getDecorView());
        web.getWebViewClient().onPageFinished(web, loaded(web));
        // payType 0 with resourceId 1 marks a resource's pay for the result check.
        pageCalls(web, "setWxPayData", "{\"payType\":0,\"resourceId\":1}"); // a resource's pay
        // Two rounds: isPaySuccess 0 must leave the screen open, and 1 must finish it.
        for (int paid = 0; paid <= 1; paid++) {
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
            assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(pay).getNextStartedActivity().getDataString());
            android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            // A pause then a resume stands for leaving for WeChat and coming back, which triggers
            // the screen's query to the page.
            instrumentation.callActivityOnPause(pay);
            instrumentation.callActivityOnResume(pay);
            app.settle(300);
            String asked = shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
            assertTrue(asked, asked.contains("getResourceRights"));
            // Pulls the callback id, JAVA_CB_ followed by two digit runs, out of the evaluated
            // JavaScript so the reply can name it.
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("JAVA_CB_\\d+_\\d+").matcher(asked);
            assertTrue(id.find());
            // The reply's responseId must equal that id; responseData is a JSON string, e.g.
            // {"isPaySuccess":1}.
            web.getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode("[{\"responseId\":\"" + id.group()
                    + "\",\"responseData\":" + JSONObject.quote("{\"isPaySuccess\":" + paid + "}") + "}]"));
            assertEquals(paid == 1, pay.isFinishing());
        }
        // After the paid round the screen starts a page whose url extra is the apply-success URL
        // with the resource id 1 appended.
        assertEquals(Urls.INSTANCE.getURL_H5_APPLY_SUCCESS() + "/1", shadowOf(pay).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void mineAndLearnPagesOpenWithTheirUrlsAfterAWeChatLogin() {
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        Activity login = app.follow(guide, 5000);
        // WeChat's login reply for this open id, delivered to the entry activity, takes the login
        // screen on to main.
        WeChatPlay.authorize(app, "wx-openid-zhangsan");
        Activity main = app.follow(login, 5000);
        // Rows pair, by index, a tab to click with a button on it; urls holds the page each button
        // must open.
        int[][] tabAndButton = {{R.id.mine_tab, R.id.btn_course_order}, {R.id.mine_tab, R.id.mine_note}, {R.id.learn_tab, R.id.tv_buy}};
        String[] urls = {Urls.INSTANCE.getURL_MINE_COURSE_ORDER() + "/0", Urls.INSTANCE.getURL_MINE_MEMBER_CENTER(), Urls.INSTANCE.getURL_LEARN_PURCHASED()};
        for (int i = 0; i < urls.length; i++) {
            main.findViewById(tabAndButton[i][0]).performClick();
            app.settle(1000);
            main.findViewById(tabAndButton[i][1]).performClick();
            Activity page = app.follow(main, 3000);
            assertEquals(urls[i], loaded(web(page.getWindow().getDecorView())));
            // After a WeChat login every such page also carries an isVIPinfo cookie holding a JSON
            // object.
            assertTrue(cookies(urls[i]).contains("isVIPinfo={"));
        }
    }
}
