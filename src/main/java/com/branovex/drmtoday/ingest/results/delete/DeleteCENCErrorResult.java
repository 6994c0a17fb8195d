/*
 * Records a delete request that reached the server but got an error response. It keeps the HTTP
 * status code and reason phrase next to the item and URL held by the base class, and its
 * human-readable form adds an error block to the base header.
 */
package com.branovex.drmtoday.ingest.results.delete;

import com.branovex.drmtoday.ingest.DeleteInfoItem;

/**
 * Result of a CENC delete operation that was not successful, but produced an error by the server.
 */
@SuppressWarnings("WeakerAccess")
public class DeleteCENCErrorResult extends DeleteCENCResult
{
    public final int statusCode;
    public final String reasonPhrase;


    public DeleteCENCErrorResult(DeleteInfoItem deleteInfoItem, String requestURL,
                                int statusCode, String reasonPhrase)
    {
        super(deleteInfoItem, requestURL);
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }


    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("DeleteCENCErrorResult{");
        sb.append("deleteInfoItem=").append(deleteInfoItem);
        sb.append(", statusCode=").append(statusCode);
        sb.append(", reasonPhrase='").append(reasonPhrase).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toHumanReadableString()
    {
        final StringBuilder ret = new StringBuilder();

        ret.append(super.toHumanReadableString());

        ret.append("ERROR occurred\n");
        // Status 409 gets an extra explanatory line before the status line; any other code prints
        // only the generic error block.
        if(statusCode==409){
            ret.append("Key does not exist\n");
        }
        ret.append("HTTP Status: ").append(statusCode).append(" - ").append(reasonPhrase).append("\n");

        return ret.toString();
    }
}
