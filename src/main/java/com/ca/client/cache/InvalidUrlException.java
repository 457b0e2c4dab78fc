package com.ca.client.cache;

/**
 * This exception is thrown by UrlValidator when a url is invalid.
 */
public class InvalidUrlException extends Exception {
    private static final long serialVersionUID = 4721119171442214317L;

    /**
     * UrlValidator passes localized text here, often with the rejected input appended.
     */
    public InvalidUrlException(String message) {
        super(message);
    }
}
