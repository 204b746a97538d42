/*
 * Lists four outcomes of an attribute duplicate check: AVAILABLE, DUPLICATE, INVALID, NGWORD.
 */
package com.brareno.member.api.model;

public enum MemberAttirbuteDupCheckResult {
	AVAILABLE, DUPLICATE, INVALID, NGWORD
}
