/*
 * Mutable address record for a navigation request, with one string per address part from country
 * down to house number; getters return exactly what the setters stored.
 */
package com.bosch.myspin.keyboardlib;

/**
 * An address the head unit's embedded navigation is asked to navigate to.
 */
public class NavigationDestination {

    /**
     * Every part starts null, and the setters accept any value, null or empty included; nothing
     * here checks that the parts fit together or that any is present.
     */
    private String country;
    private String region;
    private String city;
    private String postcode;
    private String street;
    private String crossStreet;
    private String houseNumber;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }
}
