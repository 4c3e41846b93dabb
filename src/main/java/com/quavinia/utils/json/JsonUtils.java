package com.quavinia.utils.json;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Objects.requireNonNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes objects as JSON and reads JSON, from a tree or a servlet request body, into objects. Every
 * argument must be non-null.
 */
public interface JsonUtils {

  String toJson(Object object) throws JsonProcessingException;

  /**
   * @throws UncheckedIOException if the object cannot be written
   */
  String toJsonUnchecked(Object object);

  /**
   * Reads the request body as a JSON tree, then binds it as {@link #fromJson(JsonNode,
   * JsonUtilsClassTypeMapper)} does.
   */
  <T> T fromJson(HttpServletRequest httpServletRequest, JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper)
    throws IOException;

  /**
   * @throws IllegalArgumentException if the node cannot be bound to the class
   */
  <T> T fromJson(JsonNode jsonNode, Class<T> classType);

  /**
   * Binds the node to the class that the mapper chooses for it.
   *
   * @throws IllegalArgumentException if the node cannot be bound to that class
   */
  <T> T fromJson(JsonNode jsonNode, JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper);

  /**
   * Does all of its work through the {@link ObjectMapper} it is built with, so that mapper's modules
   * and settings apply.
   */
  public static class Impl implements JsonUtils {

    private final ObjectMapper objectMapper;

    public Impl(final ObjectMapper objectMapper) {
      this.objectMapper = requireNonNull(objectMapper, "objectMapper");
    }

    @Override
    public String toJson(final Object object) throws JsonProcessingException {
      return objectMapper.writeValueAsString(requireNonNull(object, "object"));
    }

    @Override
    public String toJsonUnchecked(final Object object) {
      try {
        return toJson(object);
      } catch (JsonProcessingException e) {
        throw new UncheckedIOException(e);
      }
    }

    @Override
    public <T> T fromJson(final HttpServletRequest httpServletRequest,
                          final JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper) throws IOException {
      requireNonNull(jsonUtilsClassTypeMapper, "jsonUtilsClassTypeMapper");
      return fromJson(getRequestPayloadAsJsonNode(httpServletRequest), jsonUtilsClassTypeMapper);
    }

    @Override
    public <T> T fromJson(final JsonNode jsonNode, final Class<T> classType) {
      requireNonNull(jsonNode, "jsonNode");
      requireNonNull(classType, "classType");
      // convertValue reports a node that the class cannot hold as IllegalArgumentException.
      return objectMapper.convertValue(jsonNode, classType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T fromJson(final JsonNode jsonNode, final JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper) {
      requireNonNull(jsonNode, "jsonNode");
      requireNonNull(jsonUtilsClassTypeMapper, "jsonUtilsClassTypeMapper");
      return (T) fromJson(jsonNode, jsonUtilsClassTypeMapper.getJsonClassType(jsonNode));
    }

    public JsonNode getRequestPayloadAsJsonNode(final HttpServletRequest httpServletRequest) throws IOException {
      return objectMapper.readTree(httpServletRequest.getInputStream());
    }

    /**
     * @return the request body as it came, read as UTF-8
     */
    public String getRequestPayloadAsJsonString(final HttpServletRequest httpServletRequest) throws IOException {
      return getRequestPayloadAsJsonString(httpServletRequest.getInputStream());
    }

    public String getRequestPayloadAsJsonString(final InputStream inputStream) throws IOException {
      return new String(inputStream.readAllBytes(), UTF_8);
    }

  }

}
