/*
 * Store identifiers; TSTORE21 and TSTORE16 both give "TSTORE" as parameter name.
 */
package com.brareno.purchase.model;

public enum PPStore {
	GOOGLEPLAY,
	TSTORE21,
	TSTORE16,
	ALPAY,
	GALAXY;

	public String toParameterName() {
		if (this == TSTORE21 || this == TSTORE16) {
			return "TSTORE";
		} else {
			return name();
		}
	}
}
