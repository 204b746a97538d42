/*
 * Sends a PPRequest to the chosen server environment as a work task; the configured timeout and
 * the callback go to the base work task. doWork sends one request. For a composite request it
 * sends each part in turn and collects the answers in a map by name. Each send builds the URI,
 * sets method and headers, writes a body for POST and PUT, reads the reply text and lets the
 * request parse it. The request is cleared and the connection closed whatever the outcome.
 */
package com.brareno.network.task;

import android.net.Uri;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.task.PPWorkTask;
import com.brareno.network.PPNetworkConfig;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.internal.PPHttpClient;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.model.PPApiServer;
import com.brareno.member.request.PPRequestComposite;
import com.brareno.network.request.PPRequest;
import com.brareno.network.util.PPUriUtil;
import com.brareno.purchase.request.PPRequestExternal;

import java.util.Locale;
import java.util.HashMap;
import java.util.Map;

public class PPNetworkTask<R> extends PPWorkTask<PPRequest<R>, R> {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPNetworkTask.class);

    /**
     * Supplies the host, and for LOCAL the plain http scheme, for every non-external request this
     * task sends.
     */
    private final PPApiServer apiServer;

    /**
     * Constructor of PPNetworkTask
     * 
     * @param apiServer PPApiServer
     * @param callback Object of {@link PPCallback}
     */
    public PPNetworkTask(PPApiServer apiServer, PPCallback<R> callback) {
        // The timeout is read from the network config once, when the task is built.
        super(PPNetworkConfig.getRequestTimeout(), callback);
        this.apiServer = apiServer;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected R doWork(PPRequest<R> request) throws PPException {
        // A composite request runs each of its requests in turn; the answers are kept under their
        // names, null for a request that failed.
        if (request instanceof PPRequestComposite) {
            Map<String, Object> results = new HashMap<>();
            for (Map.Entry<String, PPRequest<?>> entry : ((PPRequestComposite) request).getRequests().entrySet()) {
                try {
                    results.put(entry.getKey(), doRequest(entry.getValue()));
                } catch (PPException e) {
                    logger.w("composite part %s failed: %s", entry.getKey(), e.getMessage());
                    results.put(entry.getKey(), null);
                }
            }
            // The cast is not checked; R is expected to be a map type for composite requests.
            return (R) results;
        }
        return doRequest(request);
    }

    private <T> T doRequest(PPRequest<T> request) throws PPException {
        // A new client is made for each call and disconnected in finally.
        final PPHttpClient httpClient = new PPHttpClient();

        // The start time also tags the request and response log lines so the two can be paired.
        final long workStartTime = System.currentTimeMillis();
        try {
            logger.d("[Http Request : %d]", workStartTime);

            // The parameters are read before the URI is built because createUri removes bound path
            // variables from this same map. For GET it copies the rest into the query. For POST
            // and PUT the body is whatever remains.
            Map<String, Object> params = request.getParamMap();

            Uri uri = createUri(apiServer, request, params);

            httpClient.create(uri);
            logger.i("Request url : %s", uri.toString());

            httpClient.configure(request.getMethod().name());
            logger.d("Request method : %s", request.getMethod());

            httpClient.setHeader(request.getHeaders());
            logger.d("Request header : %s", request.getHeaders().toString());

            // GET, DELETE, and POST or PUT with no remaining parameters send no body. For example,
            // a POST to /a/{id} with id=7 and name=x puts 7 in the path and writes only name=x.
            if ((HttpMethod.POST == request.getMethod() || HttpMethod.PUT == request.getMethod())) {
                if (!params.isEmpty()) {
                    httpClient.writePostParam(params);
                    logger.d("Request Post params : %s", params.toString());
                }
            }
            httpClient.connect();

            logger.d("[Http Response : %d]", workStartTime);
            logger.d("Response Code : %d", httpClient.getResponseCode());
            logger.d("Response header : %s", httpClient.getResponseHeaders());
            logger.d("Response Message : %s", httpClient.getResponseMessage());

            final String responseStr = httpClient.readResponse();
            logger.d("Response Data : %s", responseStr);
            // A non-OK result code comes back as a PPException from handleResponse and is rethrown
            // unchanged by the first catch.
            final T response = request.handleResponse(responseStr);

            logger.d("Request->Response time : %d", (System.currentTimeMillis() - workStartTime));

            return response;
        } catch (PPException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception, including a Gson parse failure inside handleResponse, is
            // wrapped with the request URL.
            throw new PPNetworkException(request.getUrl(), e);
        } finally {
            // Runs on success and on failure, so a retry of the same request starts with empty
            // maps.
            request.clear();
            httpClient.disconnect();
        }
    }

    /**
     * Starts the base task with the request and returns this task so calls can be chained.
     */
    @SuppressWarnings("unchecked")
    public PPNetworkTask<R> call(PPRequest<R> arg) {
        super.execute(arg);
        return this;
    }

    /**
     * External requests use their URL as given, with the non-null params appended as a UTF-8
     * query. Other requests are built from scheme, host and path. LOCAL always uses http;
     * otherwise the request's scheme is lowercased. Example: an HTTPS GET on QA with url
     * /user/{id} and params {id=5, lang=ko} gives the QA host with path /user/5 and query lang=ko,
     * and id is consumed from params.
     */
    private Uri createUri(PPApiServer apiServer, PPRequest<?> request, Map<String, Object> params) {
        if (request instanceof PPRequestExternal) {
            // 외부 요청은 URL 뒤에 파라미터를 query로 붙여 그대로 사용
            final String rawQuery = request.getUrl() + (!params.isEmpty() ? ("?" + PPUriUtil.appendUrlParam(params)) : "");
            // appendUrlParam skips null values, so if every value is null the URL ends in a bare
            // question mark.
            return Uri.parse(rawQuery);
        } else {
            Uri.Builder builder = new Uri.Builder();

            String requestScheme = request.getScheme().name();
            builder.scheme((PPApiServer.LOCAL == apiServer ? HttpScheme.HTTP.name() : requestScheme).toLowerCase(Locale.getDefault()));
            // The static host is used only when the request was built with staticAt true.
            builder.encodedAuthority(request.isStaticAt() ? apiServer.getStaticAddress() : apiServer.getAddress());
            builder.encodedPath(PPUriUtil.formatForPath(request.getUrl(), params, true));

            if (HttpMethod.GET == request.getMethod()) {
                for (Map.Entry<String, Object> parameter : params.entrySet()) {
                    // Unlike the external branch, a null value here becomes an empty parameter
                    // rather than being skipped.
                    builder.appendQueryParameter(parameter.getKey(), parameter.getValue() == null ? "" : parameter.getValue().toString());
                }
            }

            return builder.build();
        }
    }
}
