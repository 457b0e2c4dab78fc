/*
 * Opens CacheManagementDialog over the panel's window for the panel's cache manager, then
 * refreshes the panel's size and count labels once showDialog returns.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ManageCacheListener implements ActionListener {

    final CacheSettingsPanel panel;
    
    ManageCacheListener(final CacheSettingsPanel _panel) {
        panel = _panel;
    }

    @Override
    public void actionPerformed(final ActionEvent _e) {

        new CacheManagementDialog(panel.getParentWindow(), panel.cacheManager).showDialog();

        panel.refreshStats();
    }
}
