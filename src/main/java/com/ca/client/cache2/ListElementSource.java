/*
 * Adapts a list of cached structures to XmlWritable: toElement passes the list and the target
 * document to CachedStructureXml.writeCachedStructures and returns its element.
 */
package com.ca.client.cache2;

import com.ca.client.structure.xml.CachedStructureXml;
import com.ca.client.structure.xml.XmlWritable;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ListElementSource implements XmlWritable {

	final FileSystemInstallationConnector owner;
	final List elements;

	ListElementSource(FileSystemInstallationConnector owner, List elements) {
		this.owner = owner;
		this.elements = elements;
	}

	/**
	 * Dump structures to specified document.
	 */
	@Override
	public Element toElement(Document doc) {
		return CachedStructureXml.writeCachedStructures(elements, doc);
	}

}
