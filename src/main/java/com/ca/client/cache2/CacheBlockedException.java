/*
 * Checked exception declared by CacheManager's clear, remove and configure; each of its four
 * constructors passes the message and cause to Exception.
 */
package com.ca.client.cache2;

public class CacheBlockedException extends Exception {

    private static final long serialVersionUID = 8351311749347084455L;

    public CacheBlockedException() {
    }

    public CacheBlockedException(String message, Throwable cause) {
        super(message, cause);
    }

    public CacheBlockedException(String message) {
        super(message);
    }

    public CacheBlockedException(Throwable cause) {
        super(cause);
    }

}
