package com.ca.client.proxy;

/**
 * Proxy protocols. Only HTTPS is defined
 */
public enum Protocol {
    /**
     * only HTTPS protocol supported
     */
    HTTPS;
}
