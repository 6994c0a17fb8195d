/*
 * Checks how UrlBuilder assembles URLs from a base, path pieces, queries and params, and how its
 * static extract methods split a URL string into parts. It also checks that protocol and host may
 * be set only once, that toURL needs a protocol, and that a blank path is refused.
 */
package com.branovex.drmtoday.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class UrlBuilderTest {

    @Test
    void aBaseUrlGrowsByPathsQueriesAndParams() throws Exception {
        // The query inside the base and the one embedded in appendPath are both moved after the
        // path. Path pieces are joined with single slashes and the trailing slash is dropped. The
        // leading "?" of appendQuery is stripped, the value " 3 " is trimmed to "3", and a null
        // value gives "d=".
        final UrlBuilder url = new UrlBuilder("https://fe.test.drmtoday.com/frontend?merchant=m")
                .appendPath("/api//keys/?a=1")
                .appendQuery("?b=2")
                .appendParam("c", " 3 ")
                .appendParam("d", null);
        assertEquals("https://fe.test.drmtoday.com/frontend/api/keys?merchant=m&a=1&b=2&c=3&d=", url.toURL().toString());
        // The four-part constructor takes protocol, host with port, path and query, and collapses
        // the path's doubled and trailing slashes.
        assertEquals("http://localhost:8080/cas/v1/tickets?service=s",
                new UrlBuilder("http", "localhost:8080", "cas//v1/tickets/", "service=s").toString());
        // With no path, nothing is inserted before "?". A relative path keeps its leading slash
        // but loses doubled ones.
        assertEquals("https://h?x=1", new UrlBuilder("https://h?x=1").toString());
        assertEquals("/rel/path?x=1", new UrlBuilder("/rel//path?x=1").toString());
    }

    @Test
    void extractCallsSplitAUrlIntoItsParts() {
        // The slash inside the query ("r=/x") must not be taken as part of the path. An absolute
        // URL's path is returned without a leading slash.
        final String url = "https://h:8443/a//b?q=1&r=/x";
        assertEquals("https", UrlBuilder.extractProtocol(url));
        assertEquals("h:8443", UrlBuilder.extractHost(url));
        assertEquals("a/b", UrlBuilder.extractPath(url));
        assertEquals("q=1&r=/x", UrlBuilder.extractQuery(url));
        assertEquals("h", UrlBuilder.extractHost("https://h?r=/x"));
        assertEquals("", UrlBuilder.extractPath("https://h?r=/x"));
        assertNull(UrlBuilder.extractProtocol("h/p"));
        assertNull(UrlBuilder.extractHost("h/p"));
        assertNull(UrlBuilder.extractHost("file:///p"));
        assertEquals("/a/b", UrlBuilder.extractPath("/a//b?x"));
        assertNull(UrlBuilder.extractQuery("h/p?"));
    }

    @Test
    void partsAreSetOnceAndAUrlNeedsAProtocol() {
        // Setting a protocol or host that is already set throws. A URL with a host but no protocol
        // cannot be built, and a blank path piece is refused.
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder("https://h").protocol("http"));
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder("http", "h").host("g"));
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder().host("h").appendPath("p").toURL());
        assertThrows(IllegalArgumentException.class, () -> new UrlBuilder("https://h").appendPath(" "));
    }
}
