package com.ca.client.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.client.cache2.CacheEntry;
import com.ca.client.cache2.FileSystemInstallationConnector;
import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.Version2;
import com.ca.client.structure.xml.ClientStructureReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs CacheBuilder twice over a small client folder and a config, capturing the structure XML it
 * prints on System.out. Each run checks that the printed XML equals the single entry the
 * installation connector then loads. The build helper resets the connector singleton before and
 * after each run, so CacheBuilder and the reload each start uninitialized. The test compares both
 * runs, then checks the version, size, checksum and attributes.
 */
class CacheBuilderTest {

    // Sets up logging before System.out is captured, so log lines stay out of the captured XML.
    private static final Logger LOG = LoggerFactory.getLogger(CacheBuilderTest.class);

    @TempDir
    Path dir;

    @Test
    void writesMetaThatLauncherReadsBackAndRerunSkipsIt() throws Exception {
        // createDirectories returns client/bin, so getParent yields the client folder that
        // CacheBuilder scans.
        Path folder = Files.createDirectories(dir.resolve("client/bin")).getParent();
        Files.writeString(folder.resolve("version"), "1.2.3\n");
        Files.writeString(folder.resolve("bin/run.sh"), "echo");
        // The config's size and md5 of 0 do not end up in the structure. The expected file has
        // size 4, the length of echo, with its computed checksum, while chmod 700 is kept and
        // restart=true is added.
        Path config = Files.writeString(dir.resolve("config.xml"),
                "<module><file path='bin/run.sh' size='0' md5='0' chmod='700'/></module>");

        ClientStructure first = build(folder, config);
        // .cache.meta now lies in the folder
        assertEquals(first, build(folder, config));

        assertEquals(Version2.parse("1.2.3"), first.getVersion());
        assertEquals(List.of(new ClientFile("bin/run.sh", new FileChecksum(4, new BigInteger("cbb11ed87dc8a95d81400c7f33c7c171", 16)),
                Map.of("restart", "true", "chmod", "700"))), first.getAllFiles().stream().filter(f -> f.getPath().startsWith("bin")).toList());
        // The version file is listed alongside the script, giving exactly these two paths in
        // sorted order.
        assertEquals(List.of("bin/run.sh", "version"), first.getAllFiles().stream().map(ClientFile::getPath).sorted().toList());
    }

    private static ClientStructure build(Path folder, Path config) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            resetConnector();
            // The auto-flushing stream collects everything CacheBuilder prints. System.out is
            // restored before loading, so nothing printed later lands in the captured XML.
            System.setOut(new PrintStream(printed, true));
            CacheBuilder.main(new String[] {folder.toString(), "posix", "config=" + config});
            System.setOut(out);
            resetConnector();
            List entries = FileSystemInstallationConnector.initialize(folder.toFile(), null, null, false).loadEntries();
            assertEquals(1, entries.size());
            CacheEntry entry = (CacheEntry) entries.get(0);
            assertEquals("", entry.getServer());
            // The printed XML must parse into the same structure that was stored with the entry.
            assertEquals(entry.getStructure(), new ClientStructureReader().readClientStructure(new ByteArrayInputStream(printed.toByteArray())));
            return entry.getStructure();
        } finally {
            System.setOut(out);
            resetConnector();
        }
    }

    /** The connector is a singleton that CacheBuilder initializes once per run. */
    private static void resetConnector() throws Exception {
        Field instance = FileSystemInstallationConnector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field lets the next initialize call build a new connector for this
        // folder.
        instance.set(null, null);
    }
}
