package com.ca.client.cache2;

import com.ca.client.update.sync.ClientService;

class DeliverResultRunnable implements Runnable {

	final ClientService result;
	final InstanceListener listener;

	DeliverResultRunnable(InstanceListener listener, ClientService result) {
		this.listener = listener;
		this.result = result;
	}

	@Override
	public void run() {
		// Re-enters startChecking, so the active-instance check runs again on each retry.
		listener.startChecking(result);
	}

}
