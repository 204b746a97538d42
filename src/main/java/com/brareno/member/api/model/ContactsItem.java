package com.brareno.member.api.model;

import com.google.gson.annotations.Expose;

/**
 * One entry of the device's address book, as exported for friend recommendations.
 */
public class ContactsItem {
	@Expose(deserialize = true, serialize = true)
	public String contactId;

	@Expose(deserialize = true, serialize = true)
	public String number;

	@Expose(deserialize = true, serialize = true)
	public String firstName;

	@Expose(deserialize = true, serialize = true)
	public String lastName;

	@Expose(deserialize = true, serialize = true)
	public String email;

	public ContactsItem(String contactId, String number, String firstName, String lastName) {
		this.contactId = contactId;
		this.number = number;
		this.firstName = firstName;
		this.lastName = lastName;
	}
}
