/*
 * Sends key ingest and remove requests for one merchant to the DRMtoday frontend, each wrapped in
 * a CAS login against the auth environment. The public methods build the endpoint URL, wrap the
 * request in a CasExecution and pass it with the stored credentials to
 * ApiLibUtils.executeWithCasLogin. Given a ticket, the execution serializes the request to JSON,
 * POSTs it with the ticket as a query parameter and stores a typed result in its own field, which
 * the public method then returns. Exceptions caught on the way become exception results.
 */
package com.branovex.drmtoday.commoningest;

import com.branovex.drmtoday.apilib.ApiLibUtils;
import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.commoningest.results.delete.RemoveCommonErrorResult;
import com.branovex.drmtoday.commoningest.results.delete.RemoveCommonExceptionResult;
import com.branovex.drmtoday.commoningest.results.delete.RemoveCommonResult;
import com.branovex.drmtoday.commoningest.results.delete.RemoveCommonSuccessResult;
import com.branovex.drmtoday.commoningest.results.ingest.IngestCommonErrorResult;
import com.branovex.drmtoday.commoningest.results.ingest.IngestCommonExceptionResult;
import com.branovex.drmtoday.commoningest.results.ingest.IngestCommonResult;
import com.branovex.drmtoday.commoningest.results.ingest.IngestCommonSuccessResult;
import com.branovex.drmtoday.ingest.HttpUtils;
import com.branovex.drmtoday.ingest.IngestJsonUtils;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponse;
import com.branovex.drmtoday.util.cas.CasExecution;
import com.fasterxml.jackson.core.JsonProcessingException;

