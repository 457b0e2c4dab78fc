/*
 * An immutable host and port pair that ExtendedProxySelector uses to build its manual HTTP proxy
 * address.
 */
package com.ca.client.proxy;

import java.util.Objects;

/**
 * Entity class with validation for creation [host] + [port] tuple
 */
public class ProxyInfo {
    private final String host;
    private final int port;

    public ProxyInfo(String host, int port) {
        // A null host throws NullPointerException. Whitespace is trimmed, so a blank host is
        // rejected with a localized message.
        String result = Objects.requireNonNull(host, "Proxy host is null").trim();
        if (result.isEmpty()) {
            throw new IllegalArgumentException(ProxyConfiguration.messages.getString("VLD_PROXY_HOST_EMPTY"));
        }
        // Only ports 1 to 65535 are accepted; 0 and 65536 both fail.
        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException(ProxyConfiguration.messages.getString("WRONG_PORT"));
        }
        this.host = result;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "ProxyInfo [host=" + host + ", port=" + port + "]";
    }
}
