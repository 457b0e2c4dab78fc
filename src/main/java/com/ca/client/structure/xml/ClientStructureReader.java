/*
 * Parses client structure and module XML into the model types. parseRoot turns a stream into its
 * root element. readStructure collects file and module children, readModule collects download URLs
 * and files, and readFile separates path, size and md5 from the remaining attributes. The static
 * helpers expect, attribute and children are also used by CachedStructureXml. Only direct children
 * with a matching tag are read.
 */
package com.ca.client.structure.xml;

import static com.ca.client.structure.xml.ClientStructureXml.*;

import com.ca.client.model.store.ClientFile;
import com.ca.client.model.store.ClientModule;
import com.ca.client.model.store.ClientStructure;
import com.ca.client.model.store.FileChecksum;
import com.ca.client.model.store.Version2;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads what ClientStructureXml writes. A document that is not well-formed, has another root
 * element, or has a file without path, size or md5 gives StructureException. Unknown elements are
 * skipped.
 */
public class ClientStructureReader {

    public ClientStructure readClientStructure(InputStream input) throws IOException {
        // No expect call is needed here, because readStructure checks the structure tag itself.
        return readStructure(parseRoot(input));
    }

    public ClientModule readModule(InputStream input) throws IOException {
        // The module tag is checked here because the private readModule does not check it.
        return readModule(expect(parseRoot(input), MODULE));
    }

    private static Element parseRoot(InputStream input) throws IOException {
        try {
            return XmlDocuments.parseDocument(input).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            // Only parser and configuration errors are wrapped, as unchecked StructureException.
            // IOException from the stream passes through.
            throw new StructureException(e);
        }
    }

    static ClientStructure readStructure(Element element) {
        expect(element, STRUCTURE);
        List<ClientFile> files = new ArrayList<ClientFile>();
        // All own files are read before any module, wherever they sit in the document, so order is
        // kept only within each kind.
        for (Element file : children(element, FILE)) {
            files.add(readFile(file));
        }
        List<ClientModule> modules = new ArrayList<ClientModule>();
        for (Element module : children(element, MODULE)) {
            modules.add(readModule(module));
        }
        // A missing version attribute reads as "" and parses to Version2.UNDEFINED.
        return new ClientStructure(Version2.parse(element.getAttribute(VERSION)), files, modules);
    }

    private static ClientModule readModule(Element element) {
        List<String> downloads = new ArrayList<String>();
        for (Element download : children(element, DOWNLOAD)) {
            // A download element without the URL attribute makes the whole read fail.
            downloads.add(attribute(download, URL));
        }
        List<ClientFile> files = new ArrayList<ClientFile>();
        for (Element file : children(element, FILE)) {
            files.add(readFile(file));
        }
        return new ClientModule(files, downloads);
    }

    private static ClientFile readFile(Element element) {
        String path = attribute(element, PATH);
        Map<String, String> attributes = new HashMap<String, String>();
        NamedNodeMap nodes = element.getAttributes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Attr node = (Attr) nodes.item(i);
            // Every attribute other than PATH, SIZE and MD5 becomes a string attribute of the
            // file. For example, restart="true" ends up in getAttributes and makes isRestart true.
            if (!PATH.equals(node.getName()) && !SIZE.equals(node.getName()) && !MD5.equals(node.getName())) {
                attributes.put(node.getName(), node.getValue());
            }
        }
        try {
            FileChecksum checksum = new FileChecksum(Long.parseLong(attribute(element, SIZE)),
                    new BigInteger(attribute(element, MD5), 16));
            return new ClientFile(path, checksum, attributes);
        } catch (NumberFormatException e) {
            throw new StructureException("Invalid size or md5 of file " + path, e);
        }
    }

    static Element expect(Element element, String name) {
        if (!name.equals(element.getTagName())) {
            throw new StructureException("Expected element " + name + " but found " + element.getTagName());
        }
        return element;
    }

    static String attribute(Element element, String name) {
        // hasAttribute is checked because getAttribute returns "" for a missing attribute, which
        // could not be told apart from an empty value.
        if (!element.hasAttribute(name)) {
            throw new StructureException("Element " + element.getTagName() + " has no attribute " + name);
        }
        return element.getAttribute(name);
    }

    static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        // Walks only direct children, skipping text nodes and other tags. A parent with no match
        // gives an empty list, never null.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
