package com.ca.client.cache2;

import com.ca.client.model.store.ClientStructure;

import java.util.Collection;
import java.util.List;

/**
 * Reads go straight to a fresh delegate control. Changes go through runExclusive and fail while
 * the launcher is locked or any instance is active.
 */
class InstanceControl implements CacheManager {

	final InstanceListener listener;

	InstanceControl(InstanceListener listener) {
		this.listener = listener;
	}

	@Override
	public List getAddresses() {
		return listener.delegate.createControl().getAddresses();
	}

	@Override
	public long getConnectionCount() {
		return listener.delegate.createControl().getConnectionCount();
	}

	@Override
	public CacheSizeSet getStatus(ClientStructure structure) {
		return listener.delegate.createControl().getStatus(structure);
	}

	@Override
	public void addAddresses(Collection collection) throws CacheBlockedException {
		listener.manager.runExclusive(listener.instance, new AddAddressesAction(this, collection));
	}

	@Override
	public void resetAll() throws CacheBlockedException {
		listener.manager.runExclusive(listener.instance, new ResetAction(this));
	}

	@Override
	public void setCacheSettings(CacheSettings settings) throws CacheBlockedException {
		listener.manager.runExclusive(listener.instance, new SetCacheAction(this, settings));
	}

}
