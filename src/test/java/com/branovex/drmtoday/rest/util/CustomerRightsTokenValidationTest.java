/*
 * Checks CustomerRightsTokenValidation.validate on tokens that differ only in their profile: a
 * purchase, or a rental with an absolute expiry or a play duration, passes; a rental with neither,
 * a token with no profile, or a null token fails with a fixed message.
 */
package com.branovex.drmtoday.rest.util;

import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.rest.objects.crt.Profile;
import com.branovex.drmtoday.rest.objects.crt.PurchaseProfile;
import com.branovex.drmtoday.rest.objects.crt.RentalProfile;

import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CustomerRightsTokenValidationTest {

    @Test
    void purchasesAndRentalsWithAnExpiryOrADurationAreValid() {
        assertTrue(CustomerRightsTokenValidation.validate(crt(new PurchaseProfile())).valid);
        assertTrue(CustomerRightsTokenValidation.validate(crt(new RentalProfile(new Date()))).valid);
        // A play duration alone, with no absolute expiry, is enough for a rental.
        assertTrue(CustomerRightsTokenValidation.validate(crt(new RentalProfile(3600000L))).valid);
    }

    @Test
    void aRentalWithoutExpiryOrDurationAMissingProfileOrNoTokenAreInvalid() {
        assertInvalid("Both absoluteExpiration and playDuration are null", crt(new RentalProfile()));
        // The missing-profile message ends with the token's fifth constructor argument, "why",
        // which crt fills in.
        assertInvalid("No profile in CustomerRightsToken. CRT message: why", crt(null));
        // A null token is reported as a result, not thrown.
        assertInvalid("No CustomerRightsToken", null);
    }

    private static void assertInvalid(String message, CustomerRightsToken crt) {
        final CustomerRightsTokenValidationResult result = CustomerRightsTokenValidation.validate(crt);
        assertFalse(result.valid);
        assertEquals(message, result.message);
    }

    /**
     * Every argument but the profile is fixed, so each case shows the effect of the profile alone.
     */
    private static CustomerRightsToken crt(Profile profile) {
        return new CustomerRightsToken("u", null, "asset", profile, "why", null, null, null, null);
    }
}
