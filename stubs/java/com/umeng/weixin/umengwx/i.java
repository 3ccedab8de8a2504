// Small working replacement for Umeng's bundled WeChat SDK class umengwx.i, which no registry serves:
// WeChat's reply to an authorisation (login) request, carrying the code (e).
package com.umeng.weixin.umengwx;

public class i extends b {

    /** The authorisation code. */
    public String e;

    public i(int errCode, String code) {
        super(1, errCode);
        this.e = code;
    }
}
