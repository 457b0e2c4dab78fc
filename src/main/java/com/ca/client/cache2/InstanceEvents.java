package com.ca.client.cache2;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;
import com.ca.client.update.sync.ClientService;

import java.net.URL;

/**
 * Screen and lifecycle events of a running instance. It also supplies that instance's cache
 * manager.
 */
public interface InstanceEvents {

    void onServiceCreated(ClientService service);

    void onStarted();

    void onScreen(ScreenHolder holder, AbstractScreen screen, URL currentUrl, String currentScreen);

    void onClosed();

    void onRestart();

    void onDone();

    CacheManager getCacheManager();

}
