// Stand-in for the Polyv live SDK class PolyvrResponseCallback (not served by any registry): receives the result of a request run by PolyvResponseExcutor.
package com.easefun.polyv.foundationsdk.net;

public abstract class PolyvrResponseCallback<T> {

    public abstract void onSuccess(T t);

    public void onFailure(PolyvResponseBean<T> responseBean) {
    }

    public void onError(Throwable e) {
    }
}
