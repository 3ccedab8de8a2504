// Small working replacement for XG push's XGIOperateCallback, which no registry serves: the answer
// to registerPush (data is the device token).
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
