/*
 * Wraps one HttpURLConnection per request. create opens it for the Uri and, for https, installs a
 * TLS socket factory and the hostname verifier. configure, setHeader and either writePostParam or
 * writeMultiPart then prepare the request, connect records the status, and readResponse returns
 * the body as text. mUrlConnection and mResponseCode are shared instance state, so create must run
 * before the other request methods and connect before readResponse. disconnect closes the
 * connection and puts the status back to -1, so a later readResponse throws until a new create and
 * connect.
 */
package com.brareno.network.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.multipart.PPMultipartRequestEntity;
import com.brareno.network.multipart.PPPart;
import com.brareno.network.util.PPUriUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PPHttpClient {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPHttpClient.class);

    /**
     * Both timeouts are in milliseconds: 5000 ms to connect and 10000 ms to read. configure
     * applies them.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 10000;
    private static final String CONTENT_LENGTH = "Content-Length";

    /**
     * The array is built once at class load and shared by every instance, so all https connections
     * use the same trust manager.
     */
    private static final TrustManager[] SIMPLE_TRUST_MANAGERS = new TrustManager[]{new PPX509TrustManager(null)};
    /**
     * Despite its name this verifier does check. The host must contain "brareno" or ".pp"
     * anywhere in its name, and it must also pass the platform's default hostname check against
     * the certificate.
     */
    private static final HostnameVerifier DO_NOT_VERIFY =
            (hostname, session) -> {
                //허용할 Hostname 규칙 명시 (brareno or .pp), 인증서의 Hostname 일치 여부도 검증
                return (hostname.contains("brareno") || hostname.contains(".pp"))
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            };

    /**
     * Stays null until create runs. Every method except disconnect and getResponseCode
     * dereferences it without a check.
     */
    private HttpURLConnection mUrlConnection = null;
    /**
     * -1 means no status has been recorded yet, and readResponse treats it as a failure.
     */
    private int mResponseCode = -1;

    public void create(Uri url) throws IOException, GeneralSecurityException {
        if ("https".equalsIgnoreCase(url.getScheme())) {
            // openConnection on an https URL returns an HttpsURLConnection, which is why this cast
            // and the later ones hold.
            mUrlConnection = (HttpsURLConnection) (new URL(url.toString()).openConnection());

            //TLS 보안 정책 적용을 위한 SSLSocketFactory 생성
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered. Server trust comes
            // only from SIMPLE_TRUST_MANAGERS.
            sslContext.init(null, SIMPLE_TRUST_MANAGERS, new SecureRandom());

            //SSLSocketFactory를 적용
            ((HttpsURLConnection) mUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());

            //Hostname을 검증하기 위한 HostnameVerifier를 적용
            ((HttpsURLConnection) mUrlConnection).setHostnameVerifier(DO_NOT_VERIFY);
        } else {
            mUrlConnection = (HttpURLConnection) (new URL(url.toString()).openConnection());
        }
    }

    public void configure(final String httpMethod) throws IOException {
        mUrlConnection.setRequestMethod(httpMethod);

        mUrlConnection.setDoInput(true);

        mUrlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        mUrlConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);

        // Redirects are not followed, so a 3xx status reaches connect as is. Because 3xx is below
        // 400, readResponse reads its body instead of throwing.
        mUrlConnection.setInstanceFollowRedirects(false);
        mUrlConnection.setRequestProperty("Connection", "keep-alive"); // recycling connections
    }

    public void setHeader(final Map<String, Object> fields) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            // A header with a null value is skipped and never sent. setRequestProperty replaces
            // any earlier value for the same key.
            if (field.getValue() == null) {
                continue;
            }

            mUrlConnection.setRequestProperty(field.getKey(), field.getValue().toString());
        }
    }

    public void writePostParam(final Map<String, Object> params) throws IOException {
        // Preset to "0" so that an empty map still declares a zero-length body. It is overwritten
        // below when there is a body.
        mUrlConnection.setRequestProperty(CONTENT_LENGTH, "0");
        mUrlConnection.setDoOutput(true);

        if (params.isEmpty()) {
            return;
        }

        String paramBody = PPUriUtil.appendUrlParam(params);
        int bodyLength = paramBody.length();
        if (bodyLength > 0) {
            // Fixed-length streaming mode must be set before getOutputStream is called below, or
            // HttpURLConnection rejects it.
            mUrlConnection.setFixedLengthStreamingMode(bodyLength);
            mUrlConnection.setRequestProperty(CONTENT_LENGTH, String.valueOf(bodyLength));
        }

        if (!TextUtils.isEmpty(paramBody)) {
            mUrlConnection.getOutputStream().write(paramBody.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void writeMultiPart(final Set<PPPart> partSet) throws IOException {
        mUrlConnection.setRequestProperty(CONTENT_LENGTH, "0");
        mUrlConnection.setDoOutput(true);

        PPMultipartRequestEntity requestEntity = new PPMultipartRequestEntity(partSet);
        mUrlConnection.setRequestProperty("Content-Type", requestEntity.getContentType());

        long contentLength = requestEntity.getContentLength();
        // When the entity reports a length of 0 or less, no body is written and Content-Length
        // stays "0".
        if (contentLength > 0) {
            mUrlConnection.setFixedLengthStreamingMode(contentLength);
            mUrlConnection.setRequestProperty(CONTENT_LENGTH, String.valueOf(contentLength));
            requestEntity.writeRequest(mUrlConnection.getOutputStream());
        }
    }

    public void connect() throws IOException {
        try {
            // getResponseCode sends the request if it has not been sent yet and blocks until the
            // status arrives. After an IOException it is tried once more, and a second failure
            // propagates while mResponseCode keeps its old value.
            mResponseCode = mUrlConnection.getResponseCode();
        } catch (IOException e) {
            mResponseCode = mUrlConnection.getResponseCode();
        }
    }

    public String readResponse() throws IOException {
        // Example: with status 404 this throws PPNetworkException carrying 404 and the error
        // stream. A status of -1 means connect was never called or disconnect ran after it. The
        // status is queried again here so the exception carries the connection's actual code.
        if (mResponseCode == -1 || mUrlConnection.getResponseCode() >= 400) {
            throw new PPNetworkException(mUrlConnection.getResponseCode(), mUrlConnection.getErrorStream());
        }

        // Only a "gzip" encoding, in any letter case, is decompressed. Any other encoding is
        // returned undecoded.
        if ("gzip".equalsIgnoreCase(mUrlConnection.getContentEncoding())) {
            return PPStreamUtil.readStreamToString(new GZIPInputStream(mUrlConnection.getInputStream()));
        }

        return PPStreamUtil.readStreamToString(mUrlConnection.getInputStream());
    }

    public void disconnect() {
        if (mUrlConnection != null) {
            mUrlConnection.disconnect();
        }
        // Resetting the status lets the instance be reused through a fresh create and connect.
        mResponseCode = -1;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return mUrlConnection.getHeaderFields();
    }

    public String getResponseMessage() throws IOException {
        return mUrlConnection.getResponseMessage();
    }

    private static final class PPX509TrustManager implements X509TrustManager {
        private X509TrustManager standardTrustManager;

        /**
         * Passing a null KeyStore to TrustManagerFactory.init selects the platform's default trust
         * store. If anything fails, the error is logged at debug level and the field is left null.
         */
        private PPX509TrustManager(KeyStore keyStore) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                trustManagerFactory.init(keyStore);

                TrustManager[] tms = trustManagerFactory.getTrustManagers();
                if (tms == null || tms.length == 0) {
                    throw new NoSuchAlgorithmException("no trust manager found.");
                }

                // Only the first manager is used, and the cast assumes the X509 factory returns an
                // X509TrustManager.
                standardTrustManager = (X509TrustManager) tms[0];

            } catch (Exception e) {
                logger.d("failed to initialize the standard trust manager: " + e.getMessage());
                standardTrustManager = null;
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificate, String authType) {
            try {
                if (standardTrustManager != null) {
                    standardTrustManager.checkClientTrusted(certificate, authType);
                }
            } catch (CertificateException e) {
                logger.w(e.getMessage(), e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificate, String authType)
                throws CertificateException {
            // A null chain raises IllegalArgumentException rather than CertificateException.
            if (certificate == null) {
                throw new IllegalArgumentException("there were no certificates.");

            } else {
                //인증서 체인은 항상 표준 TrustManager로 검증
                if (standardTrustManager == null) {
                    // Without a standard manager, every non-null server chain is rejected, so no
                    // https handshake succeeds.
                    throw new CertificateException("there were one more certificates but no trust manager found.");
                }
                standardTrustManager.checkServerTrusted(certificate, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
