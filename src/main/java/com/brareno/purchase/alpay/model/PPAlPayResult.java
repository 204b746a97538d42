/*
 * Generic response wrapper pairing a result code with a typed value, filled by Gson.
 */
package com.brareno.purchase.alpay.model;

public class PPAlPayResult<T> {
	private String code;
	private T value;

	public String getCode() {
		return code;
	}

	public T getValue() {
		return value;
	}
}
