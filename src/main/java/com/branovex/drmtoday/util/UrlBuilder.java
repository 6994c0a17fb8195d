/*
 * Builds URL strings from protocol, host, path and query parts, and splits existing URL strings
 * back into those parts with static extract methods. The String constructor runs a base URL
 * through extractProtocol, extractHost, extractPath and extractQuery, and appendPath likewise
 * moves any query in its argument into the query field. Protocol and host can be set once through
 * the plain setters, while the override setters replace them at any time. The path accumulates in
 * a PathBuilder and the query grows by joining pieces with '&'. toString joins the parts with
 * "://", "/" and "?", and toURL requires a non-blank protocol before parsing that string.
 */
package com.branovex.drmtoday.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;

/**
 * Class to build URLs of the form:
 * <pre>
 * {@code [protocol://][host][/path][?query=param}
 * </pre>
 *
 * <p>
 * Also provides some utility methods to extract protocol, host, path or query from a given
 * URL.
 * </p>
 *
 * <p>
 * Please note that it doesn't handle encoding/escaping. For that, you may prefer java's {@link java.net.URI} or
 * {@link java.net.URL} classes.
 * </p>
 */
public class UrlBuilder {

    private static final String SEPARATOR_PROTOCOL = "://";
    private static final String SEPARATOR_PATH = "/";
    private static final String SEPARATOR_QUERY = "?";
    /**
     * "://" contains no regex metacharacters, so splitting on this pattern splits on the literal
     * separator.
     */
    private static final Pattern PROTOCOL_SEPARATOR_PATTERN = Pattern.compile(SEPARATOR_PROTOCOL);

    private String protocol;
    private String host;
    private final PathBuilder path = new PathBuilder();
    /**
     * Held without its leading '?'; null means no query, and toString then omits the '?'.
     */
    private String query;

    public UrlBuilder() {
    }

    /**
     * The fields are assigned directly rather than through protocol() and host(), so a later
     * protocol() or host() call throws if the base URL already supplied that part.
     */
    public UrlBuilder(String baseUrl) {
        this.protocol = extractProtocol(baseUrl);
        this.host = extractHost(baseUrl);
        this.path.append(extractPath(baseUrl));
        this.query = extractQuery(baseUrl);
    }


    public UrlBuilder(String protocol, String host) {
        this
                .protocol(protocol)
                .host(host);
    }

    public UrlBuilder(String protocol, String host, String path) {
        this
                .protocol(protocol)
                .host(host)
                .appendPath(path);
    }

    public UrlBuilder(String protocol, String host, String path, String query) {
        this
                .protocol(protocol)
                .host(host)
                .appendPath(path)
                .appendQuery(query);
    }

    public UrlBuilder protocol(String protocol) {
        // Validate.isTrue throws IllegalArgumentException when a protocol is already present; use
        // protocolOverride to replace one.
        Validate.isTrue(this.protocol == null, "protocol already set! protocol=" + this.protocol);

        return protocolOverride(protocol);
    }

    public UrlBuilder protocolOverride(String protocol) {
        this.protocol = protocol;

        return this;
    }

    public UrlBuilder host(String host) {
        Validate.isTrue(this.host == null, "host already set! host=" + this.host);

        return hostOverride(host);
    }

    public UrlBuilder hostOverride(String host) {
        this.host = host;

        return this;
    }

    public UrlBuilder appendPath(String path) {

        Validate.notNull(path, "path is null!");
        Validate.notEmpty(path.trim(), "path is empty!");

        // A path such as "a/b?x=1" is split here: "x=1" goes to the query before the path part is
        // appended.
        String query = extractQuery(path);
        if(query != null) {
            this.appendQuery(query);
        }

        this.path.append(extractPath(path));

        return this;
    }

    public UrlBuilder appendQuery(String query) {

        Validate.notNull(query, "appendQuery is null!");
        Validate.notEmpty(query.trim(), "appendQuery is empty!");

        // The first piece starts the query and each later piece is prefixed with '&', so
        // appendQuery("?a=1") then appendQuery("b=2") gives "a=1&b=2".
        if(this.query == null) {
            this.query = "";
        } else {
            this.query = this.query + "&";
        }

        if(query.startsWith(SEPARATOR_QUERY)) {
            this.query = this.query + query.substring(1);
        } else {
            this.query = this.query + query;
        }

        return this;
    }

    public UrlBuilder appendParam(String name, String value) {

        Validate.notNull(name, "name is null!");
        Validate.notEmpty(name.trim(), "name is empty!");

        if(query == null) {
            query = "";
        } else {
            query = query + "&";
        }

        // The value is trimmed and a null or blank value yields "name="; the name itself is
        // appended untrimmed and nothing is escaped.
        query = query + name + "=" + (value == null || value.trim().isEmpty() ? "" : value.trim() );

        return this;
    }

