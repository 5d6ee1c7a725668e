/*
 * Wraps one string and gives it back unchanged from toString; the class has no other behavior.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The text of an XML element that has no child elements, read by {@link XmlParser}.
 */
public class XmlString {

    private final String text;

    public XmlString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
