package com.brareno.network.api.model;

/**
 * The page a list request asks for: from start, size items.
 */
public class PagingParam {

    public final long start;

    public final long size;

    public PagingParam(long start, long size) {
        this.start = start;
        this.size = size;
    }

    @Override
    public String toString() {
        return "PagingParam [start=" + start + ", size=" + size + "]";
    }
}
