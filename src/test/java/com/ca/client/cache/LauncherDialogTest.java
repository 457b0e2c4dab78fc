/*
 * Drives LauncherDialog windows created through LauncherInstance.start. All tests share one real
 * FileSystemInstallationConnector in a temporary root, one InstanceManager and one
 * CacheManagerImpl. Each test opens its own window with open, which reads the dialog out of the
 * instance by reflection. It then calls page-host methods, update-listener events or buttons and
 * checks the current page, window visibility, instance state, stored preferences or the default
 * ProxySelector. Message boxes raised off the test thread are found and dismissed by closeMessage,
 * which polls through await.
 */
package com.ca.client.cache;

import com.ca.client.cache2.CacheManagerImpl;
import com.ca.client.cache2.FileSystemInstallationConnector;
import com.ca.client.cache2.InstanceManager;
import com.ca.client.cache2.LauncherInstance;
import com.ca.client.cache2.LauncherState;
import com.ca.client.model.store.Version2;
import com.ca.client.proxy.ProxyConfiguration;
import com.ca.client.proxy.ProxyMode;
import com.ca.client.proxy.pac.SystemCalendarProvider;
import com.ca.client.settings.LauncherPreferences;
import com.ca.client.update.sync.Md5DigestFactory;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Launcher windows as LauncherInstance opens them. One spare window stays open throughout, so that
 * closing the others never ends the test process.
 */
class LauncherDialogTest {

    /**
     * Static, so every window opened by any test belongs to the same manager and connector.
     */
    static final InstanceManager manager = new InstanceManager();
    static FileSystemInstallationConnector connector;
    static CacheManagerImpl cache;

    /**
     * A static TempDir is created once for the class and kept until all its tests finish.
     */
    @TempDir
    static File root;

    @BeforeAll
    static void openSpare() throws Exception {
        // wired as InstanceManager.startServer wires them
        connector = FileSystemInstallationConnector.initialize(root, new Md5DigestFactory(), new SystemCalendarProvider(), true);
        cache = new CacheManagerImpl(connector, new SystemCalendarProvider());
        // The manager's private installation field is set by reflection so that the manager uses
        // this connector.
        Field installation = InstanceManager.class.getDeclaredField("installation");
        installation.setAccessible(true);
        installation.set(manager, connector);
        // Opened before any test and never closed.
        open("launcher.sh");
    }

