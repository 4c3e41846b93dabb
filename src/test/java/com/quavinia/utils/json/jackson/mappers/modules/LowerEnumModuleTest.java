/*
 * Tests that an ObjectMapper with LowerEnumModule registered writes enum constants in lowercase,
 * reads them back, and rejects a name that matches no constant. setUp gives each test a fresh
 * mapper. TestClass is a one-field holder whose Foo value is compared after a round trip.
 */
package com.quavinia.utils.json.jackson.mappers.modules;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.beans.ConstructorProperties;

import org.junit.Before;
import org.junit.Test;

public class LowerEnumModuleTest {

  private ObjectMapper objectMapper;

  @Before
  public void setUp() throws Exception {
    this.objectMapper = new ObjectMapper();
    objectMapper.registerModule(new LowerEnumModule());
  }

  @Test
  public void testSerializeDeserializeEnum() throws Exception {
    final TestClass testClass = new TestClass(Foo.BIG);

    final String serializedTestClass = objectMapper.writeValueAsString(testClass);
    // The test expects BIG to be written as "big", so the module must emit the lowercase name.
    assertThat(serializedTestClass, is("{\"foo\":\"big\"}"));

    TestClass deserializedTestClass = objectMapper.readValue(serializedTestClass, TestClass.class);
    // The enum values are compared, so reading must map "big" back to BIG.
    assertThat(deserializedTestClass.getFoo(), is(testClass.getFoo()));
  }

  @Test(expected = JsonMappingException.class)
  public void testDeserializeUnknownNameFails() throws Exception {
    // "small" matches no Foo constant, and the test expects reading it to throw
    // JsonMappingException.
    objectMapper.readValue("{\"foo\":\"small\"}", TestClass.class);
  }

  private static final class TestClass {
    @JsonProperty("foo")
    private final Foo foo;

    @SuppressWarnings("unused")
    private TestClass() {
      this.foo = null;
    }

    @ConstructorProperties({"foo"})
    public TestClass(final Foo foo) {
      this.foo = foo;
    }

    public Foo getFoo() {
      return this.foo;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) return true;
      if (!(o instanceof LowerEnumModuleTest.TestClass)) return false;
      final LowerEnumModuleTest.TestClass other = (LowerEnumModuleTest.TestClass) o;
      final Object thisFoo = getFoo();
      final Object otherFoo = other.getFoo();
      if (thisFoo == null ? otherFoo != null : !thisFoo.equals(otherFoo)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object foo = getFoo();
      // With a null foo the result is 1 * 59 + 43 = 102.
      result = result * PRIME + (foo == null ? 43 : foo.hashCode());
      return result;
    }

    @Override
    public String toString() {
      return "LowerEnumModuleTest.TestClass(foo=" + getFoo() + ")";
    }
  }

  public enum Foo {
    BIG
  }
}
