package com.ca.client.cache2;

import java.io.IOException;
import java.net.Socket;

class ServerAcceptLoop implements Runnable {

	final InstanceManager manager;

	ServerAcceptLoop(InstanceManager manager) {
		this.manager = manager;
	}

	/**
	 * Runs clients command loop.
	 * Activated when other instance is started within the same application cache.
	 * Parameters given to the other instance are given to the new instance.
	 */
	@Override
	public void run() {
		try {
			// Each client gets its own thread so a slow sender does not block accept. The loop
			// ends only through an IOException, such as stop closing the socket.
			while (true) {
				Socket client = manager.serverSocket.accept();
				ClientConnectionHandler handler = new ClientConnectionHandler(this, client);
				new Thread(handler).start();
			}
		} catch (IOException e) {
			if (!manager.shuttingDown) {
				InstanceManager.LOG.error("", e);
			}
		} finally {
			if (!manager.serverSocket.isClosed()) {
				try {
					manager.serverSocket.close();
				} catch (IOException e) {
					InstanceManager.LOG.error("Closing server socket failed.", e);
				}
			}
		}
	}

}
