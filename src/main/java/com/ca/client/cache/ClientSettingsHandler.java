/*
 * Adapts proxy settings to SettingsHandler through the launcher preferences. save writes every
 * preference and returns true whenever saveAll returns normally, because no failure is caught
 * here.
 */
package com.ca.client.cache;

class ClientSettingsHandler implements SettingsHandler {

	final SettingsButtonListener parent;

	ClientSettingsHandler(SettingsButtonListener parent) {
		this.parent = parent;
	}

	public boolean setSettings(ProxySettings proxySettings) {
		parent.parent.preferences.setProxySettings(proxySettings);
		parent.parent.preferences.saveAll();

		return true;
	}

	public ProxySettings getSettings() {
		return parent.parent.preferences.getProxySettings();
	}
	@Override
	public Object load() {
		return getSettings();
	}

	@Override
	public boolean save(Object settings) {
		return setSettings((ProxySettings) settings);
	}
}
