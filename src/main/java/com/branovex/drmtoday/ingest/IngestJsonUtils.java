package com.branovex.drmtoday.ingest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.StringWriter;

public final class IngestJsonUtils {

    /**
     * @param object The object to be serialized to JSON
     * @return the JSON representation of the object as a String
     */
    public static String serializeObjectToJsonString(Object object){
        // Compact output, with no newlines or indentation.
        return serializeObjectToJsonString(object, false);
    }

    /**
     * @param object The object to be serialized to JSON
     * @param indentOutput "pretty print" the json. Adds newlines between the keys.
     * @return the JSON representation of the object as a String
     */
    public static String serializeObjectToJsonString(Object object, boolean indentOutput){
        // A null object yields null rather than the JSON text "null".
        if (object == null){
            return null;
        } else {
            // A fresh mapper per call, so the indent setting cannot affect other calls.
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(SerializationFeature.INDENT_OUTPUT, indentOutput);
            StringWriter sw = new StringWriter();
            try {
                objectMapper.writeValue(sw, object);
            } catch (IOException ioException) {
                // I/O errors are rethrown unchecked, so callers need no throws clause.
                throw new IllegalArgumentException("Unexpected Exception while serializing JSON", ioException);
            }
            return sw.toString();
        }
    }

    /**
     * Null or blank input returns null. Malformed JSON is rethrown as JsonProcessingException so
     * callers can tell it apart; other I/O failures become IllegalArgumentException.
     */
    public static <T> T deserializeObjectFromJsonString(String jsonString, Class<T> objectClass) throws JsonProcessingException {
        if (jsonString == null || jsonString.trim().isEmpty()){
            return null;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(jsonString, objectClass);
        } catch (JsonProcessingException jsonProcessingException) {
            throw jsonProcessingException;
        } catch (IOException ioException) {
            throw new IllegalArgumentException("Unexpected IOException while deserializing JSON from a string", ioException);
        }
    }

    /**
     * Unlike the Class variant, malformed JSON here is also wrapped in IllegalArgumentException;
     * null or blank input returns null.
     */
    public static <T> T deserializeObjectFromJsonString(String jsonString, TypeReference<T> typeReference) {
        if (jsonString == null || jsonString.trim().isEmpty()){
            return null;
        }
        ObjectMapper jacksonObjectMapper = new ObjectMapper();
        try {
            return jacksonObjectMapper.readValue(jsonString, typeReference);
        } catch (IOException ioException) {
            throw new IllegalArgumentException("Unexpected Exception while deserializing JSON", ioException);
        }
    }
}
