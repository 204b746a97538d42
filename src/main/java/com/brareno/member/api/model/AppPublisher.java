/*
 * Holds publisher details for an app as eight independent string properties, each with a plain
 * getter and setter and no validation, copying or defaults. Every field stays null until its
 * setter runs, so callers that render these values must handle null themselves; nothing ties one
 * field to another, so setters may be called in any order.
 */
package com.brareno.member.api.model;

/**
 * Mutable and unsynchronized, so an instance filled on one thread should be fully set before it is
 * shared.
 */
public class AppPublisher {
	private String representativeName;
	private String companyName;
	private String companyAddress;
	private String companyNo;
	private String companyInfoLinkUrl;
	private String copyRight;
	private String presentString;
	private String companyInfoLinkString;

	public void setRepresentativeName(String representativeName) {
		this.representativeName = representativeName;
	}

	public String getRepresentativeName() {
		return representativeName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyNo(String companyNo) {
		this.companyNo = companyNo;
	}

	public String getCompanyNo() {
		return companyNo;
	}

	public void setCompanyInfoLinkUrl(String companyInfoLinkUrl) {
		this.companyInfoLinkUrl = companyInfoLinkUrl;
	}

	public String getCompanyInfoLinkUrl() {
		return companyInfoLinkUrl;
	}

	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public void setPresentString(String presentString) {
		this.presentString = presentString;
	}

	public String getPresentString() {
		return presentString;
	}

	public String getCompanyInfoLinkString() {
		return companyInfoLinkString;
	}

	public void setCompanyInfoLinkString(String companyInfoLinkString) {
		this.companyInfoLinkString = companyInfoLinkString;
	}

}
