/*
 * Handles one accepted socket on its own thread: the manager's handleClient reads the forwarded
 * startup arguments, and any read or class failure is only logged.
 */
package com.ca.client.cache2;

import java.io.IOException;
import java.net.Socket;

class ClientConnectionHandler implements Runnable {

	final Socket socket;
	final ServerAcceptLoop loop;

	ClientConnectionHandler(ServerAcceptLoop loop, Socket socket) {
		this.loop = loop;
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			loop.manager.handleClient(socket);
		} catch (ClassNotFoundException e) {
			InstanceManager.LOG.error("", e);
		} catch (IOException e) {
			InstanceManager.LOG.error("", e);
		}
	}

}
