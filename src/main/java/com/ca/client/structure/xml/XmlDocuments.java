/*
 * Moves XML between streams and DOM. parseDocument builds a Document from an input stream with a
 * default DocumentBuilderFactory. writeXml creates a fresh empty Document, asks the XmlWritable
 * for its root element inside it, and serializes the result with an identity Transformer as UTF-8.
 * The two-argument writeXml delegates to the three-argument one with indentation off.
 */
package com.ca.client.structure.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads XML documents from streams and writes XmlWritable objects to streams as UTF-8. The
 * streams are left open.
 */
public final class XmlDocuments {

    private XmlDocuments() {
    }

    public static Document parseDocument(InputStream input) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A new factory is made on every call, and namespace awareness stays at its default of
        // off.
        return factory.newDocumentBuilder().parse(input);
    }

    public static void writeXml(XmlWritable source, OutputStream output) throws ParserConfigurationException, TransformerException {
        writeXml(source, output, false);
    }

    /**
     * @param indent whether elements are put on lines of their own and indented
     */
    public static void writeXml(XmlWritable source, OutputStream output, boolean indent) throws ParserConfigurationException, TransformerException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The source must create its element with this document; a node owned by another document
        // would make appendChild throw a DOMException.
        document.appendChild(source.toElement(document));
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        if (indent) {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets four spaces per nesting level through the transformer's indent-amount output
            // property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        }
        transformer.transform(new DOMSource(document), new StreamResult(output));
    }
}
