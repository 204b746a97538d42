package com.brareno.member.api.model;

/**
 * The member's profile area: a district and a county in it (serial 0 when the district has none).
 */
public class MyArea {
	private long districtSrl;
	private String districtName;
	private long countySrl;
	private String countyName;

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
}
