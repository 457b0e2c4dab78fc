package com.ca.client.proxy;

import java.net.URL;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * Stores the configuration of a proxy direct or indirect.
 *
 */
public class ProxyConfiguration {

    /**
     * Loaded when the class initialises. ProxyInfo also takes its validation messages from this
     * bundle.
     */
    static final ResourceBundle messages = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    /**
     * Modes without parameters share one instance each. All fields are final, so one object serves
     * every caller.
     */
    private static final ProxyConfiguration DIRECT_CONFIG =
            new ProxyConfiguration(ProxyMode.DIRECT, null, null);
    private static final ProxyConfiguration SYSTEM_CONFIG =
            new ProxyConfiguration(ProxyMode.SYSTEM, null, null);
    private static final ProxyConfiguration AUTO_DETECT_CONFIG =
            new ProxyConfiguration(ProxyMode.AUTO_DETECT, null, null);

    public static ProxyConfiguration direct() {
        return DIRECT_CONFIG;
    }

    public static ProxyConfiguration system() {
        return SYSTEM_CONFIG;
    }

    public static ProxyConfiguration autoDetect() {
        return AUTO_DETECT_CONFIG;
    }

    private final ProxyMode mode;
    private final ManualProxyConfiguration manualConfiguration;
    private final URL pacScriptUrl;

    /**
     * Initiate read-only proxy configuration object, that can be actually used later
     * on proxy installation.
     *
     * @param autoConfigURL location of auto configuration script through url
     * @return proxy configuration for the given script
     */
    public static ProxyConfiguration pacScript(URL autoConfigURL) {
        // A PAC_SCRIPT configuration therefore always carries a URL.
        Objects.requireNonNull(autoConfigURL, "Proxy auto-configuration URL is null");
        return new ProxyConfiguration(ProxyMode.PAC_SCRIPT, null, autoConfigURL);
    }

    /**
     * Initiate read-only proxy configuration object, that can be actually used later
     * on proxy installation.
     *
     * @param host proxy host
     * @param port proxy port
     * @param bypassProxy the hosts which are excluded from proxying
     * @return proxy configuration, ready to be installed
     */
    public static ProxyConfiguration manual(String host, int port, String[] bypassProxy) {
        // Only an HTTPS entry is created. ProxyInfo rejects a blank host or an out-of-range port
        // with IllegalArgumentException.
        Map proxies = new EnumMap<>(Protocol.class);
        proxies.put(Protocol.HTTPS, new ProxyInfo(host, port));
        // A null bypass array becomes an empty bypass set.
        ManualProxyConfiguration mpc = new ManualProxyConfiguration(
                proxies, bypassProxy == null ? null: Arrays.asList(bypassProxy));

        Objects.requireNonNull(mpc, "Configuration is null");
        return new ProxyConfiguration(ProxyMode.MANUAL, mpc, null);
    }

    /**
     * Private, so instances come only from the factories. manualConfiguration is set only for
     * MANUAL and pacScriptUrl only for PAC_SCRIPT, otherwise both are null.
     */
    private ProxyConfiguration(ProxyMode mode, ManualProxyConfiguration manualConfiguration, URL pacScriptUrl) {
        this.mode = mode;
        this.manualConfiguration = manualConfiguration;
        this.pacScriptUrl = pacScriptUrl;
    }

    public ProxyMode getMode() {
        return mode;
    }

    public ManualProxyConfiguration getManualConfiguration() {
        return manualConfiguration;
    }

    public URL getPacScriptUrl() {
        return pacScriptUrl;
    }

    @Override
    public String toString() {
        return "ProxyConfiguration [mode=" + mode
                + ", manualConfiguration=" + manualConfiguration
                + ", pacScriptUrl=" + pacScriptUrl + "]";
    }
}
