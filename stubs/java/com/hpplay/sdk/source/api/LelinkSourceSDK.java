// Stand-in for the hpplay screen casting SDK's api.LelinkSourceSDK, which no registry serves: a
// device search that finds no cast receivers and says so through the easy-cast listener.
package com.hpplay.sdk.source.api;

import android.content.Context;
import android.view.ViewGroup;

import com.hpplay.sdk.source.easycast.IEasyCastListener;

public class LelinkSourceSDK {

    /** The error code onCastError gets when the search finds no receiver. */
    public static final int ERROR_NO_DEVICE = -1;

    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private IEasyCastListener easyCastListener;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    /** Returns 0: easy-cast is supported. */
    public int setEasyCastListener(IEasyCastListener listener) {
        easyCastListener = listener;
        return 0;
    }

    public LelinkSourceSDK setSdkInitInfo(Context context, String appId, String appSecret) {
        return this;
    }

    /** Searches for receivers to cast to; none is found, which the listener hears as an error. */
    public void easyPush(ViewGroup container) {
        if (easyCastListener != null) {
            easyCastListener.onCastError(null, null, ERROR_NO_DEVICE, 0);
            easyCastListener.onDismiss();
        }
    }

    public void stopPlay() {
    }

    /** No browse UI is ever shown. */
    public boolean isBrowseShowing() {
        return false;
    }

    public void dismissBrowserUI() {
    }
}
