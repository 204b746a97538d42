package com.brareno.member.api.model;

/**
 * 회원 요소
 */
public enum MemberAttribute {
	/**
	 * 이메일
	 */
	EMAIL,
	/**
	 * 닉네임
	 */
	NICKNAME,
	/**
	 * 상태메시지
	 */
	FEELING,
	/**
	 * 패스워드
	 */
	PASSWORD
}
