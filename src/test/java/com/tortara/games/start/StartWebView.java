package com.tortara.games.start;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import standin.pp.PPStandIns;

/**
 * The WebView's part in the start (README "Start"). Robolectric's WebView fetches nothing; a page
 * the app loads from a stand-in (an address in {@link #standIns}) is fetched here, as the WebView
 * would, once the main looper runs: a {@code loadUrl} with its headers, a {@code postUrl} with its
 * body (a form). A redirect is handed to the WebViewClient as a navigation
 * ({@code shouldOverrideUrlLoading}, a redirect); where the client lets it load, one to a stand-in
 * is followed and one to another scheme fails as the WebView fails it (unknown scheme). The
 * client then hears the page start, its address enter the history and the page finish
 * ({@code onReceivedHttpError} first for an error status, {@code onReceivedError} where the page
 * cannot load), and the page's text is printed ({@code page <url> …}, a link's target after its
 * text). Other addresses are left to Robolectric's WebView, which loads nothing.
 */
@Implements(WebView.class)
public class StartWebView extends ShadowWebView {
    /** host:port of the stand-ins whose pages are fetched (the PP and ad API stand-ins, on 127.0.0.1). */
    static final Set<String> standIns = ConcurrentHashMap.newKeySet();
    private static final int MAX_REDIRECTS = 10;

    @RealObject private WebView web;
    /** Counts the navigations: a load that a newer one replaced before it ran is dropped. */
    private int navigations;

    /** Whether the start fetches that address: http(s) on a stand-in's host and port. */
    static boolean fetches(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        return (scheme.equals("http") || scheme.equals("https")) && uri.getHost() != null
                && standIns.contains(uri.getHost() + ":" + (uri.getPort() >= 0 ? uri.getPort() : scheme.equals("https") ? 443 : 80));
    }

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (fetches(url)) navigate("GET", url, headers == null ? Collections.emptyMap() : headers, null);
    }

    /** Robolectric's WebView drops a post; here it is a load of that address with its body. */
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        super.loadUrl(url, null);
        if (fetches(url)) navigate("POST", url, Collections.emptyMap(), postData);
    }

    private void navigate(String method, String url, Map<String, String> headers, byte[] body) {
        int navigation = ++navigations;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (navigation == navigations && !wasDestroyCalled()) load(method, url, headers, body, 0);
        });
    }

    /** Fetches the page from the stand-in on the main thread (the looper's turn stands for the WebView's own thread). */
    private void load(String method, String url, Map<String, String> headers, byte[] body, int redirects) {
        WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create(url.replace(" ", "%20")).toURL().openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            String agent = web.getSettings().getUserAgentString();
            if (agent != null) connection.setRequestProperty("User-Agent", agent);
            headers.forEach(connection::setRequestProperty);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (status >= 300 && status < 400 && location != null) {
                String target = URI.create(url).resolve(location).toString();
                System.out.println("page " + url + " redirects to " + target);
                if (client.shouldOverrideUrlLoading(web, PPStandIns.request(target, "GET", true))) return; // the app took the navigation
                if (fetches(target) && redirects < MAX_REDIRECTS) {
                    super.loadUrl(target, null);
                    load("GET", target, Collections.emptyMap(), null, redirects + 1);
                } else {
                    failed(client, target, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
                }
                return;
            }
            byte[] page = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream(), connection.getContentEncoding());
            String type = connection.getContentType() == null ? "text/html" : connection.getContentType();
            Charset charset = charset(type);
            System.out.println("page " + url + (status == 200 ? "" : " (HTTP " + status + ")") + ": " + text(type, page, charset));
            client.onPageStarted(web, url, null);
            if (status >= 400) {
                Map<String, String> answered = new LinkedHashMap<>();
                connection.getHeaderFields().forEach((name, values) -> {
                    if (name != null) answered.put(name, String.join(",", values));
                });
                String reason = connection.getResponseMessage() == null || connection.getResponseMessage().isEmpty() ? "Error" : connection.getResponseMessage();
                client.onReceivedHttpError(web, PPStandIns.request(url, method, false), new WebResourceResponse(type.split(";")[0].trim(), charset.name(), status, reason, answered, new ByteArrayInputStream(page)));
            }
            client.doUpdateVisitedHistory(web, url, false);
            client.onPageFinished(web, url);
        } catch (IOException | IllegalArgumentException e) {
            failed(client, url, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED (" + e + ")");
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The page cannot load: the client hears the error on its error page. */
    private void failed(WebViewClient client, String url, int code, String description) {
        System.out.println("page " + url + " fails: " + description);
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, PPStandIns.request(url, "GET", false), new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return description; }
        });
        client.onPageFinished(web, url);
    }

    private static byte[] read(InputStream in, String encoding) throws IOException {
        if (in == null) return new byte[0];
        try (InputStream body = "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(in) : in) {
            return body.readAllBytes();
        }
    }

    private static Charset charset(String type) {
        Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(type);
        try {
            return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** What the user reads on the page: its text, a link as its text and its target in brackets (an image by its type and size). */
    static String text(String type, byte[] page, Charset charset) {
        if (type.startsWith("image/")) return "[" + type + ", " + page.length + " bytes]";
        String s = new String(page, charset);
        if (type.contains("html")) {
            s = s.replaceAll("(?is)<(script|style|head)\\b.*?</\\1\\s*>", " ")
                    .replaceAll("(?is)<a\\b[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a\\s*>", "$2 [$1]")
                    .replaceAll("(?s)<[^>]*>", " ")
                    .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        }
        s = s.replaceAll("\\s+", " ").trim();
        return s.length() > 500 ? s.substring(0, 500) + "…" : s;
    }
}
