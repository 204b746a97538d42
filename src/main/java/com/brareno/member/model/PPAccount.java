package com.brareno.member.model;

import com.brareno.auth.request.api.model.LoginResult;

import java.io.Serializable;

/**
 * What an account screen or flow leaves behind: nothing changed, the account was logged out (or
 * unregistered), or a new login took its place.
 */
public class PPAccount implements Serializable {

    private boolean logout;

    private LoginResult loginResult;

    public PPAccount() {
    }

    public PPAccount(boolean logout) {
        this.logout = logout;
    }

    public PPAccount(LoginResult loginResult) {
        this.loginResult = loginResult;
    }
}
