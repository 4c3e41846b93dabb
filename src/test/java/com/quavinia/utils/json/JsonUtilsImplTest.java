/*
 * Exercises JsonUtils.Impl over a plain Jackson ObjectMapper: writing objects as JSON text,
 * reading a servlet request body as a tree or a string, and binding a tree to a class given
 * directly or picked by a JsonUtilsClassTypeMapper. setUp runs before each test and builds a
 * mocked request whose input stream serves PAYLOAD_JSON_STRING, so every request-based test sees a
 * fresh, unread body. Two nested payload classes hold the same data: Payload has no type
 * information, while JacksonPayload writes and expects an "@class" property. Each null argument on
 * the public methods is expected to raise NullPointerException.
 */
package com.quavinia.utils.json;

import static com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY;
import static com.fasterxml.jackson.annotation.JsonTypeInfo.Id.CLASS;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.core.Is.is;
import static org.hamcrest.core.IsNull.notNullValue;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

public class JsonUtilsImplTest {

  /**
   * A test JSON object that does not define any custom deserialization id field or custom field resolvers. This is
   * your standard JSON object.
   */
  private static final String PAYLOAD_JSON_STRING =
    "{\"name\":\"Test Name\",\"numThings\":3}";

  private static final String PAYLOAD_JSON_STRING_JACKSON =
    "{\"@class\":\"com.quavinia.utils.json.JsonUtilsImplTest$JacksonPayload\"," +
      "\"name\":\"Test Name\"," +
      "\"numThings\":3}";

  private HttpServletRequest httpServletRequest;
  private ObjectMapper objectMapper;
  /**
   * jsonUtils and jsonUtilsImpl refer to the same object. The interface-typed reference covers
   * toJson and fromJson, and the Impl-typed one is used for the getRequestPayload calls.
   */
  private JsonUtils jsonUtils;
  private JsonUtils.Impl jsonUtilsImpl;

  @Before
  public void setUp() throws Exception {
    httpServletRequest = mock(HttpServletRequest.class);

    // The body can be read only once per test, because every getInputStream call returns the same
    // stream object over this one byte array.
    InputStream inputStream = new ByteArrayInputStream(
      PAYLOAD_JSON_STRING.getBytes(UTF_8)
    );

    ServletInputStream servletInputStream = new ServletInputStream() {

      @Override
      public int read() throws IOException {
        // Passes each byte through unchanged, and returns -1 at the end of the array as the
        // InputStream contract requires.
        return inputStream.read();
      }
    };

    when(httpServletRequest.getInputStream()).thenReturn(servletInputStream);

    objectMapper = new ObjectMapper();
    // The same mapper also parses trees in getJsonNodeFromJsonString, so the test trees are built
    // the way the class under test reads JSON.
    jsonUtilsImpl = new JsonUtils.Impl(objectMapper);
    jsonUtils = jsonUtilsImpl;
  }

  @Test(expected = NullPointerException.class)
  public void testToJsonNull() throws Exception {
    jsonUtils.toJson(null);
  }

  @Test
  public void testToJson_Payload() throws Exception {
    Payload payload = getTestablePayload();
    String json = jsonUtils.toJson(payload);
    assertThat(json, is(notNullValue()));
    // An exact text match checks that Payload, with no type annotation, is written with only its
    // two getter values.
    assertThat(json, is(PAYLOAD_JSON_STRING));
  }

  @Test
  public void testToJson_JacksonPayload() throws Exception {
    JacksonPayload jacksonPayload = getTestableJacksonPayload();
    String json = jsonUtils.toJson(jacksonPayload);
    assertThat(json, is(notNullValue()));

    // With the type id included as a PROPERTY, Jackson writes "@class" before the bean's own
    // properties, so the expected text puts it first.
    assertThat(json,
      is("{\"@class\":\"com.quavinia.utils.json.JsonUtilsImplTest$JacksonPayload\","
        + "\"name\":\"Test Name\",\"numThings\":3}"));
  }

