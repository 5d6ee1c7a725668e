/*
 * Converts SDK values (vehicle data, locations, focus-control events) into JSON strings for the
 * web apps' JavaScript, and parses the JavaScript's input-field options into an IME action. Every
 * method is static and keeps no state. A JSONException while building is logged, and the partly
 * filled object is still returned as a string. calculateDevicePixelRatio is the one purely numeric
 * helper, scaling the page's layout size to the head unit's screen.
 */
package com.bosch.myspin.htmlcontainer;

import android.location.Location;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the SDK's values into the JSON the web apps' JavaScript receives, and the JavaScript's
 * options into Android values.
 */
final class BridgeJsonFormatter {

    private static final String TAG = "MS-HTML:JsonFormatter";

    private BridgeJsonFormatter() {
    }

    /**
     * @return {"key": key, "<name>": value, ...} of every entry of the data, or null without data.
     */
    static String vehicleDataToJson(VehicleData data, long key) {
        // Null data gives a null string, not "{}", so an absent data set stays distinct from an
        // empty one.
        if (data == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // The key goes in first, so an entry named "key" in the data overwrites it.
            json.put("key", key);
            for (String name : data.keySet()) {
                // JSONObject.wrap converts maps, collections and arrays to JSON types and returns
                // null for a type it can't wrap; put with null removes the name, so such entries
                // are dropped.
                json.put(name, JSONObject.wrap(data.get(name)));
            }
        } catch (JSONException e) {
            Log.w(TAG, "vehicleDataToJson: " + e);
        }
        return json.toString();
    }

    /**
     * @return the location as a JSON object in the shape of the W3C Geolocation API's Position,
     * or null without a location.
     */
    static String locationToJson(Location location) {
        if (location == null) {
            return null;
        }
        JSONObject coords = new JSONObject();
        JSONObject position = new JSONObject();
        try {
            coords.put("latitude", location.getLatitude());
            coords.put("longitude", location.getLongitude());
            // Fields the Location lacks are written as JSON null rather than the 0.0 the getters
            // return, as the Position shape expects.
            coords.put("altitude", location.hasAltitude() ? location.getAltitude() : JSONObject.NULL);
            coords.put("accuracy", location.hasAccuracy() ? location.getAccuracy() : JSONObject.NULL);
            // Location's bearing in degrees becomes heading, and speed stays in metres per second.
            coords.put("heading", location.hasBearing() ? location.getBearing() : JSONObject.NULL);
            coords.put("speed", location.hasSpeed() ? location.getSpeed() : JSONObject.NULL);
            position.put("coords", coords);
            // getTime is milliseconds since the epoch, the same unit as a JavaScript timestamp.
            position.put("timestamp", location.getTime());
        } catch (JSONException e) {
            Log.w(TAG, "locationToJson: " + e);
        }
        return position.toString();
    }

    /**
     * @return {"action": action, "keyCode": keyCode, "eventTime": time} of the event.
     */
    static String focusControlEventToJson(MySpinFocusControlEvent event) {
        // There is no null check here, so a null event throws NullPointerException.
        JSONObject json = new JSONObject();
        try {
            json.put("action", event.getAction());
            json.put("keyCode", event.getKeyCode());
            json.put("eventTime", event.getEventTime());
        } catch (JSONException e) {
            Log.w(TAG, "focusControlEventToJson: " + e);
        }
        return json.toString();
    }

    /**
     * The ratio of the head unit's physical pixels to the pixels the page is laid out at; the
     * smaller of the two axes' ratios, 1 when a size is unknown.
     */
    static double calculateDevicePixelRatio(int virtualWidth, int virtualHeight, int physicalWidth, int physicalHeight) {
        // Any zero or negative size returns 1 instead of dividing by zero or giving a negative
        // ratio.
        if (virtualWidth <= 0 || virtualHeight <= 0 || physicalWidth <= 0 || physicalHeight <= 0) {
            return 1.0;
        }
        // The smaller ratio keeps the page inside both axes: a virtual 800x480 on a physical
        // 1280x720 gives min(1.6, 1.5) = 1.5.
        return Math.min((double) physicalWidth / virtualWidth, (double) physicalHeight / virtualHeight);
    }

    /**
     * Reads the input field's options, e.g. {"action": "search"}, into editor ime options; an
     * unknown or missing action gives IME_ACTION_DONE.
     */
    static int parseImeOptions(String inputFieldOptions) {
        // Starting from "" makes malformed JSON and a missing action fall through to the default
        // case.
        String action = "";
        try {
            action = new JSONObject(inputFieldOptions).optString("action", "");
        } catch (JSONException e) {
            Log.w(TAG, "parseImeOptions: " + e);
        }
        // Matching is exact and case-sensitive, so "Search" gives IME_ACTION_DONE.
        switch (action) {
            case "go":
                return EditorInfo.IME_ACTION_GO;
            case "search":
                return EditorInfo.IME_ACTION_SEARCH;
            case "send":
                return EditorInfo.IME_ACTION_SEND;
            case "next":
                return EditorInfo.IME_ACTION_NEXT;
            default:
                return EditorInfo.IME_ACTION_DONE;
        }
    }
}
