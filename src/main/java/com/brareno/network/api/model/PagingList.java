/*
 * Holds one page of a list answer together with its offsets, and computes the request for the
 * following page.
 */
package com.brareno.network.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagingList<T> {

	private List<T> list = null;
	private long start = 0;
	private long next = 0;
	private long total = 0;
	/**
	 * Read from the JSON key "more".
	 */
	@SerializedName("more")
	private boolean hasMore = false;

	public List<T> getList() {
		return list;
	}

	public long getStart() {
		return start;
	}

	public long getNext() {
		return next;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	@Override
	public String toString() {
		return "PagingList [list=" + list + ", start=" + start + ", next="
				+ next + ", total=" + total + ", hasMore=" + hasMore + "]";
	}

	public PagingParam nextPageParam() {
		// The next page starts at next and keeps this page's size: start 0 and next 20 give new
		// PagingParam(20, 20). When there are no more pages, the method returns null.
		if (hasMore) {
			return new PagingParam(next, next - start);
		}
		return null;
	}
}
