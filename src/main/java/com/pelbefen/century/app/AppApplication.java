package com.pelbefen.century.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelbefen.century.helper.AndroidKit;
import com.pelbefen.century.helper.LoginManager;
import com.pelbefen.century.helper.OnLoginListener;
import com.pelbefen.century.manager.PolyvCloudManager;
import com.pelbefen.century.model.Tags;
import com.pelbefen.century.webview.service.PreWebService;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The application class. It builds on BaseApplication, which keeps BaseApplication.app (also
 * reached as AppApplication.app) and getContext(). Here the preference store and the login
 * manager are set up, and the third-party SDKs are started once the user has agreed to the
 * agreement and privacy policy.
 */
public class AppApplication extends BaseApplication implements OnLoginListener {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_CHANNEL = "umeng";

    public static AppApplication instance;

    /**
     * Floating players that outlive the activity they were started in. The list holds the views in
     * the order they went to the float window; the map keys them by resource or record id.
     */
    public static final List<SuperPlayerView> mSuperPlayerViews = new ArrayList<>();
    public static final Map<Integer, SuperPlayerView> mSuperPlayerViewsMaps = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private LoginManager mLoginManager;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every AndroidKit preference call needs the context stored here.
        AndroidKit.onApplicationCreate(this);
        // Persists login results and reopens the login screen when the session expires.
        mLoginManager = new LoginManager(this);

        // GuideActivity stores first_install once the agreement box is checked, and
        // ProtocolDialog runs the same calls when the user agrees. Before that no SDK is started.
        if (AndroidKit.getBoolPreference("first_install", false)) {
            UmConfigureInit();
            initDeviceIdentifier();
            PolyvInit();
            initXGPush();
            configX5();
        }
    }

    @Override
    public void onTerminate() {
        mLoginManager.onDestroy();
        AndroidKit.onApplicationTerminate();
        super.onTerminate();
    }

    /**
     * Runs the task on the main thread after delay milliseconds.
     */
    public void execute_main(long delay, Runnable runnable) {
        mMainHandler.postDelayed(runnable, delay);
    }

    /**
     * Umeng: the statistics SDK first, then the WeChat platform the share SDK hands shares to.
     */
    public void UmConfigureInit() {
        UMConfigure.init(this, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
    }

    /**
     * Gives the device an identity: the uuid preference that the terminal login sends as
     * terminalNo. An id already stored is kept.
     */
    public void initDeviceIdentifier() {
        if (TextUtils.isEmpty(AndroidKit.getStringPreference(Tags.UUID, ""))) {
            AndroidKit.setPreference(Tags.UUID, UUID.randomUUID().toString());
        }
    }

    public void PolyvInit() {
        PolyvCloudManager.INSTANCE.init(this);
    }

    /**
     * Registers the device with the push service. Clicks come back through push.XGMessageReceiver.
     */
    public void initXGPush() {
        XGPushManager.registerPush(this);
    }

    /**
     * Starts loading the X5 core. Once its WebView can be built, one BridgeWebView is made ahead of
     * time for WebPools.
     */
    public void configX5() {
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                startService(new Intent(AppApplication.this, PreWebService.class));
            }
        });
    }

    /**
     * Called by LoginManager after each login result: the member id, or 0 when not logged in. The
     * push account follows the member; with no member the device stays registered anonymously.
     */
    @Override
    public void resetReceiver(int curMemberId) {
        if (!AndroidKit.getBoolPreference("first_install", false)) return;
        if (curMemberId > 0) {
            XGPushManager.bindAccount(this, String.valueOf(curMemberId));
        } else {
            // The member bound last is still stored under user_id, also after a restart.
            int boundId = AndroidKit.getIntPreference(Tags.USER_ID, 0);
            if (boundId > 0) {
                XGPushManager.delAccount(this, String.valueOf(boundId));
            }
            XGPushManager.registerPush(this);
        }
    }
}
