package com.brareno.member.api.model;

import java.io.Serializable;

/**
 * What every member answer carries: the id and the nickname.
 */
public class BasicMember implements Serializable {

    private long memberId;

    private String nickname;

    private String profileImgUrl;

    public long getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }
}
