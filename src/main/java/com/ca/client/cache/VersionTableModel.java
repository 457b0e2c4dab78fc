/*
 * Table model over CacheManagementDialog.versions that hides the first entry, so row r shows entry
 * r + 1; column names and classes come from the dialog's static arrays.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheEntry;

import javax.swing.table.AbstractTableModel;

class VersionTableModel extends AbstractTableModel {

    private static final long serialVersionUID = -4521783082087248261L;

    final CacheManagementDialog dialog;
    
    VersionTableModel(final CacheManagementDialog _dialog) {
        dialog = _dialog;
    }

    @Override
    public int getRowCount() {
        // Never negative: an empty list and a one-entry list both give 0 rows.
        return Math.max(0, dialog.versions.size() - 1);
    }

    @Override
    public int getColumnCount() {
        return CacheManagementDialog.columnNames.length;
    }

    @Override
    public String getColumnName(final int _column) {
        return CacheManagementDialog.columnNames[_column];
    }

    @Override
    public Class getColumnClass(final int _column) {
        return CacheManagementDialog.columnClasses[_column];
    }

    @Override
    public Object getValueAt(final int _row, final int _column) {

        final CacheEntry entry = (CacheEntry) dialog.versions.get(_row + 1);
        switch (_column) {

        case 0:
            // Entries whose server is null or empty show the INITIAL_VERSION text instead.
            return entry.getServer() != null && !entry.getServer().isEmpty() ? entry.getServer() : BaseDialog.messages
                    .getString("INITIAL_VERSION");

        case 1:
            return entry.getStructure().getVersion();

        case 2:

            // The size is computed through the cache manager each time this cell is read.
            return BaseDialog.formatSize(dialog.cacheManager.getSizeSet(entry.getStructure()).getTotalSize());

        case 3:
            return entry.getLastUsage();
        }

        // Reached only for a column index outside 0 to 3.
        return "";
    }

    @Override
    public boolean isCellEditable(final int _row, final int _column) {
        return false;
    }
}
