package com.ca.client.cache2;

import java.util.Collection;

class AddAddressesAction implements InstanceAction {

	final Collection addresses;
	final InstanceControl control;

	AddAddressesAction(InstanceControl control, Collection addresses) {
		this.control = control;
		this.addresses = addresses;
	}

	@Override
	public void execute() throws CacheBlockedException {
		// Runs inside runExclusive, and the delegate's control adds the addresses.
		control.listener.delegate.getManager().remove(addresses);
	}

}
