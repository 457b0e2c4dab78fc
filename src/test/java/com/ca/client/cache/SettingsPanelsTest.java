/*
 * Tests the settings panels and ConfigurationDialog on a real display. It also supplies helpers
 * that the other dialog tests import: the GUIResources bundle M, answering for modal dialogs, the
 * component search find, button, root for the program folder, and the in-memory Store and Cache.
 * Panels are built over Store objects that hand back preset settings and record what is saved.
 * Each test therefore checks both the dialogs shown, by message or title, and the object saved.
 */
package com.ca.client.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.client.cache2.CacheEntry;
import com.ca.client.cache2.CacheFile;
import com.ca.client.cache2.CacheManager;
import com.ca.client.cache2.CacheSettings;
import com.ca.client.cache2.CacheSizeSet;
import com.ca.client.cache2.FileRef;
import com.ca.client.cache2.FileSystemInstallationConnector;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.Version2;
import com.ca.client.proxy.Protocol;
import com.ca.client.proxy.ProxyConfiguration;
import com.ca.client.proxy.ProxyMode;
import com.ca.client.security.ConnectivityPreferences;
import com.ca.client.settings.ByteUnits;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * The settings tabs and dialog; needs a display (Xvfb).
 */
class SettingsPanelsTest {

    /**
     * Labels and messages are looked up by key, so the tests match whatever text the bundle holds
     * for the current locale.
     */
    static final ResourceBundle M = ResourceBundle.getBundle("com.ca.client.ui.GUIResources");

