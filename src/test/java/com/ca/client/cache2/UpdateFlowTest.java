/*
 * Drives one installation root and its launcher windows through a full update cycle. install()
 * seeds b.txt, sets up the connector and opens the first window. Each test then points a window at
 * a FakeServer and waits for the page the launcher should reach. The pages are private fields of
 * LauncherDialog, so they are read by reflection and compared by identity with currentPage. The
 * tests must run in the given order, because each one expects the files, cache entries and pages
 * the one before left.
 */
package com.ca.client.cache2;

import com.ca.client.cache.LauncherDialog;
import com.ca.client.proxy.pac.SystemCalendarProvider;
import com.ca.client.screens.AbstractScreen;
import com.ca.client.update.sync.Md5DigestFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static com.ca.client.cache2.FakeServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One installation root and its launcher windows, driven through their screens: each test goes on
 * from the state the one before left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateFlowTest {

    @TempDir
    static File root;
    static FileSystemInstallationConnector connector;
    /**
     * Each window registers with this one manager, and the last test reads its instances set.
     */
    static InstanceManager manager = new InstanceManager();
    static LauncherInstance first;

    @BeforeAll
    static void install() throws IOException {
        // Written before initialize with the same content the servers offer, so b.txt should never
        // need a download.
        Files.writeString(new File(root, "b.txt").toPath(), "b");
        connector = FileSystemInstallationConnector.initialize(root, new Md5DigestFactory(), new SystemCalendarProvider(), true);
        manager.installation = connector;
        first = open();
    }

    static LauncherInstance open() {
        LauncherInstance instance = new LauncherInstance(manager, connector, new CacheManagerImpl(connector, new SystemCalendarProvider()));
        instance.start(new String[] {"launcher.sh"});
        return instance;
    }

    static AbstractScreen page(LauncherInstance instance, String name) {
        try {
            return (AbstractScreen) field(LauncherDialog.class, name).get(instance.dialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void awaitPage(LauncherInstance instance, String name) throws InterruptedException {
        // Compares by identity, so the named page field must be the very object currently shown.
        await(() -> page(instance, "currentPage") == page(instance, name));
    }

    static void awaitClient(LauncherInstance instance) throws InterruptedException {
        // The client screen is found by its header, not by a page field.
        await(() -> "client".equals(page(instance, "currentPage").getHeader()));
    }

    /** What Continue does once the address is validated: the window's connection checks. */
    static void connect(LauncherInstance instance, FakeServer server) throws ReflectiveOperationException {
        Object callbacks = field(LauncherDialog.class, "pageHost").get(instance.dialog);
        // Puts the fake server in place of the window's connection, so that later steps of the
        // window load from it.
        field(callbacks.getClass(), "connection").set(callbacks, server);
        instance.listener.startChecking(server);
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // Needed because the dialog's fields are private.
        field.setAccessible(true);
        return field;
    }

    static String read(String path) throws IOException {
        return Files.readString(new File(root, path).toPath());
    }

    @Test
    @Order(1)
    void updateDownloadsOnlyChangedFilesThenStartsTheClient() throws Exception {
        FakeServer server = new FakeServer("2", "a.txt", "a2", "false", "b.txt", "b", "false");
        connect(first, server);
        awaitPage(first, "updatePage");
        page(first, "currentPage").action();
        awaitClient(first);
        // Only a.txt differs from what is on disk, because b.txt already holds "b".
        assertEquals(List.of("a.txt"), server.downloaded);
        assertEquals("a2", read("a.txt"));
        // The newly applied structure is expected as the first stored entry.
        assertEquals(server.structure, ((CacheEntry) connector.loadEntries().get(0)).getStructure());
    }

    @Test
    @Order(2)
    void secondCheckFindsNothingToDoAndStartsTheClient() throws Exception {
        FakeServer server = new FakeServer("2", "a.txt", "a2", "false", "b.txt", "b", "false");
        connect(first, server);
        awaitClient(first);
        // Same version and contents as the first test, so the client starts with nothing fetched.
        assertEquals(List.of(), server.downloaded);
    }

    @Test
    @Order(3)
    void fileThatNeedsRestartOffersTheRestart() throws Exception {
        // a.txt is flagged restart=true, so applying it should lead to the restart page.
        connect(first, new FakeServer("3", "a.txt", "a3", "true", "b.txt", "b", "false"));
        awaitPage(first, "updatePage");
        page(first, "currentPage").action();
        awaitPage(first, "restartPage");
        // The new content is already on disk when the restart page is offered.
        assertEquals("a3", read("a.txt"));
    }

    @Test
    @Order(4)
    void cachedVersionIsSwitchedBackWithoutDownload() throws Exception {
        // Version 2 is still cached, so switching back is expected to need no download.
        FakeServer server = new FakeServer("2", "a.txt", "a2", "false", "b.txt", "b", "false");
        connect(first, server);
        awaitClient(first);
        assertEquals(List.of(), server.downloaded);
        assertEquals("a2", read("a.txt"));
        // the version moved out keeps its cached copy
        assertTrue(new File(root, "cache/a.txt." + FakeServer.checksum("a3").checkSum.toString(16)).isFile());
    }

    @Test
    @Order(5)
    void backReturnsToConnectAndTheNextConnectProceeds() throws Exception {
        connect(first, new FakeServer("4", "a.txt", "a4", "false", "b.txt", "b", "false"));
        awaitPage(first, "updatePage");
        // Leaves the update without applying it. The window should return to the connect page and
        // be ready for another check.
        page(first, "currentPage").back();
        awaitPage(first, "connectPage");
        connect(first, new FakeServer("4", "a.txt", "a4", "false", "b.txt", "b", "false"));
        awaitPage(first, "updatePage");
    }

    @Test
    @Order(6)
    void secondWindowWaitsBlockedThenCopiesTheClaimedInstallation() throws Exception {
        // The first window is still on the update page left by the previous test, so the second
        // window's check is expected to block.
        LauncherInstance second = open();
        connect(second, new FakeServer("2", "a.txt", "a2", "false", "b.txt", "b", "false"));
        awaitPage(second, "blockedPage");
        // Releasing the first window lets the second go on. It copies the installation under
        // instances and leaves the manager's set.
        page(first, "currentPage").back();
        await(() -> !manager.instances.contains(second));
        File[] copies = new File(root, "instances").listFiles();
        assertEquals(1, copies.length);
        assertEquals("a2", Files.readString(new File(copies[0], "a.txt").toPath()));
        // Only the first window should remain registered.
        assertSame(first, manager.instances.iterator().next());
    }
}
