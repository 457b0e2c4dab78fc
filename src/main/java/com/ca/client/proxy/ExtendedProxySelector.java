/*
 * Picks proxies for each URI according to a ProxyConfiguration mode; install makes one instance
 * the JVM-wide default. findProxies returns no proxy for loopback hosts in every mode. It then
 * dispatches on the mode: DIRECT connects directly, MANUAL uses one HTTP proxy built from the
 * HTTPS ProxyInfo, SYSTEM delegates to the wrapped selector, and AUTO_DETECT and PAC_SCRIPT ask a
 * ProxyAutoConfigResolver. Most of these paths also fall back to a direct connection when a
 * returned proxy is the requested host itself.
 */
package com.ca.client.proxy;

import com.ca.client.proxy.pac.ProxyAutoConfigResolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom ProxySelector that supports proxy in the AUTO_DETECT and PAC_SCRIPT modes.
 * It also returns no proxy when the requested URL is the proxy itself.
 */
public class ExtendedProxySelector extends ProxySelector {

    private static final transient Logger LOG = LoggerFactory.getLogger(ExtendedProxySelector.class);

    /**
     * One shared read-only list holding only Proxy.NO_PROXY, returned wherever a direct connection
     * is chosen.
     */
    private static final List NO_PROXY_LIST;

    private final ProxyConfiguration config;
    private final ProxySelector defaultSelector;
    private final ProxyAutoConfigResolver pacSelector;
    /**
     * Built on the first MANUAL lookup and reused afterwards; config is final, so the proxy it
     * holds stays current for this selector.
     */
    private List cachedProxies;

    static {
        ArrayList list = new ArrayList(1);
        list.add(Proxy.NO_PROXY);
        NO_PROXY_LIST = Collections.unmodifiableList(list);
    }

    /**
     * Uses the current default proxy selector as delegate
     * @param config proxy configuration
     */
    public ExtendedProxySelector(ProxyConfiguration config) {
        this(config, ProxySelector.getDefault());
    }

    /**
     * Customization of a selector. Use configuration and specified default proxy
     * @param config proxy configuration
     * @param defaultProxySelector selector to delegate to
     */
    public ExtendedProxySelector(ProxyConfiguration config, ProxySelector defaultProxySelector) {
        LOG.info("Creation ExtendedProxySelector with configuration " + config);
        this.config = config;
        // Each install wraps the current JVM default, which may be an earlier
        // ExtendedProxySelector. Unwrapping keeps defaultSelector pointing at a non-extended
        // selector, so repeated installs never chain delegations.
        this.defaultSelector = defaultProxySelector instanceof ExtendedProxySelector ?
                ((ExtendedProxySelector) defaultProxySelector).defaultSelector : defaultProxySelector;
        switch (config.getMode()) {
            case DIRECT:
            case MANUAL:
                this.pacSelector = null;
                break;
            case SYSTEM:
                // Only SYSTEM mode calls defaultSelector, so only SYSTEM mode rejects a null
                // argument.
                Objects.requireNonNull(defaultProxySelector, "defaultProxySelector can not be null for SYSTEM mode");
                this.pacSelector = null;
                break;
            case AUTO_DETECT:
                // pacSelector is non-null only in AUTO_DETECT and PAC_SCRIPT, the only modes that
                // reach selectByScript.
                this.pacSelector = new ProxyAutoConfigResolver();
                break;
            case PAC_SCRIPT:
                this.pacSelector = new ProxyAutoConfigResolver(config.getPacScriptUrl());
                break;
            default:
                throw new IllegalArgumentException("Unsupported proxy configuration mode: " + config.getMode());
        }
    }

    public ProxyConfiguration getConfig() {
        return config;
    }

    @Override
    public List select(URI uri) {
        LOG.trace("Selection of proxy for URI: " + uri);
        List proxies = findProxies(uri);
        LOG.trace(String.format("Returned proxies %1$s for URI %2$s", proxies, uri));
        return proxies;
    }

    public List findProxies(URI uri) {
        try {
            if (InetAddress.getByName(uri.getHost()).isLoopbackAddress()) {
                LOG.trace("Loopback");
                return NO_PROXY_LIST;
            }
        }
        catch (UnknownHostException e) {
            // ignore
            LOG.warn("Loopback detection failed" , e);
        }
        switch (config.getMode()) {
            case DIRECT:
                return NO_PROXY_LIST;
            case MANUAL:
                return manualProxies(uri);
            case SYSTEM:
                return delegateToDefault(uri);
            case AUTO_DETECT:
            case PAC_SCRIPT:
                return selectByScript(uri);
            default:
                throw new IllegalArgumentException("Unsupported configuration mode: " + config.getMode());
        }
    }

