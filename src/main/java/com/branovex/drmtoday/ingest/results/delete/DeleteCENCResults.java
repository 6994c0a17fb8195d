/*
 * Collects the outcomes of many delete requests, sorting each into one of three public lists by
 * its concrete type: success, error or exception. The report method then prints each non-empty
 * group in that fixed order, with its count out of the total, and calls each result's own
 * human-readable form.
 */
package com.branovex.drmtoday.ingest.results.delete;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for all results of deleting a CENC key
 */
public class DeleteCENCResults
{
    public final List<DeleteCENCSuccessResult> successResults = new ArrayList<>();
    public final List<DeleteCENCErrorResult> errorResults     = new ArrayList<>();
    public final List<DeleteCENCExceptionResult> exceptionResults = new ArrayList<>();

    /**
     * Dispatch is by instanceof, so a null fails every type check and reaches the explicit null
     * branch. Any other subclass of the base type is rejected with an exception rather than
     * silently dropped.
     */
    public void addResult(DeleteCENCResult result)
    {
        if (result instanceof DeleteCENCSuccessResult) {
            successResults.add((DeleteCENCSuccessResult) result);
        } else if (result instanceof DeleteCENCErrorResult) {
            errorResults.add((DeleteCENCErrorResult) result);
        } else if (result instanceof DeleteCENCExceptionResult) {
            exceptionResults.add((DeleteCENCExceptionResult) result);
        } else if (result == null) {
            throw new IllegalArgumentException("No result given");
        } else {
            throw new IllegalArgumentException("Unhandled result type: " + result.getClass());
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("DeleteCENCResults{");
        sb.append("successResults=").append(successResults);
        sb.append(", errorResults=").append(errorResults);
        sb.append(", exceptionResults=").append(exceptionResults);
        sb.append('}');
        return sb.toString();
    }

    public String toHumanReadableString()
    {
        final StringBuilder sb = new StringBuilder();

        // The total across all three lists is the denominator in each group header; e.g. 3
        // successes and 1 error print "Successful results (3/4)" and "Error results (1/4)".
        int sum = successResults.size() + errorResults.size() + exceptionResults.size();

        // Empty groups are skipped entirely, so an empty collection yields an empty string.
        if (!successResults.isEmpty()) {
            sb.append("Successful results (").append(successResults.size()).append("/").append(sum).append("):\n\n");
            for (DeleteCENCSuccessResult result : successResults) {
                sb.append(result.toHumanReadableString()).append("\n");
            }
        }

        if (!errorResults.isEmpty()) {
            sb.append("Error results (").append(errorResults.size()).append("/").append(sum).append("):\n\n");
            for (DeleteCENCErrorResult result : errorResults) {
                sb.append(result.toHumanReadableString()).append("\n");
            }
        }

        if (!exceptionResults.isEmpty()) {
            sb.append("Exception results (").append(exceptionResults.size()).append("/").append(sum).append("):\n\n");
            for (DeleteCENCExceptionResult result : exceptionResults) {
                sb.append(result.toHumanReadableString()).append("\n");
            }
        }

        return sb.toString();
    }
}
