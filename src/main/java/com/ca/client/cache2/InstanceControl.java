/*
 * Gives each instance a cache manager view. Reads go straight to the delegate's manager. Remove,
 * clear and configure are wrapped as actions and passed to runExclusive, which refuses them with
 * CacheBlockedException while any instance is active.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientStructure;

import java.util.Collection;
import java.util.List;

class InstanceControl implements CacheManager {

	final InstanceListener listener;

	InstanceControl(InstanceListener listener) {
		this.listener = listener;
	}

	@Override
	public List getEntries() {
		// Reads take no lock, so they also run while another instance is active.
		return listener.delegate.getManager().getEntries();
	}

	@Override
	public long getTotalSize() {
		return listener.delegate.getManager().getTotalSize();
	}

	@Override
	public CacheSizeSet getSizeSet(ClientStructure structure) {
		return listener.delegate.getManager().getSizeSet(structure);
	}

	@Override
	public void remove(Collection entries) throws CacheBlockedException {
		listener.manager.runExclusive(listener.instance, new AddAddressesAction(this, entries));
	}

	@Override
	public void clear() throws CacheBlockedException {
		listener.manager.runExclusive(listener.instance, new ResetAction(this));
	}

	@Override
	public void configure(CacheSettings settings) throws CacheBlockedException {
		listener.manager.runExclusive(listener.instance, new SetCacheAction(this, settings));
	}

}
