/*
 * Round-trip tests for the XML formats. A ClientStructure with one own file and one module (two
 * files, two URLs) is written with XmlDocuments.writeXml and read back with ClientStructureReader.
 * A list of cache entries goes through CachedStructureXml the same way. The checks are equality of
 * the read values, the module link of each file, and StructureException for malformed input.
 */
package com.ca.client.structure.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ca.client.cache2.CacheEntry;
import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.Version2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StructureXmlTest {

    /**
     * Attributes cover restart, chmod, ignoreIfExists and an empty map, so each kind must survive
     * the round trip; the module's two URLs must keep their order.
     */
    private static final ClientStructure STRUCTURE = new ClientStructure(Version2.parse("2.10"),
            List.of(file("lib/a.jar", Map.of("restart", "true", "chmod", "755"))),
            List.of(new ClientModule(List.of(file("m/b.dll", Map.of()), file("m/c.txt", Map.of("ignoreIfExists", "true"))),
                    List.of("https://host/m.zip", "https://mirror/m.zip"))));

    @Test
    void structureWithModuleReadsBackEqual() throws Exception {
        ClientStructure read = new ClientStructureReader().readClientStructure(
                new ByteArrayInputStream(write(d -> ClientStructureXml.writeClientStructure(STRUCTURE, d))));

        assertEquals(STRUCTURE, read);
        // getAllFiles lists own files first: index 0 is lib/a.jar and belongs to no module, while
        // index 2 is m/c.txt, which must point at the module that was read.
        assertNull(read.getAllFiles().get(0).getModule());
        assertEquals(STRUCTURE.getModules().get(0), read.getAllFiles().get(2).getModule());
    }

    @Test
    void cachedListReadsBackEqual() throws Exception {
        // The millisecond part 123 checks that dates keep full precision; the second entry, with
        // an undefined version, no files and an empty server, checks that empty values read back
        // as written.
        List<CacheEntry> entries = List.of(new CacheEntry(STRUCTURE, new Date(1700000000123L), "https://host:8443"),
                new CacheEntry(new ClientStructure(Version2.UNDEFINED, List.of(), List.of()), new Date(5), ""));

        List<CacheEntry> read = CachedStructureXml.readCachedStructures(XmlDocuments.parseDocument(
                new ByteArrayInputStream(write(d -> CachedStructureXml.writeCachedStructures(entries, d)))));

        // Entries are compared field by field, in list order.
        assertEquals(entries.size(), read.size());
        for (int i = 0; i < entries.size(); i++) {
            assertEquals(entries.get(i).getStructure(), read.get(i).getStructure());
            assertEquals(entries.get(i).getLastUsage(), read.get(i).getLastUsage());
            assertEquals(entries.get(i).getServer(), read.get(i).getServer());
        }
    }

    @Test
    void invalidDocumentsThrowStructureException() {
        // Three failures: text that is not XML, a document with another root element, and a
        // structure whose file element has only path and size.
        for (String xml : List.of("not xml", "<html/>", "<structure><file path='a' size='1'/></structure>")) {
            assertThrows(StructureException.class,
                    () -> new ClientStructureReader().readClientStructure(new ByteArrayInputStream(xml.getBytes())));
        }
    }

    private static ClientFile file(String path, Map<String, String> attributes) {
        // Derives distinct fixed checksums from the path: "lib/a.jar" gives size 9, and masking
        // hashCode with 0xffff keeps the value in 0..65535, never negative.
        return new ClientFile(path, new FileChecksum(path.length(), BigInteger.valueOf(path.hashCode() & 0xffff)), attributes);
    }

    private static byte[] write(XmlWritable writable) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlDocuments.writeXml(writable, out, true);
        return out.toByteArray();
    }
}
