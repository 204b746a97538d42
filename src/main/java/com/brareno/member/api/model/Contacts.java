/*
 * Pairs one ContactsItemSelf with a list of ContactsItem entries; @Expose marks both fields for
 * Gson reading and writing, and both start null.
 */
package com.brareno.member.api.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Contacts {
    @Expose(deserialize = true, serialize = true)
	public ContactsItemSelf my = null;
    @Expose(deserialize = true, serialize = true)
	public List<ContactsItem> friend = null;
    
	public String toString() {
		return "Contacts{" +
			"my=" + my +
			", friend=" + friend +
			'}';
	}
}
