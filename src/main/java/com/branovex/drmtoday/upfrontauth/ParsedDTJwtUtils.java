package com.branovex.drmtoday.upfrontauth;

/**
 * Additional utility methods for a {@link ParsedDTJwt}.
 *
 */
public final class ParsedDTJwtUtils {

    private ParsedDTJwtUtils() {
        // no public constructor
    }

    /**
     * Dumps information about the {@link ParsedDTJwt} to a multiline string.
     *
     * @param parsedDTJwt The instance we want to dump to a string.
     * @return A multiline string containing the relevant information.
     */
    public static String dumpParsedDTJwt(final ParsedDTJwt parsedDTJwt) {
        final StringBuilder sb = new StringBuilder("ParsedDTJwt{").append('\n');
        sb.append("original JWT String='").append(parsedDTJwt.jwtString).append('\'').append('\n');
        sb.append("optData=").append(parsedDTJwt.optData).append('\n');
        sb.append("customerRightsTokens=").append(parsedDTJwt.crts).append('\n');
        // Requires an iat claim. AuthTokenUtils always sets one, but without it getIssueTime() is
        // null and toInstant() throws NullPointerException.
        sb.append("issue time=").append(parsedDTJwt.claims.getIssueTime().toInstant()).append('\n');
        sb.append("nonce=").append(parsedDTJwt.claims.getJWTID()).append('\n');
        // Includes custom claims added through the customClaims map as well as the standard ones.
        sb.append("all claims=").append(parsedDTJwt.claims.getAllClaims()).append('\n');
        sb.append('}');
        return sb.toString();
    }
}