    static LauncherDialog open(String... args) throws Exception {
        LauncherInstance instance = new LauncherInstance(manager, connector, cache);
        instance.start(args);
        // The instance keeps its window in a private field, read here so tests can inspect it.
        Field dialog = LauncherInstance.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        return (LauncherDialog) dialog.get(instance);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails with timed out after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    /** Waits for the message box in front of the launcher window, closes it and returns its text. */
    static String closeMessage() throws Exception {
        JDialog[] box = new JDialog[1];
        await(() -> {
            // Scans all windows for a visible JDialog that is not a launcher window; if several
            // match, the last one found is kept.
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && !(window instanceof LauncherDialog) && window.isVisible()) {
                    box[0] = (JDialog) window;
                }
            }
            return box[0] != null;
        });
        // The box is expected to hold a JOptionPane as the first content-pane component. It is
        // hidden on the event thread.
        String message = String.valueOf(((JOptionPane) box[0].getContentPane().getComponent(0)).getMessage());
        SwingUtilities.invokeAndWait(() -> box[0].setVisible(false));
        return message;
    }

    @Test
    void badAddressShowsItsMessageAndTheConnectScreenStays() throws Exception {
        LauncherDialog dialog = open("launcher.sh");
        // connect runs on a separate thread, leaving the test thread free to find and dismiss the
        // message box it raises.
        new Thread(() -> dialog.pageHost.connect("http://host:8443", "WEB")).start();
        assertTrue(closeMessage().startsWith(BaseDialog.messages.getString("WRONG_SCHEMA")));
        assertSame(dialog.connectPage, dialog.currentPage);
        assertTrue(dialog.isVisible());
    }

    @Test
    void aliasOnTheCommandLineConnectsByItselfThroughTheSavedProxyAndAnErrorReturnsToConnect() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LauncherPreferences preferences = new LauncherPreferences();
        ProxySettings manual = new ProxySettings("127.0.0.1", "9", "", "", false);
        manual.setProxy(ProxyConfiguration.manual("127.0.0.1", 9, new String[0]));
        preferences.setProxySettings(manual);
        preferences.saveAll();
        try {
            // With -a, the window connects to the given address by itself.
            LauncherDialog dialog = open("launcher.sh", "-a", "localhost:" + closedPort);
            assertTrue(closeMessage().contains("refused"));
            await(() -> dialog.currentPage == dialog.connectPage);
            // After the window has loaded preferences, the default ProxySelector routes an
            // arbitrary https address through the saved HTTP proxy.
            assertEquals(List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))),
                    ProxySelector.getDefault().select(new URI("https://10.7.7.7:8443/client/structure.php")));
        } finally {
            preferences.clearPreferences();
        }
    }

    @Test
    void storedManualProxyWithoutAPortLoadsAsDirect() {
        LauncherPreferences preferences = new LauncherPreferences();
        // The host is set but the port text is empty. Although the configuration itself names port
        // 3128, the reloaded preferences report DIRECT.
        ProxySettings noPort = new ProxySettings("proxy.example", "", "", "", false);
        noPort.setProxy(ProxyConfiguration.manual("proxy.example", 3128, new String[0]));
        preferences.setProxySettings(noPort);
        preferences.saveAll();
        try {
            assertEquals(ProxyMode.DIRECT, new LauncherPreferences().getProxySettings().getProxy().getMode());
        } finally {
            preferences.clearPreferences();
        }
    }

    @Test
    void cacheTabSavesItsSettingsOnOk() throws Exception {
        // Starts from empty preferences, so the size read afterwards can only come from this save.
        new LauncherPreferences().clearPreferences();
        LauncherDialog dialog = open("launcher.sh");
        CacheSettingsPanel panel = new CacheSettingsPanel(new CacheSettingsHandler(
                new SettingsButtonListener(dialog, dialog.controller)), dialog.controller.getManager());
        panel.sizeSlider.setValue(100);
        // validateInput runs on the event thread. True means the handler has written the settings,
        // which a fresh LauncherPreferences reads back.
        SwingUtilities.invokeAndWait(() -> assertTrue(panel.validateInput()));
        assertEquals(100, new LauncherPreferences().getCacheSettings().getSizeMb());
        new LauncherPreferences().clearPreferences();
    }

    @Test
    void provenAddressesAreKeptMostRecentFirstUpToTen() throws Exception {
        LauncherDialog dialog = open("launcher.sh");
        // Each openSettings call with a new server address records that address. Of twelve, only
        // the ten newest stay, newest first, stored as host:port without the scheme.
        for (int i = 0; i < 12; i++) {
            dialog.serverUrl = new URL("https://host" + i + ":8443");
            dialog.pageHost.openSettings();
        }
        List addresses = new LauncherPreferences().getAddresses();
        assertEquals(10, addresses.size());
        assertEquals("host11:8443", addresses.get(0));
    }

    @Test
    void eachUpdateEventShowsItsScreenAndToolsShowOnConnectOnly() throws Exception {
        LauncherDialog dialog = open("launcher.sh");
        Field settings = LauncherDialog.class.getDeclaredField("settingsButton");
        settings.setAccessible(true);
        // The settings button shows on the connect page and is hidden once onPreparing switches to
        // the validation page.
        assertTrue(((JButton) settings.get(dialog)).isVisible());

        // Each update event switches the window to its own page; an empty status returns to the
        // connect page.
        dialog.getUpdateListener().onPreparing();
        assertSame(dialog.validationPage, dialog.currentPage);
        assertFalse(((JButton) settings.get(dialog)).isVisible());
        dialog.getUpdateListener().onSpaceCheck(10, 5);
        assertSame(dialog.lowSpacePage, dialog.currentPage);
        dialog.getUpdateListener().onDownloadStarted();
        assertSame(dialog.updateProgressPage, dialog.currentPage);
        dialog.getUpdateListener().onVersionChecked(Version2.parse("1"), Version2.parse("2"));
        assertSame(dialog.restartFromCachePage, dialog.currentPage);
        dialog.getUpdateListener().onIncompatible("too old", List.of("https://host/installer"));
        assertSame(dialog.incompatibleVersionPage, dialog.currentPage);
        dialog.getUpdateListener().onBlocked(null, LauncherState.STARTED);
        assertSame(dialog.blockedPage, dialog.currentPage);
        dialog.getUpdateListener().onStatus("");
        assertSame(dialog.connectPage, dialog.currentPage);
    }

    @Test
    void clientCloseHidesDisconnectShowsConnectAndShutdownEndsTheInstance() throws Exception {
        LauncherDialog dialog = open("launcher.sh");
        // Closing hides the window while the instance stays in BROWSER_SHOWN. Disconnect brings
        // back the connect page, and shutdown moves the instance to STOPPED.
        dialog.pageHost.close();
        assertFalse(dialog.isVisible());
        assertEquals(LauncherState.BROWSER_SHOWN, dialog.instance.getState());
        dialog.pageHost.disconnect();
        assertTrue(dialog.isVisible());
        assertSame(dialog.connectPage, dialog.currentPage);
        dialog.pageHost.shutdown();
        assertEquals(LauncherState.STOPPED, dialog.instance.getState());
    }

    @Test
    void cancelHidesTheWindow() throws Exception {
        // The dialog's buttons map is keyed by the localized button text.
        LauncherDialog dialog = open("launcher.sh");
        ((JButton) dialog.buttons.get(BaseDialog.messages.getString("CANCEL_BUTTON_TEXT"))).doClick();
        assertFalse(dialog.isVisible());
    }
}
