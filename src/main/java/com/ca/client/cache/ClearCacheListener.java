/*
 * Handles the clear button of CacheSettingsPanel: after confirmation it clears the whole cache and
 * refreshes the panel's size and count labels.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheBlockedException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ClearCacheListener implements ActionListener {

    final CacheSettingsPanel panel;
    
    ClearCacheListener(final CacheSettingsPanel _panel) {
        panel = _panel;
    }

    @Override
    public void actionPerformed(final ActionEvent _e) {

        // Asks for confirmation first; only OK goes on to clear the cache.
        final int r = MessageDialogs.showMessage(panel.getParentWindow(),
                ConfigPanel.messages.getString("CONFIRM_CLEAR_CACHE_QUESTION"), ConfigPanel.messages.getString("CLEAR_CACHE"),
                JOptionPane.OK_CANCEL_OPTION);

        if (r == JOptionPane.OK_OPTION) {
            // user wants to remove all cached data
            try {
                panel.cacheManager.clear();
            } catch (final CacheBlockedException _e1) {
                // A blocked cache is only reported; the message dialogs are owned by the panel's
                // window, which is null while the panel is in no window.
                MessageDialogs.showPlainMessage(panel.getParentWindow(), ConfigPanel.messages.getString("CACHE_BLOCKED"),
                        ConfigPanel.messages.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
            }
            // Runs whether or not clearing was blocked, so the labels show whatever the manager
            // now reports.
            panel.refreshStats();
        }
    }
}