  @Test(expected = NullPointerException.class)
  public void testToJsonUnchecked_Null() throws Exception {
    jsonUtils.toJsonUnchecked(null);
  }

  @Test
  public void testToJsonUnchecked() throws Exception {
    Payload payload = getTestablePayload();
    String json = jsonUtils.toJsonUnchecked(payload);
    assertThat(json, is(notNullValue()));
    assertThat(json, is(PAYLOAD_JSON_STRING));
  }

  /**
   * Expects the mapper's checked failure to surface wrapped in UncheckedIOException rather than as
   * a checked IOException.
   */
  @Test(expected = UncheckedIOException.class)
  public void testToJsonUnchecked_Unwritable() throws Exception {
    // Jackson refuses to write a bean with no properties.
    jsonUtils.toJsonUnchecked(new Object());
  }

  @Test(expected = NullPointerException.class)
  public void testFromJson_HttpServletRequest_NullHttpServletRequest() throws Exception {
    // The typed local picks the HttpServletRequest overload; a bare null literal would be
    // ambiguous against the JsonNode overload.
    HttpServletRequest httpServletRequest = null;
    JsonUtilsClassTypeMapper jsonUtilsTypeMapper = mock(JsonUtilsClassTypeMapper.class);
    jsonUtils.fromJson(httpServletRequest, jsonUtilsTypeMapper);
  }

  @Test(expected = NullPointerException.class)
  public void testFromJson_HttpServletRequest_NullJsonUtilsClassTypeMapper() throws Exception {
    HttpServletRequest httpServletRequest = mock(HttpServletRequest.class);
    JsonUtilsClassTypeMapper jsonUtilsTypeMapper = null;
    // Passing a real mock request shows the null check on the mapper argument fires on its own.
    jsonUtils.fromJson(httpServletRequest, jsonUtilsTypeMapper);
  }

  @Test(expected = IllegalArgumentException.class)
  public void testFromJson_InvalidJacksonClassType() throws Exception {

    // The mapper returns a class that cannot hold a JSON object with these fields, which the test
    // expects to fail with IllegalArgumentException.
    JsonUtilsClassTypeMapper jsonUtilsTypeMapper = new JsonUtilsClassTypeMapper() {

      // We ignore the JSON payload here.
      @Override
      public Class<String> getJsonClassType(JsonNode jsonNode) {
        return String.class;
      }
    };

    // When the expected exception is thrown, the asserts below are never reached.
    Payload payload = jsonUtils.fromJson(httpServletRequest, jsonUtilsTypeMapper);

    assertThat(payload, is(notNullValue()));
    assertThat(payload.getName(), is("Test Name"));
    assertThat(payload.getNumThings(), is(3L));
  }

  @Test
  public void testFromJson() throws Exception {
    // Picks Payload for any node, so the body from setUp binds through Payload's annotated
    // constructor.
    JsonUtilsClassTypeMapper jsonUtilsTypeMapper = new JsonUtilsClassTypeMapper() {

      // We ignore the JSON payload here.
      @Override
      public Class<Payload> getJsonClassType(JsonNode jsonNode) {
        return Payload.class;
      }
    };

    // Reads the body served by the mocked request, so this checks the whole path from stream to
    // tree to typed object.
    Payload payload = jsonUtils.fromJson(httpServletRequest, jsonUtilsTypeMapper);

    assertThat(payload, is(notNullValue()));
    assertThat(payload.getName(), is("Test Name"));
    assertThat(payload.getNumThings(), is(3L));
  }

  @Test(expected = NullPointerException.class)
  public void testFromJson_JsonNode_NullJsonNode() throws Exception {
    // Typed as JsonNode so the call resolves to the fromJson(JsonNode, Class) overload.
    JsonNode nullJsonNode = null;
    Class<Payload> payloadClass = Payload.class;
    jsonUtils.fromJson(nullJsonNode, payloadClass);
  }

