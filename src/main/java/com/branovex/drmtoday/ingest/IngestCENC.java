/*
 * Sends content-key objects to a remote key service and deletes them again, over HTTP behind a CAS
 * login step. The public ingest and delete methods walk their inputs one by one and build a
 * service URL from the environment, the optional custom URL and the merchant. For each input they
 * hand a one-shot execution object to ApiLibUtils.executeWithCasLogin, along with the auth
 * settings and credentials. Each execution object makes one HTTP call in execute, turns the status
 * and body into a result, and stores it in a public field that the caller reads back afterwards.
 * Exceptions from the login and HTTP step come back as exception results instead of being thrown.
 */
package com.branovex.drmtoday.ingest;

import com.branovex.drmtoday.apilib.ApiLibUtils;
import com.branovex.drmtoday.apilib.url.Environment;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCErrorResult;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCExceptionResult;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCResult;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCResults;
import com.branovex.drmtoday.ingest.results.delete.DeleteCENCSuccessResult;
import com.branovex.drmtoday.ingest.results.ingest.IngestCENCErrorResult;
import com.branovex.drmtoday.ingest.results.ingest.IngestCENCExceptionResult;
import com.branovex.drmtoday.ingest.results.ingest.IngestCENCResult;
import com.branovex.drmtoday.ingest.results.ingest.IngestCENCResults;
import com.branovex.drmtoday.ingest.results.ingest.IngestCENCSuccessResult;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.CENCSaveKeyResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;
import com.branovex.drmtoday.util.cas.CasExecution;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.function.Consumer;

import javax.xml.bind.DatatypeConverter;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Deliver CENC content keys to DRMtoday.
 */
public class IngestCENC {

    private final Environment environment;
    /**
     * Only a null argument triggers the fallback, so this ends up equal to environment in that
     * case.
     */
    private final Environment authEnvironment;
    /**
     * Passed with environment to getFrontendBaseUrl each time an ingest or delete URL is built.
     */
    private final String customUrl;
    private final String customAuthUrl;
    private final String merchant;
    /**
     * Falls back to merchant only on null; an empty string is kept as given.
     */
    private final String username;
    private final String password;
    /**
     * Its name() becomes the ingestChannel query parameter; a null value makes ingestOne fail
     * inside its try and return an exception result.
     */
    private final IngestChannel ingestChannel;

