/*
 * Checks that JacksonObjectMapperUtils and JacksonObjectMapper write dates as ISO strings and read
 * them back. The second test reads three date forms into the same instant. The third shows that
 * blank input gives null on both read and write, while broken JSON throws.
 */
package com.branovex.drmtoday.util.jackson;

import com.branovex.drmtoday.rest.objects.crt.Profile;
import com.branovex.drmtoday.rest.objects.crt.RentalProfile;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Dates go out as ISO 8601 strings in UTC and come back, also from the other forms {@link FallbackDateFormat} reads.
 */
class JacksonObjectMapperTest {

    private static final Date JAN_2030 = new Date(1893456000000L);

    @Test
    void datesAreWrittenAsIsoStringsAndReadBack() throws Exception {
        final RentalProfile profile = new RentalProfile(JAN_2030, 60000L);
        final String json = JacksonObjectMapperUtils.serializeObjectToJsonString(profile);
        // The profile is wrapped under "rental", and reading it back as Profile yields an equal
        // RentalProfile, so the wrapper name picks the subtype.
        assertEquals("{\"rental\":{\"absoluteExpiration\":\"2030-01-01T00:00:00.000Z\",\"playDuration\":60000}}", json);
        assertEquals(profile, JacksonObjectMapperUtils.deserializeObjectFromJsonString(json, Profile.class));
        assertEquals("[ \"1970-01-01T00:00:00.001Z\" ]",
                JacksonObjectMapperUtils.serializeObjectToJsonString(new Date[]{new Date(1)}, true).replaceAll("\\s+", " "));
        // A plain JacksonObjectMapper writes the same string, so the date format belongs to the
        // mapper itself.
        assertEquals("\"2030-01-01T00:00:00.000Z\"", new JacksonObjectMapper().writeValueAsString(JAN_2030));
    }

    @Test
    void datesAreReadInIsoWithOffsetAndInDateToStringForm() throws Exception {
        // 01:00 at +01:00 is midnight UTC, the second form is Date.toString with a UTC zone, and
        // the third has no milliseconds; all three equal JAN_2030.
        final List<Date> dates = JacksonObjectMapperUtils.deserializeObjectFromJsonString(
                "[\"2030-01-01T01:00:00.000+01:00\", \"Tue Jan 01 00:00:00 UTC 2030\", \"2030-01-01T00:00:00Z\"]",
                new TypeReference<List<Date>>() {
                });
        for (Date date : dates) {
            assertEquals(JAN_2030, date);
        }
    }

    @Test
    void blankJsonGivesNullAndBrokenJsonThrows() throws Exception {
        // Whitespace-only input gives null rather than an exception, and a null object gives a
        // null string.
        assertNull(JacksonObjectMapperUtils.deserializeObjectFromJsonString(" ", Map.class));
        assertNull(JacksonObjectMapperUtils.serializeObjectToJsonString(null));
        assertThrows(JsonParseException.class, () -> JacksonObjectMapperUtils.deserializeObjectFromJsonString("{x", Map.class));
    }
}
