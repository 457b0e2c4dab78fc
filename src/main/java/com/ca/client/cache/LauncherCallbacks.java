/*
 * Adapts the launcher screens' ScreenHolder calls onto the owning LauncherDialog, its preferences
 * and its launcher instance. connect starts a session: it normalizes the address, saves the mode,
 * builds a SecurityContext and a ClientStructureLoader, and stores that loader in connection. Only
 * then does it start a ConnectWorker, which reads the loader back through this object. proceed
 * starts an UpdateWorker the same way. showScreen records the page in owner.currentPage, which
 * showError later reloads.
 */
package com.ca.client.cache;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import com.ca.client.screens.AbstractScreen;
import com.ca.client.screens.ScreenHolder;
import com.ca.client.cache2.CacheBlockedException;
import com.ca.client.cache2.FileSystemInstallationConnector;
import com.ca.client.cache2.LauncherState;
import com.ca.client.cache2.UpdateInfo;
import com.ca.client.model.store.Version2;
import com.ca.client.update.sync.ClientStructureLoader;
import com.ca.client.proxy.pac.SystemCalendarProvider;
import com.ca.client.security.SecurityContext;

/**
 * Callback from AbstractScreen actions.
 */
class LauncherCallbacks implements ScreenHolder {

    final LauncherDialog owner;
    ClientStructureLoader connection;

    LauncherCallbacks(LauncherDialog dialog) {
        owner = dialog;
    }

    @Override
    public void showScreen(AbstractScreen s) {
        owner.currentPage = s;
        owner.showPage(s);
    }

    @Override
    public void setBusy(boolean loading) {
        owner.setLoading(loading);
    }

    @Override
    public String[] getAddresses() {
        // Copies the stored addresses into a String array sized by a second getAddresses call.
        return (String[]) owner.preferences.getAddresses().toArray(new String[owner.preferences.getAddresses().size()]);
    }

    @Override
    public UpdateInfo getUpdateInfo() {
        return owner.updateInfo;
    }

    @Override
    public void connect(String address, String mode) {
        try {
            // toSafeUrl runs before anything is saved, so an address it rejects with
            // InvalidUrlException leaves the stored mode untouched and only shows the message.
            owner.serverUrl = UrlValidator.toSafeUrl(address);
            owner.preferences.setConnectionMode(mode);
            owner.preferences.saveAll();
            // The optional keystoreLocation system property names a file relative to the client
            // root; without it the SecurityContext gets a null keystore file.
            String s = System.getProperty("keystoreLocation");
            SecurityContext sc = new SecurityContext(owner, UrlValidator.hostWithPort(owner.serverUrl), s != null ? new File(FileSystemInstallationConnector.getClientRoot(), s) : null);
            connection = new ClientStructureLoader(owner.serverUrl, new SystemCalendarProvider(), sc, FileSystemInstallationConnector.getClientVersion());
            // connection must be assigned before execute, because ConnectWorker reads
            // parent.connection on its background thread.
            new ConnectWorker(this).execute();
        } catch (InvalidUrlException e) {
            LauncherDialog.LOG.info("Invalid Address: " + e);
            owner.showError(e.getMessage());
        } catch (CertificateException | KeyStoreException | NoSuchAlgorithmException e) {
            LauncherDialog.LOG.info("", e);
            owner.showError(String.format(BaseDialog.messages.getString("CERTIFICATE_ERROR"), e.toString()));
        } catch (IOException e) {
            LauncherDialog.LOG.info("", e);
            owner.showError(String.format(BaseDialog.messages.getString("UPDATE_ERROR"), e.getMessage()));
        }
    }

    @Override
    public void proceed() {
        LauncherDialog.LOG.trace("Update approved");
        new UpdateWorker(this).execute();
    }

    @Override
    public Window getWindow() {
        return owner;
    }

    @Override
    public void setStatus(String s) {
        owner.showError(s);
    }

    @Override
    public void close() {
        owner.instance.setState(LauncherState.BROWSER_SHOWN);
        owner.closeDialog();
    }

    @Override
    public String getConnectMode() {
        // Falls back to WEB when no mode has been stored yet.
        return owner.preferences.getConnectionMode() == null ? "WEB" : owner.preferences.getConnectionMode();
    }

    @Override
    public void restart() {
        LauncherDialog.LOG.trace("Restart approved");
        try {
            owner.restartAction.restart();
        } catch (CacheBlockedException e) {
            owner.showError(BaseDialog.messages.getString("RESTART_BLOCKED"));
        }
    }

    @Override
    public void showError(String s) {
        LauncherDialog.LOG.info("Reshowing Launcher dialog with message " + s);
        // Reloads the page recorded by showScreen and calls finish, then shows the message; a null
        // message only reshows the page.
        owner.currentPage.load();
        owner.finish();
        if (s != null) {
            owner.showError(s);
        }
    }

    @Override
    public String getLastAddress() {
        // The last address is the alias from the launch arguments, not an entry of the stored
        // address list.
        return owner.instance.getArguments().getAlias();
    }

    @Override
    public SecurityContext getSecurityContext() {
        // connection is null until connect has run, so a call before that throws
        // NullPointerException.
        return connection.getTrustManager();
    }

    @Override
    public void shutdown() {
        owner.instance.stop();
    }

    @Override
    public Version2 getLocalVersion() {
        return FileSystemInstallationConnector.getClientVersion();
    }

    @Override
    public void disconnect() {
        owner.showDialog();
    }

    @Override
    public void openSettings() {
        // Nothing is stored until connect has set serverUrl. The preferences are written only when
        // host:port differs from the last address, which avoids a needless save.
        if (owner.serverUrl != null) {
            // If the alias equals the current host:port, nothing is added or saved; a null alias
            // always leads to a save.
            String last = getLastAddress(), current = UrlValidator.hostWithPort(owner.serverUrl);
            if (last != null && last.equals(current)) {
                return;
            }
            owner.preferences.addAddress(current);
            owner.preferences.saveAll();
        }
    }
}
