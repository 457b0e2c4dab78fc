/*
 * Reacts to selection changes in the cache management table. It enables the clear-selected button
 * only while rows are selected. It also shows how much space removing the selected versions would
 * free, and how much of their data is also used by versions that stay.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheEntry;
import com.ca.client.cache2.CacheSizeSet;
import com.ca.client.model.store.ClientStructure;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class VersionSelectionListener implements ListSelectionListener {

    final CacheManagementDialog dialog;
    
    VersionSelectionListener(final CacheManagementDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public void valueChanged(final ListSelectionEvent _e) {

        final ListSelectionModel model = (ListSelectionModel) _e.getSource();
        final boolean enabled = !model.isSelectionEmpty();
        dialog.clearSelectedButton.setEnabled(enabled);

        // determine size of shared and exclusive sets
        if (enabled) {

            CacheSizeSet exclSet = CacheSizeSet.empty();
            CacheSizeSet inclSet = CacheSizeSet.empty();

            // build size sets
            for (int x = 0; x < dialog.versions.size(); x++) {

                final ClientStructure definition = ((CacheEntry) dialog.versions.get(x)).getStructure();
                final CacheSizeSet current = dialog.cacheManager.getSizeSet(definition);

                // add to the respective set
                if (x > 0 && model.isSelectedIndex(x - 1)) {
                    exclSet = exclSet.merge(current);
                } else {
                    inclSet = inclSet.merge(current);
                }
            }

            // determine sets
            final long removeSize = exclSet.subtract(inclSet).getTotalSize();
            final long sharedSize = exclSet.getTotalSize() - removeSize;

            // display statistics
            dialog.selectionSizeLabel.setText(String.format(BaseDialog.messages.getString("CACHE_SIZE_TO_DELETE"),
                    BaseDialog.formatSize(removeSize)));
            dialog.sharedSizeLabel.setText(String.format(BaseDialog.messages.getString("CACHE_SIZE_SHARED"),
                    BaseDialog.formatSize(sharedSize)));

        } else {

            // no statistics to be displayed
            dialog.selectionSizeLabel.setText(" ");
            dialog.sharedSizeLabel.setText(" ");
        }
    }
}
