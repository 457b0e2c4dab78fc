/*
 * Wraps a ClientStructure so CacheBuilder.writeCatalog can serialize it through
 * XmlDocuments.writeXml; toElement builds the element with ClientStructureXml.writeClientStructure
 * in the supplied document.
 */
package com.ca.client.archive;

import com.ca.client.model.store.ClientStructure;
import com.ca.client.structure.xml.ClientStructureXml;
import com.ca.client.structure.xml.XmlWritable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ManifestWriter implements XmlWritable {

    final ClientStructure manifest;
    final CacheBuilder owner;

    ManifestWriter(final CacheBuilder owner, final ClientStructure manifest){
        this.owner = owner;
        this.manifest = manifest;
    }

    @Override
    public Element toElement(Document document) {
        return ClientStructureXml.writeClientStructure(manifest, document);
    }
}