  @Test(expected = NullPointerException.class)
  public void testFromJson_JsonNode_NullPayloadClass() throws Exception {
    JsonNode jsonNodeMock = mock(JsonNode.class);
    Class<Payload> payloadClass = null;
    jsonUtils.fromJson(jsonNodeMock, payloadClass);
  }

  @Test
  public void testFromJson_JsonNode_NoJackson() throws Exception {
    // The text has no "@class" property, and Payload binds through its @JsonProperty constructor
    // without one.
    JsonNode jsonNode = getJsonNodeFromJsonString(PAYLOAD_JSON_STRING);
    Class<Payload> payloadClass = Payload.class;

    Payload actualPayload = jsonUtils.fromJson(jsonNode, payloadClass);

    assertThat(actualPayload, is(notNullValue()));
    assertThat(actualPayload.getName(), is("Test Name"));
    assertThat(actualPayload.getNumThings(), is(3L));
  }

  @Test
  public void testFromJson_JsonNode_UseJacksonAnnotations() throws Exception {
    // JacksonPayload's @JsonTypeInfo makes Jackson look for the "@class" type id when reading, so
    // the input must carry it.
    JsonNode jsonNode = getJsonNodeFromJsonString(PAYLOAD_JSON_STRING_JACKSON);
    Class<JacksonPayload> jacksonPayloadClass = JacksonPayload.class;

    JacksonPayload actualPayload = jsonUtils.fromJson(jsonNode, jacksonPayloadClass);

    assertThat(actualPayload, is(notNullValue()));
    assertThat(actualPayload.getName(), is("Test Name"));
    assertThat(actualPayload.getNumThings(), is(3L));
  }

  @Test(expected = NullPointerException.class)
  public void testFromJson_JsonNodeWithMapper_NullJsonNode() throws Exception {
    JsonNode nullJsonNode = null;
    // Uses the mapper-taking overload; a null node must fail even when the mapper argument is not
    // null.
    JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper = mock(JsonUtilsClassTypeMapper.class);
    jsonUtils.fromJson(nullJsonNode, jsonUtilsClassTypeMapper);
  }

  @Test(expected = NullPointerException.class)
  public void testFromJson_JsonNodeWithMapper_NullJsonUtilsClassTypeMapper() throws Exception {
    JsonNode jsonNodeMock = mock(JsonNode.class);
    JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper = null;
    jsonUtils.fromJson(jsonNodeMock, jsonUtilsClassTypeMapper);
  }

  @Test
  public void testFromJson_JsonNodeWithMapper_NoJackson() throws Exception {
    JsonNode jsonNode = getJsonNodeFromJsonString(PAYLOAD_JSON_STRING);
    // Returns the target class directly, so this checks that the chosen class is passed on to
    // binding.
    JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper = new JsonUtilsClassTypeMapper() {
      @Override
      public Class<Payload> getJsonClassType(JsonNode jsonNode) {
        return Payload.class;
      }
    };

    Payload actualPayload = jsonUtils.fromJson(jsonNode, jsonUtilsClassTypeMapper);

    assertThat(actualPayload, is(notNullValue()));
    assertThat(actualPayload.getName(), is("Test Name"));
    assertThat(actualPayload.getNumThings(), is(3L));
  }

  @Test
  public void testFromJson_JsonNodeWithMapper_UseJacksonAnnotations() throws Exception {
    JsonNode jsonNode = getJsonNodeFromJsonString(PAYLOAD_JSON_STRING_JACKSON);
    JsonUtilsClassTypeMapper jsonUtilsClassTypeMapper = new JsonUtilsClassTypeMapper() {
      @Override
      public Class<JacksonPayload> getJsonClassType(JsonNode jsonNode) {
        return JacksonPayload.class;
      }
    };

    // The result type is inferred from the call site, so the mapper's class must match the
    // variable's type or a cast fails.
    JacksonPayload actualPayload = jsonUtils.fromJson(jsonNode, jsonUtilsClassTypeMapper);

    assertThat(actualPayload, is(notNullValue()));
    assertThat(actualPayload.getName(), is("Test Name"));
    assertThat(actualPayload.getNumThings(), is(3L));
  }

