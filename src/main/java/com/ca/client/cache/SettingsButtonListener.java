/*
 * Opens a new configuration dialog on each click, giving it the controller's manager and three
 * handlers for proxy, memory and cache settings. The handlers reach the launcher preferences and
 * manager through this listener's parent and controller fields.
 */
package com.ca.client.cache;

import com.ca.client.cache2.InstanceEvents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsButtonListener implements ActionListener {

	final InstanceEvents controller;
	final LauncherDialog parent;

	SettingsButtonListener(LauncherDialog parent, InstanceEvents controller) {
		this.parent = parent;
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		ConfigurationDialog dialog = new ConfigurationDialog(parent, controller.getManager(), new ClientSettingsHandler(this),
				new MemorySettingsHandler(this), new CacheSettingsHandler(this));
		dialog.setIconImage(BaseDialog.loadIcon("/ui/images/icon.png").getImage());
		dialog.setResizable(false);
		dialog.showDialog();
	}
}
