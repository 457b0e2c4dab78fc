package com.ca.client.security;

/**
 * A factory interface that should be implemented to provide
 * a {@link UrlCallback}.
 */
public interface UrlCallbackFactory {

    /**
     * Get callback implementation. It is normally expected that this method returns
     * new instances of the callback.
     *
     * @return UrlCallback instance.
     */
    UrlCallback getCallback();
}
