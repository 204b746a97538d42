/*
 * Collects a member's basic profile, profile image and extra gender and location data in one
 * mutable bean with plain getters and setters. The long ids start at 0 and the strings and YN
 * flags start null, so 0 or null means unset. Nothing links an id to its matching name, so the
 * caller must set districtSrl with districtName, and countySrl with countyName.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class ProfileAll {
	//기본정보
	private long memberId;
	private String nickname;
	/**
	 * A YN object, so null means never set rather than N; the same holds for defaultImgYn.
	 */
	private YN defaultNicknameYn;
	
	//프로필사진
	private String profileImgUrl;
	private YN defaultImgYn;

	//추가정보
	private String gender;
	private long districtSrl;
	private String districtName;
	private long countySrl;
	private String countyName;
	
	
	public long getMemberId() {
		return memberId;
	}
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public YN getDefaultNicknameYn() {
		return defaultNicknameYn;
	}
	public void setDefaultNicknameYn(YN defaultNicknameYn) {
		this.defaultNicknameYn = defaultNicknameYn;
	}
	public String getProfileImgUrl() {
		return profileImgUrl;
	}
	public void setProfileImgUrl(String profileImgUrl) {
		this.profileImgUrl = profileImgUrl;
	}
	public YN getDefaultImgYn() {
		return defaultImgYn;
	}
	public void setDefaultImgYn(YN defaultImgYn) {
		this.defaultImgYn = defaultImgYn;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public long getDistrictSrl() {
		return districtSrl;
	}
	public void setDistrictSrl(long districtSrl) {
		this.districtSrl = districtSrl;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public long getCountySrl() {
		return countySrl;
	}
	public void setCountySrl(long countySrl) {
		this.countySrl = countySrl;
	}
	public String getCountyName() {
		return countyName;
	}
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
	/**
	 * Prints every field without quotes, so a null string and the text "null" look the same.
	 */
	@Override
	public String toString() {
		return "ProfileAll [memberId=" + memberId + ", nickname=" + nickname
				+ ", defaultNicknameYn=" + defaultNicknameYn
				+ ", profileImgUrl=" + profileImgUrl + ", defaultImgYn="
				+ defaultImgYn + ", gender=" + gender + ", districtSrl="
				+ districtSrl + ", districtName=" + districtName
				+ ", countySrl=" + countySrl + ", countyName=" + countyName
				+ "]";
	}
	
	
}
