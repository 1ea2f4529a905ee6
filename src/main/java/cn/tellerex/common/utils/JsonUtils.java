/*
 * JSON conversion through one shared Jackson mapper, turning Jackson's checked errors into
 * unchecked ones so callers need no try blocks.
 */
package cn.tellerex.common.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {
    /**
     * Unknown properties are ignored, so JSON with extra fields still maps onto a class that lacks
     * them instead of failing.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String obj2Json(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            // The Jackson error is kept as the cause of the IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        try {
            return objectMapper.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
