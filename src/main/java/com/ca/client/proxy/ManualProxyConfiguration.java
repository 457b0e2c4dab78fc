/*
 * Holds MANUAL mode settings: a read-only set of hosts that bypass the proxy and a Protocol-keyed
 * map of ProxyInfo, both read by ExtendedProxySelector.
 */
package com.ca.client.proxy;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manual proxy configuration: bypass list and proxy info per protocol
 */
public class ManualProxyConfiguration {
    private final Set bypassList;
    private final Map proxies;

    public ManualProxyConfiguration(Map proxies, Collection bypassList) {
        Set proxyBypass = new HashSet();
        // A null bypass collection gives an empty set. Entries are trimmed, so " a " and "a"
        // collapse into one host.
        if (bypassList != null) {
            for (String s : (Collection<String>) bypassList) {
                proxyBypass.add(s.trim());
            }
        }
        this.bypassList = Collections.unmodifiableSet(proxyBypass);
        // The entries are copied into a new EnumMap, so later changes to the caller's map do not
        // reach this configuration.
        this.proxies = new EnumMap<>(Protocol.class);
        this.proxies.putAll(proxies);
    }

    public Set getBypassList()  {
        return bypassList;
    }

    public ProxyInfo getProxyInfo(Protocol protocol) {
        return (ProxyInfo)proxies.get(protocol);
    }


    @Override
    public String toString() {
        return "ManualProxyConfiguration [proxyBypass=" + bypassList + ", proxiesInfo=" + proxies + "]";
    }
}
