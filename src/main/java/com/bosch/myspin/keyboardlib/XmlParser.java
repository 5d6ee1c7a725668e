/*
 * Parses an XML stream with the platform DOM parser and turns the root element into nested maps
 * keyed by child tag name, with leaf elements becoming trimmed text.
 */
package com.bosch.myspin.keyboardlib;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an XML document into {@link XmlElement} and {@link XmlString} values.
 */
public final class XmlParser {

    private XmlParser() {
    }

    /**
     * @return the root element's content: an {@link XmlElement} if it has child elements, else
     * its text as {@link XmlString}
     */
    public static Object parse(InputStream stream)
            throws IOException, ParserConfigurationException, ParseException, SAXException, XmlParseException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
            Element root = document.getDocumentElement();
            if (root == null) {
                throw new XmlParseException("The document has no root element.");
            }
            return toValue(root);
        } finally {
            // The stream is closed in every case, parse failures included, so callers must not
            // reuse it.
            stream.close();
        }
    }

    private static Object toValue(Element element) {
        XmlElement children = new XmlElement();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Children are keyed by tag name, so repeated siblings overwrite each other:
                // <a><b>1</b><b>2</b></a> maps b to the text 2, kept in b's first position.
                children.put(node.getNodeName(), toValue((Element) node));
            }
        }
        if (children.isEmpty()) {
            // Only elements count as children: attributes are dropped, and text beside child
            // elements is ignored.
            return new XmlString(element.getTextContent().trim());
        }
        return children;
    }
}
