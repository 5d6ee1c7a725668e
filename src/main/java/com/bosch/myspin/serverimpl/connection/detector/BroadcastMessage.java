/*
 * Parses one accessory announcement from JSON into a host, a port, a version and a four-field
 * identification. All parsing happens in the constructor and throws JSONException when anything
 * required is missing. A constructed object therefore always has at least one hostname, a port, a
 * version and all identification values.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastMessage {
    private String hostname;
    private String hostnameV6;
    private int port;
    private Identification identification;
    private int version;

    public BroadcastMessage(String jsonMessage) throws JSONException {
        parseBroadcast(new JSONObject(jsonMessage));
    }

    private void parseBroadcast(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("hostname")) {
            hostname = jsonObject.getString("hostname");
        }
        if (jsonObject.has("hostname_v6")) {
            hostnameV6 = jsonObject.getString("hostname_v6");
        }
        // Either hostname key is enough, but at least one must be present.
        if (hostname == null && hostnameV6 == null) {
            throw new JSONException("Broadcast does not contain a valid hostname");
        }
        // getInt throws if port or version is missing or not numeric, which rejects the whole
        // message.
        port = jsonObject.getInt("port");
        version = jsonObject.getInt("version");

        // The identification object is required; the detector's whitelist check reads it.
        JSONObject objectIdentification = jsonObject.getJSONObject("identification");
        identification = new Identification();
        identification.parse(objectIdentification);
    }

    public String getHostname() {
        return hostname;
    }

    public String getHostnameV6() {
        return hostnameV6;
    }

    public int getPort() {
        return port;
    }

    public Identification getIdentification() {
        return identification;
    }

    public static class Identification {
        /**
         * Holds all four keys once parse has run, because each getString throws rather than store
         * a missing field.
         */
        private Map<AccessoryWhitelist.IdentificationKey, String> values;

        private void parse(JSONObject jsonObject) throws JSONException {
            values = new HashMap<>();
            values.put(AccessoryWhitelist.IdentificationKey.MANUFACTURER, jsonObject.getString("manufacturer"));
            values.put(AccessoryWhitelist.IdentificationKey.MODEL, jsonObject.getString("model"));
            values.put(AccessoryWhitelist.IdentificationKey.VENDOR, jsonObject.getString("vendor"));
            values.put(AccessoryWhitelist.IdentificationKey.VERSION, jsonObject.getString("version"));
        }

        public String getValue(AccessoryWhitelist.IdentificationKey key) {
            return values.get(key);
        }

        /**
         * After a successful parse this is true for every key.
         */
        public boolean hasValue(AccessoryWhitelist.IdentificationKey key) {
            return values.containsKey(key);
        }
    }
}
