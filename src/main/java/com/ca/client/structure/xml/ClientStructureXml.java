/*
 * Builds DOM elements for a client structure and its modules. writeClientStructure creates a
 * structure element carrying the version, then adds one file element per top-level file and one
 * module element per module. writeModule lists download elements before file elements, and both
 * entry points share writeFile. Every element is created from the caller's Document, so the result
 * belongs to that document only.
 */
package com.ca.client.structure.xml;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.ClientStructure;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes structures and modules as elements:
 * <pre>
 * &lt;structure version="1.2"&gt;
 *     &lt;file path="lib/a.jar" size="1024" md5="hex" restart="true" chmod="755"/&gt;
 *     &lt;module&gt;
 *         &lt;download url="https://host/a.zip"/&gt;
 *         &lt;file .../&gt;
 *     &lt;/module&gt;
 * &lt;/structure&gt;
 * </pre>
 * A file's attributes other than path, size and md5 are its own attributes. ClientStructureReader
 * reads them back.
 */
public final class ClientStructureXml {

    /**
     * The element and attribute names are package-private, so other classes in this package can
     * match the same names when reading.
     */
    static final String STRUCTURE = "structure";
    static final String VERSION = "version";
    static final String MODULE = "module";
    static final String DOWNLOAD = "download";
    static final String URL = "url";
    static final String FILE = "file";
    static final String PATH = "path";
    static final String SIZE = "size";
    static final String MD5 = "md5";

    private ClientStructureXml() {
    }

    public static Element writeClientStructure(ClientStructure structure, Document document) {
        Element element = document.createElement(STRUCTURE);
        element.setAttribute(VERSION, structure.getVersion().toString());
        for (ClientFile file : structure.getFiles()) {
            // Top-level files are written before any module, so the structure's own file elements
            // come first in the output.
            element.appendChild(writeFile(file, document));
        }
        for (ClientModule module : structure.getModules()) {
            element.appendChild(writeModule(module, document));
        }
        return element;
    }

    public static Element writeModule(ClientModule module, Document document) {
        Element element = document.createElement(MODULE);
        for (String url : module.getDownloads()) {
            Element download = document.createElement(DOWNLOAD);
            download.setAttribute(URL, url);
            element.appendChild(download);
        }
        for (ClientFile file : module.getFiles()) {
            element.appendChild(writeFile(file, document));
        }
        return element;
    }

    private static Element writeFile(ClientFile file, Document document) {
        Element element = document.createElement(FILE);
        // The file's own attributes are copied first. Path, size and md5 are set afterwards, so a
        // map entry with one of those names is overwritten.
        for (Map.Entry<String, String> attribute : file.getAttributes().entrySet()) {
            element.setAttribute(attribute.getKey(), attribute.getValue());
        }
        element.setAttribute(PATH, file.getPath());
        element.setAttribute(SIZE, Long.toString(file.getChecksum().size));
        // BigInteger.toString(16) gives lowercase hex with no leading zeros. For example, a
        // checksum whose value is 15 is written as f, not padded to 32 digits.
        element.setAttribute(MD5, file.getChecksum().checkSum.toString(16));
        return element;
    }
}