    /**
     * Create a wrapper for the CENC delivery service.
     *
     * You have to provide the following objects:
     *  <u>Mandatory</u>
     *  environment: The DRMtoday environment the keys are delivered to
     *  merchant: The name of the merchant (e.g. "exampleMerchant")
     *  ingestChannel: The channel that is sent along with every ingest request
     *  <u>Optional</u>
     *  customUrl: A custom base URL for the service
     *  authEnvironment: The environment used for authentication. If left blank, the value of environment is used.
     *  customAuthUrl: A custom URL for authentication
     *  username: The username to use when talking to DRMtoday (defaults to merchant)
     *  password: The password to use when talking to DRMtoday.
     */
    public IngestCENC(Environment environment, Environment authEnvironment, String customUrl, String customAuthUrl, String merchant, String username, String password, IngestChannel ingestChannel) {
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

    /**
     * @param keyObjects The key object that should be delivered
     * @return The IngestCENCResults holding a result for each key object.
     */
    public IngestCENCResults ingest(KeyObjectCENC... keyObjects) {
        // A null varargs array is rejected, but an empty array yields an empty result set without
        // any request.
        if (keyObjects == null) {
            throw new IllegalArgumentException("No keyObjects given");
        }
        final IngestCENCResults results = new IngestCENCResults();
        // The method reference appends each result in the order the keys were given.
        ingest(results::addResult, keyObjects);
        return results;
    }

    /**
     * @param resultConsumer When a key was delivered to DRMtoday the resultConsumer will be notified about the result.
     * @param keyObjects     The key object that should be delivered
     */
    public void ingest(Consumer<IngestCENCResult> resultConsumer, KeyObjectCENC... keyObjects) {
        if (keyObjects == null) {
            throw new IllegalArgumentException("No keyObjects given");
        }
        // Keys are sent strictly one after another, and each one gets its own login call and HTTP
        // client.
        for (KeyObjectCENC keyObject : keyObjects) {
            resultConsumer.accept(ingestOne(keyObject));
        }
    }

    public IngestCENCResult ingestOne(KeyObjectCENC keyObjectCENC) {
        // Built outside the try so the URL can be put into the exception result; a failure while
        // building it propagates to the caller.
        final String serviceUrl = createIngestURL();
        try {
            // Only ingestChannel is added here; the ticket parameter is added later in execute,
            // and the plain serviceUrl is what the login call receives.
            final String ingestUrl = new URIBuilder(serviceUrl).addParameter("ingestChannel", ingestChannel.name()).toString();

            final IngestCENCCasExecution ingestCENCCasExecution = new IngestCENCCasExecution(ingestUrl, keyObjectCENC);
            ApiLibUtils.executeWithCasLogin(serviceUrl, authEnvironment, customAuthUrl, username, password, ingestCENCCasExecution);
            // Read from the field written by execute; it stays null if execute never ran.
            return ingestCENCCasExecution.result;
        } catch (Exception e) {
            // Catches Exception but not Error, so Errors still propagate.
            return new IngestCENCExceptionResult(keyObjectCENC, serviceUrl, e.getMessage(), e);
        }
    }

    /**
     * Delete previously delivered keys.
     *
     * @param deleteInfo The items to delete
     * @return The results from the web service for all delete items
     */
    public DeleteCENCResults delete(DeleteInfo deleteInfo) {
        final DeleteCENCResults deleteCENCResults = new DeleteCENCResults();
        delete(deleteCENCResults::addResult, deleteInfo);
        return deleteCENCResults;
    }

    /**
     * Delete previously delivered keys.
     *
     * @param resultConsumer Will be informed about the result from the web service for each delete item.
     */
    public void delete(Consumer<DeleteCENCResult> resultConsumer, DeleteInfo deleteInfo) {
        // One delete request per item, in list order; each result reaches the consumer before the
        // next request starts.
        for (DeleteInfoItem deleteInfoItem : deleteInfo.deleteInfoItems) {
            resultConsumer.accept(delete(deleteInfoItem));
        }
    }

    /**
     * Delete previously delivered keys.
     *
     * @param deleteInfoItem The item to delete, identified either by asset id or by key id
     * @return The result from the web service for this delete item
     */
    public DeleteCENCResult delete(DeleteInfoItem deleteInfoItem) {
        final String deleteUrl;
        // Chooses the URL shape by runtime subtype. Any other subtype throws IllegalStateException
        // here, before the try, so the caller gets the exception instead of a result.
        if (deleteInfoItem instanceof DeleteInfoItemAssetId) {
            deleteUrl = createDeleteUrl((DeleteInfoItemAssetId) deleteInfoItem);
        } else if (deleteInfoItem instanceof DeleteInfoItemKeyId) {
            deleteUrl = createDeleteUrl((DeleteInfoItemKeyId) deleteInfoItem);
        } else {
            throw new IllegalStateException("Unhandled DeleteInforItem " + deleteInfoItem.getClass());
        }
        final DeleteCENCCasExecution deleteCENCCasExecution = new DeleteCENCCasExecution(deleteUrl, deleteInfoItem);
        try {
            ApiLibUtils.executeWithCasLogin(deleteUrl, authEnvironment, customAuthUrl, username, password, deleteCENCCasExecution);
        } catch (Throwable e) {
            return new DeleteCENCExceptionResult(deleteInfoItem, deleteUrl, e.getMessage(), e);
        }
        return deleteCENCCasExecution.deleteCENCResult;
    }

    private String createIngestURL() {
        final String frontendBaseUrl = ApiLibUtils.getFrontendBaseUrl(environment, customUrl);
        // For example, merchant "exampleMerchant" gives base +
        // "/rest/keys/v1/cenc/merchant/exampleMerchant/key"; the merchant is inserted without
        // escaping.
        return frontendBaseUrl + String.format("/rest/keys/v1/cenc/merchant/%s/key", merchant);
    }

    private String createDeleteUrl(DeleteInfoItemKeyId deleteInfoItem) {
        final String frontendBaseUrl = ApiLibUtils.getFrontendBaseUrl(environment, customUrl);
        // The key ID bytes become uppercase hex, so the bytes 0x0a, 0xff give the segment "0AFF".
        return frontendBaseUrl + String.format("/rest/keys/v1/cenc/merchant/%s/key/keyId/%s", merchant, DatatypeConverter.printHexBinary(deleteInfoItem.keyId));
    }

    private String createDeleteUrl(DeleteInfoItemAssetId deleteInfoItem) {
        final String frontendBaseUrl = ApiLibUtils.getFrontendBaseUrl(environment, customUrl);
        // Path-segment escaping keeps user text inside one segment: an asset ID "a b/c" becomes
        // "a%20b%2Fc". streamType is inserted through its toString without escaping.
        final Escaper escaper = UrlEscapers.urlPathSegmentEscaper();
        // Without a variant ID the path ends at streamType; with one, an escaped variantId segment
        // is appended.
        if (deleteInfoItem.variantId == null) {
            return frontendBaseUrl + String.format("/rest/keys/v1/cenc/merchant/%s/key/assetId/%s/streamType/%s", merchant, escaper.escape(deleteInfoItem.assetId), deleteInfoItem.streamType);
        } else {
            return frontendBaseUrl + String.format("/rest/keys/v1/cenc/merchant/%s/key/assetId/%s/streamType/%s/variantId/%s", merchant, escaper.escape(deleteInfoItem.assetId), deleteInfoItem.streamType, escaper.escape(deleteInfoItem.variantId));
        }
    }

    /**
     * Holds one ingest request and the result it produces; the caller builds a new instance for
     * each key.
     */
    private static class IngestCENCCasExecution implements CasExecution {
        /**
         * The "ignoreCookies" spec makes the client drop response cookies. The config is
         * immutable, so both request types can share one static instance.
         */
        private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom().setCookieSpec("ignoreCookies").build();

        /**
         * Public so ingestOne can read it after the login call; each execute run overwrites it, so
         * the last run decides the returned result.
         */
        public IngestCENCResult result;
        private final String ingestUrl;
        private final KeyObjectCENC keyObjectCENC;

        private IngestCENCCasExecution(String ingestUrl, KeyObjectCENC keyObjectCENC) {
            this.ingestUrl = ingestUrl;
            this.keyObjectCENC = keyObjectCENC;
        }

        @Override
        public int execute(String ticket) throws Exception {
            // Serialized before the client is opened; a serialization failure surfaces as
            // IllegalArgumentException from execute.
            final String serializedKeyObject = IngestJsonUtils.serializeObjectToJsonString(keyObjectCENC);
            try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
                // URIBuilder encodes the ticket and keeps the existing ingestChannel parameter, so
                // the query carries both.
                final String uri = new URIBuilder(ingestUrl).addParameter("ticket", ticket).toString();
                final HttpUriRequest request = RequestBuilder.post().setUri(uri)
                        .setEntity(new StringEntity(serializedKeyObject, ContentType.APPLICATION_JSON))
                        .setConfig(REQUEST_CONFIG)
                        .build();
                try (CloseableHttpResponse response = httpClient.execute(request)) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    String reasonPhrase = response.getStatusLine().getReasonPhrase();
                    // The body is read while the response is still open, because the
                    // try-with-resources block closes it afterwards.
                    String responseString = HttpUtils.getResponseString(response);

                    result = processResponse(statusCode, reasonPhrase, responseString, ingestUrl, keyObjectCENC);
                    // The raw status goes back to the login helper, while the interpreted outcome
                    // stays in the result field.
                    return statusCode;
                }
            }
        }