import org.apache.commons.lang.Validate;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class IngestCommon {

    private final Environment environment;

    private final Environment authEnvironment;

    private final String customUrl;

    private final String customAuthUrl;

    private final String merchant;

    private final String username;

    private final String password;

    private final IngestChannel ingestChannel;

    /**
     * A null authEnvironment falls back to environment and a null username to the merchant id, so
     * CAS login then uses the merchant as user on the frontend's environment.
     */
    public IngestCommon(Environment environment, Environment authEnvironment, String customUrl, String customAuthUrl, String merchant, String username, String password, IngestChannel ingestChannel) {
        this.environment = environment;
        if (authEnvironment == null) {
            this.authEnvironment = environment;
        } else {
            this.authEnvironment = authEnvironment;
        }
        this.customUrl = customUrl;
        this.customAuthUrl = customAuthUrl;
        this.merchant = merchant;
        if (username == null) {
            this.username = merchant;
        } else {
            this.username = username;
        }
        this.password = password;
        this.ingestChannel = ingestChannel;
    }

    public IngestCommonResult ingest(IngestRequest request) {
        // Outside the try, so a null request throws IllegalArgumentException to the caller instead
        // of becoming an exception result.
        Validate.notNull(request);
        String serviceUrl = createIngestURL();
        try {
            // The channel parameter goes only on the POST URL; the CAS ticket is requested for the
            // bare serviceUrl. A null ingestChannel throws here and is caught below.
            String ingestUrl = new URIBuilder(serviceUrl).addParameter("ingestChannel", ingestChannel.name()).toString();
            IngestExecution ingestExecution = new IngestExecution(ingestUrl, request);
            ApiLibUtils.executeWithCasLogin(serviceUrl, authEnvironment, customAuthUrl, username, password,
                    ingestExecution);
            // Set by IngestExecution.execute once a response has arrived.
            return ingestExecution.result;
        } catch (Exception e) {
            // Exceptions from URL building, CAS login, serialization or the HTTP call land here,
            // tagged with serviceUrl rather than the full ingest URL.
            return new IngestCommonExceptionResult(request, serviceUrl, "Exception while ingesting", e);
        }
    }

    /**
     * Catches Throwable rather than Exception, so Errors also become a RemoveCommonExceptionResult
     * carrying the throwable's message.
     */
    public RemoveCommonResult remove(RemoveRequest removeRequest) {
        String deleteUrl = createDeleteUrl();
        RemoveExecution removeExecution = new RemoveExecution(deleteUrl, removeRequest);
        try {
            ApiLibUtils.executeWithCasLogin(deleteUrl, authEnvironment, customAuthUrl, username, password, removeExecution);
        } catch (Throwable e) {
            return new RemoveCommonExceptionResult(removeRequest, deleteUrl, e.getMessage(), e);
        }
        return removeExecution.result;
    }

    private String createIngestURL() {
        String frontendBaseUrl = ApiLibUtils.getFrontendBaseUrl(environment, customUrl);
        return frontendBaseUrl + String.format("/api/keys/v2/ingest/%s", merchant);
    }

    private String createDeleteUrl() {
        String frontendBaseUrl = ApiLibUtils.getFrontendBaseUrl(environment, customUrl);
        return frontendBaseUrl + String.format("/api/keys/v2/remove/%s", merchant);
    }

    /**
     * One-shot callback holding the URL and request; it performs the POST when given a ticket and
     * leaves the outcome in result.
     */
    private static class IngestExecution implements CasExecution {

        /**
         * HttpClient's ignoreCookies spec drops any cookies the server sets, so each ticketed call
         * stands alone.
         */
        private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom().setCookieSpec("ignoreCookies").build();

        private final String ingestUrl;

        private final IngestRequest ingestRequest;

        /**
         * Written by execute and read by ingest afterwards; null until execute has received a
         * response.
         */
        public IngestCommonResult result;

        private IngestExecution(String ingestUrl, IngestRequest ingestRequest) {
            this.ingestUrl = ingestUrl;
            this.ingestRequest = ingestRequest;
        }

        @Override
        public int execute(String ticket) throws Exception {
            String serializedKeyObject = IngestJsonUtils.serializeObjectToJsonString(ingestRequest);
            try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
                // URIBuilder adds the ticket after the existing ingestChannel parameter and
                // encodes it.
                String uri = new URIBuilder(ingestUrl).addParameter("ticket", ticket).toString();

                HttpUriRequest request = RequestBuilder.post().setUri(uri)
                        .setEntity(new StringEntity(serializedKeyObject, ContentType.APPLICATION_JSON))
                        .setConfig(REQUEST_CONFIG).build();
                try (CloseableHttpResponse response = httpClient.execute(request)) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    String reasonPhrase = response.getStatusLine().getReasonPhrase();
                    String responseString = HttpUtils.getResponseString(response);
                    result = processResponse(statusCode, reasonPhrase, serializedKeyObject, responseString, ingestUrl, ingestRequest);
                    // The status goes back to the CAS helper; non-200 codes are recorded in result
                    // rather than thrown.
                    return statusCode;
                }
            }
        }

        private IngestCommonResult processResponse(int statusCode, String reasonPhrase, String requestString,
                                                   String responseString, String requestURL, IngestRequest requestObject) {
            // Only exactly 200 counts as success; e.g. 201 or 204 falls through to the remote
            // error result.
            if (statusCode == 200) {
                try {
                    IngestResponse responseObject = IngestJsonUtils.deserializeObjectFromJsonString(responseString,
                            IngestResponse.class);
                    return new IngestCommonSuccessResult(requestObject, requestString, requestURL, responseObject,
                            responseString, statusCode, reasonPhrase);
                } catch (JsonProcessingException ignore) {
                    // A 200 with an unparsable body becomes an error result instead of throwing
                    // out of execute.
                    return new IngestCommonErrorResult(requestObject, requestURL, statusCode, reasonPhrase,
                            "Got status 200 but an invalid JSON: " + responseString);
                }
            }
            return new IngestCommonErrorResult(requestObject, requestURL, statusCode, reasonPhrase,
                    "Remote error: " + responseString);
        }
    }

    /**
     * Counterpart of IngestExecution for removal, with no channel parameter.
     */
    private static class RemoveExecution implements CasExecution {

        private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom().setCookieSpec("ignoreCookies")
                .build();

        private final String deleteUrl;

        private final RemoveRequest requestObject;

        public RemoveCommonResult result;

        private RemoveExecution(String deleteUrl, RemoveRequest requestObject) {
            this.deleteUrl = deleteUrl;
            this.requestObject = requestObject;
        }

        @Override
        public int execute(String ticket) throws Exception {
            String requestString = IngestJsonUtils.serializeObjectToJsonString(requestObject);
            try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
                // deleteUrl carries no query of its own, so ?ticket= starts the query string; the
                // ticket is appended by plain concatenation.
                HttpUriRequest request = RequestBuilder.post().setUri(deleteUrl + "?ticket=" + ticket)
                        .setEntity(new StringEntity(requestString, ContentType.APPLICATION_JSON))
                        .setConfig(REQUEST_CONFIG).build();
                try (CloseableHttpResponse response = httpClient.execute(request)) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    String reasonPhrase = response.getStatusLine().getReasonPhrase();
                    String responseString = HttpUtils.getResponseString(response);
                    // Here a 200 whose body fails to parse throws out of execute, unlike the
                    // ingest path.
                    if (statusCode == 200) {
                        RemoveResponse removeResponse = IngestJsonUtils.deserializeObjectFromJsonString(responseString, RemoveResponse.class);
                        result = new RemoveCommonSuccessResult(requestObject, removeResponse, deleteUrl, statusCode, reasonPhrase);
                    } else {
                        // Keeps status and reason phrase but not the response body.
                        result = new RemoveCommonErrorResult(requestObject, deleteUrl, statusCode, reasonPhrase);
                    }
                    return statusCode;
                }
            }
        }
    }
}
