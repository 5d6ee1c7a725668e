/*
 * Checked exception that XmlParser throws when the parsed document has no root element.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Thrown by {@link XmlParser} when a document has no root element.
 */
public class XmlParseException extends Exception {

    public XmlParseException(String message) {
        super(message);
    }
}
