/*
 * Holds one phone-book friend as plain mutable fields with getters and setters. The block dialog
 * and its adapter read the nickname, image URL and status code, and the dialog rewrites statusCd
 * after a block change.
 */
package com.brareno.member.api.model;

/**
 * 
 * 전화번호부 친구 정보
 * 
 */
public class ContactFriend {
	private long memberId;
	private String nickname;
	private String profileImgUrl;
	/**
	 * Status code compared against "BLIND" by the dialog and adapter; the dialog sets it to
	 * "BLIND" or "OK" after a successful toggle.
	 */
	private String statusCd;
	
	public long getMemberId() {
		return memberId;
	}
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	public String getProfileImgUrl() {
		return profileImgUrl;
	}
	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}
	public String getStatusCd() {
		return statusCd;
	}
	public void setStatusCd(String statusCd) {
		this.statusCd = statusCd;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	@Override
	public String toString() {
		return "ContactFriend [memberId=" + memberId + ", profileImgUrl=" + profileImgUrl + ", statusCd="
				+ statusCd + ", nickname=" + nickname + "]";
	}
	
}
