package com.branovex.drmtoday.util.cas;

import com.branovex.drmtoday.ingest.HttpUtils;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login at a CAS server with its REST protocol: the credentials are posted to the tickets URL for a
 * ticket-granting ticket (answered as the Location of a 201), the service URL is posted to that ticket
 * for a one-time service ticket.
 */
public final class CasUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(CasUtils.class);

    private CasUtils() {
        // Prevent instantiation.
    }

    /**
     * Logs in and hands a service ticket for the service to the execution.
     *
     * @return The HTTP status of the execution
     * @throws IllegalStateException if the login or the service ticket is refused
     */
    public static int executeWithCasLogin(String casUrl, String targetServiceUrl, String username, String password,
                                          CasExecution casExecution) throws Exception {
        final String ticket = loginAndGetCasTicket(casUrl, targetServiceUrl, username, password, true, true);
        return casExecution.execute(ticket);
    }

    /**
     * @param ignoreCookies   Whether cookies the CAS server sets are ignored
     * @param throwExceptions Whether a failure throws a {@link IllegalStateException}, or returns null
     * @return The one-time service ticket for the service
     */
    public static String loginAndGetCasTicket(String casUrl, String targetServiceUrl, String username, String password,
                                              boolean ignoreCookies, boolean throwExceptions) {
        final RequestConfig requestConfig = RequestConfig.custom()
                .setCookieSpec(ignoreCookies ? CookieSpecs.IGNORE_COOKIES : CookieSpecs.DEFAULT).build();
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build()) {
            final String ticketGrantingTicketUrl;
            try (CloseableHttpResponse ticketGrantingTicketResponse = post(httpClient, casUrl, 201, "username", username, "password", password)) {
                ticketGrantingTicketUrl = ticketGrantingTicketResponse.getFirstHeader("Location").getValue();
            }
            try (CloseableHttpResponse serviceTicketResponse = post(httpClient, ticketGrantingTicketUrl, 200, "service", targetServiceUrl)) {
                return HttpUtils.getResponseString(serviceTicketResponse).trim();
            }
        } catch (IOException | IllegalStateException e) {
            LOGGER.warn("CAS login of '{}' at {} failed: {}", username, casUrl, e.getMessage());
            if (throwExceptions) {
                throw e instanceof IllegalStateException ? (IllegalStateException) e : new IllegalStateException("CAS login failed at " + casUrl, e);
            }
            return null;
        }
    }

    private static CloseableHttpResponse post(CloseableHttpClient httpClient, String url, int expectedStatus, String... params) throws IOException {
        final NameValuePair[] pairs = new NameValuePair[params.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new BasicNameValuePair(params[2 * i], params[2 * i + 1]);
        }
        final CloseableHttpResponse response = httpClient.execute(RequestBuilder.post(url)
                .setEntity(new UrlEncodedFormEntity(Arrays.asList(pairs), "UTF-8")).build());
        final int statusCode = response.getStatusLine().getStatusCode();
        final Header location = response.getFirstHeader("Location");
        if (statusCode != expectedStatus || (expectedStatus == 201 && location == null)) {
            final String body = HttpUtils.getResponseString(response);
            response.close();
            throw new IllegalStateException("CAS answered " + statusCode + " " + response.getStatusLine().getReasonPhrase() + " for " + url + ": " + body);
        }
        return response;
    }
}
