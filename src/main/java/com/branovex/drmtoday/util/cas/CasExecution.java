package com.branovex.drmtoday.util.cas;

/**
 * A call against a CAS protected service.
 */
public interface CasExecution {

    /**
     * @param ticket The one-time CAS service ticket for the service
     * @return The HTTP status the service answered
     */
    int execute(String ticket) throws Exception;
}
