/*
 * Wraps the single CacheEntry that CacheBuilder.writeMeta serializes through
 * XmlDocuments.writeXml.
 */
package com.ca.client.archive;

import com.ca.client.cache2.CacheEntry;
import com.ca.client.structure.xml.CachedStructureXml;
import com.ca.client.structure.xml.XmlWritable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class MetaWriter implements XmlWritable {

    final CacheEntry meta;
    final CacheBuilder owner;

    MetaWriter(final CacheBuilder owner, final CacheEntry entry){
        this.owner = owner;
        this.meta = entry;
    }

    @Override
    public Element toElement(Document document) {
        // writeCachedStructures takes a list of entries, so the one entry is put into a list of
        // capacity 1 before it is passed.
        List<CacheEntry> enclosed = new ArrayList<>(1);
        enclosed.add(meta);
        return CachedStructureXml.writeCachedStructures(enclosed, document);
    }
}
