package com.ca.client.security;

import java.net.URL;

/**
 * Callback handler receiving a URL.
 */
public interface UrlCallback {

    /**
     * Handling the passed URL.
     *
     * @param url URL to handle.
     */
    void handleUrl(final URL url);
}
