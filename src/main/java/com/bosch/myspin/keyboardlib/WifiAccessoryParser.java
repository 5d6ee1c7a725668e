/*
 * Turns a Wifi accessory filter XML document into an AccessoryWhitelist by pulling parser events
 * until the end of the document. Each wifi-accessory start tag, matched case-insensitively at any
 * nesting depth, has its manufacturer, model, version and vendor attributes gathered into a map of
 * identification keys. Each non-empty map is handed to the whitelist. A null parser or a read or
 * parse failure yields a new, empty whitelist, so callers always receive a non-null object.
 */
package com.bosch.myspin.keyboardlib;

import android.util.Log;

import com.bosch.myspin.serverimpl.connection.detector.AccessoryWhitelist;
import com.bosch.myspin.serverimpl.connection.detector.AccessoryWhitelist.IdentificationKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class handles the parsing of the Wifi accessory filter XML file.
 */
public class WifiAccessoryParser {
    /**
     * Parses the Wifi accessory device filter object.
     *
     * @param parser
     *            The XmlPullParser for the XML file.
     *
     * @return The object filled with information from the XML file.
     */
    public static AccessoryWhitelist parseWifiAccessoryFilter(XmlPullParser parser) {
        AccessoryWhitelist filter = new AccessoryWhitelist();
        // the parser is not given, return the empty filter
        if (null == parser) {
            Log.e("MS-LL:WAccessoryParser",
                    "Problem with parsing the Wifi-Accessory filter information. The given parser object is null.");
            return filter;
        }

        try {
            int tag;
            do {
                // next() advances one event at a time; the do-while checks END_DOCUMENT after the
                // body, so the final event is still inspected, and it matches no start tag.
                tag = parser.next();

                if ((tag == XmlPullParser.START_TAG) && "wifi-accessory".equalsIgnoreCase(parser.getName())) {
                    // A fresh map per tag keeps separate wifi-accessory elements apart; for
                    // manufacturer="A" model="" foo="x" it ends as {MANUFACTURER: [A]}.
                    Map<IdentificationKey, List<String>> keysMap = new HashMap<>();
                    int attributeCount = parser.getAttributeCount();
                    for (int i = 0; i < attributeCount; i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);

                        //  ignore invalid values
                        if (null == attrName || attrName.isEmpty()
                                || null == attrValue || attrValue.isEmpty()) {
                            continue;
                        }

                        // Names are compared ignoring case and other attributes are dropped; a
                        // repeated name replaces the earlier entry, so each list holds exactly one
                        // value.
                        if ("manufacturer".equalsIgnoreCase(attrName)) {
                            List<String> valueList = new ArrayList<>();
                            valueList.add(attrValue);
                            keysMap.put(IdentificationKey.MANUFACTURER, valueList);
                        } else if ("model".equalsIgnoreCase(attrName)) {
                            List<String> valueList = new ArrayList<>();
                            valueList.add(attrValue);
                            keysMap.put(IdentificationKey.MODEL, valueList);
                        } else if ("version".equalsIgnoreCase(attrName)) {
                            List<String> valueList = new ArrayList<>();
                            valueList.add(attrValue);
                            keysMap.put(IdentificationKey.VERSION, valueList);
                        } else if ("vendor".equalsIgnoreCase(attrName)) {
                            List<String> valueList = new ArrayList<>();
                            valueList.add(attrValue);
                            keysMap.put(IdentificationKey.VENDOR, valueList);
                        }
                    }
                    // A tag with no usable attribute adds nothing to the filter.
                    if (!keysMap.isEmpty()) {
                        filter.addIdentification(keysMap);
                    }
                }
            } while (tag != XmlPullParser.END_DOCUMENT);
        } catch (IOException | XmlPullParserException e) {
            Log.e("MS-LL:WAccessoryParser", "Exception during parsing the Wifi-Accessory filter information.", e);
            // Entries added before the failure are discarded, so a partly read file yields an
            // empty filter rather than a partial one.
            filter = new AccessoryWhitelist();
        }

        return filter;
    }
}
