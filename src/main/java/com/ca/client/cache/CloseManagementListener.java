/*
 * Hides the cache management dialog; CacheManagementDialog.customize attaches it to the close
 * button and to the Escape key.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseManagementListener implements ActionListener {

    final CacheManagementDialog dialog;
    
    CloseManagementListener(final CacheManagementDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent _e) {
        dialog.setVisible(false);
    }
}
