package com.ca.client.proxy.pac;

import com.github.markusbernhardt.proxy.search.wpad.WpadProxySearchStrategy;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds proxies with a proxy auto-configuration script. A script at a given URL is loaded and its
 * evaluator prepared before the constructor returns; a WPAD search runs in the background, and
 * connections go direct until it ends. When no valid script is found, connections go direct.
 */
public class ProxyAutoConfigResolver {

    private static final Logger LOG = LoggerFactory.getLogger(ProxyAutoConfigResolver.class);

    private volatile boolean initializing = true;
    private volatile ProxySelector selector;

    /**
     * Auto-detect: the script is searched with WPAD.
     */
    public ProxyAutoConfigResolver() {
        load("WPAD", () -> new WpadProxySearchStrategy().getProxySelector());
    }

    /**
     * @param pacScript location of the script (file:, http: or https:)
     */
    public ProxyAutoConfigResolver(URL pacScript) {
        run(pacScript.toString(), () -> {
            UrlPacScriptSource source = new UrlPacScriptSource(pacScript.toString());
            // isScriptValid loads the script, so it is ready when initialisation ends.
            return source.isScriptValid() ? new PacProxySelector(source) : null;
        });
    }

    private void load(String name, Callable<ProxySelector> loader) {
        Thread thread = new Thread(() -> run(name, loader), "PAC loader");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(String name, Callable<ProxySelector> loader) {
        try {
            selector = loader.call();
            if (selector == null) {
                LOG.warn("No proxy auto-configuration script found at " + name + ". Direct connection will be used");
            }
        } catch (Exception e) {
            LOG.error("Proxy auto-configuration script loading failed: " + name, e);
        } finally {
            initializing = false;
        }
    }

    public boolean isInitializing() {
        return initializing;
    }

    public List<Proxy> findProxies(URI uri) {
        ProxySelector current = selector;
        return current == null ? Collections.singletonList(Proxy.NO_PROXY) : current.select(uri);
    }
}
