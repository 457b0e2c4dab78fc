/*
 * Host interface that screens call: showScreen displays a screen, setBusy, setStatus and showError
 * report state, getters supply the window, addresses, connection mode, update info, local version
 * and security context, and connect, proceed and restart carry out what the screens' action
 * buttons trigger.
 */
package com.ca.client.screens;

import java.awt.Window;

import com.ca.client.cache2.UpdateInfo;
import com.ca.client.model.store.Version2;
import com.ca.client.security.SecurityContext;

public interface ScreenHolder {
    /**
     * AbstractScreen.load calls this before requesting focus and running postLoad.
     */
    public void showScreen(final AbstractScreen screen);

    public void setBusy(final boolean val);

    public void setStatus(final String text);

    public Window getWindow();

    public void disconnect();
    public void close();
    public void shutdown();

    public void showError(final String msg);

    public String   getLastAddress();
    public String[] getAddresses();
    public String   getConnectMode();
    public UpdateInfo getUpdateInfo();

    public void connect(final String address, final String mode);
    public void proceed();
    public void restart();

    public SecurityContext  getSecurityContext();

    public Version2 getLocalVersion();

    public void openSettings();
}
