/*
 * Checks how Version2 parses and compares version strings, and how ClientFile reads its restart
 * attribute.
 */
package com.ca.client.model.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StoreRulesTest {

    @Test
    void versionsCompareByNumericPartsAndUndefinedIsOldest() {
        // Parts compare as numbers, not text, so 10 beats 9.
        assertTrue(Version2.parse("1.10").isNewerThan(Version2.parse("1.9")));
        // An extra trailing part makes the version newer.
        assertTrue(Version2.parse("1.2.1").isNewerThan(Version2.parse("1.2")));
        // Surrounding spaces are ignored, so equal versions are not newer than each other.
        assertFalse(Version2.parse("1.2").isNewerThan(Version2.parse(" 1.2 ")));
        assertTrue(Version2.parse("0.1").isNewerThan(Version2.UNDEFINED));
        // An empty string parses to UNDEFINED, which is older than any real version.
        assertEquals(Version2.UNDEFINED, Version2.parse(""));
    }

    @Test
    void restartAttributeIgnoresCase() {
        // Only the attribute matters here, so any checksum will do.
        FileChecksum checksum = new FileChecksum(1, BigInteger.ONE);
        assertTrue(new ClientFile("a.jar", checksum, Map.of("restart", "TRUE")).isRestart());
        assertFalse(new ClientFile("a.jar", checksum, Map.of("restart", "no")).isRestart());
    }
}