    public URL toURL() throws MalformedURLException {

        Validate.notNull(protocol, "protocol not set!");
        Validate.notEmpty(protocol.trim(), "protocol not set (empty)!");

        // new URL throws MalformedURLException when the protocol is unknown to the JVM.
        return new URL(this.toString());
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        if(protocol != null) {
            sb.append(protocol)
                    .append(SEPARATOR_PROTOCOL);
        }
        if(host != null) {
            sb.append(host);
        }

        String pathLocal = path.toString();
        // A "/" is inserted only when the path lacks one, so a blank path adds nothing after the
        // host.
        if(pathLocal != null && !pathLocal.trim().isEmpty()) {
            if(!pathLocal.startsWith(SEPARATOR_PATH)) {
                sb.append(SEPARATOR_PATH);
            }
            sb.append(pathLocal);
        }

        if(query != null) {
            sb.append(SEPARATOR_QUERY)
                    .append(query);
        }

        return sb.toString();
    }

    public static String extractProtocol(String url) {

        if (url == null) {
            return null;
        }
        if(url.trim().isEmpty()) {
            return null;
        }
        if(!url.contains(SEPARATOR_PROTOCOL)) {
            return null;
        }

        String[] separatedByProtocolSep = PROTOCOL_SEPARATOR_PATTERN.split(url);
        String protocol = separatedByProtocolSep[0];

        if(protocol == null || protocol.trim().isEmpty()) {
            return null;
        }

        return protocol;
    }

    public static String extractHost(String url) {

        if (url == null) {
            return null;
        }
        if(url.trim().isEmpty()) {
            return null;
        }
        if(!url.contains(SEPARATOR_PROTOCOL)) {
            return null;
        }

        String[] separatedByProtocolSep = PROTOCOL_SEPARATOR_PATTERN.split(url);
        if(separatedByProtocolSep.length <= 1) {
            return null;
        }

        String restOfUrl = separatedByProtocolSep[1];

        if(restOfUrl == null || restOfUrl.trim().isEmpty() || restOfUrl.startsWith(SEPARATOR_PATH)) {
            return null;
        }

        if(restOfUrl.contains(SEPARATOR_PATH)) {
            // The host is the text up to the first "/", with any query cut off; "h?q=1/p"
            // therefore gives "h".
            return removeQuery(restOfUrl.substring(0, restOfUrl.indexOf(SEPARATOR_PATH)));
        }

        return removeQuery(restOfUrl);
    }

    public static String extractPath(String url) {

        if (url == null) {
            return null;
        }
        if(url.trim().isEmpty()) {
            return null;
        }

        String prot = extractProtocol(url);
        String host = extractHost(url);

        StringBuilder sb = new StringBuilder();
        if(prot != null) {
            sb.append(prot)
                    .append(SEPARATOR_PROTOCOL);
        }
        if(host != null) {
            sb.append(host);
        }

        // url is a relative path: no protocol nor host
        if(sb.length() <= 0 || url.trim().isEmpty()) {
            return PathBuilder.fixPath(removeQuery(url));
        }

        String protAndHost = sb.toString();

        String fixedPath = PathBuilder.fixPath(url.substring(protAndHost.length()));

        // The leading "/" is dropped so toString can add exactly one back.
        String pathWithQuery = fixedPath.startsWith(SEPARATOR_PATH) ? fixedPath.substring(1) :  fixedPath;

        return removeQuery(pathWithQuery);
    }

    public static String extractQuery(String url) {

        if (url == null) {
            return null;
        }
        if(url.trim().isEmpty()) {
            return null;
        }
        String query = null;

        if(url.contains(SEPARATOR_QUERY)) {
            // Everything after the first '?' is the query, including any later '?'; "a?" has
            // nothing after it and gives null.
            int beginIndex = url.indexOf(SEPARATOR_QUERY)+1;
            if(beginIndex >= url.length()) {
                query = null;
            } else {
                query = url.substring(beginIndex);
            }
        }
        return query;
    }

    private static String removeQuery(String pathWithQuery) {
        String queryRemoved;
        // Only the first '?' counts, so "p?a?b" becomes "p".
        if(pathWithQuery.contains(SEPARATOR_QUERY)) {
            queryRemoved = pathWithQuery.substring(0,pathWithQuery.indexOf(SEPARATOR_QUERY));
        } else {
            queryRemoved = pathWithQuery;
        }
        return queryRemoved;
    }

}
