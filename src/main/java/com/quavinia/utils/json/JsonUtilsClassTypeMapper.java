package com.quavinia.utils.json;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Chooses the class a JSON node is to be read into. Callers of {@link JsonUtils} implement it.
 */
public interface JsonUtilsClassTypeMapper {

  Class<?> getJsonClassType(JsonNode jsonNode);

}
