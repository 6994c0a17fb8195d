/*
 * JAX-RS contract that takes a POST of a JSON array of LicenseDeliveryLogTO records at
 * /dblog/licensedelivery/v1/log and returns nothing to the caller.
 */
package com.branovex.drmtoday.rest.dblog.v1;

import com.branovex.drmtoday.rest.dblog.v1.model.LicenseDeliveryLogTO;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;

@Path(value = "/dblog/licensedelivery/v1")
@Consumes(value = MediaType.APPLICATION_JSON)
public interface LicenseDeliveryLogController {

    @POST
    @Path(value = "log")
    void logLicenseDelivery(List<LicenseDeliveryLogTO> logs);
}
