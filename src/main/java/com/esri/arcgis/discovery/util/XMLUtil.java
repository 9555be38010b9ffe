package com.esri.arcgis.discovery.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads, writes and builds XML documents.
 */
public class XMLUtil {

    public static Document openXMLDocument(String path) throws Exception {
        // Uses default factory settings. Throws if the file is missing or is not well-formed XML.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
    }

    public static void writeXMLDocument(Document doc, String path) throws Exception {
        // A transformer created without a stylesheet copies the document unchanged. An existing
        // file at the path is overwritten.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
    }

    /**
     * @return the tag name and text of each element among the nodes
     */
    public static Map<String, String> extractProperties(NodeList nodes) {
        Map<String, String> properties = new HashMap<String, String>();
        // Only direct element nodes count; text and comment nodes are skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Text content includes the text of all descendants. For a repeated tag name, the
                // later element replaces the earlier one.
                properties.put(((Element) node).getTagName(), node.getTextContent());
            }
        }
        return properties;
    }

    /**
     * Appends a child element, holding the value as text unless it is null.
     * @return the child element
     */
    public static Element createChildElement(Element parent, String name, String value) {
        // The child is created by the parent's own document, so it can be appended without
        // importing.
        Element child = parent.getOwnerDocument().createElement(name);
        if (value != null) {
            child.setTextContent(value);
        }
        parent.appendChild(child);
        return child;
    }
}
