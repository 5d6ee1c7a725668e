/*
 * Plain holder for one GGA sentence, filled field by field. The numeric fields are boxed and stay
 * null until their setter runs, so callers can tell an empty sentence field from zero. The static
 * parseLatitude and parseLongitude turn the degree-minute text into signed decimal degrees.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The fields of one NMEA GGA sentence as NmeaParser reads them. Latitude and longitude are in
 * decimal degrees, south and west negative; null where the sentence left them empty.
 */
public class NmeaSentence {

    /**
     * Raw "hhmmss.ss" text; NmeaLocationParser turns it into a timestamp.
     */
    private String time;
    /**
     * Setters take primitives, so once a coordinate is set it cannot go back to null.
     */
    private Double latitude;
    private String latitudeDirection;
    private Double longitude;
    private String longitudeDirection;
    private Integer fixQuality;
    private Integer satelliteCount;
    private Double horizontalDilution;
    /**
     * Stored in the unit given by altitudeUnit; NmeaLocationParser passes the number on unchanged.
     */
    private Double altitude;
    private String altitudeUnit;
    private Double geoidSeparation;
    private String geoidSeparationUnit;
    private Double dgpsAge;
    private String dgpsStationId;

    /**
     * @param value     "ddmm.mmmm", e.g. "4807.038" is 48 degrees 7.038 minutes
     * @param direction "N" or "S"
     */
    public static double parseLatitude(String value, String direction) {
        // Two degree digits: "4807.038" with "N" gives 48 + 7.038 / 60, about 48.1173.
        return toDegrees(value, 2, "S".equals(direction));
    }

    /**
     * @param value     "dddmm.mmmm", e.g. "01131.000" is 11 degrees 31 minutes
     * @param direction "E" or "W"
     */
    public static double parseLongitude(String value, String direction) {
        // Three degree digits: "01131.000" with "W" gives -(11 + 31 / 60), about -11.5167.
        return toDegrees(value, 3, "W".equals(direction));
    }

    /**
     * The first degreeDigits characters are whole degrees and the rest are minutes divided by 60.
     * Any direction other than the negative letter, including null, gives a positive result. Text
     * shorter than degreeDigits throws StringIndexOutOfBoundsException; non-digits throw
     * NumberFormatException.
     */
    private static double toDegrees(String value, int degreeDigits, boolean negative) {
        double degrees = Integer.parseInt(value.substring(0, degreeDigits))
                + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
        return negative ? -degrees : degrees;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLatitudeDirection() {
        return latitudeDirection;
    }

    public void setLatitudeDirection(String latitudeDirection) {
        this.latitudeDirection = latitudeDirection;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLongitudeDirection() {
        return longitudeDirection;
    }

    public void setLongitudeDirection(String longitudeDirection) {
        this.longitudeDirection = longitudeDirection;
    }

    public Integer getFixQuality() {
        return fixQuality;
    }

    public void setFixQuality(int fixQuality) {
        this.fixQuality = fixQuality;
    }

    public Integer getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public Double getHorizontalDilution() {
        return horizontalDilution;
    }

    public void setHorizontalDilution(double horizontalDilution) {
        this.horizontalDilution = horizontalDilution;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getAltitudeUnit() {
        return altitudeUnit;
    }

    public void setAltitudeUnit(String altitudeUnit) {
        this.altitudeUnit = altitudeUnit;
    }

    public Double getGeoidSeparation() {
        return geoidSeparation;
    }

    public void setGeoidSeparation(double geoidSeparation) {
        this.geoidSeparation = geoidSeparation;
    }

    public String getGeoidSeparationUnit() {
        return geoidSeparationUnit;
    }

    public void setGeoidSeparationUnit(String geoidSeparationUnit) {
        this.geoidSeparationUnit = geoidSeparationUnit;
    }

    public Double getDgpsAge() {
        return dgpsAge;
    }

    public void setDgpsAge(double dgpsAge) {
        this.dgpsAge = dgpsAge;
    }

    public String getDgpsStationId() {
        return dgpsStationId;
    }

    public void setDgpsStationId(String dgpsStationId) {
        this.dgpsStationId = dgpsStationId;
    }
}
