package com.quavinia.utils;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

/**
 * A UUID written as the 22 characters of URL-safe Base64, without padding, of its 16 bytes, most
 * significant first.
 */
public final class UrlSafe22 {

  private UrlSafe22() {
  }

  public static String fromUUID(final UUID uuid) {
    final ByteBuffer bytes = ByteBuffer.allocate(16)
      .putLong(uuid.getMostSignificantBits())
      .putLong(uuid.getLeastSignificantBits());
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
  }

  /**
   * @throws IllegalArgumentException if the text is not URL-safe Base64 of exactly 16 bytes
   */
  public static UUID toUUID(final String url22) {
    final byte[] bytes = Base64.getUrlDecoder().decode(url22);
    if (bytes.length != 16) {
      throw new IllegalArgumentException("Not a 22-character UUID: " + url22);
    }
    final ByteBuffer buffer = ByteBuffer.wrap(bytes);
    return new UUID(buffer.getLong(), buffer.getLong());
  }

}
