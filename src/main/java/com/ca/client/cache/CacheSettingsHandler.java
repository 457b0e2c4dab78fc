/*
 * Adapts cache settings to the generic SettingsHandler interface. load reads the settings from the
 * launcher preferences. save applies them to the controller's manager and only then persists them.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheBlockedException;
import com.ca.client.cache2.CacheSettings;
import com.ca.client.cache2.UpdateException;

import javax.swing.JOptionPane;

class CacheSettingsHandler implements SettingsHandler {
	final SettingsButtonListener parent;
	CacheSettingsHandler(SettingsButtonListener parent) {
		this.parent = parent;
	}

	/**
	 * configure runs first, so preferences are stored only after the manager accepts the settings;
	 * each of the two failure types shows its own error message and returns false, leaving the
	 * stored preferences unchanged.
	 */
	public boolean saveCache(CacheSettings cacheSettings) {
		try {
			parent.controller.getManager().configure(cacheSettings);
			parent.parent.preferences.setCacheSettings(cacheSettings);
			parent.parent.preferences.saveAll();
			return true;
		} catch (UpdateException err) {
			MessageDialogs.showPlainMessage(parent.parent, BaseDialog.messages.getString("CACHE_BLOCKED_BY_DEF_OPS"), BaseDialog.messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (CacheBlockedException err) {
			MessageDialogs.showPlainMessage(parent.parent, BaseDialog.messages.getString("CACHE_BLOCKED"), BaseDialog.messages.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public CacheSettings loadCache() {
		return parent.parent.preferences.getCacheSettings();
	}

	@Override
	public Object load() {
		return loadCache();
	}

	@Override
	public boolean save(Object settings) {
		return saveCache((CacheSettings) settings);
	}
}
