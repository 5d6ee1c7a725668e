/*
 * Checks that WifiAccessoryParser turns wifi-accessory elements read from an XML pull stream into
 * AccessoryWhitelist identifications. It also checks that a broken document or a null parser gives
 * an empty whitelist. Each test builds its input through parse, which wraps a string in Android's
 * pull parser before handing it over.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import com.bosch.myspin.serverimpl.connection.detector.AccessoryWhitelist;
import com.bosch.myspin.serverimpl.connection.detector.AccessoryWhitelist.IdentificationKey;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiAccessoryParserTest {

    /**
     * The parser is new and sits at the document start, so parseWifiAccessoryFilter has to move
     * through the stream itself.
     */
    private static AccessoryWhitelist parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return WifiAccessoryParser.parseWifiAccessoryFilter(parser);
    }

    @Test
    public void readsEachAccessoryWithItsKnownAttributes() throws Exception {
        // Element and attribute names differ in case and one attribute is unknown. The three
        // elements give two identifications: the element whose only attribute is vendor with an
        // empty value adds none.
        AccessoryWhitelist filter = parse("<resources><Wifi-Accessory MANUFACTURER=\"Acme\" model=\"HU\" colour=\"red\"/>"
                + "<wifi-accessory vendor=\"\"/><wifi-accessory version=\"2\"/></resources>");
        assertEquals(2, filter.getIdentifications().size());
        assertEquals("Acme", filter.getIdentifications().get(0).get(IdentificationKey.MANUFACTURER).get(0));
        // Two keys out of three attributes, so one attribute of the first element is not kept;
        // MANUFACTURER is among those kept.
        assertEquals(2, filter.getIdentifications().get(0).size());
        assertEquals("2", filter.getIdentifications().get(1).get(IdentificationKey.VERSION).get(0));
    }

    @Test
    public void brokenFileOrMissingParserGivesEmptyFilter() throws Exception {
        // The document ends inside an unterminated tag after a valid element, and the result is
        // still empty, so nothing read before the error survives.
        assertTrue(parse("<resources><wifi-accessory model=\"HU\"/><broken").isEmpty());
        assertTrue(WifiAccessoryParser.parseWifiAccessoryFilter(null).isEmpty());
    }
}
