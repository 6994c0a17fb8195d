/*
 * Gathers the outcomes of many key ingest requests, sorting each into a success, error or
 * exception list by its concrete type, and renders them as a grouped text report. Groups print in
 * that fixed order with their sizes. A flag decides whether successful results include the
 * serialized server response.
 */
package com.branovex.drmtoday.ingest.results.ingest;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for all results of creating a CENC key
 */
public class IngestCENCResults
{
    public final List<IngestCENCSuccessResult> successResults = new ArrayList<>();
    public final List<IngestCENCErrorResult> errorResults     = new ArrayList<>();
    public final List<IngestCENCExceptionResult> exceptionResults = new ArrayList<>();


    /**
     * Type checks run before the null check because instanceof is false for null. An unknown
     * subclass is rejected with an exception instead of being silently dropped.
     */
    public void addResult(IngestCENCResult result)
    {
        if (result instanceof IngestCENCSuccessResult) {
            successResults.add((IngestCENCSuccessResult) result);
        } else if (result instanceof IngestCENCErrorResult) {
            errorResults.add((IngestCENCErrorResult) result);
        } else if (result instanceof IngestCENCExceptionResult) {
            exceptionResults.add((IngestCENCExceptionResult) result);
        } else if (result == null) {
            throw new IllegalArgumentException("No result given");
        } else {
            throw new IllegalArgumentException("Unhandled result type: " + result.getClass());
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("IngestCENCResults{");
        sb.append("successResults=").append(successResults);
        sb.append(", errorResults=").append(errorResults);
        sb.append(", exceptionResults=").append(exceptionResults);
        sb.append('}');
        return sb.toString();
    }

    public String toHumanReadableString()
    {
        // The no-argument form includes server responses by default.
        return toHumanReadableString(true);
    }

    public String toHumanReadableString(final boolean printResponse)
    {
        final StringBuilder sb = new StringBuilder();

        int sum = successResults.size() + errorResults.size() + exceptionResults.size();

        // Each group is skipped when empty, so with no results the report is an empty string.
        if (!successResults.isEmpty()) {
            sb.append("Successful results (").append(successResults.size()).append("):\n\n");
            for (IngestCENCSuccessResult result : successResults) {
                // Only successes receive the flag, since it controls whether their saved-key
                // response is appended; error and exception entries use their fixed form.
                sb.append(result.toHumanReadableString(printResponse)).append("\n");
            }
        }

        if (!errorResults.isEmpty()) {
            sb.append("Error results (").append(errorResults.size()).append("):\n\n");
            for (IngestCENCErrorResult result : errorResults) {
                sb.append(result.toHumanReadableString()).append("\n");
            }
        }

        if (!exceptionResults.isEmpty()) {
            sb.append("Exception results (").append(exceptionResults.size()).append("):\n\n");
            for (IngestCENCExceptionResult result : exceptionResults) {
                sb.append(result.toHumanReadableString()).append("\n");
            }
        }

        return sb.toString();
    }
}
