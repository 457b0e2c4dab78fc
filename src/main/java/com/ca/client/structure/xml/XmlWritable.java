package com.ca.client.structure.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Something that renders itself as the root element of an XML document.
 */
public interface XmlWritable {

    Element toElement(Document document);
}
