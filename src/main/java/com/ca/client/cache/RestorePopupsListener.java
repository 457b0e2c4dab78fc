/*
 * Handles the restore-popups button on the memory settings page. It clears the ignore choices held
 * by ConnectivityPreferences, then confirms with an information dialog owned by the panel.
 */
package com.ca.client.cache;

import com.ca.client.security.ConnectivityPreferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class RestorePopupsListener implements ActionListener {

	final MemorySettingsPanel        owner;

	RestorePopupsListener(MemorySettingsPanel owner) {
		this.owner = owner;
	}

	/**
	 * Handles the event of restoring the security popups.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		ConnectivityPreferences.clearIgnoredCNMatching();
		MessageDialogs.showPlainMessage(owner, ConfigPanel.messages.getString("SECURITY_POPUPS_RESTORED_MESSAGE"), ConfigPanel.messages.getString("INFO"), JOptionPane.INFORMATION_MESSAGE);
	}
}
