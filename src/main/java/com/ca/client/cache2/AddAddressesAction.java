package com.ca.client.cache2;

import java.util.Collection;

class AddAddressesAction implements InstanceAction {

	final Collection entries;
	final InstanceControl control;

	AddAddressesAction(InstanceControl control, Collection entries) {
		this.control = control;
		this.entries = entries;
	}

	@Override
	public void execute() throws CacheBlockedException {
		// Runs inside runExclusive, and the delegate's control removes the entries.
		control.listener.delegate.getManager().remove(entries);
	}

}
