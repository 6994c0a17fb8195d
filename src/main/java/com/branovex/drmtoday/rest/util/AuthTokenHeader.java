/*
 * Holds the name of the HTTP header that carries the auth token.
 */
package com.branovex.drmtoday.rest.util;

public class AuthTokenHeader {

    public static final String HTTP_HEADER_AUTH_TOKEN = "x-dt-auth-token";

}