  @Test(expected = NullPointerException.class)
  public void testGetRequestPayloadAsJsonNode_NullHttpServletRequest() throws Exception {
    jsonUtilsImpl.getRequestPayloadAsJsonNode(null);
  }

  @Test
  public void testGetRequestPayloadAsJsonNode() throws Exception {
    JsonNode actualPayload = jsonUtilsImpl.getRequestPayloadAsJsonNode(httpServletRequest);

    assertThat(actualPayload, is(notNullValue()));
    // toString on a text node keeps the JSON quotes, while asLong reads the numeric node as a
    // long.
    assertThat(actualPayload.get("name").toString(), is("\"Test Name\""));
    assertThat(actualPayload.get("numThings").asLong(), is(3L));
  }

  @Test(expected = NullPointerException.class)
  public void testGetRequestPayloadAsJsonString_NullHttpServletRequest() throws Exception {
    HttpServletRequest nullHttpServletRequest = null;
    jsonUtilsImpl.getRequestPayloadAsJsonString(nullHttpServletRequest);
  }

  @Test
  public void testGetRequestPayloadAsJsonString() throws Exception {
    String actualPayload = jsonUtilsImpl.getRequestPayloadAsJsonString(httpServletRequest);

    assertThat(actualPayload, is(notNullValue()));
    // The expected text equals PAYLOAD_JSON_STRING, the body served by the mocked stream.
    assertThat(actualPayload, is("{\"name\":\"Test Name\",\"numThings\":3}"));
  }

  @Test(expected = NullPointerException.class)
  public void testGetRequestPayloadAsJsonString_InputStream_Null() throws Exception {
    InputStream inputStream = null;
    // The InputStream-typed local selects the overload that reads a raw stream instead of a
    // request.
    jsonUtilsImpl.getRequestPayloadAsJsonString(inputStream);
  }

  @Test
  public void testGetRequestPayloadAsJsonString_InputStream() throws Exception {
    // Reads the request's stream directly, so the body from setUp is consumed without going
    // through the request overload.
    String actualPayload = jsonUtilsImpl.getRequestPayloadAsJsonString(httpServletRequest.getInputStream());

    assertThat(actualPayload, is(notNullValue()));
    assertThat(actualPayload, is("{\"name\":\"Test Name\",\"numThings\":3}"));
  }


  ///////////////
  // Utilities //
  ///////////////

  private Payload getTestablePayload() {
    // These values match PAYLOAD_JSON_STRING, so written output can be compared as exact text.
    return new Payload("Test Name", 3L);
  }

  private JacksonPayload getTestableJacksonPayload() {
    return new JacksonPayload("Test Name", 3L);
  }

  private JsonNode getJsonNodeFromJsonString(String jsonString) throws IOException {
    // Builds a parser from the mapper's own factory, then reads the whole input into a tree.
    JsonParser jp = objectMapper.getFactory().createParser(jsonString);
    return objectMapper.readTree(jp);
  }

  private static final class Payload {

    private final String name;
    private final long numThings;

    public Payload(@JsonProperty("name") String name,
                   @JsonProperty("numThings") long numThings) {
      this.name = name;
      this.numThings = numThings;
    }

    public String getName() {
      return name;
    }

    public long getNumThings() {
      return numThings;
    }

  }

  // Allow "@class" to be used as a type identifier.
  @JsonTypeInfo(use = CLASS, include = PROPERTY, property = "@class")
  private static final class JacksonPayload {

    private final String name;
    private final long numThings;

    public JacksonPayload(@JsonProperty("name") String name,
                          @JsonProperty("numThings") long numThings) {
      this.name = name;
      this.numThings = numThings;
    }

    public String getName() {
      return name;
    }

    public long getNumThings() {
      return numThings;
    }

  }

}
