/*
 * Extends a contact entry with a country code: the first constructor argument, ioc, becomes
 * countryIso, and the other four arguments pass to the superclass constructor.
 */
package com.brareno.member.api.model;

import com.google.gson.annotations.Expose;

public class ContactsItemSelf extends ContactsItem {
	/**
	 * 내 국가 코드 (iso 3166) 
	 */
    @Expose(deserialize = true, serialize = true)
	public String countryIso;
    
	public ContactsItemSelf(String ioc, String contactId, String number, String firstName, String lastName) {
		super(contactId, number, firstName, lastName);
		countryIso = ioc;
	}

	/**
	 * Prints the inherited fields directly; contactId is unquoted while the strings are
	 * single-quoted, and any null field appears as null.
	 */
	public String toString() {
		return "ContactsItemSelf{" +
			"contactId=" + contactId +
			", countryIso='" + countryIso + '\'' +
			", number='" + number + '\'' +
			", firstName='" + firstName + '\'' +
			", lastName='" + lastName + '\'' +
			", email='" + email + '\'' +
			'}';
	}
}
