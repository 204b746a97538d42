/*
 * Extends BasicMember with a member's account, profile, authentication, contact-recommendation and
 * settings data as a mutable bean. Each field has a plain getter and setter that store and return
 * the value as given, with no validation, defaults or copying. Fields are independent: setting one
 * never updates another, so callers that change related values, such as adultAuthYn and
 * adultAuthDt, must set each one themselves. toString reports the fields declared here for
 * logging.
 */
package com.brareno.member.api.model;

import com.google.gson.JsonObject;
import com.brareno.auth.request.api.model.Contact;
import com.brareno.network.api.model.YN;

import java.util.Date;
import java.util.Map;

/**
 * Primitive fields start at their language defaults: recentAppId is 0, and the four contact
 * booleans and sanction are false. Every object field, including all YN flags, starts null, so a
 * null YN means never set rather than N.
 */
public class Member extends BasicMember {
	private String email;				//이메일
	private YN isEmailAuth;				//이메일 인증 여부
	private int recentAppId;			//최근접속한 앱 아이디.
	private Date lastMsgDt;				//최종 메세지 수신일
	private YN adultAuthYn;				//성인 인증 여부
	private String recentAppTitle;		//최근접속한 앱 명.
	private Date recentLoginDt;			//최근 접속 시각
	private Date adultAuthDt;			//성인 인증 갱신 일.
	private String feeling;				//상태 메세지
	
	/**
	 * Holds a Gson JSON tree, so it can carry arbitrary keys without any change to this class.
	 */
	private JsonObject	extraInfos;		//확장 회원 정보
	private YN anonymousYn; 			//가입 시 Anonymous 계정 여부.
	/**
	 * Like friendAcceptCd and regPath, statusCd is a plain string whose allowed values are not
	 * checked anywhere in this class.
	 */
	private String statusCd;			//회원 상태
	private YN newMsgYn;				//읽지 않은 상호추천 존재 여부
	private Contact contact;			//친구추천에 입력한 전화번호
	
	private Date crtDt;					//생성일
	private Date updDt;					//변경일
	private String friendAcceptCd;		//친구 요청 수락/거절 설정 Yes/No.
	/**
	 * Values are typed Object, so readers must cast each entry to whatever type the writer stored.
	 */
	private Map<String, Object> options;//Member 옵션 값 전체.
	private String regPath;				//가입 경로
	/**
	 * These four flags are independent booleans; nothing here enforces any combination among them.
	 */
	private boolean contactRequirePhoneAuth; 			//친구 추천 시 입력한 전화번호 인증 필요 여부.
	private boolean contactRequireImport; 				//친구 추천 시 입력한 전화번호 중, 회원 여부 검색.
	private boolean contactFriendMapping; 				//친구 추천 시 입력한 전화번호 중, 회원 존재 시 친구 자동 추가.
	private boolean contactRequirePhoneAuthConfirm; 	//친구 추천 번호 중, 인증하지 않은 번호 대상으로 메시지 발송.
	
	/**
	 * pmangUsn, ci and snsUserSrl are stored exactly as given and never checked or normalized
	 * here.
	 */
	private String pmangUsn;
	private String ci;
	private String snsUserSrl;
	private boolean sanction;			//제재 여부
	private String profileImgUrlRaw;	//원본 프로필 이미지 URL
	/**
	 * publisher, language and countryCd are plain strings stored without any format or value
	 * check.
	 */
	private String publisher;
	private String language;
	private String countryCd;
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public YN getIsEmailAuth() {
		return isEmailAuth;
	}

	public void setIsEmailAuth(YN isEmailAuth) {
		this.isEmailAuth = isEmailAuth;
	}

	public int getRecentAppId() {
		return recentAppId;
	}

	public void setRecentAppId(int recentAppId) {
		this.recentAppId = recentAppId;
	}

	/**
	 * Returns the stored Date instance itself; because Date is mutable, changing the returned
	 * object changes this member's value too, and the same holds for every Date getter and setter
	 * here.
	 */
	public Date getLastMsgDt() {
		return lastMsgDt;
	}

	public void setLastMsgDt(Date lastMsgDt) {
		this.lastMsgDt = lastMsgDt;
	}

	public YN getAdultAuthYn() {
		return adultAuthYn;
	}

	public void setAdultAuthYn(YN adultAuthYn) {
		this.adultAuthYn = adultAuthYn;
	}

	public String getRecentAppTitle() {
		return recentAppTitle;
	}

	public void setRecentAppTitle(String recentAppTitle) {
		this.recentAppTitle = recentAppTitle;
	}

	public Date getRecentLoginDt() {
		return recentLoginDt;
	}

	public void setRecentLoginDt(Date recentLoginDt) {
		this.recentLoginDt = recentLoginDt;
	}

	public Date getAdultAuthDt() {
		return adultAuthDt;
	}

	public void setAdultAuthDt(Date adultAuthDt) {
		this.adultAuthDt = adultAuthDt;
	}

