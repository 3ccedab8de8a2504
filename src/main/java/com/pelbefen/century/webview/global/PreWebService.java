/*
 * A started service that builds one BridgeWebView on a MutableContextWrapper of the application
 * context, hands it to the WebPools pool and then stops itself.
 */
package com.pelbefen.century.webview.global;

import android.app.Service;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.IBinder;

import com.pelbefen.century.webview.BridgeWebView;
import com.pelbefen.century.webview.service.WebPools;

public class PreWebService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The wrapper is needed because WebPools.acquireWebView casts the view's context to
        // MutableContextWrapper to swap in the caller's context.
        BridgeWebView toPreload = new BridgeWebView(new MutableContextWrapper(getApplicationContext()));
        WebPools.getInstance().recycle(toPreload);
        stopSelf();
        System.out.println("TAG PreWebService ->  onHandleIntent  create success!!");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
