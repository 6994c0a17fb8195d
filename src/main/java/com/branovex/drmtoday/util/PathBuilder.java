package com.branovex.drmtoday.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Builds a URL path from parts, separated by single slashes.
 */
public class PathBuilder {

    private static final String SEPARATOR_PATH = "/";
    private static final Pattern MULTIPLE_SLASHES = Pattern.compile("/{2,}");

    private final StringBuilder path = new StringBuilder();

    public PathBuilder() {
    }

    public PathBuilder(String basePath) {
        append(basePath);
    }

    /**
     * Appends a part to the path, separated by one slash. Only the first part keeps its leading slash;
     * null or empty parts are ignored.
     */
    public PathBuilder append(String part) {
        if (part == null) {
            return this;
        }
        final String fixed = fixPath(part.trim());
        if (path.length() == 0 && fixed.startsWith(SEPARATOR_PATH)) {
            path.append(SEPARATOR_PATH);
        }
        final String stripped = StringUtils.strip(fixed, SEPARATOR_PATH);
        if (stripped.isEmpty()) {
            return this;
        }
        if (path.length() > 0 && !path.toString().endsWith(SEPARATOR_PATH)) {
            path.append(SEPARATOR_PATH);
        }
        path.append(stripped);
        return this;
    }

    /**
     * @return the path with repeated slashes collapsed (before any query)
     */
    public static String fixPath(String path) {
        if (path == null) {
            return null;
        }
        final int queryStart = path.indexOf('?');
        final String pathPart = queryStart < 0 ? path : path.substring(0, queryStart);
        final String query = queryStart < 0 ? "" : path.substring(queryStart);
        return MULTIPLE_SLASHES.matcher(pathPart).replaceAll(SEPARATOR_PATH) + query;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
