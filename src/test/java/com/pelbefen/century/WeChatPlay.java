package com.pelbefen.century;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: plays the WeChat app, which is not on this host, the way the SDK delivers its replies. */
public class WeChatPlay {

    /** Hands WeChat's reply to the app's entry activity of that name and starts it. */
    public static Activity reply(AppDriver app, BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.pelbefen.century";
        args.targetClassName = "com.pelbefen.century.wxapi." + entry;
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Activity activity = app.start(started("com.pelbefen.century.wxapi." + entry));
        app.settle(300);
        return activity;
    }

    /** WeChat's answer to the app's login request: the auth code (the account's open id here), handed to WXEntryActivity. */
    public static Activity authorize(AppDriver app, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        return reply(app, resp, "WXEntryActivity");
    }

    /** A new user whose WeChat has a phone (张三: member, 120 points, two coupons) logs in from the guide. */
    public static Activity login(AppDriver app) {
        return login(app, "wx-openid-zhangsan");
    }

    /** A new user's start: splash, guide with the agreement ticked, WeChat's login reply for this account; returns main. */
    public static Activity login(AppDriver app, String openId) {
        Activity guide = app.follow(app.launch(), 5000);
        app.settle(1000);
        ((CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        guide.findViewById(R.id.start_open).performClick();
        Activity login = app.follow(guide, 5000);
        authorize(app, openId);
        Activity main = app.follow(login, 5000);
        app.settle(1000);
        return main;
    }

    /** The next activity started of the given class, passing over the others started before it. */
    public static Intent started(String className) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(className)));
        return next;
    }
}
