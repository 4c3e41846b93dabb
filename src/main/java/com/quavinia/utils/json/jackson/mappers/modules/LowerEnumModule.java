/*
 * Makes Jackson read and write every enum by the lower-case form of its constant name. The
 * constructor registers one serializer for all Enum types and a deserializer modifier that swaps
 * in a matching deserializer for each enum type Jackson builds. Both sides share lowerName, so
 * written and accepted text agree.
 */
package com.quavinia.utils.json.jackson.mappers.modules;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;

import java.io.IOException;
import java.util.Locale;

/**
 * Writes every enum value as its lower-case name, and reads that lower-case name back to the
 * constant.
 */
public class LowerEnumModule extends SimpleModule {

  public LowerEnumModule() {
    super(LowerEnumModule.class.getSimpleName());
    addSerializer(Enum.class, new LowerEnumSerializer());
    setDeserializerModifier(new BeanDeserializerModifier() {
      @Override
      public JsonDeserializer<?> modifyEnumDeserializer(final DeserializationConfig config, final JavaType type,
                                                        final BeanDescription beanDesc,
                                                        final JsonDeserializer<?> deserializer) {
        // The deserializer Jackson built is dropped, so names in other case are not accepted for
        // any enum.
        return new LowerEnumDeserializer(type.getRawClass());
      }
    });
  }

  private static String lowerName(final Enum<?> value) {
    // Locale.ROOT keeps the result the same under any default locale, such as one with Turkish
    // casing rules.
    return value.name().toLowerCase(Locale.ROOT);
  }

  @SuppressWarnings("rawtypes")
  private static final class LowerEnumSerializer extends StdScalarSerializer<Enum> {

    private LowerEnumSerializer() {
      super(Enum.class);
    }

    @Override
    public void serialize(final Enum value, final JsonGenerator gen, final SerializerProvider provider)
      throws IOException {
      gen.writeString(lowerName(value));
    }
  }

  private static final class LowerEnumDeserializer extends StdScalarDeserializer<Enum<?>> {

    private LowerEnumDeserializer(final Class<?> enumClass) {
      super(enumClass);
    }

    @Override
    public Enum<?> deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException {
      final String text = p.getValueAsString();
      // Scans the constants in order. For a constant RED, the text "red" returns RED, while "RED"
      // or "Red" matches nothing and falls through.
      for (final Object constant : handledType().getEnumConstants()) {
        if (lowerName((Enum<?>) constant).equals(text)) {
          return (Enum<?>) constant;
        }
      }
      // handleWeirdStringValue lets a registered problem handler supply a value; otherwise it
      // throws an error naming the type and text.
      return (Enum<?>) ctxt.handleWeirdStringValue(handledType(), text, "not a lower-case name of this enum");
    }
  }

}
