// Small working replacement for Umeng share's weixin.view.WXCallbackActivity, which no registry
// serves: the screen WeChat returns to (as <package>.wxapi.WXEntryActivity); it reads WeChat's reply
// from the Intent with the WeChat SDK, passes it to a(b) and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.weixin.umengwx.b;
import com.umeng.weixin.umengwx.i;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWeChatIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWeChatIntent(intent);
    }

    private void handleWeChatIntent(Intent intent) {
        boolean handled = WXAPIFactory.createWXAPI(this, PlatformConfig.getWeixinAppId(), false)
                .handleIntent(intent, this);
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            a(new i(resp.errCode, ((SendAuth.Resp) resp).code));
        } else {
            a(new b(resp.getType(), resp.errCode));
        }
    }

    /** Handles a reply from WeChat; share and other replies just close this screen. */
    protected void a(b resp) {
        finish();
    }
}