        private IngestCENCResult processResponse(int statusCode, String reasonPhrase, String responseString, String requestURL, KeyObjectCENC requestObject) {
            // Only 200 counts as success; any other code, 201 included, becomes an error result
            // that carries the body text.
            if (statusCode == 200) { //OK
                try {
                    // A blank or empty body deserializes to null, so the result is a success with
                    // a null response object.
                    CENCSaveKeyResponse cencSaveKeyResponse = IngestJsonUtils.deserializeObjectFromJsonString(responseString, CENCSaveKeyResponse.class);
                    return new IngestCENCSuccessResult(requestObject, requestURL, cencSaveKeyResponse, statusCode, reasonPhrase);
                } catch (JsonProcessingException ignore) {
                    // The exception is dropped, but the unparsable body is kept in the error
                    // message for diagnosis.
                    return new IngestCENCErrorResult(requestObject, requestURL, statusCode, reasonPhrase, "Got status 200 but an invalid JSON: " + responseString);
                }
            } else {
                return new IngestCENCErrorResult(requestObject, requestURL, statusCode, reasonPhrase, "Remote error: " + responseString);
            }
        }
    }

    /**
     * Same one-shot pattern as the ingest execution, but with a DELETE request and no request
     * body.
     */
    private static class DeleteCENCCasExecution implements CasExecution {
        private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom().setCookieSpec("ignoreCookies").build();

        private final String deleteUrl;
        private final DeleteInfoItem deleteInfoItem;
        /**
         * Written by execute and read by delete after the login call; it is null if execute never
         * ran.
         */
        public DeleteCENCResult deleteCENCResult;

        private DeleteCENCCasExecution(String deleteUrl, DeleteInfoItem deleteInfoItem) {
            this.deleteUrl = deleteUrl;
            this.deleteInfoItem = deleteInfoItem;

        }

        @Override
        public int execute(String ticket) throws Exception {
            try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
                // The delete URL has no query part yet, so the ticket is added as its first and
                // only parameter.
                final HttpUriRequest request = RequestBuilder.delete().setUri(deleteUrl + "?ticket=" + ticket)
                        .setConfig(REQUEST_CONFIG)
                        .build();
                try (CloseableHttpResponse response = httpClient.execute(request)) {
                    final int statusCode = response.getStatusLine().getStatusCode();
                    final String reasonPhrase = response.getStatusLine().getReasonPhrase();
                    // Both 200 and 204 count as success; the response body is never read in either
                    // case.
                    if (statusCode == 200 || statusCode == 204) {
                        deleteCENCResult = new DeleteCENCSuccessResult(deleteInfoItem, deleteUrl, statusCode, reasonPhrase);
                    } else {
                        deleteCENCResult = new DeleteCENCErrorResult(deleteInfoItem, deleteUrl, statusCode, reasonPhrase);
                    }
                    // The status is returned whether the result is a success or an error, as in
                    // the ingest execution.
                    return statusCode;
                }
            }
        }
    }
}
