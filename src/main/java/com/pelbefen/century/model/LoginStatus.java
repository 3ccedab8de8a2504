/*
 * Carries a single immutable flag telling whether a login succeeded.
 */
package com.pelbefen.century.model;

public class LoginStatus {

    private boolean loginSuccess;

    public LoginStatus(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }
}
