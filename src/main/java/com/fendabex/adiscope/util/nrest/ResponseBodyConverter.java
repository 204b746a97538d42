package com.fendabex.adiscope.util.nrest;

/** Turns a successful response's text into the response type. */
public interface ResponseBodyConverter {
    Object convert(Class<?> type, String body);
}
