// Stand-in for the Polyv live SDK class PolyvResponseExcutor (not served by any registry): runs a request and hands its result to the callback on the main thread.
package com.easefun.polyv.foundationsdk.net;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class PolyvResponseExcutor {

    private PolyvResponseExcutor() {
    }

    public static <T> Disposable excuteUndefinData(Observable<T> observable, final PolyvrResponseCallback<T> callback) {
        return observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) {
                        callback.onSuccess(t);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        callback.onError(throwable);
                    }
                });
    }
}
