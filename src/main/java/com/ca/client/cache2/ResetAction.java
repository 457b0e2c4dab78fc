/*
 * Clears the delegate's cache. InstanceControl.clear runs it through runExclusive, so it runs only
 * when no instance is active.
 */
package com.ca.client.cache2;

class ResetAction implements InstanceAction {

	final InstanceControl control;

	ResetAction(InstanceControl control) {
		this.control = control;
	}

	@Override
	public void execute() throws CacheBlockedException {
		control.listener.delegate.getManager().clear();
	}

}
