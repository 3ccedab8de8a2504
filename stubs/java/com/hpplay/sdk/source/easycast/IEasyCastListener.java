// Stand-in for the hpplay screen casting SDK's easycast.IEasyCastListener, which no registry serves:
// the events of one easy-cast session.
package com.hpplay.sdk.source.easycast;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.easycast.bean.EasyCastBean;

public interface IEasyCastListener {
    EasyCastBean onCast(LelinkServiceInfo info);

    void onCastError(LelinkServiceInfo info, EasyCastBean bean, int errorCode, int extraCode);

    void onCastLoading(LelinkServiceInfo info, EasyCastBean bean);

    void onCastPause(LelinkServiceInfo info, EasyCastBean bean);

    void onCastStart(LelinkServiceInfo info, EasyCastBean bean);

    void onCastCompletion(LelinkServiceInfo info, EasyCastBean bean);

    void onCastPositionUpdate(LelinkServiceInfo info, EasyCastBean bean, long position, long duration);

    void onCastStop(LelinkServiceInfo info, EasyCastBean bean);

    void onDismiss();
}
