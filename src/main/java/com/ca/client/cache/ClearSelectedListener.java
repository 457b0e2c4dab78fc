/*
 * Removes the cache entries for the selected rows of CacheManagementDialog in one call, then
 * reloads the table.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheBlockedException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

class ClearSelectedListener implements ActionListener {

    final CacheManagementDialog dialog;
    
    ClearSelectedListener(final CacheManagementDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent _e) {

        // get selected items
        final ListSelectionModel sm = dialog.versionTable.getSelectionModel();
        final List selectedVersions = new ArrayList();

        // determine selected versions
        final int min = sm.getMinSelectionIndex();
        final int max = sm.getMaxSelectionIndex();
        // The selection may have gaps, so each index between min and max is tested; with no
        // selection both are -1 and nothing is added.
        for (int x = min; x <= max; x++) {
            if (sm.isSelectedIndex(x)) {
                // Row x shows entry x + 1 because the first entry has no row; for example,
                // selecting rows 0 and 2 removes entries 1 and 3.
                selectedVersions.add(dialog.versions.get(x + 1));
            }
        }

        // remove the selected versions
        try {
            dialog.cacheManager.remove(selectedVersions);
        } catch (final CacheBlockedException _e1) {
            MessageDialogs.showPlainMessage(dialog, BaseDialog.messages.getString("CACHE_BLOCKED"),
                    BaseDialog.messages.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
        }
        // Reloads even after a blocked removal, which also clears the selection and resets the
        // stats labels.
        dialog.reloadVersions();
    }
}
