/*
 * Converts between the cache metadata DOM and a list of CacheEntry objects. It reuses
 * ClientStructureReader for element checks and structure parsing, and ClientStructureXml for
 * writing structures. Reading checks the root tag, then reads each direct entry child in document
 * order. Writing builds the same shape under a new root.
 */
package com.ca.client.structure.xml;

import com.ca.client.cache2.CacheEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The list of cached structures kept in ".cache.meta":
 * <pre>
 * &lt;cache&gt;
 *     &lt;entry server="https://host" lastUsage="1700000000000"&gt;
 *         &lt;structure version="1.2"&gt;...&lt;/structure&gt;
 *     &lt;/entry&gt;
 * &lt;/cache&gt;
 * </pre>
 * lastUsage is in milliseconds since the epoch.
 */
public final class CachedStructureXml {

    static final String CACHE = "cache";
    static final String ENTRY = "entry";
    static final String SERVER = "server";
    static final String LAST_USAGE = "lastUsage";

    private CachedStructureXml() {
    }

    /**
     * Entries keep their order. An entry needs lastUsage and exactly one structure; a missing
     * server reads as "".
     */
    public static List<CacheEntry> readCachedStructures(Document document) {
        Element root = ClientStructureReader.expect(document.getDocumentElement(), CACHE);
        List<CacheEntry> entries = new ArrayList<CacheEntry>();
        for (Element entry : ClientStructureReader.children(root, ENTRY)) {
            List<Element> structures = ClientStructureReader.children(entry, ClientStructureXml.STRUCTURE);
            // Zero structures and several structures both fail, so an entry never gets a guessed
            // structure.
            if (structures.size() != 1) {
                throw new StructureException("Cache entry must hold one structure, found " + structures.size());
            }
            long lastUsage;
            try {
                // attribute throws StructureException when lastUsage is absent. A present but
                // non-numeric value is caught just below.
                lastUsage = Long.parseLong(ClientStructureReader.attribute(entry, LAST_USAGE));
            } catch (NumberFormatException e) {
                throw new StructureException("Invalid last usage of cache entry", e);
            }
            // getAttribute gives "" for a missing server attribute, which is why server is
            // optional while lastUsage is not.
            entries.add(new CacheEntry(ClientStructureReader.readStructure(structures.get(0)), new Date(lastUsage),
                    entry.getAttribute(SERVER)));
        }
        return entries;
    }

    public static Element writeCachedStructures(List<CacheEntry> entries, Document document) {
        Element root = document.createElement(CACHE);
        for (CacheEntry entry : entries) {
            Element element = document.createElement(ENTRY);
            element.setAttribute(SERVER, entry.getServer());
            // Written as epoch milliseconds, the inverse of the parse in readCachedStructures. A
            // Date of 1700000000000 ms writes "1700000000000".
            element.setAttribute(LAST_USAGE, Long.toString(entry.getLastUsage().getTime()));
            element.appendChild(ClientStructureXml.writeClientStructure(entry.getStructure(), document));
            root.appendChild(element);
        }
        // The root is created by the document but not inserted, so the caller must attach it.
        return root;
    }
}
