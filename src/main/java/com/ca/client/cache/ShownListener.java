/*
 * Refreshes the ProxyPanel's enabled fields whenever the panel becomes visible, covering
 * selections made by code that fire no action.
 */
package com.ca.client.cache;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener extends ComponentAdapter {

    final ProxyPanel panel;

    ShownListener(ProxyPanel proxyPanel) {
        this.panel = proxyPanel;
    }

    @Override
    public void componentShown(ComponentEvent ev) {
        panel.updateEnabledState();
    }
}
