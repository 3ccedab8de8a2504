/*
 * Robolectric tests of the sign-in paths: the guide leading to the login screen, WeChat sign-in
 * for accounts with and without a phone, phone login by SMS code, browsing without an account, an
 * expired token, and the bind and manage phone gates. Each test gets its own AppDriver and starts
 * with loginScreen, which takes a new user from launch to the login screen. Results are read from
 * the screen that app.follow returns, from toasts, from shared preferences through AndroidKit and
 * from the verify codes the test server recorded.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelbefen.century.activity.AccountActivity;
import com.pelbefen.century.activity.MainActivity;
import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.widget.verifycode.vciv.VerificationCodeInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The login screen as a new user reaches it: splash, guide (terminal login), agreement ticked, start. */
    private Activity loginScreen() {
        // follow waits, with a limit of 5000, for the screen the launched app starts, and that
        // screen is used as the guide. The agreement box is ticked before start_open is clicked.
        Activity guide = app.follow(app.launch(), 5000);
        app.settle(1000);
        ((android.widget.CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        Activity login = app.follow(guide, 5000);
        app.settle(200);
        return login;
    }

    private Activity typePhoneAndGetCode(Activity phoneScreen, String phone) {
        ((EditText) phoneScreen.findViewById(R.id.input_content)).setText(phone);
        phoneScreen.findViewById(R.id.get_code).performClick();
        // Gives the screen the click opened, or null when none opens: the invalid-number check in
        // phoneLoginChecksTheNumberAndTheCode relies on that null.
        return app.follow(phoneScreen, 5000);
    }

    /**
     * Writes the whole code into every EditText child of the input view, then settles so the code
     * check can run and any next screen can start.
     */
    private void enterCode(Activity codeScreen, String code) {
        VerificationCodeInputView input = codeScreen.findViewById(R.id.verify_code_input);
        for (int i = 0; i < input.getChildCount(); i++) {
            if (input.getChildAt(i) instanceof EditText) ((EditText) input.getChildAt(i)).setText(code);
        }
        app.settle(1000);
    }

    @Test
    public void guideKeepsTheTerminalLogin() {
        assertTrue(loginScreen() instanceof AccountActivity);
        assertFalse(AndroidKit.getStringPreference("user_token", "").isEmpty());
        assertFalse(AndroidKit.getStringPreference("user_info", "").isEmpty());
        // Read with -1 as the default, so a missing value fails the check against 0.
        assertEquals(0, AndroidKit.getIntPreference("wx_login_state", -1));
    }

    @Test
    public void weChatLoginOfAnAccountWithAPhoneEndsInMain() {
        Activity login = loginScreen();
        // No WeChat app on this host: the button's request stops at the SDK's install check.
        login.findViewById(R.id.btn_login_wx).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // The openid belongs to an account that has a phone, so the login screen goes straight to
        // MainActivity and wx_login_state becomes 1.
        WeChatPlay.authorize(app, "wx-openid-zhangsan");
        Activity main = app.follow(login, 5000);
        assertTrue(main instanceof MainActivity);
        assertEquals(1, AndroidKit.getIntPreference("wx_login_state", 0));
        app.settle(1000);
        assertFalse(AndroidKit.getStringPreference("member_info", "").isEmpty());
    }

    @Test
    public void weChatLoginWithoutAPhoneBindsOneBySmsCode() {
        Activity login = loginScreen();
        // This openid has no phone, so the next screen is the AccountActivity that binds one.
        WeChatPlay.authorize(app, "wx-openid-wangwu");
        Activity phone = app.follow(login, 5000);
        assertTrue(phone instanceof AccountActivity);
        Activity code = typePhoneAndGetCode(phone, "13800000009");
        assertNotNull(code);
        // The code is the one the server last issued for that number, so the bind succeeds.
        enterCode(code, app.server.lastVerifyCode("13800000009"));
        Activity main = app.follow(code, 5000);
        assertTrue(main instanceof MainActivity);
        assertEquals("13800000009", AndroidKit.getStringPreference("mobile_num", ""));
    }

    @Test
    public void phoneLoginChecksTheNumberAndTheCode() {
        loginScreen();
        Activity phone = app.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra(AccountActivity.LOGIN_TYPE, AccountActivity.ACCOUNT_LOGIN_PHONE));
        app.settle(200);
        // A number of 7 digits gets a toast and opens no screen.
        assertNull(typePhoneAndGetCode(phone, "1380000"));
        assertEquals("用户名无效!", ShadowToast.getTextOfLatestToast());

        Activity code = typePhoneAndGetCode(phone, "13800000001");
        String right = app.server.lastVerifyCode("13800000001");
        // Picks a code that cannot be right: when the right code is 000000 it sends 111111,
        // otherwise 000000.
        enterCode(code, right.equals("000000") ? "111111" : "000000");
        // A wrong code keeps the code screen open.
        assertFalse(code.isFinishing());
        enterCode(code, right);
        Activity next = app.follow(code, 5000);
        assertTrue(code.isFinishing());
        assertFalse(AndroidKit.getStringPreference("user_token", "").isEmpty());
        assertEquals("13800000001", AndroidKit.getStringPreference("mobile_num", ""));
        // The right code stores the token and the mobile number and finishes the code screen
        // without starting another one, so follow gives null.
        assertNull(next);
    }

    @Test
    public void lookAroundOpensMainWhoseOtherTabsAskForLogin() {
        Activity login = loginScreen();
        login.findViewById(R.id.btn_look_around).performClick();
        Activity main = app.follow(login, 5000);
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.mine_tab).performClick();
        Activity gate = app.follow(main, 5000);
        assertTrue(gate instanceof AccountActivity);
        // Tapping the mine tab without an account opens AccountActivity, and the home tab stays
        // selected.
        assertTrue(main.findViewById(R.id.home_tab).isSelected());
    }

    @Test
    public void anExpiredSessionOpensTheLoginScreen() {
        Activity login = loginScreen();
        WeChatPlay.authorize(app, "wx-openid-zhangsan");
        Activity main = app.follow(login, 5000);
        app.settle(500);
        // Expires the token the app has stored, so the request made when the mine tab is opened
        // leads to the login screen with LOGIN_EXPIRE set.
        app.server.expireToken(AndroidKit.getStringPreference("user_token", ""));
        main.findViewById(R.id.mine_tab).performClick();
        Activity expired = app.follow(main, 5000);
        assertTrue(expired instanceof AccountActivity);
        assertTrue(expired.getIntent().getBooleanExtra("LOGIN_EXPIRE", false));
    }

    @Test
    public void bindAndManagePhoneGatesOpenTheirScreens() {
        loginScreen();
        for (String type : new String[]{AccountActivity.ACCOUNT_BIND_PHONE, AccountActivity.ACCOUNT_MANAGE_PHONE}) {
            // The flag is reset before each type, so each gate must set it again on its own.
            AndroidKit.setPreference("is_bind_phone", false);
            Activity gate = app.start(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                    .putExtra(AccountActivity.LOGIN_TYPE, type));
            app.settle(200);
            View input = gate.findViewById(R.id.input_content);
            // The type is the failure message, so a failing run names the gate.
            assertNotNull(type, input);
            assertTrue(AndroidKit.getBoolPreference("is_bind_phone", false));
        }
    }
}
