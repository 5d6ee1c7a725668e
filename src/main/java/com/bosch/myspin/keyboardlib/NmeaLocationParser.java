/*
 * Builds an Android Location from one NMEA sentence. NmeaParser splits the text into an
 * NmeaSentence, and parse copies the latitude, the longitude, the optional altitude and a
 * timestamp made by timeOfToday.
 */
package com.bosch.myspin.keyboardlib;

import android.location.Location;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Turns the head unit's NMEA GGA position into a {@link Location}, through {@link NmeaParser}.
 */
public final class NmeaLocationParser {

    private NmeaLocationParser() {
    }

    /**
     * @return the position, or null when the sentence holds no latitude or longitude
     * @throws ParseException when the sentence is not a valid GGA sentence with a fix
     */
    public static Location parse(String nmea) throws ParseException {
        NmeaSentence sentence = NmeaParser.getInstance().parse(nmea);
        // A location needs both coordinates; altitude alone is optional.
        if (sentence.getLatitude() == null || sentence.getLongitude() == null) {
            return null;
        }
        Location location = new Location("gps");
        location.setLatitude(sentence.getLatitude());
        location.setLongitude(sentence.getLongitude());
        if (sentence.getAltitude() != null) {
            location.setAltitude(sentence.getAltitude());
        }
        location.setTime(timeOfToday(sentence.getTime()));
        return location;
    }

    /**
     * GGA carries only the UTC time of day ("hhmmss.ss"); it is taken on the current UTC date.
     */
    private static long timeOfToday(String time) throws ParseException {
        // Starts from the current UTC instant and replaces only the time-of-day fields, so the
        // date stays today's UTC date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (time == null || time.length() < 6) {
            // A missing time, or one shorter than six characters, falls back to the current time.
            return calendar.getTimeInMillis();
        }
        try {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
            // Example: "123519.25" gives hour 12, minute 35 and seconds 19.25, which sets SECOND
            // to 19 and MILLISECOND to round(0.25 * 1000) = 250.
            double seconds = Double.parseDouble(time.substring(4));
            calendar.set(Calendar.SECOND, (int) seconds);
            calendar.set(Calendar.MILLISECOND, (int) Math.round((seconds - (int) seconds) * 1000));
        } catch (NumberFormatException e) {
            // Non-numeric parts become a ParseException at offset 0, so callers handle a single
            // exception type.
            throw new ParseException("faild to parse NMEA time: " + time, 0);
        }
        return calendar.getTimeInMillis();
    }
}
