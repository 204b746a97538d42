package com.brareno.purchase.model;

import java.io.Serializable;

/**
 * Each constant carries the store type string returned by getName(), "inapp" or "subs".
 */
public enum PPProductType implements Serializable {
	/**
	 * 소비형 아이템
	 */
	CONSUMABLE("inapp"),

	/**
	 * 서브스크립션 아이템
	 */
	SUBSCRIPTION("subs");

	private final String name;

	PPProductType(final String name) {
		this.name = name;
	}

	/**
	 * 문자열을 반환한다.
	 *
	 * @return 문자열
	 */
	public String getName() { return name; }
}
