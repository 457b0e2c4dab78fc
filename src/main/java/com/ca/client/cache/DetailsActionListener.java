/*
 * Opens the details dialog for the selected certificate whenever the details button is pressed.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DetailsActionListener implements ActionListener {
	
	final CertificatesPanel owner;

	DetailsActionListener(CertificatesPanel owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showDetails();
	}
}
