/*
 * Checks ValueEnum.byValue on ProfileType: a matching value finds its constant, a missing one
 * gives the default passed in, and with no default it throws IllegalArgumentException naming the
 * value and the enum class.
 */
package com.branovex.drmtoday.util.enums;

import com.branovex.drmtoday.rest.objects.ProfileType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ValueEnumTest {

    @Test
    void byValueFindsTheConstantOrTheDefaultOrThrows() {
        assertEquals(ProfileType.PURCHASE, ValueEnum.byValue(ProfileType.class, 2));
        // Value 1 matches RENTAL, so the UNKNOWN default is ignored.
        assertEquals(ProfileType.RENTAL, ValueEnum.byValue(ProfileType.class, 1, ProfileType.UNKNOWN));
        // No constant has 9, yet the default NAME_UNKNOWN comes back as UNKNOWN. With RENTAL as
        // the default on the next line, RENTAL comes back as given.
        assertEquals(ProfileType.UNKNOWN, ValueEnum.byValue(ProfileType.class, 9, ProfileType.NAME_UNKNOWN));
        assertEquals(ProfileType.RENTAL, ValueEnum.byValue(ProfileType.class, 9, ProfileType.RENTAL));
        final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ValueEnum.byValue(ProfileType.class, 9));
        assertEquals("Invalid value 9 for enum class " + ProfileType.class.getName(), e.getMessage());
    }
}
