// Small working replacement for XG push's XGPushRegisterResult, which no registry serves: the device
// token a registration produced.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
