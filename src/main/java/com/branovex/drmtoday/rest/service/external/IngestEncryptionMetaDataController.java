package com.branovex.drmtoday.rest.service.external;

import com.branovex.drmtoday.rest.objects.IngestChannel;
import com.branovex.drmtoday.rest.objects.StreamType;
import com.branovex.drmtoday.rest.service.external.ingestion.objects.KeyObjectAdobeAccess;
import com.branovex.drmtoday.rest.service.external.ingestion.objects.KeyObjectPlayReady;
import com.branovex.drmtoday.rest.service.external.ingestion.objects.KeyObjectWidevine;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

// Allows ingesting DRM key information to the DRMtoday system
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface IngestEncryptionMetaDataController {
    /**
     * Creates a PlayReady key for the given asset.
     * 
     * @param merchantName the merchant name for which the call is done
     * @param assetId the assetId of the content
     * @param variantId the variantId of the content.
     * @param fileName the fileName of the ingested content
     * @param streamType the streamType that is about the be ingested for which the key must be created
     * @param ticket existing ticket / key for ACL manipulation
     */
    @GET
    @Path("/playready/merchant/{merchantName}/asset/{assetId}/key")
    public KeyObjectPlayReady createPlayReadyKey(@PathParam("merchantName") String merchantName,
                                                 @PathParam("assetId") String assetId,
                                                 @QueryParam("variantId") String variantId,
                                                 @QueryParam("fileName") String fileName,
                                                 @QueryParam("streamType") @DefaultValue("VIDEO_AUDIO") StreamType streamType,
                                                 @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                                                 @QueryParam("ticket") String ticket);

    @GET
    @Path("/adobeaccess/merchant/{merchantName}/asset/{assetId}/key")
    public KeyObjectAdobeAccess createAdobeAccessKey(@PathParam("merchantName") String merchantName,
                                                     @PathParam("assetId") String assetId,
                                                     @QueryParam("variantId") String variantId,
                                                     @QueryParam("fileName") String fileName,
                                                     @QueryParam("streamType") @DefaultValue("VIDEO_AUDIO") StreamType streamType,
                                                     @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                                                     @QueryParam("ticket") String ticket);

    /**
     * Saves a PlayReady key.
     * 
     * @param key
     * @param merchantName
     * @param ticket
     */
    @PUT
    @Path("/playready/merchant/{merchantName}/key")
    public void savePlayReadyKey(@PathParam("merchantName") String merchantName,
                                   KeyObjectPlayReady key,
                                   @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                                   @QueryParam("ticket") String ticket);

    /**
     * Saves an Adobe Access key.
     * 
     * @param key
     * @param merchantName
     * @param ticket
     */
    @PUT
    @Path("/adobeaccess/merchant/{merchantName}/key")
    public void saveAdobeAccessKey(@PathParam("merchantName") String merchantName,
                                   KeyObjectAdobeAccess key,
                                   @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                                   @QueryParam("ticket") String ticket);

    /**
     * Only the Widevine save takes reuse. It is a primitive boolean, so a missing parameter binds
     * as false through the default instead of null. As with the other saves, the key arrives as
     * the JSON request body, and ingestChannel defaults to API.
     */
    @PUT
    @Path("/widevine/merchant/{merchantName}/key")
    public void saveWidevineKey(@PathParam("merchantName") String merchantName,
                                   KeyObjectWidevine key,
                                   @QueryParam("reuse") @DefaultValue("false") boolean reuse,
                                   @QueryParam("ingestChannel") @DefaultValue("API") IngestChannel ingestChannel,
                                   @QueryParam("ticket") String ticket);
}
