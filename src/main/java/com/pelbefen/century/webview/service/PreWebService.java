/*
 * On each start command it creates a BridgeWebView over a MutableContextWrapper of the application
 * context, recycles it into WebPools and stops itself.
 */
package com.pelbefen.century.webview.service;

import android.app.Service;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.IBinder;

import com.pelbefen.century.webview.BridgeWebView;

public class PreWebService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BridgeWebView mBridgeWebView = new BridgeWebView(new MutableContextWrapper(getApplicationContext()));
        // If the pool already holds two views, recycle destroys this new one instead of keeping
        // it.
        WebPools.getInstance().recycle(mBridgeWebView);
        //销毁service
        System.out.println("TAG PreWebService ->  onHandleIntent  mBridgeWebView -->>"+mBridgeWebView);
        stopSelf();
        System.out.println("TAG PreWebService ->  onHandleIntent  create success!!");
        // START_NOT_STICKY tells the system not to restart the service after it is killed, since
        // it has already stopped itself.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
