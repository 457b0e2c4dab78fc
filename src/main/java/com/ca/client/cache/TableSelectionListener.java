/*
 * Enables the export, remove and details buttons while a table row is selected and disables them
 * when the selection is empty.
 */
package com.ca.client.cache;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {
	final CertificatesPanel owner;
	
	TableSelectionListener(CertificatesPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Checked on every change, so the buttons also disable when refreshTable clears the rows.
		if (owner.selectionModel.isSelectionEmpty()) {
			owner.exportButton.setEnabled(false);
			owner.removeButton.setEnabled(false);
			owner.detailsButton.setEnabled(false);
		} else {
			owner.exportButton.setEnabled(true);
			owner.removeButton.setEnabled(true);
			owner.detailsButton.setEnabled(true);
		}
	}
}