    private List selectByScript(URI uri) {
        try {
            // While the resolver is still initializing, the connection goes direct instead of
            // waiting for it.
            if (pacSelector.isInitializing()) {
                return NO_PROXY_LIST;
            }

            List proxies = pacSelector.findProxies(uri);

            for (Iterator i = proxies.iterator(); i.hasNext();) {
                if (isProxyToSelf(((Proxy) i.next()), uri)) {
                    return NO_PROXY_LIST;
                }
            }
            return proxies;
        } catch (Exception e) {
            LOG.error("Error retrieving proxy from script. Return Direct Proxy", e);
            return NO_PROXY_LIST;
        }
    }

    private boolean isProxyToSelf(Proxy proxy, URI uri){
        if (Proxy.NO_PROXY.equals(proxy)){
            return false;
        }

        try {
            if (!(proxy.address() instanceof InetSocketAddress)) {
                return false;
            }

            InetSocketAddress inetSocketAddress = (InetSocketAddress) proxy.address();
            // Both hosts are resolved here to build the log text even when trace is off, so a
            // resolution failure already lands in the catch below.
            LOG.trace("Checking connection to proxy itself. " + InetAddress.getByName(inetSocketAddress.getHostString()).getHostAddress() +
                    " <-> " + InetAddress.getByName(uri.getHost()).getHostAddress());
            if (inetSocketAddress.getHostString().equals(uri.getHost()) ||
                    InetAddress.getByName(inetSocketAddress.getHostString()).getHostAddress().
                            equals(InetAddress.getByName(uri.getHost()).getHostAddress())){
                return true;
            }

            return false;
        } catch (UnknownHostException e) {
            LOG.warn("Failed checkConnectionToProxy. Return false");
            return false;
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        LOG.error("This exception is returned to ProxySelector from Java. We can just ignore it", e);
        // Failures are passed on only in SYSTEM mode, where the default selector chose the proxy;
        // other modes only log them.
        if (ProxyMode.SYSTEM.equals(config.getMode())) {
            defaultSelector.connectFailed(uri, sa, e);
        }
    }

    private List delegateToDefault(URI uri) {
        try {
            URI httpsUri = new URI("https", uri.getUserInfo(), uri.getHost(), uri.getPort(),
                    uri.getPath(), uri.getQuery(), uri.getFragment());
            List proxies = defaultSelector.select(httpsUri);

            for (Iterator i = proxies.iterator(); i.hasNext();) {
                if (isProxyToSelf(((Proxy) i.next()), uri)) {
                    return NO_PROXY_LIST;
                }
            }

            return proxies;
        } catch (URISyntaxException e){
            LOG.warn("Failed delegateToDefaultProxySelector. Go throught alternative flow");
            return defaultSelector.select(uri);
        }
    }

    private List manualProxies(URI uri) {
        ManualProxyConfiguration manualConfiguration = config.getManualConfiguration();
        // The lookup is exact on trimmed host strings, so a bypass entry h.internal does not match
        // a.h.internal.
        if (manualConfiguration.getBypassList().contains(uri.getHost())) {
            return NO_PROXY_LIST;
        }
        // The HTTPS entry is used for every URI scheme.
        ProxyInfo proxyInfo = manualConfiguration.getProxyInfo(Protocol.HTTPS);
        if (proxyInfo == null) {
            return NO_PROXY_LIST;
        }
        if (cachedProxies == null) {
            List l = new ArrayList(1);
            l.add(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort())));
            cachedProxies = l;
        }
        for (Iterator i = cachedProxies.iterator(); i.hasNext(); ) {
            if (isProxyToSelf(((Proxy)i.next()), uri)) {
                return NO_PROXY_LIST;
            }
        }
        return cachedProxies;
    }

    /**
     * Installs a selector for the given config as the default Proxy selector.
     * @param config config with chosen proxy state
     */
    public static void install(ProxyConfiguration config) {
        // A null config fails here before anything is built; the new selector wraps whatever
        // default is currently set.
        Objects.requireNonNull(config);
        ExtendedProxySelector extendedProxySelector = new ExtendedProxySelector(config);
        LOG.info("Applying new Proxy Selector based on config " + config);
        ProxySelector.setDefault(extendedProxySelector);
    }
}
