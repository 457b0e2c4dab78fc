/*
 * Runs ClientStructureLoader against an in-process HTTP server on a free localhost port, with a
 * new server and loader for every test. The diff endpoint records how many files[] fields each
 * POST carries and returns a zip with one entry per name, each holding its own name as content. A
 * module URL serves a fixed zip of two entries. The tests check that incompatibility headers reach
 * onIncompatible whatever their case, and that a diff of 120 own files plus one module file is
 * fetched in batches of fifty, with the module files reported first.
 */
package com.ca.client.update.sync;

import com.ca.client.cache2.ProgressListener;
import com.ca.client.cache2.UpdateInfo;
import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.FileGroup;
import com.ca.client.model.store.Version2;
import com.ca.client.proxy.pac.SystemCalendarProvider;
import com.ca.client.security.SecurityContext;
import com.ca.client.update.StreamedFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The loader against a plain HTTP server on this machine (https is required only by the address
 * check before it).
 */
class ClientStructureLoaderTest {

    HttpServer server;
    ClientStructureLoader loader;
    /**
     * One count per diff request, in arrival order; it is read only after loadDiff has returned.
     */
    final List<Integer> batches = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/client/diff.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> names = new ArrayList<>();
            // Only files[]= pairs count as names; substring(8) drops those eight characters, and
            // the value is URL-decoded.
            for (String pair : body.split("&")) {
                if (pair.startsWith("files[]=")) {
                    names.add(URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8));
                }
            }
            batches.add(names.size());
            // Each entry holds its own name as bytes, so the files that arrive can be matched to
            // the names requested.
            sendZip(exchange, names);
        });
        // Always the same two entries, whatever was asked for.
        server.createContext("/modules/m.zip", exchange -> sendZip(exchange, List.of("m/1.txt", "m/2.txt")));
        server.start();
        URL url = new URL("http://localhost:" + server.getAddress().getPort());
        // The server is plain http; the "localhost" context and null keystore are enough because
        // no TLS handshake happens.
        loader = new ClientStructureLoader(url, new SystemCalendarProvider(), new SecurityContext(null, "localhost", null), Version2.UNDEFINED);
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    static void sendZip(HttpExchange exchange, List<String> names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The length is known before writing, so the response is sent with a fixed length.
        exchange.sendResponseHeaders(200, bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }

    static ClientFile file(String path) {
        // Every file gets the same checksum; the tests compare only names.
        return new ClientFile(path, new FileChecksum(1, BigInteger.ONE), Collections.emptyMap());
    }

    @Test
    void incompatibleServerIsReportedWhateverTheCaseOfItsHeaders() {
        // Registered only here, so the other test never reaches structure.php.
        server.createContext("/client/structure.php", exchange -> {
            // this server sends the names as "X-client-incompatible"
            exchange.getResponseHeaders().add("X-Client-Incompatible", "too old");
            exchange.getResponseHeaders().add("X-Client-Installer-Url", "https://host/installer");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        FileGroup[] reported = new FileGroup[1];
        // The assertions follow at once, so the listener must have been called before
        // loadStructure returns.
        loader.loadStructure(new StructureListener() {
            public void onIncompatible(FileGroup group) { reported[0] = group; }
            public void onComplete(Object structure) { }
            public void onError(Throwable e) { }
        });
        // The incompatible message becomes the group's name, and the installer URL becomes its
        // only file.
        assertEquals("too old", reported[0].getName());
        assertEquals(List.of("https://host/installer"), reported[0].getFiles());
    }

    @Test
    void ownFilesComeFromDiffInBatchesOfFiftyAndModuleFilesFromTheModuleUrl() {
        UpdateInfo diff = new UpdateInfo(Version2.UNDEFINED, Version2.parse("2"));
        // 120 names split into batches of 50, 50 and 20.
        for (int i = 0; i < 120; i++) {
            diff.add(file("f" + i), null);
        }
        String moduleUrl = "http://localhost:" + server.getAddress().getPort() + "/modules/m.zip";
        ClientModule module = new ClientModule(List.of(file("m/1.txt"), file("m/2.txt")), List.of(moduleUrl));
        // Only the first module file is in the diff, yet both arrive, because the module is
        // fetched whole from its URL rather than through diff.php.
        diff.add(module.getFiles().get(0), null);
        List<String> received = new ArrayList<>();
        boolean[] completed = new boolean[1];
        loader.loadDiff(diff, new ProgressListener() {
            public void onProgress(Object file) { received.add(((StreamedFile) file).getName()); }
            public void onComplete(Object result) { completed[0] = true; }
            public void onError(Throwable e) { throw new AssertionError(e); }
        });
        assertEquals(List.of(50, 50, 20), batches);
        // 120 own files plus the 2 module entries.
        assertEquals(122, received.size());
        // Module files are reported before any own file.
        assertEquals(List.of("m/1.txt", "m/2.txt"), received.subList(0, 2));
        assertEquals(true, completed[0]);
    }
}
