// Stand-in for the Polyv live SDK class PolyvLoginManager (not served by any registry): answers the playback type locally (no network): every video is a normal live playback.
package com.easefun.polyv.businesssdk.service;

import com.easefun.polyv.businesssdk.model.video.PolyvPlayBackVO;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class PolyvLoginManager {

    private PolyvLoginManager() {
    }

    public static Disposable getPlayBackType(String vid, PolyvrResponseCallback<PolyvPlayBackVO> callback) {
        return PolyvResponseExcutor.excuteUndefinData(Observable.just(new PolyvPlayBackVO(0)), callback);
    }
}
