package com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1;

import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.CENCSaveKeyResponse;
import com.branovex.drmtoday.rest.service.external.ingestion.cenc.v1.objects.KeyObjectCENC;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Service definition for the content specific calls against the DRMtoday system.
 *
 */
@Path("/keys/v1/cenc")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface IngestEncryptionMetaDataControllerCENC {
    /**
     * Saving the key into the storage.
     * @param merchantName
     * @param key
     * @param ticket
     */
    @POST
    @Path("/merchant/{merchantName}/key")
    public CENCSaveKeyResponse saveKey(@PathParam("merchantName") String merchantName,
                                       KeyObjectCENC key,
                                       @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                                       @QueryParam("ticket") String ticket);

    /**
     * Deleting the key from the storage by assetId, streamType, and variantId.
     * @param merchantName
     * @param ticket
     */
    @DELETE
    @Path("/merchant/{merchantName}/key/assetId/{assetId}/streamType/{streamType}/variantId/{variantId}")
    public void deleteKey(@PathParam("merchantName") String merchantName,
                          @PathParam("assetId") String contentId,
                          @PathParam("streamType") StreamType streamType,
                          @PathParam("variantId") String variantId,
                          @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                          @QueryParam("ticket") String ticket);

    /**
     * Deleting the key from the storage by assetId and streamType.
     * @param merchantName
     * @param ticket
     */
    @DELETE
    @Path("/merchant/{merchantName}/key/assetId/{assetId}/streamType/{streamType}")
    public void deleteKey(@PathParam("merchantName") String merchantName,
                          @PathParam("assetId") String contentId,
                          @PathParam("streamType") StreamType streamType,
                          @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                          @QueryParam("ticket") String ticket);


    /**
     * Deleting the key from the storage by keyId.
     * @param merchantName
     * @param ticket
     */
    @DELETE
    @Path("/merchant/{merchantName}/key/keyId/{keyId}")
    public void deleteKey(@PathParam("merchantName") String merchantName,
                          @PathParam("keyId") String keyId,
                          @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                          @QueryParam("ticket") String ticket);
}