    /**
     * Runs body on the event thread and answers the modal dialogs it opens: an option pane with
     * answer, a file chooser with file, any other dialog is hidden. Returns their messages or titles.
     */
    static List<String> answering(int answer, File file, Runnable body) throws Exception {
        List<String> shown = new ArrayList<>();
        // The Swing Timer fires on the event thread. A modal dialog shown by body runs a nested
        // event loop, so these ticks still arrive while body is blocked inside it.
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                    JOptionPane pane = find((JDialog) w, JOptionPane.class, p -> true);
                    JFileChooser chooser = find((JDialog) w, JFileChooser.class, c -> true);
                    if (pane != null) {
                        shown.add(String.valueOf(pane.getMessage()));
                        // Setting the value closes the option pane's dialog and becomes its
                        // result. answer must therefore be a value the caller expects, such as
                        // JOptionPane.YES_OPTION or a button index like 0.
                        pane.setValue(answer);
                    } else if (chooser != null) {
                        // The given file is handed back as if the user had picked it and clicked
                        // approve.
                        chooser.setSelectedFile(file);
                        chooser.approveSelection();
                    } else {
                        // Any other modal dialog is recorded by its title and hidden, which ends
                        // its modal loop.
                        shown.add(((JDialog) w).getTitle());
                        w.setVisible(false);
                    }
                }
            }
        });
        timer.start();
        try {
            // Must be called off the event thread, as invokeAndWait requires. An exception or
            // failed assertion in body arrives wrapped in an InvocationTargetException.
            SwingUtilities.invokeAndWait(body);
        } finally {
            // Stopped even when body fails, so no leftover timer answers dialogs opened by a later
            // test.
            timer.stop();
        }
        return shown;
    }

    /**
     * Depth-first search over nested containers. A component is tested before its children, and
     * the first match wins; null means none was found.
     */
    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && test.test(type.cast(k))) {
                return type.cast(k);
            }
            T found = k instanceof Container ? find((Container) k, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JButton button(Container c, String key) {
        // Matches the button whose text equals the bundle string for key; a key missing from the
        // bundle makes getString throw.
        return find(c, JButton.class, b -> M.getString(key).equals(b.getText()));
    }

    /** The program root, a temporary folder unless a test has set one already. */
    static File root() throws IOException {
        try {
            // Before any connector is initialized, getClientRoot throws NullPointerException. That
            // case initializes one over a new temporary folder, and later calls return that same
            // root.
            return FileSystemInstallationConnector.getClientRoot();
        } catch (NullPointerException notYet) {
            FileSystemInstallationConnector.initialize(Files.createTempDirectory("root").toFile(), null, null, false);
            return FileSystemInstallationConnector.getClientRoot();
        }
    }

    /**
     * Settings handler held in memory. load returns loaded, which a test may replace before
     * building a panel. save keeps the last object and always reports success, so saved stays null
     * until a panel saves.
     */
    static class Store implements SettingsHandler {
        Object loaded;
        Object saved;

        Store(Object loaded) {
            this.loaded = loaded;
        }

        public boolean save(Object data) {
            saved = data;
            return true;
        }

        public Object load() {
            return loaded;
        }
    }

    /** Cache of three versions; the first (current) one is kept by clear. */
    static class Cache implements CacheManager {
        final Map<ClientStructure, CacheSizeSet> sets = new HashMap<>();
        final List<CacheEntry> entries = new ArrayList<>();
        Collection removed;

        Cache() {
            // Entries in order: current 1.0 on cur.example, used at 3000 ms with a.jar; 1.1 with
            // an empty server, used at 2000 ms with a.jar and b.jar; 1.2 on two.example, used at
            // 1000 ms with c.jar.
            add("cur.example", "1.0", new Date(3000), "a.jar");
            add("", "1.1", new Date(2000), "a.jar", "b.jar");
            add("two.example", "1.2", new Date(1000), "c.jar");
        }

        void add(String server, String version, Date used, String... files) {
            ClientStructure structure = new ClientStructure(Version2.parse(version), Collections.emptyList(), Collections.emptyList());
            List<FileRef> refs = new ArrayList<>();
            for (String f : files) {
                // Each file's size is 1024 times the code of its first character, so a.jar is 97 ×
                // 1024 = 99328 bytes and b.jar is 100352. Every checksum is 1.
                refs.add(new FileRef(new CacheFile(f, new FileChecksum(1024 * f.charAt(0), BigInteger.ONE), false), "cache/" + f));
            }
            sets.put(structure, new CacheSizeSet(refs));
            entries.add(new CacheEntry(structure, used, server));
        }

        public void clear() {
            // The copy keeps the entries to remove fixed while removeAll rewrites the list that
            // the sublist view reads from.
            remove(new ArrayList<>(entries.subList(1, entries.size())));
        }

        public long getTotalSize() {
            // Fixed at 3 MiB (3145728 bytes), whatever the entries.
            return 3 * 1024 * 1024;
        }

        public void remove(Collection files) {
            removed = files;
            entries.removeAll(files);
        }

        public void configure(CacheSettings cachePrefs) {
        }

        public List getEntries() {
            // Returns a copy, so callers can change the entries only through remove or clear.
            return new ArrayList<>(entries);
        }

        public CacheSizeSet getSizeSet(ClientStructure structure) {
            // Returns null for a structure that was never added.
            return sets.get(structure);
        }
    }

    static ProxyPanel proxyPanel(Store store, String mode, String host, String port, String pac) {
        // The settings go into the store before the panel is built. The radio button whose label
        // matches mode is clicked afterwards to select that mode.
        ProxySettings settings = new ProxySettings(host, port, "a.example, b.example", pac, false);
        settings.setProxy(ProxyConfiguration.direct());
        store.loaded = settings;
        ProxyPanel panel = new ProxyPanel(store);
        find(panel, JRadioButton.class, b -> M.getString(mode).equals(b.getText())).doClick();
        return panel;
    }

    @Test
    void proxyOkStoresEachMode() throws Exception {
        Map<String, ProxyMode> modes = Map.of("NO_PROXY", ProxyMode.DIRECT, "AUTO_DETECT_PROXY", ProxyMode.AUTO_DETECT,
                "USE_SYSTEM", ProxyMode.SYSTEM, "MANUAL_PROXY", ProxyMode.MANUAL, "AUTOMATIC_PROXY", ProxyMode.PAC_SCRIPT);
        for (Map.Entry<String, ProxyMode> mode : modes.entrySet()) {
            Store store = new Store(null);
            // Host, port and PAC address are all filled, with spaces around the host, and no mode
            // shows a message.
            ProxyPanel panel = proxyPanel(store, mode.getKey(), " proxy.example ", "3128", "http://wpad.example/proxy.pac");
            assertEquals(List.of(), answering(0, null, () -> assertTrue(panel.validateInput())));
            assertEquals(mode.getValue(), ((ProxySettings) store.saved).getProxy().getMode());
        }
        Store store = new Store(null);
        answering(0, null, () -> proxyPanel(store, "MANUAL_PROXY", "proxy.example", "3128", "").validateInput());
        ProxyConfiguration manual = ((ProxySettings) store.saved).getProxy();
        assertEquals("proxy.example", manual.getManualConfiguration().getProxyInfo(Protocol.HTTPS).getHost());
        assertEquals(3128, manual.getManualConfiguration().getProxyInfo(Protocol.HTTPS).getPort());
        // The bypass text is split at the comma and trimmed into two hosts.
        assertEquals(Set.of("a.example", "b.example"), manual.getManualConfiguration().getBypassList());

        // a stored choice shows again in the panel
        ProxyPanel reloaded = new ProxyPanel(new Store(store.saved));
        assertTrue(find(reloaded, JRadioButton.class, b -> M.getString("MANUAL_PROXY").equals(b.getText())).isSelected());
    }

    @Test
    void proxyInvalidEntryShowsItsMessageAndSavesNothing() throws Exception {
        // The cases are a blank host, a non-numeric port, a port above 65535 and a host with an
        // underscore. They also include PAC addresses with no host, a file: URL or no scheme, and
        // a jar: URL, which has its own message.
        String[][] cases = {
                {"MANUAL_PROXY", " ", "8080", "", "EMPTY_PROXY_HOST"},
                {"MANUAL_PROXY", "proxy.example", "80a", "", "INCORRECT_PROXY_PORT"},
                {"MANUAL_PROXY", "proxy.example", "70000", "", "INVALID_PORT"},
                {"MANUAL_PROXY", "my_proxy", "8080", "", "INCORRECT_PROXY_HOST"},
                {"AUTOMATIC_PROXY", "", "", "http://", "INCORRECT_PROXY_AUTO"},
                {"AUTOMATIC_PROXY", "", "", "file:/etc/", "INCORRECT_PROXY_AUTO"},
                {"AUTOMATIC_PROXY", "", "", "wpad.example/proxy.pac", "INCORRECT_PROXY_AUTO"},
                {"AUTOMATIC_PROXY", "", "", "jar:file:/p.jar!/proxy.pac", "INCORRECT_PROXY_AUTO_PROTOCOL"}};
        for (String[] c : cases) {
            Store store = new Store(null);
            List<String> shown = answering(0, null,
                    () -> assertFalse(proxyPanel(store, c[0], c[1], c[2], c[3]).validateInput()));
            // Each invalid entry shows exactly its own message and leaves store.saved null; the
            // case array serves as the failure message.
            assertEquals(List.of(M.getString(c[4])), shown, Arrays.toString(c));
            assertNull(store.saved);
        }
    }

    @Test
    void generalTabWritesMaxMemoryWithNotice() throws Exception {
        File settings = new File(root(), "settings.properties");
        // Deleting the settings file first makes 2048 a change, so the notice appears.
        settings.delete();
        MemorySettingsPanel panel = new MemorySettingsPanel(new MemorySettingsHandler(new SettingsButtonListener(null, null)));
        find(panel, JSpinner.class, s -> true).setValue(2048);

        // The notice is answered, and the value is written as memory.max in settings.properties
        // under the root.
        assertEquals(List.of(M.getString("MAX_MEM_CHANGED")), answering(0, null, () -> assertTrue(panel.validateInput())));
        Properties props = new Properties();
        try (FileReader reader = new FileReader(settings)) {
            props.load(reader);
        }
        assertEquals("2048", props.getProperty("memory.max"));
        // unchanged: saved without the notice
        MemorySettingsPanel again = new MemorySettingsPanel(new MemorySettingsHandler(new SettingsButtonListener(null, null)));
        assertEquals(List.of(), answering(0, null, () -> assertTrue(again.validateInput())));
    }

    @Test
    void restoreSecurityPopupsClearsIgnoredHosts() throws Exception {
        ConnectivityPreferences.saveIgnoredCNMatching("host.example:443");
        MemorySettingsPanel panel = new MemorySettingsPanel(new Store(new ByteUnits(1024)));

        List<String> shown = answering(0, null, () -> button(panel, "RESTORE_SECURITY_POPUPS_BUTTON_TEXT").doClick());
        assertEquals(List.of(M.getString("SECURITY_POPUPS_RESTORED_MESSAGE")), shown);
        assertTrue(ConnectivityPreferences.loadIgnoredCNMatching().isEmpty());
    }

    @Test
    void cacheTabShowsStatsAndSavesEnableAndSize() throws Exception {
        Store store = new Store(new CacheSettings(true, 100));
        Cache cache = new Cache();
        CacheSettingsPanel panel = new CacheSettingsPanel(store, cache);
        // The total-size label shows getTotalSize formatted, and a label reads 2 for this
        // three-entry cache.
        assertNotNull(find(panel, JLabel.class, l -> l.getText().equals(BaseDialog.formatSize(3 * 1024 * 1024))));
        assertNotNull(find(panel, JLabel.class, l -> l.getText().equals("2")));
        assertEquals(100, panel.sizeSlider.getValue());

        panel.sizeSlider.setValue(2048);
        // validateInput saves straight into the Store, and no dialog is expected here.
        assertTrue(panel.validateInput());
        CacheSettings saved = (CacheSettings) store.saved;
        assertTrue(saved.isEnabled());
        assertEquals(2048, saved.getSizeMb());

        // Clicking the check box turns caching off. That disables the size controls and the Manage
        // button, and the next save records it.
        find(panel, JCheckBox.class, b -> true).doClick();
        assertFalse(panel.sizeSpinner.isEnabled() || panel.sizeSlider.isEnabled() || button(panel, "MANAGE").isEnabled());
        assertTrue(panel.validateInput());
        assertFalse(((CacheSettings) store.saved).isEnabled());
    }

    @Test
    void clearCacheAsksThenKeepsOnlyTheCurrentVersion() throws Exception {
        Cache cache = new Cache();
        CacheSettingsPanel panel = new CacheSettingsPanel(new Store(new CacheSettings(true, 0)), cache);
        // Places the panel in a dialog, so it has a window ancestor when its button opens the
        // confirmation.
        new JDialog().add(panel);

        // Cancel leaves all three entries. OK then keeps only the current 1.0 entry, and the count
        // label drops to 0.
        List<String> shown = answering(JOptionPane.CANCEL_OPTION, null, () -> button(panel, "CLEAR_CACHE").doClick());
        assertEquals(List.of(M.getString("CONFIRM_CLEAR_CACHE_QUESTION")), shown);
        assertEquals(3, cache.entries.size());

        answering(JOptionPane.OK_OPTION, null, () -> button(panel, "CLEAR_CACHE").doClick());
        assertEquals("1.0", cache.entries.get(0).getStructure().getVersion().toString());
        assertEquals(1, cache.entries.size());
        assertNotNull(find(panel, JLabel.class, l -> l.getText().equals("0")));
    }

    @Test
    void certificatesTabShowsItsButtons() throws Exception {
        ProxySettings none = new ProxySettings("", "", "", "", false);
        none.setProxy(ProxyConfiguration.direct());
        ConfigurationDialog dialog = new ConfigurationDialog(null, new Cache(), new Store(none), new Store(new ByteUnits(1024)),
                new Store(new CacheSettings(true, 0)));
        SwingUtilities.invokeAndWait(() -> {
            dialog.setModalityType(JDialog.ModalityType.MODELESS);
            dialog.showDialog();
            // Index 3 selects the tab holding the certificate import button.
            dialog.tabbedPane.setSelectedIndex(3);
            dialog.centerOnScreen(true);
        });
        JButton importButton = button(dialog, "IMPORT_CRED");
        // The import button's visible rectangle covers its full height, so the centered dialog
        // does not clip it.
        assertEquals(importButton.getHeight(), importButton.getVisibleRect().height);
        dialog.dispose();
    }

    @Test
    void settingsOkKeepsDialogOpenUntilEveryTabIsValid() throws Exception {
        ProxySettings pac = new ProxySettings("", "", "", "http://", false);
        pac.setProxy(ProxyConfiguration.pacScript(new URL("http://")));
        Store proxy = new Store(pac);
        Store memory = new Store(new ByteUnits(1024));
        Store cacheStore = new Store(new CacheSettings(true, 0));
        // An array holder, because the dialog is created inside a lambda on the event thread.
        ConfigurationDialog[] dialog = new ConfigurationDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ConfigurationDialog(null, new Cache(), proxy, memory, cacheStore);
            dialog[0].setModalityType(JDialog.ModalityType.MODELESS);
            dialog[0].showDialog();
        });
        JButton ok = dialog[0].buttons.get(M.getString("OK_BUTTON_TEXT"));

        assertEquals(List.of(M.getString("INCORRECT_PROXY_AUTO")), answering(0, null, ok::doClick));
        assertTrue(dialog[0].isVisible());
        assertNull(memory.saved);

        // Switching to no proxy makes every tab valid, so OK closes the dialog and all three
        // stores receive settings.
        answering(0, null, () -> {
            find(dialog[0], JRadioButton.class, b -> M.getString("NO_PROXY").equals(b.getText())).doClick();
            ok.doClick();
        });
        assertFalse(dialog[0].isVisible());
        assertEquals(ProxyMode.DIRECT, ((ProxySettings) proxy.saved).getProxy().getMode());
        assertNotNull(memory.saved);
        assertNotNull(cacheStore.saved);
        dialog[0].dispose();
    }
}
