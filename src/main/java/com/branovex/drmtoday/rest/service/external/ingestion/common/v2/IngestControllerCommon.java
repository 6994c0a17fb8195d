/*
 * Declares a JAX-RS contract under /keys/v2 that reads and writes JSON through two POST
 * operations. One ingests the assets of an IngestRequest and the other removes the assets of a
 * RemoveRequest. Both are scoped to a merchant named in the URL path, and both take an
 * ingestChannel query parameter that falls back to API when it is absent.
 */
package com.branovex.drmtoday.rest.service.external.ingestion.common.v2;

import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.IngestResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveRequest;
import com.branovex.drmtoday.rest.service.external.ingestion.common.v2.objects.RemoveResponse;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("/keys/v2")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public interface IngestControllerCommon {
    // The body is bound to the one unannotated parameter. The ticket query parameter has no
    // default, so it arrives as null when the caller leaves it out.
    @POST
    @Path("/ingest/{merchantName}")
    IngestResponse ingest(@PathParam("merchantName") String merchantName, IngestRequest request, @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel, @QueryParam("ticket") String ticket);

    @POST
    @Path("/remove/{merchantName}")
    RemoveResponse remove(@PathParam("merchantName") String merchantName, @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel, RemoveRequest request);

}
