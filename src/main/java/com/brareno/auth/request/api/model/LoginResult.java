/*
 * Serializable holder for a login response: the access token and member that
 * PPAuthImpl.setLoginResult stores, along with flags and nested objects about adult checks,
 * contacts, certification, profile and registration state. Fields are plain values with no checks
 * of their own, and any boolean never set reads as false.
 */
package com.brareno.auth.request.api.model;

import com.brareno.member.api.model.Member;

import java.io.Serializable;

public class LoginResult implements Serializable {

    /**
     * PPAuthImpl.setLoginResult copies this into its own token field and the cache; a null value
     * leaves isLogin false.
     */
    private String accessToken;

    /**
     * Handed to PPAuthImpl.setLoginMember, which records last-login data only for a non-anonymous
     * member.
     */
    private Member member;

    private boolean requireAdultAuth;

    private boolean expireAdultAuth;

    private String currentAppTitle;

    private String currentAppPublisher;

    private String currentAppExternLogin;

    private boolean contactRequirePhoneAuth;

    private boolean contactRequireImport;

    private boolean contactFriendMapping;

    private boolean contactRequirePhoneAuthConfirm;

    private Contact contact;

    private PersonCert personCert;

    private boolean externUnregister;

    private boolean requireProfileUpdate;

    private boolean newbie;

    private String provider;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * No validation here; PPAuthImpl treats a null value as having no token.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Member getMember() {
        return member;
    }

    /**
     * Changing the member after setLoginResult has run does not reach PPAuthImpl, which keeps the
     * member it copied until the next setLoginResult call.
     */
    public void setMember(Member member) {
        this.member = member;
    }

    public boolean isRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public boolean isExpireAdultAuth() {
        return expireAdultAuth;
    }

    public void setExpireAdultAuth(boolean expireAdultAuth) {
        this.expireAdultAuth = expireAdultAuth;
    }

    public String getCurrentAppTitle() {
        return currentAppTitle;
    }

    public void setCurrentAppTitle(String currentAppTitle) {
        this.currentAppTitle = currentAppTitle;
    }

    public String getCurrentAppPublisher() {
        return currentAppPublisher;
    }

    public void setCurrentAppPublisher(String currentAppPublisher) {
        this.currentAppPublisher = currentAppPublisher;
    }

    public String getCurrentAppExternLogin() {
        return currentAppExternLogin;
    }

    public void setCurrentAppExternLogin(String currentAppExternLogin) {
        this.currentAppExternLogin = currentAppExternLogin;
    }

    public boolean isContactRequirePhoneAuth() {
        return contactRequirePhoneAuth;
    }

    public void setContactRequirePhoneAuth(boolean contactRequirePhoneAuth) {
        this.contactRequirePhoneAuth = contactRequirePhoneAuth;
    }

    public boolean isContactRequireImport() {
        return contactRequireImport;
    }

    public void setContactRequireImport(boolean contactRequireImport) {
        this.contactRequireImport = contactRequireImport;
    }

    public boolean isContactFriendMapping() {
        return contactFriendMapping;
    }

    public void setContactFriendMapping(boolean contactFriendMapping) {
        this.contactFriendMapping = contactFriendMapping;
    }

    public boolean isContactRequirePhoneAuthConfirm() {
        return contactRequirePhoneAuthConfirm;
    }

    public void setContactRequirePhoneAuthConfirm(boolean contactRequirePhoneAuthConfirm) {
        this.contactRequirePhoneAuthConfirm = contactRequirePhoneAuthConfirm;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public PersonCert getPersonCert() {
        return personCert;
    }

    public void setPersonCert(PersonCert personCert) {
        this.personCert = personCert;
    }

    public boolean isExternUnregister() {
        return externUnregister;
    }

    public void setExternUnregister(boolean externUnregister) {
        this.externUnregister = externUnregister;
    }

    public boolean isRequireProfileUpdate() {
        return requireProfileUpdate;
    }

    public void setRequireProfileUpdate(boolean requireProfileUpdate) {
        this.requireProfileUpdate = requireProfileUpdate;
    }

    public boolean isNewbie() {
        return newbie;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Lists the fields in one line, quoting string values and using the nested member, contact and
     * personCert objects' own toString output.
     */
    @Override
    public String toString() {
        return "LoginResult{" + "accessToken='" + accessToken + '\'' + ", member=" + member + ", requireAdultAuth=" + requireAdultAuth + ", expireAdultAuth="
                + expireAdultAuth + ", currentAppTitle='" + currentAppTitle + '\'' + ", currentAppPublisher='" + currentAppPublisher + '\''
                + ", currentAppExternLogin='" + currentAppExternLogin + '\'' + ", contactRequirePhoneAuth=" + contactRequirePhoneAuth
                + ", contactRequireImport=" + contactRequireImport + ", contactFriendMapping=" + contactFriendMapping + ", contactRequirePhoneAuthConfirm="
                + contactRequirePhoneAuthConfirm + ", contact=" + contact + ", personCert=" + personCert + ", externUnregister=" + externUnregister
                + ", requireProfileUpdate=" + requireProfileUpdate + ", provider='" + provider + '\'' + '}';
    }
}
