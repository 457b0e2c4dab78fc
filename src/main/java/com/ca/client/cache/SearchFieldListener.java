/*
 * Keeps the certificate table in step with the search field by rebuilding its rows after each
 * document change. It then swaps the search icon and the clear button so that exactly one of them
 * is visible.
 */
package com.ca.client.cache;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchFieldListener implements DocumentListener {
	final JLabel label;
	final JButton button;
	final CertificatesPanel owner;
	
	SearchFieldListener(CertificatesPanel owner,
			JLabel label,
			JButton button) {
		super();
		this.owner = owner;
		this.label = label;
		this.button = button;
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		owner.refreshTable();	
		updateVisibility();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.refreshTable();
		updateVisibility();
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.refreshTable();
		updateVisibility();
	}
	
	/**
	 * Empty text shows the search icon and hides the clear button; any text does the reverse.
	 */
	private void updateVisibility() {
		label.setVisible(owner.searchField.getText().isEmpty());
		button.setVisible(!owner.searchField.getText().isEmpty());
	}
}
