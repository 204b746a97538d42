package com.fendabex.adiscope.util.nrest;

import java.net.HttpURLConnection;

/** Changes a connection (headers) just before it is sent. */
public interface ConnectionInterceptor {
    void intercept(HttpURLConnection connection);
}
