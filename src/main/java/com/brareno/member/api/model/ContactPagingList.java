/*
 * Wraps a single PagingList in the morelist field, which the block dialog reads when it loads the
 * next page of friends.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.PagingList;

/**
 * 전화번호부 친구 정보 페이징 리스트
 * 
 */
public class ContactPagingList<T> {
	PagingList<T> morelist;

	public PagingList<T> getMorelist() {
		return morelist;
	}

	public void setMorelist(PagingList morelist) {
		this.morelist = morelist;
	}

	@Override
	public String toString() {
		return "ContactPagingList [morelist=" + morelist + "]";
	}

}
