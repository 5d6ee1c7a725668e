package com.bosch.myspin.keyboardlib;

import java.util.LinkedHashMap;

/**
 * An XML element read by {@link XmlParser}: its child elements by tag name, each an
 * {@link XmlElement} or, for an element holding only text, an {@link XmlString}.
 */
public class XmlElement extends LinkedHashMap<String, Object> {
}
