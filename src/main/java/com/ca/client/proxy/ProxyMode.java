package com.ca.client.proxy;

/**
 * Predefined proxy modes enumerator
 *
 */
public enum ProxyMode {
    /**
     * no proxy
     */
    DIRECT,
    /**
     * system mode, delegates to the default proxy selector
     */
    SYSTEM,
    /**
     * auto detect mode
     */
    AUTO_DETECT,
    /**
     * manually configured proxy host and port
     */
    MANUAL,
    /**
     * use Proxy automatic Config script
     */
    PAC_SCRIPT;
}
