/*
 * Wraps one ClientModule so ZipArchiveReader.main can pass it to XmlDocuments.writeXml; toElement
 * builds the element with ClientStructureXml.writeModule inside the given document.
 */
package com.ca.client.archive;

import com.ca.client.model.store.ClientModule;
import com.ca.client.structure.xml.ClientStructureXml;
import com.ca.client.structure.xml.XmlWritable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class ArchiveElementWriter implements XmlWritable {

    final ClientModule module;

    ArchiveElementWriter(ClientModule module){
        this.module = module;
    }

    @Override
    public Element toElement(Document document) {
        return ClientStructureXml.writeModule(module, document);
    }
}
