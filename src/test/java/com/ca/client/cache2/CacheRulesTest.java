/*
 * Checks the cache's rules for keeping and trimming earlier client structures, and for deferring
 * deletions. Both tests share one temporary root, connector and CacheManagerImpl, created once in
 * install(). They run in a fixed order, and the second goes on from the state the first leaves.
 * download() installs and registers files as an update would, and then switchStructure makes each
 * structure the current one. structures() reads the order of the entries from the cache or from
 * the connector's saved entries.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.Version2;
import com.ca.client.proxy.pac.SystemCalendarProvider;
import com.ca.client.update.sync.Md5DigestFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CacheRulesTest {

    /**
     * Static, so that one folder serves both ordered tests and the cache state carries over.
     */
    @TempDir
    static File root;
    static FileSystemInstallationConnector connector;
    static CacheManagerImpl cache;

    @BeforeAll
    static void install() {
        connector = FileSystemInstallationConnector.initialize(root, new Md5DigestFactory(), new SystemCalendarProvider(), true);
        cache = new CacheManagerImpl(connector, new SystemCalendarProvider());
    }

    /** Downloads the files into the cache, as an update does before it switches to them. */
    static ClientStructure download(String version, String... files) {
        List<ClientFile> list = new ArrayList<>();
        // The arguments come in pairs of path and content, so i steps by 2 and files[i + 1] is the
        // content.
        for (int i = 0; i < files.length; i += 2) {
            // The restart attribute is "false", so these files count as ordinary ones.
            ClientFile file = FakeServer.file(files[i], files[i + 1], "false");
            byte[] bytes = files[i + 1].getBytes(StandardCharsets.UTF_8);
            String path = connector.install(file, new ByteArrayInputStream(bytes), new ProgressListener() {
                public void onProgress(Object progress) { }
                public void onComplete(Object result) { }
                public void onError(Throwable e) { }
            });
            // Registering the installed path is what lets the cache later keep or drop this file.
            cache.registerFile(CacheFile.of(file), path);
            list.add(file);
        }
        return new ClientStructure(Version2.parse(version), list, Collections.emptyList());
    }

    static File cached(String path, String text) {
        // A cached copy is named by its path, then a dot, then the hex checksum of its content, so
        // different versions of a.txt get different names.
        return new File(root, "cache/" + path + "." + FakeServer.checksum(text).checkSum.toString(16));
    }

    @Test
    @Order(1)
    void entriesKeepTheMostRecentFirstAndTrimmingDropsTheOldest() {
        ClientStructure one = download("1", "a.txt", "11");
        ClientStructure two = download("2", "a.txt", "222");
        ClientStructure three = download("3", "a.txt", "3333");
        for (ClientStructure structure : List.of(one, two, three)) {
            cache.switchStructure(structure, "host");
        }
        // The structure switched to last is expected first.
        assertEquals(List.of(three, two, one), structures());
        // 5 matches 2 + 3, the byte sizes of the first and second versions' a.txt.
        assertEquals(5, cache.getTotalSize());
        // another instance of the current structure launched: it stays the current entry
        cache.addNextStructure(three, "host");
        assertEquals(List.of(three, two, one), structures());

        // With a limit of 3, dropping version one's 2 bytes leaves 3, so only the oldest entry
        // should go.
        cache.setSizeLimit(3);

        assertEquals(List.of(three, two), structures());
        assertFalse(cached("a.txt", "11").exists());
        assertTrue(cached("a.txt", "222").exists());
        // The trimmed list is also expected in the connector's stored entries, not only in memory.
        assertEquals(List.of(three, two), structures(connector.loadEntries()));
    }

    @Test
    @Order(2)
    void fileThatCannotMoveNowIsDeferredAndLocksTheCache() throws Exception {
        // Replaces the limit of 3 left by the first test.
        cache.setSizeLimit(-1);
        // Files named runtime-x are expected to be kept in place on disk rather than removed
        // during a switch.
        cache.switchStructure(download("4", "runtime-x.txt", "x"), "host");
        assertFalse(connector.isLocked());
        // the runtime file is only copied to the cache: deleting it waits for the restart
        assertEquals(Boolean.TRUE, cache.switchStructure(download("5", "a.txt", "5"), "host"));
        assertTrue(new File(root, "runtime-x.txt").exists());
        Properties deferred = new Properties();
        try (FileInputStream in = new FileInputStream(new File(root, FileSystemInstallationConnector.DEFERRED_FILE_NAME))) {
            deferred.load(in);
        }
        // Deferred operations are stored as numbered properties: operation.N names the kind and
        // operation.N.file names the file.
        assertEquals("delete", deferred.getProperty("operation.0"));
        assertEquals("runtime-x.txt", deferred.getProperty("operation.0.file"));

        InstanceManager manager = new InstanceManager();
        manager.installation = connector;
        // After a deletion is deferred, exclusive runs through this connector are expected to
        // fail.
        assertThrows(UpdateException.class, () -> manager.runExclusive(null, () -> { }));
    }

    static List<ClientStructure> structures() {
        return structures(cache.getEntries());
    }

    /**
     * The raw list holds CacheEntry objects, so each one is cast to read its structure.
     */
    static List<ClientStructure> structures(List entries) {
        List<ClientStructure> result = new ArrayList<>();
        for (Object entry : entries) {
            result.add(((CacheEntry) entry).getStructure());
        }
        return result;
    }
}
