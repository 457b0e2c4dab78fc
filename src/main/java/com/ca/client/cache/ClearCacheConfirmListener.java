/*
 * Asks the user to confirm, then clears the whole cache of the management dialog's CacheManager
 * and hides the dialog.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheBlockedException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ClearCacheConfirmListener implements ActionListener {

    final CacheManagementDialog dialog;
    
    ClearCacheConfirmListener(final CacheManagementDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent _e) {

        final int r = MessageDialogs.showMessage(dialog, BaseDialog.messages.getString("CONFIRM_CLEAR_CACHE_QUESTION"),
                BaseDialog.messages.getString("CLEAR_CACHE"), JOptionPane.OK_CANCEL_OPTION);

        // Only OK clears the cache.
        if (r == JOptionPane.OK_OPTION) {
            // user wants to remove all cached data
            try {
                // A CacheBlockedException is only reported as an information message, and the
                // dialog is hidden in that case too; Cancel leaves the dialog open.
                dialog.cacheManager.clear();
            } catch (final CacheBlockedException _e1) {
                MessageDialogs.showPlainMessage(dialog, BaseDialog.messages.getString("CACHE_BLOCKED"),
                        BaseDialog.messages.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
            }
            dialog.setVisible(false);
        }
    }
}
