package standin.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.nio.charset.StandardCharsets;

/**
 * Android's URL connection, where the JDK's differs under Robolectric: Android's HttpURLConnection
 * (OkHttp's) percent-encodes what may not stand raw in a request's address (a space, quotes, angle
 * brackets, a control or non-ASCII character as its UTF-8 bytes, a lone '%'), while the JDK's sends
 * it as it is, and a server ends the address at a raw space. The JDK asks this provider (named in
 * META-INF/services, found through the system class loader) once for all of the JVM, so its http and
 * https handlers serve the start and every test, in every Robolectric sandbox: each encodes the address
 * as Android's does, then opens the JDK's own connection to it. The JDK's handlers are in a package
 * that java.base does not export; surefire's argLine exports it (pom.xml), and without that the
 * provider stands back and the JDK's handlers are used as they are.
 */
public class AndroidUrls extends URLStreamHandlerProvider {
    /** What Android's OkHttp encodes in a path segment and in the query, besides control, non-ASCII and '%' not starting an escape. */
    private static final String PATH = " \"<>^`{}|\\";
    private static final String QUERY = " \"'<>";

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) return null;
        try {
            URLStreamHandler jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol." + protocol + ".Handler").getDeclaredConstructor().newInstance();
            return new Encoding(jdk, protocol.equals("http") ? 80 : 443);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null; // not exported to us: the JDK's handler
        }
    }

    /** The address as Android sends it: path and query percent-encoded (the fragment is never sent). */
    private static String encode(URL url) {
        return url.getProtocol() + "://" + url.getAuthority() + encode(url.getPath(), PATH)
                + (url.getQuery() == null ? "" : "?" + encode(url.getQuery(), QUERY)) + (url.getRef() == null ? "" : "#" + url.getRef());
    }

    private static String encode(String s, String set) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            boolean escape = c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) && hex(s.charAt(i + 2));
            if (!escape && (c < 0x20 || c >= 0x7f || c == '%' || set.indexOf(c) >= 0)) {
                for (byte b : new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8)) out.append(String.format("%%%02X", b & 0xff));
            } else {
                out.appendCodePoint(c);
            }
            i += Character.charCount(c);
        }
        return out.toString();
    }

    private static boolean hex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static final class Encoding extends URLStreamHandler {
        private final URLStreamHandler jdk;
        private final int port;

        Encoding(URLStreamHandler jdk, int port) {
            this.jdk = jdk;
            this.port = port;
        }

        private URL android(URL url) throws MalformedURLException {
            return new URL(null, encode(url), jdk);
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return android(url).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return android(url).openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return port;
        }
    }
}
