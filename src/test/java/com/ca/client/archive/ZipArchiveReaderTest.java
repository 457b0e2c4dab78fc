/*
 * Builds a small zip and runs ZipArchiveReader's main for the win platform, with restart=true on
 * the command line and a config file. It then reads the written module XML back with
 * ClientStructureReader and compares the download list and the files, including their sizes,
 * checksums and attributes.
 */
package com.ca.client.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.structure.xml.ClientStructureReader;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipArchiveReaderTest {

    @TempDir
    Path dir;

    @Test
    void writesModuleOfZipForWindowsWithConfigWinning() throws Exception {
        Path zip = dir.resolve("module.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // A directory entry; it yields no file in the module.
            out.putNextEntry(new ZipEntry("lib/"));
            out.putNextEntry(new ZipEntry("lib/a.jar"));
            out.write("abc".getBytes());
            out.putNextEntry(new ZipEntry("run.bat"));
            out.write("x".getBytes());
        }
        Path config = Files.writeString(dir.resolve("config.xml"),
                "<module><file path='lib\\a.jar' size='0' md5='0' restart='false' ignoreIfExists='true'/></module>");
        Path xml = dir.resolve("module.xml");

        ZipArchiveReader.main(new String[] {zip.toString(), xml.toString(), "win", "restart=true", "config=" + config});

        ClientModule module;
        try (InputStream in = Files.newInputStream(xml)) {
            module = new ClientStructureReader().readModule(in);
        }
        assertEquals(List.of("__URL_PLACEHOLDER__"), module.getDownloads());
        // Sizes are the byte counts written: 3 for abc and 1 for x. The zip path lib/a.jar appears
        // with a backslash on win.
        assertEquals(List.of(
                new ClientFile("lib\\a.jar", new FileChecksum(3, new BigInteger("900150983cd24fb0d6963f7d28e17f72", 16)),
                        Map.of("restart", "false", "ignoreIfExists", "true")),
                new ClientFile("run.bat", new FileChecksum(1, new BigInteger("9dd4e461268c8034f5c8564e155c67a6", 16)),
                        Map.of("restart", "true"))), module.getFiles());
    }
}
