/*
 * Applies cache settings to the delegate's manager. InstanceControl.configure runs it through
 * runExclusive, so it fails while any instance is active.
 */
package com.ca.client.cache2;

class SetCacheAction implements InstanceAction {

	final InstanceControl control;
	final CacheSettings cacheSettings;

	SetCacheAction(InstanceControl control, CacheSettings cacheSettings) {
		this.control = control;
		this.cacheSettings = cacheSettings;
	}

	@Override
	public void execute() throws CacheBlockedException {
		control.listener.delegate.getManager().configure(cacheSettings);
	}

}
