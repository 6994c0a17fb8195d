/*
 * Checks a customer rights token and reports the outcome as a result holding a validity flag and a
 * message, without throwing. A rental profile must carry an absolute expiration or a play
 * duration.
 */
package com.branovex.drmtoday.rest.util;

import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.rest.objects.crt.RentalProfile;

public final class CustomerRightsTokenValidation {


    private CustomerRightsTokenValidation() {
    }

    public static CustomerRightsTokenValidationResult validate(CustomerRightsToken crt) {
        // The null checks come first because later steps dereference crt.profile.
        if(crt == null) {
            return new CustomerRightsTokenValidationResult(false, "No CustomerRightsToken");
        }

        if(crt.profile == null) {
            return new CustomerRightsTokenValidationResult(false, "No profile in CustomerRightsToken. CRT message: " + crt.message);
        }


        // Any profile type other than RentalProfile passes once it is present.
        if(crt.profile instanceof RentalProfile) {
            RentalProfile rentalProfile = (RentalProfile) crt.profile;
            if(rentalProfile.absoluteExpiration == null && rentalProfile.playDuration == null) {
                return new CustomerRightsTokenValidationResult(false, "Both absoluteExpiration and playDuration are null" );
            }
        }

        return new CustomerRightsTokenValidationResult(true, "Valid CustomerRightsToken");
    }

}
