/*
 * Carries the proxy form's raw texts and VPN flag between ProxyPanel and its SettingsHandler; all
 * are fixed at construction except the ProxyConfiguration, which validateInput sets afterwards.
 */
package com.ca.client.cache;

import com.ca.client.proxy.ProxyConfiguration;

public class ProxySettings {

    private final String host;
    private final String port;
    private final String bypass;
    private final String pacUrl;
    private final boolean vpnLogin;
    /**
     * Null until setProxy is called; ProxyPanel.loadSettings reads its mode, so loaded settings
     * must carry one.
     */
    private ProxyConfiguration proxy;

    public ProxySettings(String host, String port, String bypass, String pacUrl, boolean vpnLogin) {
        this.host = host;
        this.port = port;
        this.bypass = bypass;
        this.pacUrl = pacUrl;
        this.vpnLogin = vpnLogin;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getBypass() {
        return bypass;
    }

    public String getPacUrl() {
        return pacUrl;
    }

    public boolean getVpnLogin() {
        return vpnLogin;
    }

    public ProxyConfiguration getProxy() {
        return proxy;
    }

    public void setProxy(ProxyConfiguration proxy) {
        this.proxy = proxy;
    }
}
