/*
 * Checks that UrlValidator.toSafeUrl refuses bad addresses, each with its own message, and turns a
 * good one into an https URL of host and port only. It also checks that hostWithPort drops the
 * colon when no port is given.
 */
package com.ca.client.cache;

import java.net.URL;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UrlValidatorTest {

    /**
     * Matches by prefix, since a refusal message may carry more text after the resource bundle's
     * text.
     */
    static void refused(String address, String message) {
        InvalidUrlException e = assertThrows(InvalidUrlException.class, () -> UrlValidator.toSafeUrl(address));
        assertTrue(e.getMessage().startsWith(message), e.getMessage());
    }

    @Test
    void eachInputErrorHasItsMessage() {
        refused(" ", BaseDialog.messages.getString("EMPTY_URL"));
        refused("http://host", BaseDialog.messages.getString("WRONG_SCHEMA"));
        refused("https://", BaseDialog.messages.getString("INVALID_URL"));
        refused("host:70000", BaseDialog.messages.getString("WRONG_PORT"));
        // The UNSAFE_PORT text is a format pattern, so the expected prefix is built with the
        // refused port, 22.
        refused("host:22", String.format(BaseDialog.messages.getString("UNSAFE_PORT"), 22));
    }

    @Test
    void addressBecomesHttpsHostAndPortOnly() throws Exception {
        // The surrounding spaces and the path are expected to disappear, and the missing scheme
        // becomes https.
        URL url = UrlValidator.toSafeUrl(" host:8443/some/path ");
        assertEquals("https://host:8443", url.toExternalForm());
        assertEquals("host:8443", UrlValidator.hostWithPort(url));
        assertEquals("host", UrlValidator.hostWithPort(UrlValidator.toSafeUrl("https://host")));
    }
}
