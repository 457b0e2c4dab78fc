/*
 * An in-memory update server for the cache2 tests. The constructor turns triples of path, content
 * and restart flag into a ClientStructure, and it keeps each content by path. loadStructure hands
 * that structure straight to the listener. loadDiff streams the requested files from memory and
 * records their paths in downloaded, so tests can check what was fetched. The static helpers build
 * file descriptions and MD5 checksums, and await() polls a condition for the asynchronous tests.
 */
package com.ca.client.cache2;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.Version2;
import com.ca.client.proxy.pac.SystemCalendarProvider;
import com.ca.client.update.StreamedFile;
import com.ca.client.security.SecurityContext;
import com.ca.client.update.sync.ClientStructureLoader;
import com.ca.client.update.sync.Md5DigestFactory;
import com.ca.client.update.sync.StructureListener;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test helper: an update server in memory that serves one structure of text files, and the
 * structures' file descriptions.
 */
class FakeServer extends ClientStructureLoader {

    final ClientStructure structure;
    final Map<String, String> contents = new HashMap<>();
    final List<String> downloaded = new ArrayList<>();

    /** files: path, content, restart attribute, and so on. */
    FakeServer(String version, String... files) throws Exception {
        // The URL and SecurityContext only satisfy the superclass. No network request is made,
        // because both loading methods are overridden.
        super(new URL("https://localhost:8443"), new SystemCalendarProvider(), new SecurityContext(null, "localhost:8443", null), Version2.UNDEFINED);
        List<ClientFile> list = new ArrayList<>();
        // The arguments come in triples, so i steps by 3.
        for (int i = 0; i < files.length; i += 3) {
            list.add(file(files[i], files[i + 1], files[i + 2]));
            contents.put(files[i], files[i + 1]);
        }
        structure = new ClientStructure(Version2.parse(version), list, Collections.emptyList());
    }

    /**
     * The restart attribute is passed as text, as a server would send it, and ClientFile
     * interprets it.
     */
    static ClientFile file(String path, String text, String restart) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("restart", restart);
        return new ClientFile(path, checksum(text), attributes);
    }

    /**
     * The checksum pairs the UTF-8 byte length with the MD5 digest of those bytes. For "222" the
     * length is 3.
     */
    static FileChecksum checksum(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        DigestState digest = new Md5DigestFactory().createDigest();
        digest.update(bytes, 0, bytes.length);
        return new FileChecksum(bytes.length, digest.digest());
    }

    /**
     * Polls every 50 ms and fails the test once 15 seconds pass without the condition holding.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    @Override
    public void loadStructure(StructureListener listener) {
        // Calls the listener before returning, on the caller's thread.
        listener.onComplete(structure);
    }

    @Override
    public void loadDiff(UpdateInfo updateInfo, ProgressListener listener) {
        // Each pending entry is served from contents by its path, and the order of the entries is
        // kept in downloaded.
        for (PendingFile entry : (List<PendingFile>) updateInfo.getEntries()) {
            downloaded.add(entry.getFile().getPath());
            byte[] bytes = contents.get(entry.getFile().getPath()).getBytes(StandardCharsets.UTF_8);
            listener.onProgress(new StreamedFile(entry.getFile().getPath(), new ByteArrayInputStream(bytes), bytes.length));
        }
        // Signals the end only after every file has been passed to onProgress.
        listener.onComplete(null);
    }
}
