/*
 * Opens the about window from the launcher's about button: each click builds a new AboutDialog
 * owned by the launcher, sets its icon and shows it.
 */
package com.ca.client.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutButtonListener implements ActionListener {

	final LauncherDialog parent;

	AboutButtonListener(LauncherDialog parent) {
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		final AboutDialog dialog = new AboutDialog(parent);
		dialog.setIconImage(BaseDialog.loadIcon("/ui/images/icon.png").getImage());
		dialog.showDialog();
	}
}