	public String getFeeling() {
		return feeling;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	/**
	 * Returns the same JsonObject that was set, so edits made through it change this member.
	 */
	public JsonObject getExtraInfos() {
		return extraInfos;
	}

	public void setExtraInfos(JsonObject extraInfos) {
		this.extraInfos = extraInfos;
	}

	public YN getAnonymousYn() {
		return anonymousYn;
	}

	public void setAnonymousYn(YN anonymousYn) {
		this.anonymousYn = anonymousYn;
	}

	public String getFriendAcceptCd() {
		return friendAcceptCd;
	}

	public void setFriendAcceptCd(String friendAcceptCd) {
		this.friendAcceptCd = friendAcceptCd;
	}

	public Map<String, Object> getOptions() {
		return options;
	}

	/**
	 * Stores the caller's map itself; later changes to that map show through getOptions.
	 */
	public void setOptions(Map<String, Object> options) {
		this.options = options;
	}

	public String getRegPath() {
		return regPath;
	}

	public void setRegPath(String regPath) {
		this.regPath = regPath;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public void setCrtDt(Date crtDt) {
		this.crtDt = crtDt;
	}

	public Date getUpdDt() {
		return updDt;
	}

	public void setUpdDt(Date updDt) {
		this.updDt = updDt;
	}

	public String getStatusCd() {
		return statusCd;
	}

	public void setStatusCd(String statusCd) {
		this.statusCd = statusCd;
	}

	public YN getNewMsgYn() {
		return newMsgYn;
	}

	public void setNewMsgYn(YN newMsgYn) {
		this.newMsgYn = newMsgYn;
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

	public void setContactRequirePhoneAuthConfirm( boolean contactRequirePhoneAuthConfirm) {
		this.contactRequirePhoneAuthConfirm = contactRequirePhoneAuthConfirm;
	}

	public Contact getContact() {
		return contact;
	}

	/**
	 * Stores the Contact reference as given; no copy is made, so later changes to that object are
	 * seen here.
	 */
	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getPmangUsn() {
		return pmangUsn;
	}

	public void setPmangUsn(String pmangUsn) {
		this.pmangUsn = pmangUsn;
	}

	
	public String getCi() {
		return ci;
	}

	public void setCi(String ci) {
		this.ci = ci;
	}

	public String getSnsUserSrl() {
		return snsUserSrl;
	}

	public void setSnsUserSrl(String snsUserSrl) {
		this.snsUserSrl = snsUserSrl;
	}

	
	public boolean isSanction() {
		return sanction;
	}

	public void setSanction(boolean sanction) {
		this.sanction = sanction;
	}

	public String getProfileImgUrlRaw() {
		return profileImgUrlRaw;
	}

	public void setProfileImgUrlRaw(String profileImgUrlRaw) {
		this.profileImgUrlRaw = profileImgUrlRaw;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountryCd() {
		return countryCd;
	}

	public void setCountryCd(String countryCd) {
		this.countryCd = countryCd;
	}

	/**
	 * Lists only the fields declared in Member; inherited BasicMember fields are left out because
	 * super.toString() is not called. String fields are single-quoted except pmangUsn, and
	 * contact, extraInfos and options print through their own toString.
	 */
	@Override
	public String toString() {
		return "Member{" +
				"email='" + email + '\'' +
				", isEmailAuth=" + isEmailAuth +
				", recentAppId=" + recentAppId +
				", lastMsgDt=" + lastMsgDt +
				", adultAuthYn=" + adultAuthYn +
				", recentAppTitle='" + recentAppTitle + '\'' +
				", recentLoginDt=" + recentLoginDt +
				", adultAuthDt=" + adultAuthDt +
				", feeling='" + feeling + '\'' +
				", extraInfos=" + extraInfos +
				", anonymousYn=" + anonymousYn +
				", friendAcceptCd='" + friendAcceptCd + '\'' +
				", options=" + options +
				", regPath='" + regPath + '\'' +
				", crtDt=" + crtDt +
				", updDt=" + updDt +
				", statusCd='" + statusCd + '\'' +
				", newMsgYn=" + newMsgYn +
				", contactRequirePhoneAuth=" + contactRequirePhoneAuth +
				", contactRequireImport=" + contactRequireImport +
				", contactFriendMapping=" + contactFriendMapping +
				", contactRequirePhoneAuthConfirm=" + contactRequirePhoneAuthConfirm +
				", contact=" + contact +
				", pmangUsn=" + pmangUsn +
				", ci='" + ci + '\'' +
				", snsUserSrl='" + snsUserSrl + '\'' +
				", sanction=" + sanction +
				", profileImgUrlRaw='" + profileImgUrlRaw + '\'' +
				", publisher='" + publisher + '\'' +
				", language='" + language + '\'' +
				", countryCd='" + countryCd + '\'' +
				'}';
	}

}
