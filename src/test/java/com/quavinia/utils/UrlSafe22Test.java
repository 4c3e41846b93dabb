/*
 * Checks that UrlSafe22 turns a UUID into a short text token and back without loss, using one
 * fixed known pair, a thousand random UUIDs, and an over-long token that must be rejected.
 */
package com.quavinia.utils;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.Is.is;

import java.util.UUID;

import junit.framework.TestCase;

import org.junit.Test;

public class UrlSafe22Test extends TestCase {

  @Test
  public void testFromUUIDAndBack() throws Exception {

    String url22 = "tzauK1k6SPysAh8HXX0KBw";
    String originalUUIDString = "b736ae2b-593a-48fc-ac02-1f075d7d0a07";

    // The expected token is exactly 22 characters long, and decoding it must give back the same
    // UUID, so the pair checks both directions at once.
    final String computedUrl22 = UrlSafe22.fromUUID(UUID.fromString(originalUUIDString));
    assertThat(computedUrl22, is(url22));
    assertThat(UrlSafe22.toUUID(computedUrl22), is(UUID.fromString(originalUUIDString)));
  }

  @Test
  public void testFromUUIDAndBackInLoop() throws Exception {

    // Random UUIDs cover byte patterns that one fixed vector cannot, so a slip in any byte
    // position of either direction tends to show up within the thousand rounds.
    for (int i = 0; i < 1000; i++) {
      final UUID uuid = UUID.randomUUID();
      final String url22 = UrlSafe22.fromUUID(uuid);

      assertThat(uuid, is(UrlSafe22.toUUID(url22)));
      // Encoding the same UUID a second time must give the identical token, so fromUUID keeps no
      // state between calls.
      assertThat(url22, is(UrlSafe22.fromUUID(uuid)));
    }
  }

  @Test
  public void testToUUIDRejectsTextLongerThanAUUID() throws Exception {
    // 24 characters decode to 18 bytes; reading only the first 16 would give a wrong UUID.
    try {
      // The expected exception ends the test before fail runs; reaching fail means the long token
      // was accepted.
      UrlSafe22.toUUID("tzauK1k6SPysAh8HXX0KBwAA");
      fail("Expected IllegalArgumentException");
    } catch (IllegalArgumentException expected) {
    }
  }

}
