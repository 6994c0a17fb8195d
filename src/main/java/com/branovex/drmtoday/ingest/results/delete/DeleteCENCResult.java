/*
 * Abstract base for the outcome of one delete request. It holds the item being deleted and the URL
 * requested, and builds the shared header that the subclass forms start with.
 */
package com.branovex.drmtoday.ingest.results.delete;

import com.branovex.drmtoday.ingest.DeleteInfoItem;

/**
 * Used to save individual CENC delete requests/results
 */
public abstract class DeleteCENCResult
{
    public final DeleteInfoItem deleteInfoItem;
    public final String requestURL;

    protected DeleteCENCResult(DeleteInfoItem deleteInfoItem, String requestURL)
    {
        this.deleteInfoItem = deleteInfoItem;
        this.requestURL = requestURL;
    }

    /**
     * @return human-readable, multi-line {@link String} representation of this result
     */
    public String toHumanReadableString()
    {
        final StringBuilder ret = new StringBuilder();

        // The dashed separator marks where one result begins once many results are joined into a
        // report.
        ret.append("----------\n");
        ret.append("Delete of: ").append(deleteInfoItem).append("\n");
        ret.append("Request URL: ").append(requestURL).append("\n");

        return ret.toString();
    }
}
