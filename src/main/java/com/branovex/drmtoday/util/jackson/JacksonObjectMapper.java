/*
 * ObjectMapper that, in every constructor, turns off numeric timestamps and installs one shared
 * FallbackDateFormat. Dates are therefore written as ISO 8601 strings and read with its fallback
 * layouts.
 */
package com.branovex.drmtoday.util.jackson;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;

import java.text.DateFormat;

public class JacksonObjectMapper extends ObjectMapper {

    private static final long serialVersionUID = 1L;

    private static final DateFormat DATE_FORMAT_ISO8601 = new FallbackDateFormat();

    public JacksonObjectMapper() {
        configure();
    }

    public JacksonObjectMapper(JsonFactory jf) {
        super(jf);
        configure();
    }

    public JacksonObjectMapper(ObjectMapper src) {
        super(src);
        // Settings copied from src are applied first and then overridden by these date settings.
        configure();
    }

    public JacksonObjectMapper(JsonFactory jf, DefaultSerializerProvider sp, DefaultDeserializationContext dc) {
        super(jf, sp, dc);
        configure();
    }

    private void configure() {
        configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        getSerializationConfig().with(DATE_FORMAT_ISO8601);
        getDeserializationConfig().with(DATE_FORMAT_ISO8601);
        // setDateFormat is what puts the format into both the serialization and deserialization
        // config.
        setDateFormat(DATE_FORMAT_ISO8601);
    }
}
