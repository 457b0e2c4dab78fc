/*
 * Reads the launcher's settings from the user preference node of Main's package once, in the
 * constructor, and keeps them in fields: recent server addresses, connection mode, proxy settings
 * and cache settings. Callers change the fields through the setters and addAddress. Nothing is
 * written until saveAll puts every field and flushes the node. Loading falls back to defaults: an
 * unreadable address list becomes empty, a bad PAC URL or manual port yields a direct proxy, and a
 * failed cache read yields an enabled cache of size 0.
 */
package com.ca.client.settings;

import com.ca.Main;
import com.ca.client.cache.ProxySettings;
import com.ca.client.cache2.CacheSettings;
import com.ca.client.proxy.ProxyConfiguration;
import com.ca.client.proxy.ProxyMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LauncherDialog preferences (address)
 */
public class LauncherPreferences {
    private static final transient Logger LOG = LoggerFactory.getLogger(LauncherPreferences.class);
    /**
     * The proxy keys hold raw text, while ADDRESS_KEY holds a serialized List as bytes.
     */
    private static final String ADDRESS_KEY = "xcd_address";
    private static final String CONN_MODE_KEY = "xcd_conn_mode";
    private static final String PROXY_MODE_KEY = "xcd_proxy_mode";
    private static final String PROXY_HOST_KEY = "xcd_proxy_manual_host";
    private static final String PROXY_PORT_KEY = "xcd_proxy_manual_port";
    private static final String PROXY_BYPASS_KEY = "xcd_proxy_manual_bypass";
    private static final String PROXY_PAC_URL_KEY = "xcd_proxy_pac_url";
    private static final String VPN_LOGIN_KEY = "xcd_xsuite_vpn_login";
    private static final String CACHE_ENABLED_KEY = "xcd_cache_enabled";
    private static final String CACHE_MAX_SIZE_KEY = "xcd_cache_max_size_MB";
    private static final short MAX_ADDRESSES = 10;
    private final Preferences preferences;
    /**
     * Most recent first. addAddress keeps it at most MAX_ADDRESSES long, but a loaded list is used
     * at whatever length it was stored.
     */
    private final List addresses;
    private ProxySettings proxySettings;
    private CacheSettings cacheSettings;
    /**
     * buildProxyConfig replaces it during construction with the stored value, which also defaults
     * to WEB.
     */
    private String connectionMode = "WEB";

    /**
     * Loads everything eagerly. connectionMode is set while the proxy settings load, not by a
     * load step of its own.
     */
    public LauncherPreferences() {
        preferences = Preferences.userNodeForPackage(Main.class);
        LOG.trace("Loading LauncherDialogPreferences");
        addresses = loadAddresses();
        proxySettings = loadProxySettings();
        try {
            boolean cacheEnabled = preferences.getBoolean(CACHE_ENABLED_KEY, true);
            // Default 0, the same size the fallback below logs as unlimited cache.
            int cacheSize = preferences.getInt(CACHE_MAX_SIZE_KEY, 0);
            cacheSettings = new CacheSettings(cacheEnabled, cacheSize);
        }catch (Exception ex){
            LOG.error("Cache configuration loading failed. Using unlimited Cache", ex);
            cacheSettings = new CacheSettings(true, 0);
        }
    }

    /**
     * Save configuration to persistent storage
     */
    public void saveAll() {
        try {
            // All values are put before the single flush at the end, which forces them to the
            // backing store.
            preferences.putByteArray(ADDRESS_KEY, serialize(addresses));
            preferences.put(CONN_MODE_KEY, connectionMode);
            // Stored as text with put. The constructor's getBoolean and getInt parse it back and
            // use their defaults on text they can't parse.
            preferences.put(CACHE_ENABLED_KEY, String.valueOf(cacheSettings.isEnabled()));
            preferences.put(CACHE_MAX_SIZE_KEY, String.valueOf(cacheSettings.getSizeMb()));
            LOG.trace("Saving LauncherDialogPreferences");
            saveProxySettings();
            preferences.flush();
        } catch (Exception ex) {
            // Any failure, from serializing the list to the flush, lands here. Steps after the
            // failing one are skipped, and nothing is rethrown.
            LOG.error("Proxy configuration saving failed.", ex);
        }
    }

    /**
     * Remove preferences from persistent storage
     */
    public void clearPreferences() {
        preferences.remove(ADDRESS_KEY);
        preferences.remove(PROXY_MODE_KEY);
        preferences.remove(CONN_MODE_KEY);
        preferences.remove(CACHE_ENABLED_KEY);
        preferences.remove(CACHE_MAX_SIZE_KEY);
    }

    /**
     * Add address to list as first element.<br/>
     * If address is present in list it will be moved to first place.<br/>
     * If list size exceed limit last element will be removed
     * @param address - web address
     */
    public void addAddress(String address) {
        // Example: with [a, b, c], adding b gives [b, a, c]. With ten entries, a new x is inserted
        // first and the eleventh, the oldest, is dropped.
        if (addresses.contains(address)) {
            addresses.remove(address);
        }
        addresses.add(0, address);
        if (addresses.size() > MAX_ADDRESSES) {
            addresses.remove(addresses.size() - 1);
        }
    }

