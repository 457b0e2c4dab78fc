package com.ca.client.cache2;

import com.ca.Arguments;
import com.ca.client.cache.UrlValidator;

import java.io.IOException;

class LauncherRestartAction implements RestartAction {

	final LauncherInstance instance;

	LauncherRestartAction(LauncherInstance instance) {
		this.instance = instance;
	}

	@Override
	public void restart() {
		try {
			Arguments arguments = instance.arguments.copy();
			// service is set only by startChecking, so a restart needs a delivered service. Its server
			// URL becomes the alias.
			arguments.setAlias(UrlValidator.hostWithPort(instance.service.getServerUrl()));
			instance.manager.restartApplication(arguments.toArray());
		} catch (Exception e) {
			// restartApplication passes on an undeclared IOException; anything else propagates
			if (!(e instanceof IOException)) {
				throw e;
			}
			// RESTART_FAILED is a format string that takes the exception message.
			String restartFailed = String.format(InstanceManager.RESOURCES.getString("RESTART_FAILED"), e.getMessage());
			instance.dialog.getUpdateListener().onError(restartFailed);
		}
	}

}
