package com.brareno.member.api.model;

/**
 * One district or county of the profile area list (/members/profile/geo/list).
 */
public class AreaItem {
	private long srl;
	private String name;

	public long getSrl() {
		return srl;
	}
	public String getName() {
		return name;
	}
}
