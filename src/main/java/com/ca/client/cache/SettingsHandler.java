package com.ca.client.cache;

/**
 * Handler for persisting preferences.
 */
public interface SettingsHandler {

    /**
     * Returns whether the data was persisted. ProxyPanel.validateInput passes this result on.
     */
    boolean save(Object data);

    /**
     * ProxyPanel casts the result to ProxySettings.
     */
    Object load();
}
