/*
 * Handles the result of loadStructure for ClientUpdater. A received structure is stored on the
 * controller and turned into a diff by prepareDiff. An incompatible file group goes to the view
 * with its name and files, and errors become user messages.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileGroup;
import com.ca.client.structure.xml.StructureException;
import com.ca.client.update.sync.StructureListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;

class StructureCallback implements StructureListener {

	final ClientUpdater controller;

	StructureCallback(ClientUpdater controller) {
		this.controller = controller;
	}

	public void onStructureReceived(ClientStructure result) {

		controller.clientStructure = result;
		ClientUpdater.log.info("Client structure received");

		controller.prepareDiff(result);
	}

	@Override
	public void onIncompatible(FileGroup fileGroup) {
		controller.view.onIncompatible(fileGroup.getName(), fileGroup.getFiles());
	}

	@Override
	public void onError(Throwable t) {

		ClientUpdater.log.error("Error requesting client structure", t);

		String message;
		// Checked in order: an IOException mentioning response code 403, a ConnectException
		// mentioning timed out, a FileNotFoundException or StructureException. Anything else gets
		// the generic checking message with its own text.
		if (t instanceof IOException && t.getMessage() != null && t.getMessage().contains("response code: 403")) {
			message = ClientUpdater.messages.getString("CLIENT_DISABLED_ERROR");
		} else if (t instanceof ConnectException && t.getMessage() != null && t.getMessage().contains("timed out")) {
			message = ClientUpdater.messages.getString("CONNECT_TIME_OUT");
		} else if (t instanceof FileNotFoundException || t instanceof StructureException) {
			message = ClientUpdater.messages.getString("CONNECT_INVALID_SERVER");
		} else {
			message = String.format(ClientUpdater.messages.getString("UPDATE_CHECKING_ERROR"), t.getMessage());
		}
		controller.view.onError(message);
	}

	@Override
	public void onComplete(Object r) {
		onStructureReceived((ClientStructure) r);
	}
}
