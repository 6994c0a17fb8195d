/*
 * Static helpers that turn objects into JSON text and back. Each call builds a fresh
 * JacksonObjectMapper, so no mapper state is shared between calls. Null input returns null rather
 * than JSON, and so does blank input when deserializing. Jackson's own generation, parse and
 * mapping errors pass through unchanged; any other IOException is wrapped in
 * IllegalArgumentException.
 */
package com.branovex.drmtoday.util.jackson;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;

public final class JacksonObjectMapperUtils {

    /**
     * Not instantiable; all members are static.
     */
    private JacksonObjectMapperUtils() {
    }

    /**
     * Uses a new instance of {@link JacksonObjectMapper} with indentOutput false
     */
    public static String serializeObjectToJsonString(Object object) throws JsonGenerationException, JsonMappingException {
        return serializeObjectToJsonString(object, false);
    }

    public static String serializeObjectToJsonString(Object object, boolean indentOutput)
            throws JsonGenerationException, JsonMappingException {
        // A null object yields a null result, not the text null.
        if (object == null) {
            return null;
        }
        JacksonObjectMapper jacksonObjectMapper = new JacksonObjectMapper();
        // The flag is set per mapper, so indented and compact calls do not affect each other.
        jacksonObjectMapper.configure(SerializationFeature.INDENT_OUTPUT, indentOutput);
        StringWriter sw = new StringWriter();
        try {
            jacksonObjectMapper.writeValue(sw, object);
        } catch (JsonGenerationException | JsonMappingException e) {
            // Rethrown as is so callers see the declared Jackson exception types; only the
            // remaining IOException cases are wrapped below.
            throw e;
        } catch (IOException e) {
            // this should never happen as we are writing to a StringWriter
            throw new IllegalArgumentException("This should never happen as we are writing to a StringWriter", e);
        }
        return sw.toString();
    }

    public static <T> T deserializeObjectFromJsonString(String jsonString, Class<T> objectClass)
            throws JsonParseException, JsonMappingException {
        // Whitespace-only text counts as empty, so "  " returns null instead of failing to parse.
        if (jsonString == null || jsonString.trim().isEmpty()) {
            return null;
        }
        JacksonObjectMapper jacksonObjectMapper = new JacksonObjectMapper();
        try {
            return jacksonObjectMapper.readValue(jsonString, objectClass);
        } catch (JsonParseException | JsonMappingException e) {
            throw e;
        } catch (IOException e) {
            // this should never happen as we are parsing from a String
            throw new IllegalArgumentException("This should never happen as we are parsing from a String", e);
        }
    }

    /**
     * Works like the Class overload, but a TypeReference keeps generic type arguments, such as a
     * List element type, which a Class token cannot carry.
     */
    public static <T> T deserializeObjectFromJsonString(String jsonString, TypeReference<T> objectClass)
            throws JsonParseException, JsonMappingException {
        if (jsonString == null || jsonString.trim().isEmpty()) {
            return null;
        }
        JacksonObjectMapper jacksonObjectMapper = new JacksonObjectMapper();
        try {
            return jacksonObjectMapper.readValue(jsonString, objectClass);
        } catch (JsonParseException | JsonMappingException e) {
            throw e;
        } catch (IOException e) {
            // this should never happen as we are parsing from a String
            throw new IllegalArgumentException("This should never happen as we are parsing from a String", e);
        }
    }
}
