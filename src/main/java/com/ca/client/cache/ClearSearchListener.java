/*
 * Empties the panel's search text when the clear button is pressed, and the search listener then
 * refreshes the table to list all certificates.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearSearchListener implements ActionListener {
	
	final CertificatesPanel owner;
	
	ClearSearchListener (CertificatesPanel owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.searchField.setText("");
	}
}
