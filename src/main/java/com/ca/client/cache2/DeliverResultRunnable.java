package com.ca.client.cache2;

import com.ca.client.update.sync.ClientService;

class DeliverResultRunnable implements Runnable {

	final ClientService service;
	final InstanceListener listener;

	DeliverResultRunnable(InstanceListener listener, ClientService service) {
		this.listener = listener;
		this.service = service;
	}

	@Override
	public void run() {
		// Re-enters startChecking, so the active-instance check runs again on each retry.
		listener.startChecking(service);
	}

}
