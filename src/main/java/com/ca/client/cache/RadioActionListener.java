/*
 * Refreshes which ProxyPanel fields are enabled each time one of its proxy mode radio buttons
 * fires an action.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RadioActionListener implements ActionListener {

    final ProxyPanel panel;

    RadioActionListener(ProxyPanel proxyPanel) {
        this.panel = proxyPanel;
    }

    public void actionPerformed(ActionEvent ev) {
        panel.updateEnabledState();
    }
}
