/*
 * JAX-RS contract that takes a POST of a JSON array of key-retrieval log records at
 * /dblog/keyretrieval/v1/log and returns nothing to the caller.
 */
package com.branovex.drmtoday.rest.dblog.v1;

import com.branovex.drmtoday.rest.dblog.v1.model.KeyRetrievalLogTO;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;

@Path(value = "/dblog/keyretrieval/v1")
@Consumes(value = MediaType.APPLICATION_JSON)
public interface KeyRetrievalLogController {

    @POST
    @Path(value = "log")
    void logKeyRetrieval(List<KeyRetrievalLogTO> logs);
}
