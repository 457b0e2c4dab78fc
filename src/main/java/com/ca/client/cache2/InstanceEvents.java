/*
 * Operations on one launcher instance: checking for updates through a ClientService, updating,
 * starting the client on a screen, switching from the cache, cancelling, launching, and reaching
 * its CacheManager.
 */
package com.ca.client.cache2;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;
import com.ca.client.update.sync.ClientService;

import java.net.URL;

public interface InstanceEvents {

    void startChecking(ClientService service);

    void performUpdate();

    void startClient(ScreenHolder holder, AbstractScreen screen, URL serverUrl, String connectionMode);

    void switchFromCache();

    void cancel();

    void launchInstance();

    CacheManager getManager();

}
