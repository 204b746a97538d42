package com.fendabex.adiscope.core.device;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

/** Tells a failure of the network (no route, no answer, refused) from other failures. */
public class NetworkErrorChecker {
    public static final NetworkErrorChecker INSTANCE = new NetworkErrorChecker();
    public static final NetworkErrorChecker Companion = INSTANCE;

    private NetworkErrorChecker() {
    }

    /** The failure or one of its causes is a network one: unknown host, socket error or time-out. */
    public boolean isNetworkError(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof UnknownHostException || c instanceof SocketException
                    || c instanceof InterruptedIOException) {
                return true;
            }
        }
        return false;
    }

    /** The server refused the connection: nothing listens there. */
    public boolean isServerNotStarted(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof ConnectException) {
                return true;
            }
        }
        return false;
    }

    /** The same checks as static calls. */
    public static final class NetworkErrorMatcher {
        private NetworkErrorMatcher() {
        }

        public static boolean isNetworkError(Throwable t) {
            return INSTANCE.isNetworkError(t);
        }

        public static boolean matches(Throwable t) {
            return INSTANCE.isNetworkError(t);
        }
    }
}
