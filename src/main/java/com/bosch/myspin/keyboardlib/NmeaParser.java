/*
 * Turns a comma-separated sentence whose fields follow the NMEA GGA order (time, latitude,
 * longitude, fix quality, satellite count, dilution, altitude, geoid separation, DGPS data) into
 * an NmeaSentence. parse first runs isValid and throws ParseException when it fails, then copies
 * each non-empty field into the sentence, leaving empty ones unset. Callers reach it through a
 * lazily created shared instance.
 */
package com.bosch.myspin.keyboardlib;

import java.text.ParseException;

public final class NmeaParser {

    private static volatile NmeaParser instance;

    private NmeaParser() {

    }

    public static NmeaParser getInstance() {
        if (instance == null) {
            instance = new NmeaParser();
        }
        return instance;
    }

    public NmeaSentence parse(String message) throws ParseException {
        if (!isValid(message)) {
            throw new ParseException("faild to parse NMEA: " + message, -1);
        }
        NmeaSentence sentence = new NmeaSentence();
        // Text from the first '*' on is dropped, and the limit -1 keeps trailing empty fields, so
        // "a,,b," splits into four elements and indices up to 14 exist after validation.
        String[] nmeaElement = message.split("\\*")[0].split(",", -1);
        // Element 0, the sentence identifier, is not stored.
        sentence.setTime(nmeaElement[1]);

        String latitude = nmeaElement[2];
        sentence.setLatitudeDirection(nmeaElement[3]);
        // The direction is stored even when empty, but the coordinate is converted only when both
        // value and direction are present.
        if (!(nmeaElement[2].equals("") || nmeaElement[3].equals(""))) {
            sentence.setLatitude(NmeaSentence.parseLatitude(latitude, sentence.getLatitudeDirection()));
        }

        String longitude = nmeaElement[4];
        sentence.setLongitudeDirection(nmeaElement[5]);
        if (!(nmeaElement[4].equals("") || nmeaElement[5].equals(""))) {
            sentence.setLongitude(NmeaSentence.parseLongitude(longitude, sentence.getLongitudeDirection()));
        }

        if (!nmeaElement[6].equals("")) {
            sentence.setFixQuality(Integer.parseInt(nmeaElement[6]));
        }
        if (!nmeaElement[7].equals("")) {
            sentence.setSatelliteCount(Integer.parseInt(nmeaElement[7]));
        }
        if (!nmeaElement[8].equals("")) {
            sentence.setHorizontalDilution(Double.parseDouble(nmeaElement[8]));
        }
        // Altitude and its unit are set together, only when both fields are present; the geoid
        // fields below follow the same rule.
        if (!(nmeaElement[9].equals("") || nmeaElement[10].equals(""))) {
            sentence.setAltitude(Double.parseDouble(nmeaElement[9]));
            sentence.setAltitudeUnit(nmeaElement[10]);
        }
        if (!(nmeaElement[11].equals("") || nmeaElement[12].equals(""))) {
            sentence.setGeoidSeparation(Double.parseDouble(nmeaElement[11]));
            sentence.setGeoidSeparationUnit(nmeaElement[12]);
        }
        if (!nmeaElement[13].equals("")) {
            sentence.setDgpsAge(Double.parseDouble(nmeaElement[13]));
        }
        sentence.setDgpsStationId(nmeaElement[14]);

        return sentence;
    }

    /**
     * A message passes when it has at least 15 fields, fix quality is not "0", and the integer
     * parts of latitude and longitude have 4 and 5 digits; "4807.038" gives "4807", which passes,
     * while an empty latitude gives length 0 and fails.
     */
    public boolean isValid(String message) {
        boolean result = false;
        if (message != null && !message.isEmpty()) {
            String[] nmeaElement = message.split("\\*")[0].split(",", -1);
            if (nmeaElement != null && nmeaElement.length >= 15
                    && !nmeaElement[6].equals("0") && nmeaElement[2].split("\\.")[0].length() == 4
                    && nmeaElement[4].split("\\.")[0].length() == 5) {
                result = true;
            }
        }
        return result;
    }
}
