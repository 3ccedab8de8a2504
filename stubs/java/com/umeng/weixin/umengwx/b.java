// Small working replacement for Umeng's bundled WeChat SDK class umengwx.b, which no registry
// serves: a reply from WeChat, with its error code (a) and its type (a()); names as the project uses
// them.
package com.umeng.weixin.umengwx;

public class b {

    /** WeChat's error code: 0 success, -2 cancelled, -4 denied. */
    public int a;

    private final int type;

    public b(int type, int errCode) {
        this.type = type;
        this.a = errCode;
    }

    /** The reply type; 1 is an authorisation (login) reply. */
    public int a() {
        return type;
    }
}
