/*
 * Stand-in for the DRMtoday frontend (https://fe.*.drmtoday.com/frontend, key ingest API v2 and v1 CENC)
 * and its CAS login (https://auth.*.drmtoday.com/cas/v1/tickets, CAS REST protocol): one JDK HTTP server
 * on localhost, in memory. Not the DRMtoday server: a test/stand-in only.
 */
package stubs.drmtoday;

import com.branovex.drmtoday.ingest.IngestJsonUtils;
import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CAS REST: {@code POST /cas/v1/tickets/} with username and password answers 201 with the ticket-granting
 * ticket's URL in Location (401 for wrong credentials); {@code POST} to that URL with {@code service} answers a
 * one-time service ticket for that service URL. The frontend takes a service ticket issued for the request's URL
 * without query (used once, its user being the path's merchant) and maps paths and JSON onto {@link StandInKeyStore}.
 */
public final class DrmTodayStandIn implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DrmTodayStandIn.class);

    private static final Pattern V2 = Pattern.compile("/frontend/api/keys/v2/(ingest|remove)/([^/]+)");

    private static final Pattern V1 = Pattern.compile("/frontend/rest/keys/v1/cenc/merchant/([^/]+)/key"
            + "(?:/keyId/([^/]+)|/assetId/([^/]+)/streamType/([^/]+)(?:/variantId/([^/]+))?)?");

    private final Map<String, String> passwords;

    private final Map<String, String> grantingTickets = new ConcurrentHashMap<>();

    /**
     * Service tickets stay valid here until used, without the short expiry a CAS server gives
     * them.
     */
    private final Map<String, String[]> serviceTickets = new ConcurrentHashMap<>();

    private final StandInKeyStore keyStore = new StandInKeyStore();

    private final HttpServer server;

    /**
     * Starts the stand-in.
     *
     * @param port      The port on localhost, 0 for a free one
     * @param passwords The merchant accounts: merchant name to password
     */
    public DrmTodayStandIn(int port, Map<String, String> passwords) throws IOException {
        this.passwords = passwords;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cas/v1/tickets", this::cas);
        server.createContext("/frontend/", this::frontend);
        server.start();
    }

    /** Args: port (0 for a free one) and merchant:password accounts. */
    public static void main(String[] args) throws IOException {
        final Map<String, String> passwords = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            passwords.put(StringUtils.substringBefore(args[i], ":"), StringUtils.substringAfter(args[i], ":"));
        }
        final DrmTodayStandIn standIn = new DrmTodayStandIn(Integer.parseInt(args[0]), passwords);
        System.out.println("DRMtoday stand-in (frontend and CAS) listening on " + standIn.baseUrl() + " for " + passwords.keySet());
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public StandInKeyStore keyStore() {
        return keyStore;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void cas(HttpExchange exchange) throws IOException {
        final Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        final String grantingTicket = StringUtils.removeStart(exchange.getRequestURI().getPath(), "/cas/v1/tickets").replace("/", "");
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
        } else if (grantingTicket.isEmpty()) {
            final String user = form.get("username");
            if (user == null || !Objects.equals(passwords.get(user), form.get("password"))) {
                send(exchange, 401, "text/plain", "Bad credentials for " + user);
                return;
            }
            final String ticket = "TGT-" + UUID.randomUUID();
            grantingTickets.put(ticket, user);
            exchange.getResponseHeaders().set("Location", base(exchange) + "/cas/v1/tickets/" + ticket);
            send(exchange, 201, "text/plain", "");
        } else if (!grantingTickets.containsKey(grantingTicket) || StringUtils.isBlank(form.get("service"))) {
            send(exchange, grantingTickets.containsKey(grantingTicket) ? 400 : 404, "text/plain", "Unknown ticket or no service");
        } else {
            final String ticket = "ST-" + UUID.randomUUID();
            serviceTickets.put(ticket, new String[]{form.get("service"), grantingTickets.get(grantingTicket)});
            send(exchange, 200, "text/plain", ticket);
        }
    }

    private void frontend(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        final String ticket = query.getOrDefault("ticket", "");
        final String[] issued = serviceTickets.remove(ticket);
        final Matcher v2 = V2.matcher(path);
        final Matcher v1 = V1.matcher(path);
        final String merchant = v2.matches() ? v2.group(2) : v1.matches() ? v1.group(1) : null;
        final String method = exchange.getRequestMethod();
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (merchant == null) {
            send(exchange, 404, "text/plain", "Not found: " + path);
            return;
        }
        if (issued == null || !issued[0].equals(base(exchange) + exchange.getRequestURI().getRawPath())) {
            send(exchange, 401, "text/plain", "No service ticket, or used, or not issued for this service");
            return;
        }
        if (!issued[1].equals(merchant)) {
            send(exchange, 403, "text/plain", issued[1] + " may not act for " + merchant);
            return;
        }
        final IngestChannel channel = IngestChannel.forJson(query.getOrDefault("ingestChannel", IngestChannel.NAME_API));
        final boolean post = v2.matches() || v1.group(2) == null && v1.group(3) == null;
        if (!(post ? "POST" : "DELETE").equals(method)) {
            send(exchange, 405, "text/plain", method + " not allowed on " + path);
            return;
        }
        try {
            if (v2.matches()) {
                final Object response = "ingest".equals(v2.group(1))
                        ? keyStore.ingest(merchant, json(body, IngestRequest.class), channel, ticket)
                        : keyStore.remove(merchant, channel, json(body, RemoveRequest.class));
                send(exchange, 200, "application/json", IngestJsonUtils.serializeObjectToJsonString(response));
            } else if (post) {
                send(exchange, 200, "application/json", IngestJsonUtils.serializeObjectToJsonString(
                        keyStore.saveKey(merchant, json(body, KeyObjectCENC.class), channel, ticket)));
            } else {
                if (v1.group(2) != null) {
                    keyStore.deleteKey(merchant, v1.group(2), channel, ticket);
                } else if (v1.group(5) == null) {
                    keyStore.deleteKey(merchant, v1.group(3), StreamType.valueOf(v1.group(4)), channel, ticket);
                } else {
                    keyStore.deleteKey(merchant, v1.group(3), StreamType.valueOf(v1.group(4)), v1.group(5), channel, ticket);
                }
                send(exchange, 204, "text/plain", "");
            }
        } catch (StandInKeyStore.StatusException e) {
            send(exchange, e.status, "text/plain", e.getMessage());
        } catch (IllegalArgumentException | JsonProcessingException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.warn("Request {} failed", path, e);
            send(exchange, 500, "text/plain", "Internal error: " + e);
        }
    }

    private static <T> T json(String body, Class<T> type) throws JsonProcessingException {
        final T object = IngestJsonUtils.deserializeObjectFromJsonString(body, type);
        if (object == null) {
            throw new IllegalArgumentException("No JSON body");
        }
        return object;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> params(String encoded) {
        final Map<String, String> params = new HashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(encoded, StandardCharsets.UTF_8)) {
            params.put(pair.getName(), StringUtils.defaultString(pair.getValue()));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        LOGGER.info("{} {} -> {}", exchange.getRequestMethod(), exchange.getRequestURI().getPath(), status);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
