/*
 * Reads and writes the client's maximum memory size as the memory.max property of the settings
 * file, exposed through the generic SettingsHandler load and save.
 */
package com.ca.client.cache;

import com.ca.client.settings.ByteUnits;
import com.ca.client.settings.SettingsFile;

import java.util.Properties;

import javax.swing.JOptionPane;

class MemorySettingsHandler implements SettingsHandler {
	final SettingsButtonListener parent;
	MemorySettingsHandler(SettingsButtonListener parent) {
		this.parent = parent;
	}

	/**
	 * Loads the current properties so that other keys survive the rewrite, replaces only
	 * memory.max, and stores the file; any exception is logged, reported in an error dialog and
	 * turned into false.
	 */
	public boolean saveSettings(ByteUnits settings) {
		try {
			Properties props = SettingsFile.loadOrCreateSettings(true);
			props.setProperty("memory.max", Integer.toString(settings.getSize()));
			SettingsFile.storeSettings(props);

			return true;
		} catch (Exception ex) {
			LauncherDialog.LOG.error("Failed to save general configuration", ex);
			MessageDialogs.showPlainMessage(parent.parent, BaseDialog.messages.getString("GENERAL_SAVE_ERROR"), BaseDialog.messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public ByteUnits loadSettings() {
		// 1024 is the fallback when the file cannot be read or memory.max is missing or not a
		// number, e.g. a value of abc leaves 1024; that failure is only logged and never shown to
		// the user.
		int size = 1024;

		try {
			Properties props = SettingsFile.loadSettings();

			size = Integer.parseInt(props.getProperty("memory.max"));
		} catch (Exception ex) {
			LauncherDialog.LOG.error("Failed to get general configuration", ex);
		}

		return new ByteUnits(size);
	}
	@Override
	public Object load() {
		return loadSettings();
	}

	@Override
	public boolean save(Object settings) {
		return saveSettings((ByteUnits) settings);
	}
}
