/*
 * Result of a CENC delete that ended in an exception. The DeleteCENCResult base keeps the delete
 * item and request URL, and this class adds the error message and throwable as public final
 * fields. Both reports extend the base output with the error details.
 */
package com.branovex.drmtoday.ingest.results.delete;

import com.branovex.drmtoday.ingest.DeleteInfoItem;

/**
 * Result of a CENC delete operation that could not be done because of an exception (e.g. the login failed).
 */
@SuppressWarnings("WeakerAccess")
public class DeleteCENCExceptionResult extends DeleteCENCResult
{
    public final String message;
    public final Throwable exception;


    public DeleteCENCExceptionResult(DeleteInfoItem deleteInfoItem, String requestURL,
                                     String message, Throwable exception)
    {
        super(deleteInfoItem, requestURL);
        this.message = message;
        this.exception = exception;
    }


    @Override
    public String toString()
    {
        // Lists the delete item, message and exception; the request URL passed to the base is not
        // included here.
        final StringBuilder sb = new StringBuilder("DeleteCENCExceptionResult{");
        sb.append("deleteInfoItem=").append(deleteInfoItem);
        sb.append(", message='").append(message).append('\'');
        sb.append(", exception=").append(exception);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String toHumanReadableString()
    {
        final StringBuilder ret = new StringBuilder();

        // The base report is written first, so the exception lines follow the normal delete
        // details. StringBuilder prints null fields as the text null.
        ret.append(super.toHumanReadableString());
        ret.append("EXCEPTION occurred\n");
        ret.append("Message: ").append(message).append("\n");
        ret.append("Exception: ").append(exception).append("\n");

        return ret.toString();
    }
}
