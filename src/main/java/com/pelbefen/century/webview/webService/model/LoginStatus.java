/*
 * Holds whether a login succeeded; the flag is set in the constructor and has no setter.
 */
package com.pelbefen.century.webview.webService.model;

public class LoginStatus {

    private boolean loginSuccess;

    public LoginStatus(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }
}
