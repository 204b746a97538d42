package com.brareno.member.model;

/**
 * How a login goes on: with the external platform's session, with the PP account's saved token, or
 * through the PP login screen.
 */
public enum LoginMethod {
    EXTERN_AUTO_LOGIN,
    PMANG_AUTO_LOGIN,
    PMANG_MANUAL_LOGIN
}