    /**
     * Load addresses from persistent storage.
     * @return list of addresses
     */
    private List loadAddresses() {
        List result;
        try {
            // With no stored value, getByteArray returns null and deserialize throws. Bytes
            // holding something other than a List fail the cast. Both cases fall to the catch and
            // yield an empty list.
            result = (List) deserialize(preferences.getByteArray(ADDRESS_KEY, null));
        } catch (Exception ex) {
            result = new ArrayList();
        }
        return result;
    }

    private void saveProxySettings() {
        // Writes the keys that loadProxySettings reads. The mode comes from the active
        // configuration, and the other values come from the stored text fields.
        preferences.put(PROXY_MODE_KEY, proxySettings.getProxy().getMode().toString());
        preferences.put(PROXY_PAC_URL_KEY, proxySettings.getPacUrl().toString());
        preferences.put(PROXY_HOST_KEY, proxySettings.getHost());
        preferences.put(PROXY_PORT_KEY, proxySettings.getPort());
        preferences.put(PROXY_BYPASS_KEY, proxySettings.getBypass());
        preferences.put(VPN_LOGIN_KEY, String.valueOf(proxySettings.getVpnLogin()));
    }

    private ProxySettings loadProxySettings() {
        ProxyConfiguration conf;
        try {
            // Either failure replaces only the configuration. The text fields below are still
            // loaded as stored.
            conf = buildProxyConfig();
        } catch (MalformedURLException | NumberFormatException ex) {
            LOG.error("Proxy configuration loading failed. Direct Proxy will be used", ex);
            conf = ProxyConfiguration.direct();
        }
        // Built from the raw stored strings, so after a fallback to direct, the manual host, port
        // and PAC URL still show what was saved.
        ProxySettings proxySettings = new ProxySettings(preferences.get(PROXY_HOST_KEY, ""),
                preferences.get(PROXY_PORT_KEY, ""),
                preferences.get(PROXY_BYPASS_KEY, ""),
                preferences.get(PROXY_PAC_URL_KEY, ""),
                preferences.getBoolean(VPN_LOGIN_KEY, false));
        proxySettings.setProxy(conf);
        return proxySettings;
    }

    private ProxyConfiguration buildProxyConfig() throws MalformedURLException {
        String proxyModeStr = preferences.get(PROXY_MODE_KEY, ProxyMode.DIRECT.toString());
        // Sets the connection mode field before the proxy mode is parsed, so it is loaded even
        // when parsing fails.
        connectionMode = preferences.get(CONN_MODE_KEY, "WEB");
        // valueOf throws IllegalArgumentException for an unknown name. Only MalformedURLException
        // and the manual port's NumberFormatException are caught by loadProxySettings.
        ProxyMode proxyMode = ProxyMode.valueOf(proxyModeStr);
        switch (proxyMode) {
            case AUTO_DETECT:
                return ProxyConfiguration.autoDetect();
            case SYSTEM:
                return ProxyConfiguration.system();
            case DIRECT:
                return ProxyConfiguration.direct();
            case PAC_SCRIPT:
                String pacUrl = preferences.get(PROXY_PAC_URL_KEY, "");
                // A stored value without a known protocol makes new URL throw
                // MalformedURLException, and loadProxySettings then falls back to direct.
                return ProxyConfiguration.pacScript(new URL(pacUrl));
            case MANUAL:
                return ProxyConfiguration.manual(preferences.get(PROXY_HOST_KEY, ""),
                        Integer.parseInt(preferences.get(PROXY_PORT_KEY, "")),
                        preferences.get(PROXY_BYPASS_KEY, "").split(","));
            default:
                LOG.error("Unknown Proxy mode. Direct proxy will be used");
                return ProxyConfiguration.direct();
        }
    }

    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    public void setProxySettings(ProxySettings proxySettings) {
        // Null is refused here, since saveAll dereferences this field.
        Objects.requireNonNull(proxySettings);
        this.proxySettings = proxySettings;
    }

    /**
     * Write any {@code Object} to the its byte array representation.
     *
     * @param obj the object to write out
     * @return the resulting byte array
     */
    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    /**
     * Read and deserialize any {@code Object} from the given
     * byte array.
     *
     * @param data the byte array to read from
     * @return the created Object instance
     * @throws ClassNotFoundException
     * @see #serialize(Object)
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();
    }

    public String getPreference(String key) {
        return preferences.get(key, null);
    }

    public List getAddresses() {
        // The live list, not a copy, so changes by the caller or by addAddress are what saveAll
        // writes.
        return addresses;
    }

    public void setConnectionMode(String connectionMode) {
        this.connectionMode = connectionMode;
    }

    public String getConnectionMode() {
        return connectionMode;
    }

    public CacheSettings getCacheSettings() {
        return cacheSettings;
    }

    public void setCacheSettings(CacheSettings settings) {
        this.cacheSettings = settings;
    }
}
